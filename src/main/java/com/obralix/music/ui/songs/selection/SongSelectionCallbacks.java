/*
 * One callback type joining the song list view and the adapter's selection listener.
 */
package com.obralix.music.ui.songs.selection;

import app.songlist.SongsView;

public interface SongSelectionCallbacks extends SongsView, ItemSongSelectionAdapter.SelectionListener {
}
