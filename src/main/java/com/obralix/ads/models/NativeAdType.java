/*
 * Thirteen native ad kinds, named by their size or by where they appear on screen.
 */
package com.obralix.ads.models;

public enum NativeAdType {
    SMALL, MEDIUM, TAB_HOME, EMPTY_SCREEN, EXIT_DIALOG, SETTINGS, LIST_AUDIO, LIST_VIDEO, LYRICS_EMPTY, LYRICS_CONTENT, LYRICS_DIALOG, PLAYER_BIG, PLAYER_MEDIUM
}
