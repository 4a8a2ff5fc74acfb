/*
 * Marker interface; ThemeAdapter sorts items by testing for ThemeCustom, else casting to Theme.
 */
package com.obralix.music.ui.theme;

public interface ThemeItem {
}
