/*
 * Lists the kinds of media library data and exposes them in declaration order through a Kotlin
 * EnumEntries list built from values().
 */
package com.obralix.music;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DataType {
    SONGS("SONGS"),
    ALBUMS("ALBUMS"),
    ARTISTS("ARTISTS"),
    GENRES("GENRES"),
    PLAYLISTS("PLAYLISTS"),
    AUDIO_BOOKS("AUDIO_BOOKS"),
    FOLDERS("FOLDERS");

    private static final EnumEntries<DataType> entries = EnumEntriesKt.enumEntries(values());

    /**
     * The string argument is accepted but not stored.
     */
    DataType(String value) {}

    public static EnumEntries<DataType> getEntries() {
        return entries;
    }
}
