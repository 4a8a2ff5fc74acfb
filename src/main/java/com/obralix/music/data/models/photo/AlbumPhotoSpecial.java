/*
 * Holds one shared favourites album and maps album ids to icon drawables; callers reach both
 * through INSTANCE because the constructor is private.
 */
package com.obralix.music.data.models.photo;

import com.toh.mp3.music.player.R;

public final class AlbumPhotoSpecial {
    public static final AlbumPhotoSpecial INSTANCE = new AlbumPhotoSpecial();

    public static final String FAVORITE_PATH = "\\/<>";
    /**
     * Built once, so every getFavouriteAlbum call returns this same object.
     */
    private static final AlbumPhoto favouriteAlbum = new AlbumPhoto("", 0, FAVORITE_PATH, "");

    private AlbumPhotoSpecial() {
    }

    public final AlbumPhoto getFavouriteAlbum() {
        return favouriteAlbum;
    }

    public final int getIconResource(long albumId) {
        // Only -99999 maps to a drawable; any other id yields 0, which callers must read as "no
        // icon".
        if (albumId == -99999) {
            return R.drawable.ic_video_playlist_favourite;
        }
        return 0;
    }
}
