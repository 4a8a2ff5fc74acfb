/*
 * Declares two callbacks: onSongSelected, which receives a Song, and onDismiss2, which takes no
 * arguments.
 */
package com.obralix.music.ui.tageditor;

import com.obralix.music.data.models.Song;

public interface SongUpdateListener {
    void onSongSelected(Song song);
    void onDismiss2();
}
