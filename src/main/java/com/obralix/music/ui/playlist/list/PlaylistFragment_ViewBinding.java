/*
 * Fills the playlists fragment's view fields from the inflated layout, after the base fragment
 * binding has run, and sends taps on the sort, new-playlist, more and search views to the
 * fragment's handlers. Each of those four views is also held in a field here, so unbind can detach
 * its listener after nulling the fragment's fields. unbind must come after the constructor and
 * only once.
 */
package com.obralix.music.ui.playlist.list;

import android.view.View;
import android.view.ViewGroup;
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
 * Binds the playlists tab's own views and clicks on top of the base fragment bindings.
 */
public class PlaylistFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private PlaylistFragment target;
    private View sortView;
    /**
     * This view, moreView and searchView have no field on the fragment, so this binding holds
     * their only references.
     */
    private View newPlaylistView;
    private View moreView;
    private View searchView;

    public PlaylistFragment_ViewBinding(PlaylistFragment target, View source) {
        super(target, source);
        this.target = target;

        // Every lookup is required. A missing id or a view of another class throws, and the quoted
        // text only names the field in that error.
        target.rvPlaylist = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvPlaylist'", IndexFastScrollRecyclerView.class);
        target.swipeRefreshPlaylist = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshPlaylist'", SwipeRefreshLayout.class);
        target.tvTotalItems = Utils.findRequiredViewAsType(source, R.id.tv_total_items, "field 'tvTotalItems'", TextView.class);
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
        target.listContainer = Utils.findRequiredViewAsType(source, R.id.coordinator_layout_main, "field 'listContainer'", ViewGroup.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
        View view;
        // iv_sort is both stored on the fragment and given a handler, and castView checks that it
        // is an AppCompatImageView.
        view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'sortListPlayList'");
        target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", AppCompatImageView.class);
        sortView = view;
        // The debouncing listener ignores quick repeat taps, so a double tap calls
        // sortListPlayList once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sortListPlayList();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_new_playlist, "method 'onCreatePlaylist'");
        newPlaylistView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCreatePlaylist();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_more, "method 'onPlaylistMoreMenu'");
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlaylistMoreMenu();
            }
        });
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
        PlaylistFragment target = this.target;
        // Because target was nulled on the first call, a second unbind throws instead of reaching
        // the already-cleared view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvPlaylist = null;
        target.swipeRefreshPlaylist = null;
        target.tvTotalItems = null;
        target.frAdTopContainer = null;
        target.listContainer = null;
        target.emptyAdView = null;
        target.ivSort = null;

        // Removing the listeners stops the views from holding anonymous listeners that point back
        // at the fragment.
        sortView.setOnClickListener(null);
        sortView = null;
        newPlaylistView.setOnClickListener(null);
        newPlaylistView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        searchView.setOnClickListener(null);
        searchView = null;

        // The base fragment binding is released only after this class's fields.
        super.unbind();
    }
}
