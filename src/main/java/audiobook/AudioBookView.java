/*
 * Callbacks AudioBookPresenter drives on its screen: showing loaded data, a loading state, and a
 * seek-end notice after a paused-item update.
 */
package audiobook;

import app.songlist.SongItemListener;

import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

public interface AudioBookView extends EmptyStateView, SongItemListener {

    boolean isActive();

    void onSeekEnd();

    void showAudioBooks(List<Song> songs, List<AudioBook> audBooks);

    void showLoading();

}
