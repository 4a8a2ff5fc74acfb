/*
 * Callbacks ThemeAdapter gives each holder it creates: theme clicks, photo add or edit, and
 * selection.
 */
package com.obralix.music.ui.theme;

public interface ThemeItemListener {
    void onThemeClick(ThemeItem item);

    void onAddPhotoClick(ThemeCustom theme, int position);

    void onEditPhotoClick(ThemeCustom theme, int position);

    ThemeItem getSelected();
}
