/*
 * Screen contract for the genre list: it shows sorted genres, switches between grid and list
 * layout, shows native banner ads, and reports whether it is visible so that events can be
 * filtered.
 */
package app.genres.list;

import com.obralix.music.data.models.Genre;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

public interface GenreListView extends EmptyStateView, GenreClickListener {
    void showGenres(List<Genre> listGenre);

    void showNativeBannerAds();

    boolean isViewVisible();

    void updateGridView(boolean isGrid);
}
