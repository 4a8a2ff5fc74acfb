/*
 * Lists the header categories for search results; each constant carries a string value spelled the
 * same as its name.
 */
package com.obralix.music.ui.search;

public enum ItemHeaderType {
    AUDIO_FILES("AUDIO_FILES"),
    SONGS("SONGS"),
    ALBUMS("ALBUMS"),
    ARTISTS("ARTISTS"),
    GENRES("GENRES"),
    PLAYLISTS("PLAYLISTS"),
    AUDIO_BOOKS("AUDIO_BOOKS"),
    FOLDERS("FOLDERS"),
    VIDEOS("VIDEOS");

    final String value;

    ItemHeaderType(String value) {
        this.value = value;
    }
}
