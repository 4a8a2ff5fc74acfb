package com.obralix.music.data.models;

import android.graphics.Bitmap;

/**
 * New cover art for the songs of an album; a null artwork removes the art.
 */
public class ArtworkInfo {
    public final long albumId;
    public final Bitmap artwork;

    public ArtworkInfo(long albumId, Bitmap artwork) {
        this.albumId = albumId;
        this.artwork = artwork;
    }
}
