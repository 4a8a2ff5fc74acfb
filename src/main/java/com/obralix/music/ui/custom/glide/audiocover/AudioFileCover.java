package com.obralix.music.ui.custom.glide.audiocover;

/**
 * Glide model for the picture embedded in an audio file.
 */
public class AudioFileCover {
    public final String filePath;

    public AudioFileCover(String filePath) {
        this.filePath = filePath;
    }
}
