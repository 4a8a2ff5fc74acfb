/*
 * Callbacks the presenter uses to push album and song lists to the artist detail screen, plus
 * inherited empty-state and song-item contracts.
 */
package artistdetail;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.EmptyStateView;

import app.songlist.SongItemListener;

import java.util.List;

public interface ArtistDetailView extends EmptyStateView, SongItemListener {
    void showAlbums(List<Album> albums);

    void showSongs(List<Song> songs);

    void showEmptyState();

    void hideLoading();
}
