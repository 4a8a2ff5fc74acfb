/*
 * Generic callback that reports an item toggled together with its checked state, or an item
 * chosen.
 */
package com.obralix.music.ui.photo.create_video.choose_music;

public interface MusicChooserCallback<T> {

    void onItemToggled(T song, boolean isChecked);

    void onItemChosen(T song);
}
