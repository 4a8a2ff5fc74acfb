package com.obralix.music.data.models;

import com.obralix.music.shortcut.ShortcutHelper;

/**
 * A library item that can be pinned as a launcher shortcut (all songs, album, artist, playlist,
 * folder, genre).
 */
public interface Shortcutable {

    ShortcutHelper.TYPE getType();

    String getLabel();

    /** Shortcut id: one pinned shortcut per item. */
    String getUniqueId();
}
