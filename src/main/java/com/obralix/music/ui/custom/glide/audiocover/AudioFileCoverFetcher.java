/*
 * Feeds Glide an InputStream for an audio file's cover. It tries the picture embedded in the
 * file's tags first, read through MediaMetadataRetriever, then the first file named in FALLBACKS
 * that exists in the same folder. The opened stream is kept so that cleanup can close it once
 * Glide is done with it.
 */
package com.obralix.music.ui.custom.glide.audiocover;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the embedded picture of the file; without one, a cover image beside the file
 * (cover.jpg, folder.jpg ...) is used.
 */
public class AudioFileCoverFetcher implements DataFetcher<InputStream> {
    /**
     * Checked in this order; the first existing regular file wins.
     */
    private static final String[] FALLBACKS = {"cover.jpg", "album.jpg", "folder.jpg", "cover.png", "album.png", "folder.png"};
    private final AudioFileCover model;
    private InputStream stream;

    public AudioFileCoverFetcher(AudioFileCover model) {
        this.model = model;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key, so two models with the same path share cached
        // covers.
        return model.filePath;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(model.filePath);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture != null) {
                stream = new ByteArrayInputStream(picture);
                return stream;
            }
        } catch (RuntimeException ignored) {
            // Not a readable media file: try the folder's cover image.
        } finally {
            try {
                // Released in its own try, so a failure here cannot stop the embedded picture from
                // being returned or the folder fallback from running.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        File parent = new File(model.filePath).getParentFile();
        if (parent != null) {
            for (String name : FALLBACKS) {
                File cover = new File(parent, name);
                if (cover.isFile()) {
                    stream = new FileInputStream(cover);
                    return stream;
                }
            }
        }
        // Glide treats this exception as a failed load.
        throw new FileNotFoundException("No cover for " + model.filePath);
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void cancel() {
    }
}
