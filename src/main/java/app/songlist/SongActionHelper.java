package app.songlist;

import com.obralix.music.data.models.Song;

/**
 * Static helpers that take the listener explicitly and keep no state.
 */
public final class SongActionHelper {

    public static void onSongAction(SongItemListener listener, Song song, int position) {
    }

    public static void setAllSelected(SongItemListener listener, boolean selected) {
    }

    public static void setSelectedCount(SongItemListener listener, int count) {
    }

    public static void notifySelectionChanged(SongItemListener listener) {
    }

}
