/*
 * Shows albums in a list or grid, with a count line, an alphabet index bar when sorting by name,
 * and an empty state with an ad. AlbumListPresenter loads the albums and calls showAlbums. That
 * method refills the list shared with the adapter, refreshes the index sections and decides the
 * empty state. onContentCreated sets up the views after ButterKnife binds them. onDestroyView
 * detaches the presenter and unbinds the views, and each onCreateView builds a new presenter. Row
 * taps open album details and the more button opens the album menu, while the header buttons
 * switch view mode, sort or search; each action logs an analytics event.
 */
package com.obralix.music.ui.album.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ScreenUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.album.details.AlbumDetailsFragment_New;
import com.obralix.music.ui.base.MainScreenBase;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

import analytics.FirebaseEvents;

import app.album.AlbumListPresenter;
import app.album.AlbumListView;
import app.album.AlbumMenuHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Albums tab. albums is the list shared with the adapter; it is refilled in place. Laid out with
 * the artists tab's layout, which holds the same views.
 */
public class AlbumFragment extends MainScreenBase implements AlbumListView {
    /**
     * Final, because the adapter holds this exact object; replacing it would cut the adapter off
     * from updates.
     */
    private final List<Album> albums = new ArrayList<>();
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshAlbums;
    @BindView(R.id.rv_items)
    IndexFastScrollRecyclerView rvAlbums;
    @BindView(R.id.tv_total_items)
    TextView tvTotalItems;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.iv_sort)
    AppCompatImageView ivSort;
    @BindView(R.id.iv_list_grid)
    AppCompatImageView ivListGridView;
    private AlbumAdapter adapter;
    private AlbumListPresenter presenter;
    private AlbumMenuHelper albumMenu;
    private Unbinder unbinder;
    private Context context;

    public static AlbumFragment newInstance() {
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Built on the first request and reused, with the base class's disposables and this tab's
     * tracking name.
     */
    private AlbumMenuHelper getAlbumMenu() {
        if (albumMenu == null) {
            albumMenu = new AlbumMenuHelper(getBaseActivity2(), disposables, getTrackingName());
        }
        return albumMenu;
    }

    /**
     * Grid mode uses 4 columns in landscape and 2 in portrait.
     */
    private void setupAdapter() {
        // Runs at view setup and from showGridView. The adapter survives, and only its compact
        // mode and the layout manager change. Example: grid mode in landscape gives 4 columns.
        boolean isGridMode = PreferenceHelper.getGridAlbum(context);
        if (adapter == null) {
            adapter = new AlbumAdapter(context, albums, this);
        }
        rvAlbums.setIgnorePaddingIndexBar(true);
        adapter.setCompactMode(isGridMode);
        rvAlbums.setLayoutManager(isGridMode ? createGridLayoutManager(adapter, ScreenUtils.isLandscape() ? 4 : 2)
                : new WrapContentLinearLayoutManager(context));
        rvAlbums.setAdapter(adapter);
        // Forces every row to rebind under the mode just applied.
        adapter.notifyDataSetChanged();
    }

    private void updateViewModeIcon() {
        // The icon shows the mode a tap switches to, so a stored grid preference shows the list
        // icon.
        ivListGridView.setImageResource(PreferenceHelper.getGridAlbum(context) ? R.drawable.ic_menu_list : R.drawable.ic_menu_grid);
    }

    private void setControlsVisible(boolean visible) {
        ivListGridView.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivSort.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showEmptyState(boolean show) {
        // Does nothing until showAlbums sets ignoreVisibility. While the list is empty, the sort
        // and view-mode buttons are hidden, and hiding the empty view also clears its ad.
        if (emptyAdView != null && ignoreVisibility) {
            setControlsVisible(!show);
            if (show) {
                emptyAdView.setVisibility(View.VISIBLE);
                if (userVisible) {
                    emptyAdView.showAd();
                }
            } else {
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.clearAd();
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_artists;
    }

    @Override
    protected String getTrackingName() {
        // Passed to every analytics call and to the album menu helper.
        return "main_audio_album";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept here because the presenter and adapter need a context before any view exists.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh presenter for each view lifecycle; onDestroyView detaches it.
        presenter = new AlbumListPresenter(context);
        presenter.attachView(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onContentCreated(View view, Bundle savedInstanceState) {
        // Binding must come first, because every step below touches bound views.
        unbinder = ButterKnife.bind(this, view);
        // Keeps showEmptyState inert until the first showAlbums, so the controls stay hidden while
        // loading.
        ignoreVisibility = false;
        setupAdapter();
        setupIndexBar(rvAlbums);
        setControlsVisible(false);
        updateViewModeIcon();
        swipeRefreshAlbums.setOnRefreshListener(presenter::reloadAlbums);
        // Pull-to-refresh and the first load both go through reloadAlbums.
        presenter.reloadAlbums();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached first, so results that arrive later do not reach views that are about to be
        // unbound.
        presenter.detachView();
        if (rvAlbums != null) {
            rvAlbums.stopScroll();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void showAlbums(List<Album> albums) {
        // From here on showEmptyState is allowed to act, and a null list is treated as empty.
        ignoreVisibility = true;
        hideLoadingProgress();
        this.albums.clear();
        if (albums != null) {
            this.albums.addAll(albums);
        }
        adapter.notifyDataSetChanged();

        // Only counts above 1 use the plural label: 1 gives "1 " plus str_album, and so does 0.
        String label = this.albums.size() > 1 ? getString(R.string.lbl_albums) : getString(R.string.str_album);
        tvTotalItems.setText(String.format("%s %s", this.albums.size(), label));
        // Sections are album names only when the sort option is by name; any other sort clears
        // them and hides the bar.
        boolean isIndexBarVisible = MusicUtils.isNameSortOption(PreferenceHelper.getAlbumSort(context));
        rvAlbums.setShowIndexBar(isIndexBarVisible);
        adapter.setItems(isIndexBarVisible ? adapter.getAlbumNames(this.albums) : new ArrayList<>());
        rvAlbums.refreshSections();

        showEmptyState(this.albums.isEmpty());
        // Lets the main screen open the album it waited for.
        if (paused) {
            // Cleared so the event is posted once per paused period.
            paused = false;
            EventBus.getDefault().post(Event.ALBUM_LIST_READY);
        }
    }

    /**
     * The first album whose name equals the song's album name, or null.
     */
    public Album findAlbumForSong(Song song) {
        // Searches the presenter's list rather than this.albums. The match is exact and
        // case-sensitive, and each album name is the receiver of equals, so it must not be null.
        if (presenter == null || presenter.getAlbums() == null) {
            return null;
        }
        for (Album album : presenter.getAlbums()) {
            if (album.getAlbumName().equals(song.getAlbumName())) {
                return album;
            }
        }
        return null;
    }

    @Override
    public boolean isViewActive() {
        // True only while attached and after the base class reports content loaded.
        return isAdded() && contentLoaded;
    }

    @Override
    public void showGridView(boolean gridView) {
        // The argument is unused; both calls read the mode from preferences again.
        updateViewModeIcon();
        setupAdapter();
    }

    @Override
    public void onNativeBannerAdsLoaded() {
        if (contentLoaded) {
            // The empty state is shown only when the adapter counts zero items and the tab is
            // visible, and it is hidden otherwise.
            showEmptyState(adapter != null && adapter.getItemCount() == 0 && userVisible);
        }
    }

    @Override
    public void hideLoadingProgress() {
        super.hideLoadingProgress();
        // The null check covers calls that arrive after unbinding.
        if (swipeRefreshAlbums != null) {
            swipeRefreshAlbums.setRefreshing(false);
        }
    }

    @Override
    public void showLoadingProgress() {
        if (swipeRefreshAlbums != null) {
            swipeRefreshAlbums.setRefreshing(true);
        }
    }

    @Override
    public void onItemClick(View view, Album album, int index) {
        // The adapter calls this from the row's more button.
        getAlbumMenu().showAlbumMenu(album);
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_more", "");
    }

    @Override
    public void onAlbumMoreClick(Album album) {
        // Details open only when the host is an AbsMainActivity, while the event is logged either
        // way.
        if (getBaseActivity2() instanceof AbsMainActivity) {
            ((AbsMainActivity) getBaseActivity2()).addDetailFragment(AlbumDetailsFragment_New.newInstance(album));
        }
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_clicked", "");
    }

    @OnClick(R.id.iv_list_grid)
    void onChangeListGridView() {
        // Only the preference and the icon change here, and setupAdapter is what applies a mode to
        // the list.
        PreferenceHelper.setGridAlbum(context, !PreferenceHelper.getGridAlbum(context));
        updateViewModeIcon();
        FirebaseEvents.logPopupEvent(getTrackingName(), "view_mode", "");
    }

    @OnClick(R.id.iv_search)
    void onSearch() {
        openSearchFragment(SearchType.ALBUMS);
        FirebaseEvents.logPopupEvent(getTrackingName(), "search", "");
    }

    @OnClick(R.id.iv_sort)
    void onSort() {
        getAlbumMenu().showSortMenu();
        FirebaseEvents.logPopupEvent(getTrackingName(), "sort", "");
    }
}
