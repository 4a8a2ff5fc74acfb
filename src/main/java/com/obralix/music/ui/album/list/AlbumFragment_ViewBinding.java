/*
 * Connects AlbumFragment's annotated fields and click handlers to the views of its layout, after
 * BaseFragment_ViewBinding binds the base fields, and undoes those links in unbind. The
 * constructor looks up each id in source, assigns the fields and installs debouncing listeners
 * that forward to onSort, onChangeListGridView and onSearch. The three clickable views are kept in
 * fields so unbind can remove their listeners. target doubles as the bound flag, so unbind can
 * succeed once per binding.
 */
package com.obralix.music.ui.album.list;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;

/**
 * Binds the albums tab's own views and clicks on top of the base fragment bindings.
 */
public class AlbumFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AlbumFragment target;
    /**
     * Kept only so unbind can detach the click listener from the sort view.
     */
    private View sortView;
    private View listGridView;
    private View searchView;

    public AlbumFragment_ViewBinding(AlbumFragment target, View source) {
        // The base binding runs first, so shared fields are set before this tab's own views.
        super(target, source);
        this.target = target;

        // Each required lookup throws IllegalStateException if the id is missing or the view has
        // another class.
        target.swipeRefreshAlbums = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshAlbums'", SwipeRefreshLayout.class);
        target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvAlbums'", IndexFastScrollRecyclerView.class);
        target.tvTotalItems = Utils.findRequiredViewAsType(source, R.id.tv_total_items, "field 'tvTotalItems'", TextView.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
        View view;
        // One lookup serves both the field and the click handler, and the cast then checks the
        // type for the field.
        view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'onSort'");
        target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", AppCompatImageView.class);
        sortView = view;
        // ButterKnife's debouncing listener ignores rapid repeat clicks, so a double tap opens one
        // sort menu.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSort();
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
        // The search button has no field in the fragment, so only its listener is bound and
        // remembered.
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
        AlbumFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw before anything is touched twice.
        this.target = null;

        target.swipeRefreshAlbums = null;
        target.rvAlbums = null;
        target.tvTotalItems = null;
        target.emptyAdView = null;
        target.ivSort = null;
        target.ivListGridView = null;

        // Removing listeners lets the views stop referring back to the fragment through the
        // anonymous classes.
        sortView.setOnClickListener(null);
        sortView = null;
        listGridView.setOnClickListener(null);
        listGridView = null;
        searchView.setOnClickListener(null);
        searchView = null;

        // The base fields are released last, after this class's own fields and listeners.
        super.unbind();
    }
}
