/*
 * Shortcut entry for the whole song list: it carries only a display label, and its id is the type
 * string alone, so every instance maps to the same shortcut id.
 */
package com.obralix.music.data.models;

import com.obralix.music.shortcut.ShortcutHelper;

/**
 * The "all songs" shortcut entry.
 */
public class AllSong implements Shortcutable {
    private final String label;

    public AllSong(String label) {
        this.label = label;
    }

    @Override
    public ShortcutHelper.TYPE getType() {
        return ShortcutHelper.TYPE.E_ALL_SONG;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getUniqueId() {
        return getType().toString();
    }
}
