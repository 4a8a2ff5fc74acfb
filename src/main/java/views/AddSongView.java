package views;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

/**
 * The add-songs screen as AddSongPresenter sees it: one callback per loaded tab, the added songs,
 * and a reload after the library changed. showLoadingProgress/hideLoadingProgress show and hide the loading state.
 */
public interface AddSongView extends EmptyStateView {

    void onSongsLoaded(List<Song> songs);

    void onAlbumsLoaded(List<Album> albums);

    void onArtistsLoaded(List<Artist> artists);

    void onFoldersLoaded(List<Folder> folders);

    void onFileInfosLoaded(List<FileInfo> fileInfos, boolean hasSongFile);

    void onSongsAdded(List<Song> songs);

    void onSwipeRefresh();
}
