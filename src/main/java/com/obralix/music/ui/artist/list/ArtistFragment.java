/*
 * Main-screen tab that lists artists. ArtistPresenter loads them and calls showArtists, which
 * copies them into the list the adapter reads, updates the count label and, under a name sort,
 * builds index-bar names on an io thread that come back through showArtistNames. The lifecycle
 * order matters: onCreate captures context, onCreateView attaches the presenter, onContentCreated
 * binds views and runs setupViews, which builds the adapter and asks for a reload, and
 * onDestroyView cancels the name load, detaches the presenter and unbinds. The empty view with its
 * ad stays hidden until the first showArtists after view creation. Taps open the detail screen or
 * the sort and item menus.
 */
package com.obralix.music.ui.artist.list;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.artist.ArtistMenuPresenter;

import com.blankj.utilcode.util.ScreenUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioArtistEv;
import com.obralix.music.ui.artist.details.ArtistDetailsFragment_New;
import com.obralix.music.ui.base.MainScreenBase;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import artist.ArtistPresenter;
import artist.ArtistView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class ArtistFragment extends MainScreenBase implements ArtistView {
    /**
     * Shared with the adapter by reference; showArtists clears and refills it in place, so the
     * adapter sees the new rows after notifyDataSetChanged.
     */
    private final List<Artist> artists = new ArrayList<>();
    @BindView(R.id.coordinator_layout_main)
    ViewGroup albumListContainer;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshArtists;
    @BindView(R.id.rv_items)
    IndexFastScrollRecyclerView rvArtists;
    @BindView(R.id.tv_total_items)
    TextView tvTotalItems;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.fr_details)
    FrameLayout frArtistDetails;
    @BindView(R.id.iv_sort)
    AppCompatImageView ivSort;
    @BindView(R.id.iv_list_grid)
    AppCompatImageView ivListGridView;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    private ArtistAdapter adapter;
    private ArtistPresenter presenter;
    private ArtistMenuPresenter sortDialog;
    private Unbinder unbinder;
    /**
     * The running name load; each loadArtists replaces it and onDestroyView disposes it.
     */
    private Disposable loadDisposable;
    private Context context;

    /**
     * Acts only when content is loaded, the tab is user-visible and ads may show, and then only
     * under the remote flag: it removes the adapter header and scrolls to the top if needed.
     */
    private void refreshIfVisible() {
        if (isReady() && userVisible && AdsUtils.shouldShowAds(context)) {
            if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
                if (adapter != null) {
                    adapter.removeHeader();
                }
                scrollToTopIfNeeded(rvArtists, adapter);
            }
        }
    }

    /**
     * Does nothing when no load has started or the last one already finished.
     */
    private void disposeLoad() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * Empties only the adapter's index names, not the artist list, and rebuilds the index sections
     * from them.
     */
    private void clearArtists() {
        if (adapter != null) {
            adapter.setItems(new ArrayList<>());
        }
        if (rvArtists != null) {
            rvArtists.refreshSections();
        }
    }

    /**
     * Any earlier name load is cancelled first, so a stale result cannot overwrite a newer one.
     * The result goes to showArtistNames and a failure goes to showError.
     */
    private void loadArtists(List<Artist> artistList) {
        disposeLoad();
        // collectArtistNames runs on an io thread, and both callbacks run on the main thread,
        // where the adapter and views can be touched.
        loadDisposable = Single.<List<String>>create((emitter) -> collectArtistNames(artistList, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showArtistNames, this::showError);
    }

    /**
     * Created once, on first use, and given the fragment's disposables; it serves both the sort
     * menu and the per-artist menu.
     */
    private ArtistMenuPresenter getSortDialog() {
        if (sortDialog == null) {
            sortDialog = new ArtistMenuPresenter(getBaseActivity(), getTrackingName());
            sortDialog.setSubscription(disposables);
        }
        return sortDialog;
    }

    private void setupViews() {
        setupAdapter();
        setupIndexBar(rvArtists);
        // Sort and grid buttons stay hidden until showEmptyState reveals them after the first
        // result arrives.
        setControlsVisible(false);
        updateViewModeIcon();
        // Asynchronous; the presenter answers later through showArtists.
        presenter.reloadArtists();
        swipeRefreshArtists.setOnRefreshListener(this::onRefresh);
    }

    /**
     * Runs again on grid toggle and on orientation change. The adapter is built only once, so its
     * data and listeners survive a rebuild. The grid gets 4 columns in landscape and 2 in
     * portrait, and compact mode makes new rows use the grid layout.
     */
    private void setupAdapter() {
        boolean isGridMode = PreferenceHelper.getGridArtist(context);
        int colCount = ScreenUtils.isLandscape() ? 4 : 2;
        if (adapter == null) {
            adapter = new ArtistAdapter(context, artists, this);
            adapter.setItemListener(this);
        }
        if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
            adapter.setHeaderEnabled(true);
        }

        rvArtists.setIgnorePaddingIndexBar(true);
        adapter.setCompactMode(isGridMode);
        rvArtists.setLayoutManager(isGridMode ? createGridLayoutManager(adapter, colCount)
                : new WrapContentLinearLayoutManager(context));
        rvArtists.setAdapter(adapter);
        // A new layout manager and adapter assignment need every row rebound in the new layout.
        adapter.notifyDataSetChanged();
    }

    /**
     * False when there is no adapter yet, so showNativeBannerAds does not show the empty view
     * before setup.
     */
    private boolean isAdapterEmpty() {
        return adapter != null && adapter.getItemCount() == 0;
    }

    /**
     * Runs on an io thread. It emits an empty list when the adapter is null and stays silent once
     * a newer load has disposed this emitter.
     */
    private void collectArtistNames(List<Artist> list, SingleEmitter<List<String>> emitter) {
        List<String> artistNames = new ArrayList<>();
        if (adapter != null) {
            artistNames.addAll(adapter.getArtistNames(list));
        }
        if (!emitter.isDisposed()) {
            emitter.onSuccess(artistNames);
        }
    }

    /**
     * Names arrive on the main thread; each view is checked for null before use.
     */
    private void showArtistNames(List<String> artistNames) {
        if (adapter != null) {
            adapter.setItems(artistNames);
        }
        if (rvArtists != null) {
            rvArtists.refreshSections();
        }
    }

    /**
     * Only the message is logged; the index then has no names, while the artist rows stay.
     */
    private void showError(Throwable e) {
        DebugLog.loge(e.getMessage());
        clearArtists();
    }

    private void onRefresh() {
        presenter.reloadArtists();
    }

    public static ArtistFragment newInstance() {
        Bundle args = new Bundle();
        ArtistFragment artistFragment = new ArtistFragment();
        artistFragment.setArguments(args);
        return artistFragment;
    }

    /**
     * Rebuilds the adapter setup so the grid column count follows the new orientation; skipped
     * before views and adapter exist.
     */
    private void onOrientationChanged(int orientation) {
        if (rvArtists != null && adapter != null) {
            setupAdapter();
        }
    }

    private void showEmptyState(boolean show) {
        // ignoreVisibility is false from setupView until showArtists sets it, so nothing changes
        // before the first result; while empty, the sort and grid buttons are hidden.
        if (emptyAdView != null && ignoreVisibility) {
            setControlsVisible(!show);
            if (show) {
                emptyAdView.setVisibility(View.VISIBLE);
                if (userVisible) {
                    // The ad loads only when the tab is user-visible; hiding the view also clears
                    // its ad.
                    emptyAdView.showAd();
                }
            } else {
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.clearAd();
            }
        }
    }

    /**
     * No null checks, so call this only while views are bound.
     */
    private void setControlsVisible(boolean visible) {
        ivListGridView.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivSort.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The icon shows the mode a tap switches to: grid mode shows the list icon.
     */
    private void updateViewModeIcon() {
        if (PreferenceHelper.getGridArtist(context)) {
            ivListGridView.setImageResource(R.drawable.ic_menu_list);
        } else {
            ivListGridView.setImageResource(R.drawable.ic_menu_grid);
        }
    }

    @Override
    public void onContentCreated(View rootView, Bundle savedInstanceState) {
        // Fields must be bound before setupView, because setupViews uses them right away.
        unbinder = ButterKnife.bind(this, rootView);
        setupView(rootView, savedInstanceState);
    }

    @Override
    public void flushPendingAttach(boolean delivered) {
        super.flushPendingAttach(delivered);
        // After the base handling, the empty view and header are checked again.
        showNativeBannerAds();
    }

    @Override
    public void onArtistSelected(Artist artist) {
        // Details open only inside an AbsMainActivity host; the click is logged either way.
        if (getBaseActivity() instanceof AbsMainActivity) {
            ArtistDetailsFragment_New artistDetailsFragment = ArtistDetailsFragment_New.newInstance(artist);
            ((AbsMainActivity) getBaseActivity()).addDetailFragment(artistDetailsFragment);
        }
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_clicked", "");
    }

    @Override
    public void showArtists(List<Artist> artists) {
        // Set first so showEmptyState below can act.
        ignoreVisibility = true;
        hideLoadingProgress();
        this.artists.clear();
        if (artists != null) {
            this.artists.addAll(artists);
        }
        adapter.notifyDataSetChanged();

        // Singular for 0 or 1 artists: 0 gives "0 " + str_artist and 5 gives "5 " + lbl_artists.
        String lblArtist = this.artists.size() > 1 ? getString(R.string.lbl_artists) : getString(R.string.str_artist);
        tvTotalItems.setText(String.format("%s %s", this.artists.size(), lblArtist));
        final ArtistSort sortOption = PreferenceHelper.getArtistSort(context);
        boolean isIndexBarVisible = MusicUtils.isNameSortOption(sortOption);
        rvArtists.setShowIndexBar(isIndexBarVisible);
        // Old index names are cleared before any new load, so a non-name sort leaves the index
        // empty.
        clearArtists();
        if (isIndexBarVisible) {
            loadArtists(artists);
        }

        showEmptyState(this.artists.isEmpty());
        // When paused is set, it is reset and ARTIST_LIST_READY is posted once per result.
        if (paused) {
            paused = false;
            EventBus.getDefault().post(Event.ARTIST_LIST_READY);
        }
    }

    /**
     * Scans the presenter's artists in order and returns the first one whose name equals the
     * song's artist name; null when there is no presenter or no match.
     */
    public Artist findArtistForSong(Song song) {
        if (presenter == null) {
            return null;
        }
        List<Artist> allAlbums = presenter.getArtists();
        Artist result = null;
        final String artistName = song.getArtistName();
        for (Artist album : allAlbums) {
            if (album.getArtistName().equals(artistName)) {
                result = album;
                break;
            }
        }
        return result;
    }

    @Override
    protected String getTrackingName() {
        return "main_audio_artist";
    }


    public void setupView(View view, Bundle savedInstanceState) {
        // Calls the base onViewCreated from here, then resets ignoreVisibility so the empty view
        // waits for the next showArtists.
        super.onViewCreated(view, savedInstanceState);
        ignoreVisibility = false;
        setupViews();
    }

    @Override
    public void onScreenReady() {
        super.onScreenReady();
        showNativeBannerAds();
    }

    @Override
    public void showNativeBannerAds() {
        if (isReady()) {
            // The empty view is shown only when the adapter exists, has no items and the tab is
            // user-visible.
            showEmptyState(isAdapterEmpty() && userVisible);
        }
        refreshIfVisible();
    }

    @Override
    public boolean isReady() {
        // Readiness is exactly the base contentLoaded flag.
        return contentLoaded;
    }

    @Override
    public void hideLoadingProgress() {
        super.hideLoadingProgress();
        // Also stops the pull-to-refresh spinner started by a swipe or by showLoadingProgress.
        if (swipeRefreshArtists != null) {
            swipeRefreshArtists.setRefreshing(false);
        }
    }

    @OnClick(R.id.iv_list_grid)
    void onChangeListGridView() {
        // Only flips the stored preference and the icon; the layout is rebuilt when setGridMode or
        // an orientation change runs setupAdapter.
        boolean gridModeEnabled = PreferenceHelper.getGridArtist(context);
        PreferenceHelper.setGridArtist(context, !gridModeEnabled);

        updateViewModeIcon();

        FirebaseEvents.logClickEvent(AudioArtistEv.MAIN_ARTISTS_VIEW_MODE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Only landscape and portrait trigger a rebuild; any other orientation value is ignored.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onOrientationChanged(orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            onOrientationChanged(orientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before onCreateView, where the presenter needs it.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is made for every view; the adapter, in contrast, is kept across view
        // recreation.
        presenter = new ArtistPresenter(context);
        presenter.attachView(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The name load is cancelled before unbinding so its result cannot arrive at unbound
        // views.
        disposeLoad();
        presenter.detachView();
        RecyclerView rvArtists = this.rvArtists;
        if (rvArtists != null) {
            rvArtists.stopScroll();
        }
        if (unbinder != null) {
            // Unbinding sets the bound view fields to null, which the null checks elsewhere rely
            // on.
            unbinder.unbind();
        }
    }

    @OnClick(R.id.iv_search)
    void onSearch() {
        openSearchFragment(SearchType.ARTISTS);
        FirebaseEvents.logClickEvent(AudioArtistEv.MAIN_ARTISTS_SEARCH);
    }

    @OnClick(R.id.iv_sort)
    void sortListArtist() {
        getSortDialog().showSortMenu();
        FirebaseEvents.logClickEvent(AudioArtistEv.MAIN_ARTISTS_SORT);
    }

    @Override
    public void setGridMode(boolean grid) {
        updateViewModeIcon();
        // Both steps read the stored preference rather than the grid argument.
        setupAdapter();
    }

    @Override
    public void showLoadingProgress() {
        // The spinner marks loading. hideLoadingProgress turns it off again.
        if (swipeRefreshArtists != null) {
            swipeRefreshArtists.setRefreshing(true);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_artists;
    }

    @Override
    public void onArtistMore(View anchor, Artist artist, int bdPos) {
        // Uses the same ArtistMenuPresenter as the sort menu, showing its item menu for the tapped
        // artist.
        getSortDialog().showItemMenu(artist);
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_more", "");
    }
}
