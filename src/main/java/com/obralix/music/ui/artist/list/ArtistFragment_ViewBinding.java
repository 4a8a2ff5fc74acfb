/*
 * Fills ArtistFragment's view fields from the inflated root and connects the sort, grid toggle and
 * search buttons to the fragment's click methods; unbind reverses both. The base binding handles
 * inherited fields: its constructor runs first and its unbind runs last. Each required lookup
 * throws if its view is missing. Clicks go through ButterKnife's DebouncingOnClickListener.
 */
package com.obralix.music.ui.artist.list;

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

public class ArtistFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Holds the fragment until unbind; null afterwards marks the bindings as cleared.
     */
    private ArtistFragment target5;
    /**
     * The three button views are kept only so unbind can remove their click listeners.
     */
    private View sortView;
    private View listGridView;
    private View searchView;

    public ArtistFragment_ViewBinding(ArtistFragment target, View source) {
        super(target, source);
        target5 = target;

        target.albumListContainer = Utils.findRequiredViewAsType(source, R.id.coordinator_layout_main, "field 'albumListContainer'", ViewGroup.class);
        target.swipeRefreshArtists = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshArtists'", SwipeRefreshLayout.class);
        target.rvArtists = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvArtists'", IndexFastScrollRecyclerView.class);
        target.tvTotalItems = Utils.findRequiredViewAsType(source, R.id.tv_total_items, "field 'tvTotalItems'", TextView.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
        target.frArtistDetails = Utils.findRequiredViewAsType(source, R.id.fr_details, "field 'frArtistDetails'", FrameLayout.class);
        View view;
        // The view is fetched untyped, so the same object can get the click listener and also be
        // cast into the typed ivSort field.
        view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'sortListArtist'");
        target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", AppCompatImageView.class);
        sortView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The listener calls straight into the fragment it was built for.
                target.sortListArtist();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_list_grid, "field 'ivListGridView' and method 'onChangeListGridView'");
        target.ivListGridView = Utils.castView(view, R.id.iv_list_grid, "field 'ivListGridView'", AppCompatImageView.class);
        listGridView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeListGridView();
            }
        });
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
        // The search button has a method binding but no field, so only the view reference is kept.
        view = Utils.findRequiredView(source, R.id.iv_search, "method 'onSearch'");
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch();
            }
        });
    }

    @Override
    public void unbind() {
        ArtistFragment target = target5;
        // A second unbind throws, because the first call already cleared target5.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target5 = null;

        target.albumListContainer = null;
        target.swipeRefreshArtists = null;
        target.rvArtists = null;
        target.tvTotalItems = null;
        target.emptyAdView = null;
        target.frArtistDetails = null;
        target.ivSort = null;
        target.ivListGridView = null;
        target.frAdTopContainer = null;

        // Clearing the listeners stops the button views from keeping the fragment reachable
        // through the click callbacks.
        sortView.setOnClickListener(null);
        sortView = null;
        listGridView.setOnClickListener(null);
        listGridView = null;
        searchView.setOnClickListener(null);
        searchView = null;

        // The base unbind runs after this class has cleared its own fields.
        super.unbind();
    }
}
