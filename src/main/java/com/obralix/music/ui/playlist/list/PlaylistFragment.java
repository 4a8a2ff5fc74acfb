/*
 * Shows the main playlists tab: a swipe-to-refresh list with an optional ad header, a total count,
 * an empty-state ad view and an alphabet index bar. The presenter delivers data through
 * showPlaylists, which refills the playlists list that the adapter shares. When the sort option is
 * by name, index names are built on an io thread and applied on the main thread, with any earlier
 * build cancelled first. The create, more, search and sort buttons open menus, dialogs or screens
 * and log analytics events.
 */
package com.obralix.music.ui.playlist.list;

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

import app.playlist.action.NewPlaylistDialog;
import app.playlist.action.PlaylistMenuPresenter;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.firebase.events.screen_event.audio.AudioPlaylistEv;
import com.obralix.music.ui.base.MainScreenBase;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.playlist.manage.ManagePlaylistFragment;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import app.playlist3.PlaylistListHelper;
import app.playlist3.PlaylistPresenter;
import app.playlist3.PlaylistView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

public class PlaylistFragment extends MainScreenBase implements PlaylistView {
    @BindView(R.id.iv_sort)
    AppCompatImageView ivSort;
    @BindView(R.id.rv_items)
    IndexFastScrollRecyclerView rvPlaylist;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshPlaylist;
    @BindView(R.id.tv_total_items)
    TextView tvTotalItems;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    @BindView(R.id.coordinator_layout_main)
    ViewGroup listContainer;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;

    /**
     * The same list object is handed to the adapter in setupList, so refilling it here changes
     * what the adapter shows once it is notified.
     */
    private final List<Playlist> playlists = new ArrayList<>();
    private ItemPlaylistAdapter playlistAdapter;
    private PlaylistMenuPresenter playlistMenu;
    private NewPlaylistDialog createPlaylistDialog;
    private PlaylistPresenter presenter;
    private Context context;
    private Unbinder unbinder;
    private Disposable loadDisposable;

    public static PlaylistFragment newInstance() {
        Bundle args = new Bundle();
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void updateEmptyView(boolean isEmpty) {
        // When the list is empty and the hosting main activity reports isTopFragmentBase, the
        // views are left as they are. Non-empty results always go on.
        if (getActivity() instanceof AbsMainActivity
                && ((AbsMainActivity) getActivity()).isTopFragmentBase()
                && isEmpty)
            return;

        // ignoreVisibility is false from initViews until showPlaylists sets it, so the empty view
        // changes only after the first result has arrived.
        if (emptyAdView != null && ignoreVisibility) {
            if (isEmpty) {
                ivSort.setVisibility(View.GONE);
                emptyAdView.setVisibility(View.VISIBLE);
                if (userVisible)
                    emptyAdView.showAd();
            } else {
                ivSort.setVisibility(View.VISIBLE);
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.clearAd();
            }
        }
    }

    private void refreshAds() {
        // Runs only after content has loaded, while the user can see the tab, when ads are allowed
        // and the remote flag is on. In that case the adapter header is removed and the list is
        // notified.
        if (isEmpty3() && userVisible && AdsUtils.shouldShowAds(context)
                && AdsRemoteConfig.Companion.getInstance().isDisabledFeatureTwo()) {
            if (playlistAdapter != null)
                playlistAdapter.removeHeader();
            postNotifyAdapter(rvPlaylist, playlistAdapter);
        }
    }

    @Override
    protected String getTrackingName() {
        return "main_audio_tab_playlists";
    }

    @Override
    public void onContentCreated(View content, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, content);
        presenter.attachView(this);
        initViews(content, savedInstanceState);
    }

    @Override
    public void flushPendingAttach(boolean force) {
        super.flushPendingAttach(force);
        // Re-checks the empty state and ads after the base class has finished its pending attach.
        showEmpty2();
    }

    @Override
    public void onPlaylistSelected(Playlist playlist) {
        FragmentNavigator.openPlaylistDetails(getBaseActivity(), playlist);
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_clicked", "");
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        PlaylistListHelper.notifySelectionChanged(this, selectedCount);
    }

    private void cancelLoading() {
        // Disposing the earlier build keeps stale index names from arriving after a newer list.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    private void clearPlaylists() {
        // An empty item list clears the index bar sections until new names are set.
        if (playlistAdapter != null)
            playlistAdapter.setItems(new ArrayList<>());
        if (rvPlaylist != null)
            rvPlaylist.refreshSections();
    }

    private void loadPlaylistsAsync(List<Playlist> newPlaylists) {
        cancelLoading();
        // buildPlaylistNames runs on Schedulers.io. Its result reaches showPlaylistNames, or its
        // error reaches onLoadError, on the main thread. The disposable is kept so the build can
        // be cancelled.
        loadDisposable = Single.<List<String>>create(emitter -> buildPlaylistNames(newPlaylists, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showPlaylistNames, this::onLoadError);
    }

    @Override
    public void onPlaylistMenuClicked(View buttonClicked, Playlist playlist, int position) {
        getPlaylistMenu().showPlaylistItemMenu(playlist);
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_more", "");
    }

    private PlaylistMenuPresenter getPlaylistMenu() {
        // Created on first use, then reused. It shares the fragment's disposables, so its work is
        // tracked alongside the fragment's.
        if (playlistMenu == null) {
            playlistMenu = new PlaylistMenuPresenter(getBaseActivity(), getTrackingName());
            playlistMenu.setDisposables(disposables);
        }
        return playlistMenu;
    }

    @Override
    public void showPlaylists(List<Playlist> newPlaylists) {
        hideLoadingProgress();
        ignoreVisibility = true;
        // A null result leaves the list empty.
        playlists.clear();
        if (newPlaylists != null)
            playlists.addAll(newPlaylists);
        postNotifyAdapter(rvPlaylist, playlistAdapter);

        int databaseItemCount = playlists.size();
        // The header count drops by one when hasSmartPlaylist is true. For example, 6 playlists
        // with smart playlists shown gives 5, 3 with them shown stays 3, and 3 with them hidden
        // gives 2. A count above 1 takes the plural label, otherwise the title string.
        boolean hasSmartPlaylist = playlists.isEmpty() ? false : !PreferenceHelper.getSmartPlaylistShow(context) || (PreferenceHelper.getSmartPlaylistShow(context) && databaseItemCount > 4);
        if (hasSmartPlaylist)
            databaseItemCount = databaseItemCount - 1;
        tvTotalItems.setText(String.format("%s %s", databaseItemCount, getString(databaseItemCount > 1 ? R.string.lbl_playlists : R.string.str_tab_playlist_title)));

        boolean showIndex = MusicUtils.isNameSortOption(PreferenceHelper.getPlaylistSort(context));
        rvPlaylist.setShowIndexBar(showIndex);
        // The index is cleared every time, and names are rebuilt only for a name sort, so other
        // sort options leave the index bar empty.
        clearPlaylists();
        if (showIndex) {
            loadPlaylistsAsync(newPlaylists);
        }

        updateEmptyView(playlists.isEmpty());
    }

    private void setupList() {
        // The fragment acts as both the row callback and the header's visibility callback. Both
        // are set before the adapter is attached to the RecyclerView.
        playlistAdapter = new ItemPlaylistAdapter(context, playlists, this);
        playlistAdapter.setActionListener(this);
        if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo())
            playlistAdapter.setHeaderEnabled(true);

        rvPlaylist.setIgnorePaddingIndexBar(true);
        rvPlaylist.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvPlaylist.setAdapter(playlistAdapter);
        setupIndexBar(rvPlaylist);
        ivSort.setVisibility(View.GONE);

        swipeRefreshPlaylist.setOnRefreshListener(this::reloadPlaylists);

        // Starts the first load as soon as the list is set up.
        reloadPlaylists();
    }

    private boolean isAdapterEmpty() {
        // False while the adapter does not exist yet, so no empty view is shown before setup.
        return playlistAdapter != null && playlistAdapter.getItemCount() == 0;
    }

    /**
     * Runs on the io thread. Checking isDisposed keeps it from emitting after cancelLoading.
     */
    private void buildPlaylistNames(List newPlaylists, SingleEmitter emitter) {
        List<String> result = new ArrayList<>();

        if (playlistAdapter != null) {
            result.addAll(playlistAdapter.getPlaylistNames(newPlaylists));
        }
        if (!emitter.isDisposed()) {
            emitter.onSuccess(result);
        }
    }

    private void showPlaylistNames(List<String> playlistNames) {
        // The null checks cover a result arriving when the adapter or list view is absent.
        if (playlistAdapter != null)
            playlistAdapter.setItems(playlistNames);
        if (rvPlaylist != null)
            rvPlaylist.refreshSections();
    }

    private void onLoadError(Throwable error) {
        // On error, the message is logged and the index is cleared rather than left with stale
        // names.
        DebugLog.loge(error.getMessage());
        clearPlaylists();
    }

    private void reloadPlaylists() {
        presenter.reloadPlaylists();
    }

    private void openManageFragment() {
        FragmentNavigator.addFragment(getBaseActivity(), ManagePlaylistFragment.newInstance(), android.R.id.content, false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The presenter is created once per onCreate, attached in onContentCreated and detached in
        // onDestroyView.
        presenter = new PlaylistPresenter(context);
    }

    @OnClick(R.id.btn_new_playlist)
    void onCreatePlaylist() {
        if (createPlaylistDialog == null)
            createPlaylistDialog = new NewPlaylistDialog(getBaseActivity(), disposables, getTrackingName());

        createPlaylistDialog.createDialog();
        FirebaseEvents.logClickEvent(AudioPlaylistEv.MAIN_PLAYLIST_ADD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the name build and stopping the scroll come before unbind nulls the views,
        // and the presenter is detached last.
        cancelLoading();
        if (rvPlaylist != null)
            rvPlaylist.stopScroll();
        if (unbinder != null)
            unbinder.unbind();
        presenter.detachView();
    }

    @OnClick(R.id.iv_more)
    void onPlaylistMoreMenu() {
        getPlaylistMenu().showMoreMenu(this::openManageFragment);
        FirebaseEvents.logClickEvent(AudioPlaylistEv.MAIN_PLAYLIST_MORE);
    }

    @OnClick(R.id.iv_search)
    void onSearch() {
        openSearchFragment(SearchType.PLAYLISTS);
        FirebaseEvents.logClickEvent(AudioPlaylistEv.MAIN_PLAYLIST_SEARCH);
    }

    @OnClick(R.id.iv_sort)
    void sortListPlayList() {
        getPlaylistMenu().showSortMenu();
        FirebaseEvents.logClickEvent(AudioPlaylistEv.MAIN_PLAYLIST_SORT);
    }

    @Override
    public void onRefresh() {
        // Passes the current on-screen playlist order to the presenter for saving.
        presenter.savePlaylistOrder(playlists);
    }

    @Override
    public void showLoadingProgress() {
        // This turns the refresh spinner on; hideLoadingProgress turns it off.
        if (swipeRefreshPlaylist != null)
            swipeRefreshPlaylist.setRefreshing(true);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_playlist_list;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        PlaylistListHelper.notifyVisibilityChanged(this, visible);
    }

    public void initViews(View view, Bundle savedInstanceState) {
        // Calls the base onViewCreated itself. ignoreVisibility is reset before setupList, so the
        // empty view waits for the first data.
        super.onViewCreated(view, savedInstanceState);
        ignoreVisibility = false;
        setupList();
    }

    @Override
    public void onScreenReady() {
        super.onScreenReady();
        showEmpty2();
    }

    @Override
    public void showEmpty2() {
        // Only after content has loaded is the empty view updated. It shows empty only when the
        // adapter has no items and the tab is visible to the user. Ads are refreshed in every
        // case.
        if (isEmpty3()) {
            updateEmptyView(isAdapterEmpty() && userVisible);
        }
        refreshAds();
    }

    @Override
    public boolean isEmpty3() {
        // Returns the base class's contentLoaded flag rather than testing whether the list is
        // empty.
        return contentLoaded;
    }

    @Override
    public void hideLoadingProgress() {
        // Turns the swipe spinner off after the base class hides its own progress.
        super.hideLoadingProgress();
        if (swipeRefreshPlaylist != null)
            swipeRefreshPlaylist.setRefreshing(false);
    }
}
