/*
 * Declares a single method, bindListener, that takes one PhotoWrapper and returns nothing.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter;

public interface PhotoAdapterBinder {

    void bindListener(PhotoWrapper photo);
}
