/*
 * Lists the search filters the popup can choose; each value matches its constant name except
 * LYRICS, whose value is "Lyrics".
 */
package com.obralix.music.ui.search;

public enum SearchType {
    ALL("ALL"),
    SONGS("SONGS"),
    ALBUMS("ALBUMS"),
    ARTISTS("ARTISTS"),
    GENRES("GENRES"),
    PLAYLISTS("PLAYLISTS"),
    AUDIO_BOOKS("AUDIO_BOOKS"),
    FOLDERS("FOLDERS"),
    LYRICS("Lyrics"),
    VIDEO("VIDEO"),
    VIDEO_FOLDER("VIDEO_FOLDER"),
    VIDEO_PLAYLIST("VIDEO_PLAYLIST");

    public final String value;

    SearchType(String value) {
        this.value = value;
    }
}
