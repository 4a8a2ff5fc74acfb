package com.obralix.music.data.models;

/**
 * Layouts of the player screen; only DEFAULT is free (see PreviewPlayerThemeFragment).
 */
public enum PlayerTheme {
    DEFAULT,
    THEME_2,
    THEME_3,
    THEME_4,
    THEME_5;

    /**
     * Reads a stored name; null or an unknown name gives DEFAULT.
     */
    public static PlayerTheme getPlayerTheme(String value) {
        for (PlayerTheme theme : values()) {
            if (theme.toString().equals(value)) {
                return theme;
            }
        }
        return DEFAULT;
    }
}
