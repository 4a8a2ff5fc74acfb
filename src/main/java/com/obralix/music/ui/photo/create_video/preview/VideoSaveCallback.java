/*
 * Declares one callback that receives the saved file, its Resolution and a music path string.
 */
package com.obralix.music.ui.photo.create_video.preview;

import com.obralix.music.ui.photo.create_video.preview.save.Resolution;

import java.io.File;

public interface VideoSaveCallback {

    void onVideoSaved(File file, Resolution resolution, String musicPath);
}
