package com.obralix.music.data.models;

/**
 * Visibility of a fragment's screen as last reported to it.
 */
public enum ScreenState {
    NONE,
    VISIBLE,
    HIDDEN
}
