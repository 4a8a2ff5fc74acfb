package com.obralix.music.ui.theme;

/**
 * Mutable pair of a style key and a style resource; both fields are public and set directly.
 */
public class IntSize {
    public int key, styleRes;

    public IntSize(int key, int styleRes) {
        this.key = key;
        this.styleRes = styleRes;
    }
}
