/*
 * Looks up the views of a songs screen inside source, stores them in the fields of a
 * SongsFragment, and wires six clickable views to the fragment's handler methods. Both add-songs
 * views call addSongsToPlaylist. The constructor fills everything in one pass, after the base
 * class has bound its own views. unbind undoes this: it drops the target, nulls each fragment
 * field, detaches each click listener, and then lets the base class clear its part. unbind may run
 * only once per instance.
 */
package com.obralix.music.ui.songs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;

public class SongsFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Fragment being bound. It is null after unbind, which is how a second unbind is detected.
     */
    private SongsFragment target;
    /**
     * These clickable views are kept here as well as in the fragment. unbind nulls the fragment
     * fields first and still needs these references to remove the listeners.
     */
    private View searchView;
    private View shuffleView;
    private View sortView;
    private View addSongsView;
    private View selectionView;
    private View playlistAddSongsView;

    public SongsFragment_ViewBinding(final SongsFragment target, View source) {
        // The base binding fills the inherited fragment fields before the ones below.
        super(target, source);
        this.target = target;
        View view;
        // Utils.findRequiredViewAsType finds the view by id and casts it. The quoted text names
        // the field in the error raised when the view is absent or has the wrong type.
        target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_songs, "field 'rvSongs'", IndexFastScrollRecyclerView.class);
        target.swipeRefreshSongs = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_songs, "field 'swipeRefreshSongs'", SwipeRefreshLayout.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyAdView'", EmptyAdView.class);
        target.tvTotalSongs = Utils.findRequiredViewAsType(source, R.id.tv_total_songs, "field 'tvTotalSongs'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_search, "field 'ivSearch' and method 'searchSongs'");
        target.ivSearch = view;
        searchView = view;
        // Each listener reaches the fragment through the captured target, which is why unbind has
        // to remove it. The debouncing base class passes one click on to doClick and drops rapid
        // repeats.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchSongs();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_play_shuffle, "field 'ivShuffle' and method 'playShuffleAllSongs'");
        target.ivShuffle = view;
        shuffleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playShuffleAllSongs();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'sortSongs'");
        target.ivSort = view;
        sortView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sortSongs();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_add_songs, "field 'ivAddSongs' and method 'addSongsToPlaylist'");
        target.ivAddSongs = view;
        addSongsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addSongsToPlaylist();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_selection, "field 'ivSelection' and method 'selectSongs'");
        target.ivSelection = view;
        selectionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectSongs();
            }
        });
        target.layoutPlaylistDetailEmpty = Utils.findRequiredViewAsType(source, R.id.layout_playlist_detail_empty, "field 'layoutPlaylistDetailEmpty'", ViewGroup.class);
        // This uses the same handler as ivAddSongs, so either view starts addSongsToPlaylist.
        view = Utils.findRequiredView(source, R.id.tv_add_songs, "field 'tvPlaylistAddSongs' and method 'addSongsToPlaylist'");
        target.tvPlaylistAddSongs = view;
        playlistAddSongsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addSongsToPlaylist();
            }
        });
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        SongsFragment target = this.target;
        // A second unbind on the same binding throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is dropped first, so this binding already counts as cleared before the
            // remaining steps run.
            this.target = null;
            target.rvSongs = null;
            target.swipeRefreshSongs = null;
            target.emptyAdView = null;
            target.tvTotalSongs = null;
            target.ivSearch = null;
            target.ivShuffle = null;
            target.ivSort = null;
            target.ivAddSongs = null;
            target.ivSelection = null;
            target.layoutPlaylistDetailEmpty = null;
            target.tvPlaylistAddSongs = null;
            target.frAdTopContainer = null;
            // Removing the listeners releases their hold on the fragment. Each of these views must
            // still be non-null here, which holds because the constructor set all six.
            searchView.setOnClickListener(null);
            searchView = null;
            shuffleView.setOnClickListener(null);
            shuffleView = null;
            sortView.setOnClickListener(null);
            sortView = null;
            addSongsView.setOnClickListener(null);
            addSongsView = null;
            selectionView.setOnClickListener(null);
            selectionView = null;
            playlistAddSongsView.setOnClickListener(null);
            playlistAddSongsView = null;
            // The base class clears its own fields last, after every field this class set.
            super.unbind();
            return;
        }
    }
}
