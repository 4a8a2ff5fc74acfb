/*
 * Static helpers that each take a SongItemListener plus a song, position, view, count or selection
 * flag. Every method body is empty, so a call has no effect and nothing reaches the listener.
 */
package app.songlist;

import android.view.View;

import com.obralix.music.data.models.Song;

import java.util.List;

public final class SongActionHelper {

    public static void onSongAction(SongItemListener listener, Song song, int position) {
    }

    public static void setAllSelected(SongItemListener listener, boolean selected) {
    }

    public static void setSelectedCount(SongItemListener listener, int count) {
    }

    public static void notifySelectionChanged(SongItemListener listener) {
    }

    public static void onItemClick(SongItemListener listener, Song song, int position) {
    }

    public static void onItemMoreClick(SongItemListener listener, View view, Song song, int position) {
    }

    public static void hideLoading(SongItemListener listener) {
    }

    public static void showSongs(SongItemListener listener, List<Song> songs) {
    }

}
