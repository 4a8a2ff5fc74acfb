/*
 * Callbacks for custom photo theme rows: select, add or edit, and current selection.
 */
package com.obralix.music.ui.theme;

public interface CustomThemeListener {
    void onCustomSelected(Object item);

    void onAddPhotoClick(ThemeCustom theme, int position);

    void onEditPhotoClick(ThemeCustom theme, int position);

    Object getSelected();
}
