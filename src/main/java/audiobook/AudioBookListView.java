/*
 * Callbacks that AudioBookListPresenter needs from its screen, on top of the empty-state and
 * song-item contracts.
 */
package audiobook;

import app.songlist.SongItemListener;

import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

public interface AudioBookListView extends EmptyStateView, SongItemListener {

    boolean isActive();

    /**
     * The presenter reloads on a paused-item event only while this returns false.
     */
    boolean isPlaying();

    void showAudioBooks(List<Song> songs, List<AudioBook> audBooks);

    void showLoading();
}
