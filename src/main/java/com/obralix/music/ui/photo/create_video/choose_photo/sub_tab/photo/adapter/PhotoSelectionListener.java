/*
 * Declares one callback with no arguments, so it carries no detail of what changed.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter;

public interface PhotoSelectionListener {
    void onSelectionChanged();
}
