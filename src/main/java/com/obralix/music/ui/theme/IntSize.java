package com.obralix.music.ui.theme;

/**
 * Mutable width and height pair; both fields are public and set directly.
 */
public class IntSize {
    public int width, height;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
