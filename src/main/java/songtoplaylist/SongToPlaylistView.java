package songtoplaylist;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

/**
 * The add-to-playlists picker (DeprecatedActivity) as SongToPlaylistPresenter sees it.
 */
public interface SongToPlaylistView extends BaseView {

    void setTitleText(String title);

    void showPlaylists(List<Playlist> playlists);

    void onAddSuccess();
}
