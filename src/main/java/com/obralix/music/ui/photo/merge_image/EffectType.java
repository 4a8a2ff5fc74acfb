/*
 * Enumerates six effect constants, with NONE first; getEntries returns a list of all six in
 * declaration order, built once.
 */
package com.obralix.music.ui.photo.merge_image;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EffectType {
    NONE,
    SLIDE_LEFT,
    SLIDE_RIGHT,
    ROTATE,
    ZOOM_IN,
    FADE;

    private static final EnumEntries<EffectType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<EffectType> getEntries() {
        return $ENTRIES;
    }
}
