/*
 * Connects the genre fragment's layout to its fields by view id and attaches debounced click
 * listeners that call sortList, onChangeListGridView and onSearch. The constructor fills each
 * field after the base class binds its own. unbind reverses this: it nulls every field, removes
 * the three listeners and then lets the base class unbind.
 */
package com.obralix.music.ui.genre.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;

public class GenreFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Cleared by unbind; a null target means the bindings are already released.
     */
    private GenreFragment target;

    /**
     * The clicked views are kept so unbind can remove their listeners.
     */
    private View viewSort;

    private View viewListGrid;

    private View viewSearch;

    public GenreFragment_ViewBinding(final GenreFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Each lookup is required, so a layout missing one of these ids fails here instead of
        // leaving a null field.
        target.rvGenres = Utils.findRequiredViewAsType(source, R.id.rv_genres, "field 'rvGenres'", IndexFastScrollRecyclerView.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
        target.listContainer = Utils.findRequiredViewAsType(source, R.id.coordinator_layout_main, "field 'listContainer'", ViewGroup.class);
        target.tvTotalItems = Utils.findRequiredViewAsType(source, R.id.tv_total_items, "field 'tvTotalItems'", TextView.class);
        target.frGenreDetails = Utils.findRequiredViewAsType(source, R.id.fr_genre_details, "field 'frGenreDetails'", FrameLayout.class);
        // The sort view is both a field and a click target, so it is looked up once and then cast.
        view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'sortList'");
        target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", AppCompatImageView.class);
        viewSort = view;
        // The debouncing listener drops rapid repeat taps before calling into the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sortList();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_list_grid, "field 'ivListGridView' and method 'onChangeListGridView'");
        target.ivListGridView = Utils.castView(view, R.id.iv_list_grid, "field 'ivListGridView'", AppCompatImageView.class);
        viewListGrid = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeListGridView();
            }
        });
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);

        // The search icon only gets a click listener and is not stored on the fragment.
        view = Utils.findRequiredView(source, R.id.iv_search, "method 'onSearch'");
        viewSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch();
            }
        });
    }

    @Override
    public void unbind() {
        GenreFragment target = this.target;
        // A second call to unbind throws instead of silently running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields so the check above catches any later call.
        this.target = null;

        target.rvGenres = null;
        target.swipeRefresh = null;
        target.emptyAdView = null;
        target.listContainer = null;
        target.tvTotalItems = null;
        target.frGenreDetails = null;
        target.ivSort = null;
        target.ivListGridView = null;
        target.frAdTopContainer = null;

        viewSort.setOnClickListener(null);
        viewSort = null;
        viewListGrid.setOnClickListener(null);
        viewListGrid = null;
        viewSearch.setOnClickListener(null);
        viewSearch = null;

        // The base class unbinds last, after this class's fields and listeners are released.
        super.unbind();
    }
}
