/*
 * Shows the audio folder list screen: a swipe-to-refresh list of pinned and other folders, a count
 * label above it, an ad shown when the list is empty, and menus for sorting, scanning, a directory
 * view and a blacklist. onCreate creates a FolderPresenter, and onContentCreated attaches it once
 * views are bound; setupViews then asks it to refresh. The presenter answers through
 * showFolders(selected, filtered), which refills the folders list passed to the adapter's
 * constructor and updates the label. When the sort is by name, that same method also loads names
 * for the index bar on an IO thread with RxJava. While the list scrolls, the label switches
 * between the pinned count and the full count. onDestroyView cancels that load, unbinds the views
 * and detaches the presenter.
 */
package com.obralix.music.ui.folder.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.firebase.events.screen_event.audio.AudioFolderEv;
import com.obralix.music.ui.base.MainScreenBase;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.folder.details.FolderDetailsFragment2;
import com.obralix.music.ui.folder.tree.DirectoryFragment;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.ui.settings.audio.scan.ScanFragment;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import folder.FolderMenuHelper;
import folder.FolderPresenter;
import folder.FolderView;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FolderFragment2 extends MainScreenBase implements FolderView {
    @BindView(R.id.rv_folders)
    IndexFastScrollRecyclerView rvFolders;

    @BindView(R.id.tv_pin_folder)
    TextView tvPinFolderCount;

    @BindView(R.id.swipe_refresh_folders)
    SwipeRefreshLayout swipeRefreshFolders;

    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;

    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    /**
     * Cleared and refilled in showFolders, pinned folders first and then the filtered ones; it is
     * the same object handed to the adapter in setupViews, and being final it is never replaced.
     */
    private final List<Folder> folders = new ArrayList<>();
    private FolderAdapter adapter;
    private DirectoryFragment directoryFragment;
    private FolderDetailsFragment2 detailsFragment;
    private Context context;
    private FolderPresenter presenter;
    private FolderMenuHelper folderMenu;
    /**
     * Handle to the current index-name load; disposeLoading cancels it before a new load starts
     * and when the view is destroyed.
     */
    private Disposable loadDisposable;
    private Unbinder unbinder;

    /**
     * The argument bundle is empty; nothing is read back from it in this class.
     */
    public static FolderFragment2 newInstance() {
        Bundle args = new Bundle();
        FolderFragment2 fragment = new FolderFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_folder_list2;
    }

    @Override
    protected String getTrackingName() {
        return "main_audio_folder";
    }

    @Override
    public void onContentCreated(View contentView, Bundle savedInstanceState) {
        // Binding comes first so the view fields are set before setupViews uses them and before
        // the presenter is attached.
        unbinder = ButterKnife.bind(this, contentView);
        presenter.attachView(this);
        setupOnViewCreated(contentView, savedInstanceState);
    }

    public void setupOnViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated is called here by hand, from onContentCreated, rather than by the
        // framework override.
        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }

    @OnClick( {R.id.iv_sort, R.id.iv_more, R.id.iv_search} )
    public void onClickView(View view) {
        // Each click is logged to analytics; search logs after opening its screen, while sort and
        // more log before showing their menus.
        switch (view.getId()) {
            case R.id.iv_search:
                openSearchFragment(SearchType.FOLDERS);
                FirebaseEvents.logClickEvent(AudioFolderEv.MAIN_FOLDERS_SEARCH);
                break;
            case R.id.iv_sort:
                FirebaseEvents.logClickEvent(AudioFolderEv.MAIN_FOLDERS_SORT);
                showSortMenu();
                break;
            case R.id.iv_more:
                FirebaseEvents.logClickEvent(AudioFolderEv.MAIN_FOLDERS_MORE);
                showMoreMenu();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created once per fragment instance, attached in onContentCreated and
        // detached in onDestroyView.
        context = getContext();
        // The presenter keeps the context that getContext returned at creation time, the same
        // value stored in the context field.
        presenter = new FolderPresenter(context);
    }

    @Override
    public void onScreenReady() {
        super.onScreenReady();

        updateEmptyAd();
    }

    @Override
    public void flushPendingAttach(boolean needFlush) {
        super.flushPendingAttach(needFlush);

        showNativeBannerAds();
    }

    @Override
    public void showNativeBannerAds() {
        // isActive only reports contentLoaded; the ad depends on both an empty adapter and the
        // screen being visible to the user, while refreshFolderList runs either way and applies
        // its own checks.
        if (isActive()) {
            showEmptyAd(isFoldersEmpty() && userVisible);
        }
        refreshFolderList();
    }

    private void updateEmptyAd() {
        // Unlike showNativeBannerAds, this also requires AdsUtils.shouldShowAds and, having
        // already checked userVisible, passes the emptiness result alone.
        if (isActive() && userVisible && AdsUtils.shouldShowAds(context)) {
            showEmptyAd(isFoldersEmpty());
        }
    }

    private void refreshFolderList() {
        // Only under the isDisabledFeatureTwo remote config flag, the same flag that enables the
        // adapter header in setupViews, is the header removed and the list scrolled back to the
        // top if needed.
        if (isActive() && userVisible && AdsUtils.shouldShowAds(context) && AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
            if (adapter != null) {
                adapter.removeHeader();
            }
            scrollToTopIfNeeded(rvFolders, adapter);
        }
    }

    // Shows or hides the empty-list ad only while the fragment is started or resumed
    private void showEmptyAd(boolean show) {
        // Calls made while the fragment is only created, or already stopped, are dropped; onResume
        // calls this again so the ad state catches up.
        Lifecycle.State state = getLifecycle().getCurrentState();
        if (state == Lifecycle.State.RESUMED || state == Lifecycle.State.STARTED) {
            // In this class ignoreVisibility is only set true in showFolders, so the ad view is
            // left untouched until the first folder data arrives.
            if (emptyAdView != null && ignoreVisibility) {
                if (show) {
                    emptyAdView.setVisibility(View.VISIBLE);
                    // The empty view can be made visible while the screen is hidden from the user,
                    // but an ad is only requested while userVisible is true.
                    if (userVisible) {
                        emptyAdView.showAd();
                    }
                } else {
                    // Hiding also clears the loaded ad, so the next show has to request a fresh
                    // one.
                    emptyAdView.setVisibility(View.GONE);
                    emptyAdView.clearAd();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending load is cancelled first so no result from the IO thread is delivered after
        // the views are released.
        disposeLoading();
        if (rvFolders != null) {
            // Any running fling is stopped before the bound views are cleared.
            rvFolders.stopScroll();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Detached last; onContentCreated attaches the same presenter again if the view is
        // recreated.
        presenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needed because showEmptyAd ignores calls made before the fragment reached STARTED.
        showEmptyAd(isFoldersEmpty());
    }

    @Override
    public boolean isActive() {
        return contentLoaded;
    }

    @Override
    public synchronized boolean canGoBack() {
        // Whatever the state, this drops the details fragment reference and returns false.
        DebugLog.loge("");
        if (detailsFragment != null) {
            detailsFragment = null;
        }
        return false;
    }

    private void disposeLoading() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * Empties the items set through setItems and rebuilds the index sections; used before each new
     * load and when a load fails.
     */
    private void clearFolders() {
        if (adapter != null) {
            adapter.setItems(new ArrayList<>());
        }
        if (rvFolders != null) {
            rvFolders.refreshSections();
        }
    }

    private void loadPinFolders(List<Folder> filteredFolders) {
        // The earlier load is cancelled so only the latest result reaches the adapter.
        disposeLoading();

        // Names are computed on Schedulers.io and delivered on the main thread to
        // showFolders(List<String>); errors go to onLoadError, which clears the list.
        loadDisposable = Single.<List<String>>create(emitter -> queryFolders(filteredFolders, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFolders, this::onLoadError);
    }

    /**
     * Runs on the IO thread and reads the adapter there; with no adapter the result is an empty
     * list, and nothing is emitted if the load was cancelled meanwhile.
     */
    private void queryFolders(List<Folder> filteredFolders, SingleEmitter<List<String>> emitter) {
        final List<String> folderNames = new ArrayList<>();
        if (adapter != null) {
            folderNames.addAll(adapter.getFolderNames(filteredFolders));
        }

        if (!emitter.isDisposed()) {
            emitter.onSuccess(folderNames);
        }
    }

    /**
     * Replaces the adapter's items with the loaded names, then refreshes the sections so the index
     * bar matches them.
     */
    private void showFolders(List<String> folderNames) {
        if (adapter != null) {
            adapter.setItems(folderNames);
        }
        if (rvFolders != null) {
            rvFolders.refreshSections();
        }
    }

    private void onLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        clearFolders();
    }

    /**
     * Label examples: 3 pinned gives 3 followed by the pin_folders text, and 1 pinned uses
     * pin_folder. With none pinned and 5 filtered it shows 5 with the folders text. With neither
     * it shows 0 with the folder text. The selected position becomes the pinned count, or -1 when
     * none are pinned.
     */
    @Override
    public void showFolders(List<Folder> selectedFolders, List<Folder> filteredFolders) {

        // The refresh indicator started in showLoadingProgress is switched off once data arrives.
        if (swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(false);
        }
        // From here on showEmptyAd is allowed to change the ad view.
        ignoreVisibility = true;
        folders.clear();
        if (!UtilsLib.isEmptyList(selectedFolders)) {
            folders.addAll(selectedFolders);
            tvPinFolderCount.setVisibility(View.VISIBLE);
            if (selectedFolders.size() > 1) {
                tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s", selectedFolders.size(), getString(R.string.pin_folders)));
            } else {
                tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s", selectedFolders.size(), getString(R.string.pin_folder)));
            }
            // Marks where the filtered folders start: with 3 pinned, rows 0 to 2 are pinned and
            // row 3 is the first filtered one; the scroll listener compares against this.
            adapter.setSelectedPosition(selectedFolders.size());
        } else if (selectedFolders.isEmpty()) {
            // With -1, every first visible position is at least the selected position, so the
            // scroll listener always shows the filtered count.
            adapter.setSelectedPosition(-1);
            if (!UtilsLib.isEmptyList(filteredFolders)) {
                tvPinFolderCount.setVisibility(View.VISIBLE);
                if (filteredFolders.size() > 1) {
                    tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s", filteredFolders.size(), getString(R.string.folders)));
                } else {
                    tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s", filteredFolders.size(), getString(R.string.folder)));
                }

            } else {
                tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s", 0, getString(R.string.folder)));
            }
        }

        // A null filtered list adds nothing to folders but is still passed on to the adapter as
        // is.
        if (filteredFolders != null) {
            folders.addAll(filteredFolders);
        }
        adapter.setFilteredFolders(filteredFolders);

        adapter.notifyDataSetChanged();
        // The index bar is shown only for sort options that MusicUtils.isNameSortOption accepts.
        boolean shouldShowBar = MusicUtils.isNameSortOption(PreferenceHelper.getFolderSort(context));
        rvFolders.setShowIndexBar(shouldShowBar);

        // Items set through setItems are always emptied here and refilled only under a name sort,
        // asynchronously through loadPinFolders.
        clearFolders();
        if (shouldShowBar) {
            loadPinFolders(filteredFolders);
        }
        // Decided after the adapter has been updated, so isFoldersEmpty sees the new data.
        showEmptyAd(isFoldersEmpty());
    }

    @Override
    public void onFolderItemClick(View view, Folder folder, int position) {
        // Tapping an item opens its folder menu; opening the details screen is handled by
        // onFolderOptionClick.
        showFolderMenu(folder);
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_more", "");
    }

    @Override
    public void onFolderOptionClick(Folder folder, int position) {
        // Details open only when the host is an AbsMainActivity; the list first marks itself as
        // not visible to the user, so the userVisible checks above hold back the ad, and the
        // details reference is kept until canGoBack drops it.
        if (getBaseActivity2() instanceof AbsMainActivity) {
            setUserVisible(false);
            detailsFragment = FolderDetailsFragment2.newInstance(folder);
            ((AbsMainActivity) getBaseActivity2()).addDetailFragment(detailsFragment);
        }
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_clicked", "");
    }

    @Override
    public void showLoadingProgress() {
        // Turned on only if not already refreshing; showFolders turns it off when data arrives.
        if (swipeRefreshFolders != null && !swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(true);
        }
    }

    private boolean isFoldersEmpty() {
        // With no adapter yet this reports not empty, so no ad is shown before setupViews has run.
        return adapter != null && adapter.isFoldersEmpty();
    }

    private void setupViews() {
        folderMenu = new FolderMenuHelper(getBaseActivity2(), getTrackingName());
        // The adapter is built around the folders field, and this fragment is passed both to the
        // constructor and as its listener.
        adapter = new FolderAdapter(context, false, folders, this);
        adapter.setListener(this);
        // The header is enabled under the same flag that refreshFolderList later uses to remove
        // it.
        if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
            adapter.setHeaderEnabled(true);
        }
        rvFolders.setIgnorePaddingIndexBar(true);
        rvFolders.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvFolders.setAdapter(adapter);

        swipeRefreshFolders.setOnRefreshListener(this::onRefresh);
        setupIndexBar(rvFolders);
        // The first refresh is requested only after the adapter, layout manager and refresh
        // listener are in place, so the reply finds them ready.
        presenter.refreshFolders();

        rvFolders.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The label is updated on scroll only while the list is focusable.
                if (recyclerView.isFocusable()) {
                    if (adapter.getItemCount() > 0) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                        // With 3 pinned folders, a first visible row from 0 to 2 shows the hidden
                        // count with the pin_folder(s) text, and a first visible row of 3 or more
                        // shows the filtered count with the folder(s) text.
                        if (layoutManager instanceof LinearLayoutManager) {
                            //If we scroll the list above the "selectedPosition" then view "All folders" else "Pin folders"
                            if (((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() >= adapter.getSelectedPosition()) {
                                if (adapter.getFilteredFolders().size() > 1) {
                                    tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s", adapter.getFilteredFolders().size(), getString(R.string.folders)));
                                } else {
                                    tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s", adapter.getFilteredFolders().size(), getString(R.string.folder)));
                                }
                            } else {
                                if (adapter.getHiddenCount() > 1) {
                                    tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s", adapter.getHiddenCount(), getString(R.string.pin_folders)));
                                } else {
                                    tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s", adapter.getHiddenCount(), getString(R.string.pin_folder)));
                                }
                            }
                        }
                    } else {
                        // With an empty adapter the label reads 0 with the folder text.
                        tvPinFolderCount.setText(String.format(Locale.getDefault(), "%d %s", 0, getString(R.string.folder)));
                    }
                }
            }
        });
    }

    private void onRefresh() {
        presenter.refreshFolders();
    }

    /**
     * Ids come from the scan menu: 3 opens the scan screen, 2 the directory view and 1 the
     * blacklist; each is logged under main_screen_action, and any other id does nothing.
     */
    private void onMenuItemSelected(int id) {
        switch (id) {
            case 3:
                // The scan screen is added over android.R.id.content instead of going through
                // AbsMainActivity.
                FragmentNavigator.addFragment(getBaseActivity2(), ScanFragment.newInstance(), android.R.id.content, false, true);
                FirebaseEvents.logExtraEvent(
                        "main_screen_action",
                        "folder_more_scan"
                );
                break;
            case 2:
                showDirectory();
                FirebaseEvents.logExtraEvent(
                        "main_screen_action",
                        "folder_more_directory"
                );
                break;
            case 1:
                openBlacklist();
                FirebaseEvents.logExtraEvent(
                        "main_screen_action",
                        "folder_more_blacklist"
                );
                break;
        }
    }

    private void openBlacklist() {
        FragmentNavigator.openBlacklist(context);
    }

    private void showSortMenu() {
        folderMenu.showSortMenu();
    }

    private void showMoreMenu() {
        folderMenu.showScanMenu(this::onMenuItemSelected);
    }

    private void showFolderMenu(Folder folder) {
        folderMenu.showFolderMenu(folder);
    }

    private void showDirectory() {
        directoryFragment = DirectoryFragment.newInstance();
        // Inside AbsMainActivity the directory is added as a main fragment; any other host gets it
        // added over android.R.id.content, as with the scan screen.
        if (getActivity() instanceof AbsMainActivity) {
            ((AbsMainActivity) getActivity()).addMainFragment(directoryFragment);
        } else {
            FragmentNavigator.addFragment(getBaseActivity2(), directoryFragment, android.R.id.content, false, true);
        }
    }
}
