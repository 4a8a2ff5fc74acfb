/*
 * Shows the music genres in a swipe-to-refresh list that switches between a linear and a grid
 * layout, with an optional alphabetical index bar. The presenter loads genres and calls back into
 * showGenres, which refills the genres list and updates the count label. When the sort is by name,
 * showGenres also builds index entries on an io thread and hands them to the adapter on the main
 * thread. An empty-state ad view replaces the toolbar sort and layout icons when nothing is
 * listed. Views are bound in onContentCreated and released in onDestroyView, and onCreate must
 * have created the presenter before either runs.
 */
package com.obralix.music.ui.genre.list;

import android.content.Context;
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

import com.blankj.utilcode.util.ScreenUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Genre;
import com.obralix.music.firebase.events.screen_event.audio.AudioGenresEv;
import com.obralix.music.ui.base.MainScreenBase;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.genre.details.GenreDetailsFragment_New;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import app.ui.genre.GenreMenu;

import app.genres.list.GenreListPresenter;
import app.genres.list.GenreListView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class GenreFragment extends MainScreenBase implements GenreListView {

    @BindView(R.id.coordinator_layout_main)
    ViewGroup listContainer;
    @BindView(R.id.rv_genres)
    IndexFastScrollRecyclerView rvGenres;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.tv_total_items)
    TextView tvTotalItems;
    @BindView(R.id.fr_genre_details)
    FrameLayout frGenreDetails;
    @BindView(R.id.iv_sort)
    AppCompatImageView ivSort;
    @BindView(R.id.iv_list_grid)
    AppCompatImageView ivListGridView;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    /**
     * Backing list handed to the adapter when it is created; showGenres clears and refills it in
     * place instead of assigning a new list.
     */
    private final List<Genre> genres = new ArrayList<>();
    private GenreAdapter adapter;
    private Unbinder unbinder;
    private GenreListPresenter presenter;
    private Context context;

    /**
     * Holds the running index-name build so a newer build or onDestroyView can cancel it.
     */
    private Disposable loadDisposable;

    /**
     * Created lazily by getOptionsMenu and reused for both the item menu and the sort menu.
     */
    private GenreMenu optionsMenu;

    /**
     * The arguments bundle is empty, so no state is passed in.
     */
    public static GenreFragment newInstance() {
        Bundle args = new Bundle();
        GenreFragment fragment = new GenreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        return mView;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_genre_list;
    }

    @Override
    public void onContentCreated(View view, Bundle savedInstanceState) {
        // Binding comes first because setupFragmentView reaches bound views and starts
        // presenter.loadGenres, whose callbacks need the view attached.
        unbinder = ButterKnife.bind(this, view);
        presenter.attachView(this);
        setupFragmentView(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The presenter is created here so that it exists before onContentCreated calls attachView
        // on it.
        presenter = new GenreListPresenter(context);
    }

    @Override
    protected String getTrackingName() {
        return "main_audio_genres";
    }

    public void setupFragmentView(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        setupViews();
    }

    @Override
    public void onScreenReady() {
        super.onScreenReady();
        showNativeBannerAds();
    }

    private void setupViews() {
        // The adapter and layout manager are set before loadGenres so results have somewhere to
        // go, and pull-to-refresh reuses the same load.
        setupAdapter();
        setupIndexBar(rvGenres);
        setToolbarIconsVisible(false);
        updateListGridIcon();
        presenter.loadGenres();
        swipeRefresh.setOnRefreshListener(this::refreshData);
    }

    private void setupAdapter() {
        // Can run again when the layout mode changes: the adapter is built only once and kept,
        // while the layout manager is rebuilt from the stored grid preference, with 4 columns in
        // landscape and 2 in portrait.
        boolean isGridMode = PreferenceHelper.getGridGenre(context);
        int columnCount = ScreenUtils.isLandscape() ? 4 : 2;
        if (adapter == null) {
            adapter = new GenreAdapter(context, genres, this);
            adapter.setCallback(this);
        }
        // When this remote flag is on the adapter gets a header, which reloadIfVisible removes
        // again under the same flag.
        if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
            adapter.setHeaderEnabled(true);
        }
        rvGenres.setIgnorePaddingIndexBar(true);
        adapter.setCompactMode(isGridMode);
        RecyclerView.LayoutManager mLayoutManager = isGridMode ? createGridLayoutManager(adapter, columnCount) : new WrapContentLinearLayoutManager(context);
        rvGenres.setLayoutManager(mLayoutManager);
        rvGenres.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNativeBannerAds() {
        // The empty-state ad is toggled only once content has loaded, and shows only when the
        // adapter has no items and the screen is visible to the user.
        if (isViewVisible()) {
            setEmptyAdVisible(isAdapterEmpty() && userVisible);
        }
        reloadIfVisible();
    }

    private void reloadIfVisible() {
        // Acts only when content is loaded, the screen is user-visible, ads should show and the
        // remote flag is on; it then drops the adapter header and may scroll the list back to the
        // top.
        if (isViewVisible() && userVisible && AdsUtils.shouldShowAds(context) && AdsRemoteConfig.Companion.getInstance().isDisabledFeatureTwo()) {
            if (adapter != null) {
                adapter.removeHeader();
            }
            scrollToTopIfNeeded(rvGenres, adapter);
        }
    }

    @Override
    public boolean isViewVisible() {
        // Visible here means content has loaded, not that the screen is on display.
        return contentLoaded;
    }

    private boolean isAdapterEmpty() {
        // A null adapter counts as not empty, so no empty-state ad shows before setupAdapter runs.
        return adapter != null && adapter.getItemCount() == 0;
    }

    @Override
    public void showLoadingProgress() {
        // Turns the refresh spinner on; hideLoadingProgress turns it off again.
        if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
    }

    @Override
    public void hideLoadingProgress() {
        super.hideLoadingProgress();
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
    }

    @Override
    public void showGenres(List<Genre> list) {
        // Turns on setEmptyAdVisible, which ignores every call until the first result arrives
        // here.
        ignoreVisibility = true;
        hideLoadingProgress();
        genres.clear();
        // A null or empty list leaves genres empty, which shows the empty-state ad at the end of
        // this method.
        if (list != null && !list.isEmpty()) {
            genres.addAll(list);
        }

        adapter.notifyDataSetChanged();

        // The index bar is shown only for name-based sort options.
        boolean useIndexBar = MusicUtils.isNameSortOption(PreferenceHelper.getGenreSort(context));
        // Counts of 0 or 1 use str_genre and 2 or more use lbl_genres; for example, 3 genres gives
        // "3" followed by the lbl_genres text.
        tvTotalItems.setText(String.format("%s %s", genres.size(), getString(genres.size() > 1 ? R.string.lbl_genres : R.string.str_genre)));
        rvGenres.setShowIndexBar(useIndexBar);

        // Index items are emptied first so the bar drops the old entries while new ones build, and
        // stays empty when the sort no longer uses the index.
        clearList();
        if (useIndexBar) {
            // Receives the presenter's list as passed in, not the genres field.
            subscribeGenres(list);
        }
        setEmptyAdVisible(genres.isEmpty());
    }

    private void cancelLoading() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    private void clearList() {
        if (adapter != null) adapter.setItems(new ArrayList<>());
        if (rvGenres != null) rvGenres.refreshIndexBar();
    }

    // Builds the index bar items off the main thread
    private void subscribeGenres(List<Genre> list) {
        // Disposing the previous build stops an older, slower result from overwriting a newer one.
        cancelLoading();
        loadDisposable = Single.<List>create(emitter -> buildGenreList(list, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showGenreNames, this::onLoadError);
    }

    /**
     * Runs on an io thread, and the disposed check keeps it from emitting after cancelLoading.
     */
    private void buildGenreList(List<Genre> genreList, SingleEmitter emitter) {
        List genreNames = new ArrayList<>();
        if (adapter != null) {
            genreNames.addAll(adapter.getGenreNames(genreList));
        }
        if (!emitter.isDisposed()) {
            emitter.onSuccess(genreNames);
        }
    }

    /**
     * Runs on the main thread through observeOn, then refreshes the index bar so it matches the
     * new items.
     */
    private void showGenreNames(List list) {
        if (adapter != null) adapter.setItems(list);
        if (rvGenres != null) rvGenres.refreshIndexBar();
    }

    private void onLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
        // On failure the index items are cleared instead of being left stale.
        clearList();
    }

    private void refreshData() {
        presenter.loadGenres();
    }

    private void setEmptyAdVisible(boolean autoShow) {
        // Does nothing before showGenres sets ignoreVisibility or after the views are unbound.
        if (emptyAdView == null || !ignoreVisibility) return;

        // Showing the empty view hides the sort and layout icons, and the ad loads only while the
        // screen is user-visible; hiding the view also clears the ad.
        setToolbarIconsVisible(!autoShow);
        if (autoShow) {
            emptyAdView.setVisibility(View.VISIBLE);
            if (userVisible) {
                emptyAdView.showAd();
            }
        } else {
            emptyAdView.setVisibility(View.GONE);
            emptyAdView.clearAd();
        }
    }

    private GenreMenu getOptionsMenu() {
        if (optionsMenu == null) {
            optionsMenu = new GenreMenu(getBaseActivity2(), getTrackingName());
            // The menu receives the fragment's disposables collection.
            optionsMenu.setDisposables(disposables);
        }
        return optionsMenu;
    }

    @Override
    public void onGenreItemClicked(View view, Genre genre, int position) {
        // An item click opens the options menu for that genre, while onGenreOptionsClicked opens
        // its detail screen.
        getOptionsMenu().showGenreMenu(genre);
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_more", "");
    }

    @Override
    public void onGenreOptionsClicked(Genre genre) {
        // Details open only when the host is an AbsMainActivity; otherwise only the event is
        // logged.
        if (getBaseActivity2() instanceof AbsMainActivity) {
            ((AbsMainActivity) getBaseActivity2()).addDetailFragment(GenreDetailsFragment_New.newInstance(genre));
        }

        FirebaseEvents.logPopupEvent(getTrackingName(), "item_clicked", "");
    }

    @OnClick(R.id.iv_search)
    void onSearch() {
        openSearchFragment(SearchType.GENRES);

        FirebaseEvents.logClickEvent(AudioGenresEv.MAIN_GENRES_SEARCH);
    }

    @OnClick(R.id.iv_sort)
    void sortList() {
        getOptionsMenu().showSortMenu();

        FirebaseEvents.logClickEvent(AudioGenresEv.MAIN_GENRES_SORT);
    }

    @OnClick(R.id.iv_list_grid)
    void onChangeListGridView() {
        // Only flips the stored preference; the icon and layout change when updateGridView runs.
        PreferenceHelper.setGridGenre(context, !PreferenceHelper.getGridGenre(context));
        FirebaseEvents.logClickEvent(AudioGenresEv.MAIN_GENRES_VIEW_MODE);
    }

    @Override
    public void flushPendingAttach(boolean showToMainSelectionAdd) {
        super.flushPendingAttach(showToMainSelectionAdd);
        showNativeBannerAds();
    }

    @Override
    public void updateGridView(boolean isGridMode) {
        // Rebuilds the icon and layout manager from the stored preference rather than from the
        // isGridMode argument.
        updateListGridIcon();
        setupAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled before the views are unbound so no pending index build delivers after they are
        // released.
        cancelLoading();

        if (rvGenres != null) {
            rvGenres.stopScroll();
        }

        if (unbinder != null) {
            unbinder.unbind();
        }

        // Pairs with attachView in onContentCreated.
        presenter.detachView();
    }

    private void setToolbarIconsVisible(boolean isVisible) {
        // The sort icon and the list/grid icon always share the same visibility.
        ivListGridView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        ivSort.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void updateListGridIcon() {
        boolean isGrid = PreferenceHelper.getGridGenre(context);
        // The icon shows the mode a tap switches to: the list icon while in grid mode, the grid
        // icon otherwise.
        if (isGrid) {
            ivListGridView.setImageResource(R.drawable.ic_menu_list);
        } else {
            ivListGridView.setImageResource(R.drawable.ic_menu_grid);
        }
    }
}
