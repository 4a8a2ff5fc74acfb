/*
 * Contract the artist presenter drives: shows artist lists and ads, switches grid mode, and
 * reports readiness.
 */
package artist;

import com.obralix.music.data.models.Artist;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

public interface ArtistView extends EmptyStateView, ArtistActionListener {
    void showArtists(List<Artist> artists);

    void showNativeBannerAds();

    boolean isReady();

    void setGridMode(boolean isGrid);
}
