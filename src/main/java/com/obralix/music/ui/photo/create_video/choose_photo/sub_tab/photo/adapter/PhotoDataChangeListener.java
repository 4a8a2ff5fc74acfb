package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter;

/**
 * Notified when the photo adapter's data changes.
 */
public interface PhotoDataChangeListener {
    void onDataChange();
}
