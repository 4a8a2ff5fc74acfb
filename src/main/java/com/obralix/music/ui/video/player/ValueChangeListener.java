/*
 * Callback that receives a changed key and the value it held before.
 */
package com.obralix.music.ui.video.player;

public interface ValueChangeListener {
    void onChange(int key, Object oldValue);
}
