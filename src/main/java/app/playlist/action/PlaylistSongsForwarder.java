/*
 * Adapts AddToPlaylistHelper to PlaylistCallback for a fixed song array. When a playlist is
 * chosen, the songs and that playlist go to handler.onSongsAdded. The other four callbacks pass
 * straight to PlaylistListHelper static methods, with this instance as the first argument.
 */
package app.playlist.action;

import android.view.View;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;

import app.playlist3.PlaylistCallback;
import app.playlist3.PlaylistListHelper;

public final class PlaylistSongsForwarder implements PlaylistCallback {
    public final AddToPlaylistHelper handler;
    /**
     * The caller's array is stored as is, without a copy, so later changes to it show when a
     * playlist is chosen.
     */
    public final Song[] songs;

    public PlaylistSongsForwarder(AddToPlaylistHelper handler, Song[] songs) {
        this.handler = handler;
        this.songs = songs;
    }

    @Override
    public final void onPlaylistSelected(final Playlist selectedPlaylist) {
        handler.onSongsAdded(songs, selectedPlaylist);
    }

    @Override
    public void onSelectionChanged(final int count) {
        PlaylistListHelper.notifySelectionChanged(this, count);
    }

    @Override
    public void onPlaylistMenuClicked(final View view, final Playlist playlist, final int position) {
        PlaylistListHelper.notifyPlaylistMenuClicked(this, view, playlist, position);
    }

    @Override
    public void onRefresh() {
        PlaylistListHelper.notifyRefresh(this);
    }

    @Override
    public void onVisibilityChanged(final boolean isVisible) {
        PlaylistListHelper.notifyVisibilityChanged(this, isVisible);
    }

}
