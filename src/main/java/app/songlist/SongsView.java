/*
 * Contract for a screen that lists songs, handles row callbacks and empty state, and reports
 * whether selection is active.
 */
package app.songlist;

import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

public interface SongsView extends EmptyStateView, SongItemListener {

    void showSongs(List<Song> list);

    boolean isSelectionActive();

    void showEmptyState();

    void hideLoading();

}
