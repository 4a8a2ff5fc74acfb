/*
 * The album screen's view contract: show albums, active check, grid toggle, banner callback, plus
 * item clicks.
 */
package app.album;

import com.obralix.music.data.models.Album;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

public interface AlbumListView extends EmptyStateView, AlbumItemListener {
    void showAlbums(List<Album> albums);

    boolean isViewActive();

    void showGridView(boolean gridView);

    void onNativeBannerAdsLoaded();
}
