/*
 * A fragment screen for picking songs from a list and then playing, favoriting, adding to a
 * playlist, removing from a playlist, deleting, excluding or opening more options on the picked
 * songs. Static factories pack the song source, a preselected song path and flags into the
 * arguments bundle. onViewCreated reads them and either hands them to a SongListPresenter or asks
 * it to reload, and the presenter answers through showSongs, showLoadingProgress and
 * showEmptyState. Search text passes through a debounced PublishProcessor into the adapter's
 * filter, and the result returns in onFilterComplete to switch the list, empty view and select-all
 * icon. Subscriptions are collected in the inherited disposables.
 */
package com.obralix.music.ui.songs.selection;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.playlist.action.AddToPlaylistHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioSelectionEv;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.base.PlaybackFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;
import com.obralix.music.ui.playlist.addsong.AddSongFragment;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import app.playlist3.PlaylistDefaults;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

import app.songlist.SongActionHelper;
import app.songlist.SongMenuHelper;
import app.songlist.SongListPresenter;

import app.events.EventEnvelope;


import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Passed as the callback to ItemSongSelectionAdapter and to SongListPresenter.attachView, and
 * registered as the adapter's filter listener, so selection, loading and filtering results all
 * come back through the overrides below.
 */
public class SongSelectionFragment extends PlaybackFragment implements SongSelectionCallbacks, Filter.FilterListener {
    @BindView(R.id.app_bar)
    ViewGroup appBar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshSongs;

    @BindView(R.id.rv_items)
    protected RecyclerView rvItems;

    @BindView(io.paperdb.R.id.checkbox)
    protected CheckBox checkAll;

    @BindView(R.id.rl_actions)
    protected ViewGroup containerCheckAll;

    @BindView(R.id.ll_check_all)
    ViewGroup llCheckAll;

    @BindView(R.id.iv_select_all)
    AppCompatImageView ivSelectAll;

    /**
     * Favorites, Add to, Remove from and Unfavorite start with their layout visibility, and only
     * updateFavoriteButtons swaps them, based on the playlist argument.
     */
    @BindView(R.id.tv_favorites)
    View itemFavorites;

    @BindView(R.id.tv_add_to)
    View itemAddTo;

    @BindView(R.id.tv_remove_from)
    View itemRemoveFrom;

    @BindView(R.id.tv_unfavorite)
    View itemUnfavorite;

    @BindView(R.id.empty_view)
    EmptyAdView emptyAdView;

    @BindView(R.id.layoutSearch)
    protected ViewGroup layoutSearch;

    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    @BindView(R.id.et_search)
    EditText edtSearch;

    @BindView(R.id.btnClear)
    ImageView ivClear;

    @BindView(R.id.native_ads_container)
    ViewGroup nativeAdsContainer;

    @BindView(R.id.ll_bottom_actions)
    ViewGroup containerBottom;

    /**
     * Enabled, dimmed and hidden only while isBlackListMode is true, through
     * setAddToBlackListEnabled and setAddToBlackListVisible.
     */
    @BindView(R.id.btnAddToBlackList)
    View btnAddToBlackList;

    @BindView(R.id.tv_group_name)
    protected TextView tvName;

    @BindView(R.id.tv_group_path)
    protected TextView tvPath;

    @BindView(com.utility.R.id.container)
    ViewGroup container;

    @BindView(com.yalantis.ucrop.R.id.iv_main_bg)
    ImageView ivMainBackground;

    /**
     * Holds the items, the selection and the filter. It is created in setupViews, so it is null
     * before the view exists, and most helpers check for that.
     */
    protected ItemSongSelectionAdapter adapter;
    /**
     * Created and attached in onCreateView before onViewCreated uses it, and detached in
     * onDestroyView.
     */
    protected SongListPresenter presenter;
    private Unbinder unbinder;
    /**
     * Built on the first Add to click and reused afterwards. Its excluded playlist is set again
     * before every showDialog.
     */
    private AddToPlaylistHelper addToPlaylistDialog;
    /**
     * Built lazily by getSongListPresenter and used only for the more-options menu.
     */
    private SongMenuHelper songListPresenter;
    /**
     * Kept so showRemoveFromPlaylistDialog can refuse to open a second dialog while one is on
     * screen.
     */
    private MaterialDialog removeDialog;
    /**
     * Filled only by updateFavoriteButtons from the playlist argument and null otherwise. It is
     * passed to playlist removal and as the excluded playlist.
     */
    private Playlist playlist;
    private ArrayList<Song> songList;
    private boolean isFromDuplicate;
    /**
     * True only when EXTRA_SCREEN_TYPE equals ScreenType.BLACK's ordinal; it gates every change to
     * the blacklist button.
     */
    private boolean isBlackListMode;
    /**
     * Data path of the song to preselect and scroll to. scrollToPosition clears it, so a later
     * showSongs neither scrolls nor reselects by path.
     */
    private String selectedSongPath = "";
    /**
     * Created in setupSearch, which runs after setupViews has added the text watcher; the watcher
     * checks for null for that reason.
     */
    private PublishProcessor<String> searchProcessor;

    /**
     * Every other factory builds its bundle and ends here.
     */
    public static SongSelectionFragment newInstance(Bundle args) {
        SongSelectionFragment fragment = new SongSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the song's data path is stored, and later it is matched against item paths.
     */
    public static SongSelectionFragment newInstanceWithSong(Song selectedSong) {
        Bundle args = new Bundle();
        if (selectedSong != null) {
            args.putString("EXTRA_SELECTED_SONG_PATH", selectedSong.getData());
        }
        return newInstance(args);
    }

    /**
     * Writes a type code and the source: Album 1, Artist 2, Playlist 3, Genre 4, Folder 5. Folders
     * are stored by id, not as a parcel. Any other source writes no type key, so unless a song
     * list is also present, onViewCreated takes the loadSongs path.
     */
    public static SongSelectionFragment newInstanceForSource(Object source, Song selectedSong) {
        Bundle args = new Bundle();
        if (source instanceof Album) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 1);
            args.putParcelable("EXTRA_ALBUM_OBJ", (Album) source);
        } else if (source instanceof Artist) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 2);
            args.putParcelable("EXTRA_ARTIST_OBJ", (Artist) source);
        } else if (source instanceof Playlist) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 3);
            args.putParcelable("EXTRA_PLAYLIST_OBJ", (Playlist) source);
        } else if (source instanceof Genre) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 4);
            args.putParcelable("EXTRA_GENRE_OBJ", (Genre) source);
        } else if (source instanceof Folder) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 5);
            args.putLong("EXTRA_FOLDER_ID", ((Folder) source).getId());
        }
        if (selectedSong != null) {
            args.putString("EXTRA_SELECTED_SONG_PATH", selectedSong.getData());
        }
        return newInstance(args);
    }

    /**
     * Type 0 marks a plain song list.
     */
    public static SongSelectionFragment newInstanceWithSongList(ArrayList<Song> arrayList, Song selectedSong) {
        return newInstanceWithListType(arrayList, 0, selectedSong);
    }

    /**
     * The type key is always written, so onViewCreated hands this bundle to the presenter even
     * when the list is null.
     */
    public static SongSelectionFragment newInstanceWithListType(ArrayList<Song> arrayList, int listType, Song selectedSong) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_SONG_LIST_TYPE", listType);
        if (selectedSong != null) {
            args.putString("EXTRA_SELECTED_SONG_PATH", selectedSong.getData());
        }
        putSongList(args, arrayList);
        return newInstance(args);
    }

    /**
     * Same as newInstanceWithListType, plus the duplicate flag that disables swipe refresh and
     * triggers the one-time duplicate dialog.
     */
    public static SongSelectionFragment newInstanceForDuplicates(ArrayList<Song> arrayList, int listType, Song selectedSong, boolean isFromDuplicate) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_SONG_LIST_TYPE", listType);
        if (selectedSong != null) {
            args.putString("EXTRA_SELECTED_SONG_PATH", selectedSong.getData());
        }
        putSongList(args, arrayList);
        args.putBoolean("EXTRA_IS_FROM_DUPLICATE_SONG", isFromDuplicate);
        return newInstance(args);
    }

    public static SongSelectionFragment newInstanceForDuplicateCheck(ArrayList<Song> arrayList, Song selectedSong, boolean isFromDuplicate) {
        return newInstanceForDuplicates(arrayList, 0, selectedSong, isFromDuplicate);
    }

    /**
     * Stores the enum ordinal, which onViewCreated compares against ScreenType.BLACK.ordinal().
     */
    public static SongSelectionFragment newInstanceForScreen(ScreenType screenType) {
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SCREEN_TYPE", screenType.ordinal());
        return newInstance(bundle);
    }

    /**
     * A null bundle or list adds nothing. If putting the list throws, the key is removed so the
     * bundle carries no list at all.
     */
    private static void putSongList(Bundle bundle, ArrayList<Song> arrayList) {
        if (bundle != null && arrayList != null) {
            try {
                bundle.putParcelableArrayList("EXTRA_SONG_LIST", arrayList);
            } catch (Exception ex) {
                ex.printStackTrace();
                bundle.remove("EXTRA_SONG_LIST");
            }
        }
    }

    /**
     * On first use, builds the menu helper and copies the playlist argument and the list type code
     * into it. The type code goes in as its sort mode.
     */
    private SongMenuHelper getSongListPresenter() {
        if (songListPresenter == null) {
            songListPresenter = new SongMenuHelper(getBaseActivity2(), disposables, getTrackingName());
            if (getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ")) {
                songListPresenter.setPlaylist(getArguments().getParcelable("EXTRA_PLAYLIST_OBJ"));
            }
            if (getArguments() != null && getArguments().containsKey("EXTRA_SONG_LIST_TYPE")) {
                songListPresenter.setSortMode(getArguments().getInt("EXTRA_SONG_LIST_TYPE"));
            }
        }
        return songListPresenter;
    }

    /**
     * Reported with every popup event here and passed to the menu, playlist and delete helpers.
     */
    @Override
    protected String getTrackingName() {
        return "audio_selection";
    }

    /**
     * Does nothing without a pending path. The position is computed on the io scheduler and
     * applied on the main thread, and the subscription is kept only when disposables exists.
     */
    private void scrollToSelectedSong() {
        if (!TextUtils.isEmpty(selectedSongPath)) {
            Disposable disposable = Single.fromCallable(this::computeScrollPosition)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::scrollToPosition, DebugLog::loge);
            if (disposables != null) {
                disposables.add(disposable);
            }
        }
    }

    /**
     * A favorite playlist swaps Favorites for Unfavorite. A non-favorite playlist that is not an
     * auto playlist swaps Add to for Remove from. Auto playlists, and screens without a playlist
     * argument, keep the layout defaults.
     */
    private void updateFavoriteButtons() {
        if (getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ")) {
            playlist = getArguments().getParcelable("EXTRA_PLAYLIST_OBJ");
            if (playlist.getFavorite()) {
                itemFavorites.setVisibility(View.GONE);
                itemUnfavorite.setVisibility(View.VISIBLE);
            } else {
                if (!PlaylistDefaults.isAutoPlaylist(playlist)) {
                    itemAddTo.setVisibility(View.GONE);
                    itemRemoveFrom.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The 300 ms debounce lets only the last value of a fast burst through, so typing "rock"
     * quickly filters once instead of four times. Results are observed on the main thread because
     * filterSongs touches views.
     */
    private void setupSearch() {
        searchProcessor = PublishProcessor.create();
        disposables.add(searchProcessor.debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::filterSongs, SongSelectionFragment::logError));
    }

    /**
     * Runs after onViewCreated has read isFromDuplicate and isBlackListMode, because both are used
     * here.
     */
    private void setupViews() {
        adapter = new ItemSongSelectionAdapter(getContext(), this);
        adapter.setFilterListener(this);
        rvItems.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        rvItems.setAdapter(adapter);
        // Sets the title to a zero count and disables the blacklist button before any data
        // arrives.
        onSelectionCountChanged2(0);

        swipeRefreshSongs.setOnRefreshListener(this::onSwipeRefresh);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        updateSelectAllIcon();
        updateFavoriteButtons();

        // A duplicate list is supplied by the caller, so pull-to-refresh is turned off.
        if (isFromDuplicate) {
            swipeRefreshSongs.setEnabled(false);
            // Default message for duplicate songs
            emptyAdView.setMessage(getString(R.string.str_lbl_no_songs));
        }

        // The empty view stays hidden until showSongs or onFilterComplete decides otherwise.
        emptyAdView.setVisibility(View.GONE);
        containerBottom.setVisibility(isBlackListMode ? View.GONE : View.VISIBLE);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is pushed into the processor, and the debounce collapses bursts into
                // one filter call.
                if (searchProcessor != null && s != null)
                    searchProcessor.onNext(s.toString());
                // The check-all row is hidden while any query text is present and comes back when
                // the box is cleared.
                if (llCheckAll != null && s != null) {
                    llCheckAll.setVisibility(TextUtils.isEmpty(s.toString()) ? View.VISIBLE : View.GONE);
                }
            }
        });

        edtSearch.setOnEditorActionListener(this::onSearchAction);
    }

    /**
     * Builds the list of item paths and finds the selected one. A hit at index i targets i + 4,
     * unless that reaches the last slot, in which case it targets i. With 10 items, index 3 gives
     * 7 (7 < 9), and index 6 gives 10 (10 >= 9), so it falls back to 6. A miss or an empty list
     * gives 0.
     */
    private Integer computeScrollPosition() {
        List<String> paths = new ArrayList<>();
        List<Song> items = adapter != null ? adapter.getItems() : new ArrayList<>();
        for (Song item : items)
            paths.add(item.getData());

        int position = 0;
        if (!paths.isEmpty()) {
            int index = paths.indexOf(selectedSongPath);
            if (index >= 0) {
                position = index + 4;
                if (position >= paths.size() - 1) {
                    position = index;
                }
            }
        }
        return position;
    }

    /**
     * Logs only the message, not the stack trace.
     */
    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * The path is cleared even when the list view is gone, so the scroll is attempted once per
     * preselection.
     */
    private void scrollToPosition(Integer position) {
        if (rvItems != null) {
            rvItems.scrollToPosition(position);
        }
        selectedSongPath = "";
    }

    /**
     * Also bound to swipe refresh; the presenter reports back through showSongs.
     */
    private void onSwipeRefresh() {
        presenter.reloadSongs();
    }

    /**
     * Goes back through the activity and then logs the click.
     */
    private void onNavigationClick(View view) {
        getActivity().onBackPressed();
        FirebaseEvents.logClickEvent(AudioSelectionEv.BACK);
    }

    /**
     * The search key hides the keyboard and is consumed. Other actions return false and keep their
     * default handling.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideSoftInput(edtSearch);
            return true;
        }
        return false;
    }

    private static void onPlaylistAddSelected(Playlist playlist) {
    }

    private static void onDeleteConfirmed(MaterialDialog materialDialog, DialogAction dialogAction) {
    }

    private static void onMoreOptionSelected(View view, Dialog dialog, BottomMenuItemOption option, List<Integer> selectedIds) {
    }

    private void onRemoveCancel(MaterialDialog materialDialog, DialogAction dialogAction) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "popup_remove_from_playlist");
    }

    /**
     * Starts the asynchronous removal, then logs the confirmation.
     */
    private void onRemoveConfirm(MaterialDialog materialDialog, DialogAction dialogAction) {
        removeSongsFromPlaylist();
        FirebaseEvents.logPopupEvent(getTrackingName(), "ok", "popup_remove_from_playlist");
    }

    private void onExitCancel(MaterialDialog materialDialog, DialogAction dialogAction) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "popup_exit");
    }

    /**
     * Runs the caller's exit action, which is popFragment when the dialog comes from canGoBack,
     * and then logs it.
     */
    private void onExitConfirm(Runnable onQuitListener, MaterialDialog materialDialog, DialogAction dialogAction) {
        onQuitListener.run();
        FirebaseEvents.logPopupEvent(getTrackingName(), "ok", "popup_exit");
    }

    /**
     * This button dismisses the dialog itself before logging.
     */
    private void onDuplicateConfirm(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
        FirebaseEvents.logPopupEvent(getTrackingName(), "ok", "popup_duplicate_songs");
    }

    /**
     * ignoreVisibility starts false, so showEmptyView ignores requests until showSongs sets it to
     * true. The presenter is created and attached here because onViewCreated relies on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_song_selection, container, false);
        ignoreVisibility = false;
        unbinder = ButterKnife.bind(this, root);

        presenter = new SongListPresenter(getContext());
        presenter.attachView(this);

        showNativeAd();
        getBaseActivity2().updateTheme(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FirebaseEvents.logExtraEvent("app_screen_view", "songs_selection");

        // This follows the boolean stored under the key, false when the key is absent.
        isFromDuplicate = getArguments() != null && getArguments().getBoolean("EXTRA_IS_FROM_DUPLICATE_SONG", false);

        if (getArguments() != null && getArguments().containsKey("EXTRA_SELECTED_SONG_PATH"))
            selectedSongPath = getArguments().getString("EXTRA_SELECTED_SONG_PATH");
        // Blacklist mode also tells the presenter to ignore song duration.
        if (getArguments() != null && getArguments().containsKey("EXTRA_SCREEN_TYPE")) {
            isBlackListMode = getArguments().getInt("EXTRA_SCREEN_TYPE") == ScreenType.BLACK.ordinal();
            presenter.setIgnoreSongDuration(isBlackListMode);
        }

        setupViews();

        // Any list, list type or audio book in the arguments sends loading through the presenter.
        // Otherwise the fragment reloads by itself. The fragment and presenter keep their own
        // copies, and the parcelled list is dropped after hand-off so the arguments stop holding
        // it. A type key left behind still routes a later pass through the presenter.
        if (getArguments() != null && (getArguments().containsKey("EXTRA_SONG_LIST") || getArguments().containsKey("EXTRA_SONG_LIST_TYPE") || getArguments().containsKey(AddAudioBookActivity.EXTRA_AUDIO_BOOK))) {
            if (getArguments().containsKey("EXTRA_SONG_LIST")) {
                songList = getArguments().getParcelableArrayList("EXTRA_SONG_LIST");
            }
            // The presenter gets a copy of the arguments, so removing the list from the fragment's
            // own bundle below leaves the presenter's copy intact.
            Bundle presenterArgs = new Bundle(getArguments());
            if (songList != null) {
                presenterArgs.putParcelableArrayList("EXTRA_SONG_LIST", songList);
            }
            presenter.setArguments(presenterArgs);
            getArguments().remove("EXTRA_SONG_LIST");
        } else {
            loadSongs();
        }

        // Set up last, so the debounced search pipeline exists once views and loading are in
        // place.
        setupSearch();
    }

    /**
     * Notifies only when both the list view and the adapter exist.
     */
    private void refreshAdapter() {
        if (rvItems != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops any fling, detaches the presenter so it stops calling back into this view, then
     * releases the bound views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rvItems != null) rvItems.stopScroll();
        presenter.detachView();
        if (unbinder != null) unbinder.unbind();
    }

    /**
     * With a selection active, back opens the quit confirmation and returns true to consume the
     * press; confirming pops the back stack. Any exception here is swallowed, and the base
     * behaviour decides.
     */
    @Override
    public boolean canGoBack() {
        try {
            if (adapter != null && adapter.hasSelection()) {
                showQuitConfirm(this::popFragment);
                return true;
            }
        } catch (Exception ignore) {
        }
        return super.canGoBack();
    }

    /**
     * Pops only when the activity exists and the back stack has at least one entry.
     */
    protected void popFragment() {
        if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * A null Single from removeSongsFromPlaylistAsync means nothing runs. Otherwise, removal runs
     * on io, and on success the player's favorites are refreshed when the playlist is the favorite
     * one, followed by a toast.
     */
    private void removeSongsFromPlaylist() {
        Single<Boolean> removeSongObservable = MusicUtils.removeSongsFromPlaylistAsync(adapter.getSelectedSongs(), playlist);
        if (removeSongObservable != null) {
            removeSongObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription joins the fragment's disposables.
                            disposables.add(d);
                        }

                        @Override
                        public void onSuccess(Boolean success) {
                            if(playlist != null && playlist.getFavorite()) {
                                MusicPlayer.updateFavorites();
                            }
                            ToastUtils.showLong(getString(R.string.msg_remove_songs_from_playlist_successfully));
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    /**
     * Selection, item-click, long-click and loading callbacks are forwarded to SongActionHelper
     * with this fragment.
     */
    @Override
    public void onSelectionCountChanged(int count) {
        SongActionHelper.setSelectedCount(this, count);
    }

    @Override
    public void onItemClick(Song song, int position) {
        SongActionHelper.onItemClick(this, song, position);
    }

    @Override
    public void onItemMoreClick(View view, Song song, int position) {
        SongActionHelper.onItemMoreClick(this, view, song, position);
    }

    @Override
    public void onItemLongClick(Song song, int position) {
        SongActionHelper.onSongAction(this, song, position);
    }

    @Override
    public void refreshUi() {
        refreshAdapter();
    }

    @Override
    public void onSelectionChanged() {
        SongActionHelper.notifySelectionChanged(this);
    }

    /**
     * Builds the title from the count and a label, for example "3 " followed by the selected-songs
     * text. It also enables the blacklist button only for a count above zero and refreshes the
     * select-all icon.
     */
    @Override
    public void onSelectionCountChanged2(int count) {
        toolbar.setTitle(String.format("%s %s", String.valueOf(count), getString(R.string.lbl_songs_selected)));
        setAddToBlackListEnabled(count > 0);
        updateSelectAllIcon();
    }

    @Override
    public void onCheckedChanged2(boolean checked) {
        SongActionHelper.setAllSelected(this, checked);
    }

    /**
     * Always true, so this screen always reports selection as active.
     */
    @Override
    public boolean isSelectionActive() {
        return true;
    }

    /**
     * Skipped when the fragment has no context. Cancel only logs, while OK runs the given action
     * and logs.
     */
    public void showQuitConfirm(Runnable onExitListener) {
        if (getContext() != null) {
            DialogUtils.createDialogBuilder(getContext())
                    .content(R.string.msg_quit_song_selection)
                    .negativeText(R.string.cancel)
                    .onNegative(this::onExitCancel)
                    .positiveText(R.string.str_ok)
                    .onPositive((materialDialog, dialogAction) -> {
                        onExitConfirm(onExitListener, materialDialog, dialogAction);
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Acts only after ignoreVisibility has been set to true. Showing also loads the empty view's
     * ad, and hiding clears it.
     */
    protected void showEmptyView(boolean show) {
        DebugLog.logd("showEmptyView: " + show);
        if (emptyAdView != null && ignoreVisibility) {
            if (show) {
                emptyAdView.setVisibility(View.VISIBLE);
                emptyAdView.showAd();
            } else {
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.clearAd();
            }
        }
    }

    /**
     * With an empty query the message is the search tip. With a query it is "no songs" on the
     * duplicate screen and "no songs found" elsewhere.
     */
    protected void updateEmptyMessage() {
        if (emptyAdView != null && getContext() != null) {
            String emptyMessage = TextUtils.isEmpty(edtSearch.getText().toString()) ? getString(R.string.str_search_tip_txt)
                    : isFromDuplicate ? getString(R.string.str_lbl_no_songs) : getString(R.string.str_lbl_no_songs_found);
            emptyAdView.setMessage(emptyMessage);
        }
    }

    /**
     * Hides the toolbar, app bar, background image and bottom actions and makes the container
     * transparent, leaving the search box and list.
     */
    protected void hideHeader() {
        toolbar.setVisibility(View.GONE);
        appBar.setVisibility(View.GONE);
        ivMainBackground.setVisibility(View.GONE);
        container.setBackgroundColor(Color.TRANSPARENT);

        containerBottom.setVisibility(View.GONE);
    }

    /**
     * Stops the refresh spinner first, then sets ignoreVisibility so the showEmptyView call at the
     * end takes effect. Items are set along with the pending path so that song can be preselected.
     */
    @Override
    public void showSongs(List<Song> songs) {
        showEmptyState();

        ignoreVisibility = true;

        adapter.setItemsWithSelection(songs, selectedSongPath);
        // The duplicate explanation is shown once, because the preference is set to true before
        // the dialog opens.
        if (isFromDuplicate && !PreferenceHelper.getShowMessageDuplicateSong(getContext())) {
            PreferenceHelper.setShowMessageDuplicateSong(getContext(), true);
            DialogUtils.showInfoDialog(getContext(), getString(R.string.str_duplicate_songs),
                    getString(R.string.str_msg_duplicate_song), getString(R.string.str_ok),
                    this::onDuplicateConfirm);
        }
        showNativeAd();

        // Emptiness here is read from the adapter's count, while the blacklist button and the
        // final empty view use the incoming songs list.
        boolean isEmpty = (adapter.getItemCount() == 0);

        if (isEmpty) {
            updateEmptyMessage();
        }

        scrollToSelectedSong();
        setAddToBlackListVisible(songs.size() > 0);

        if (layoutSearch != null) {
            layoutSearch.setVisibility(View.VISIBLE);
        }

        if (rvItems != null) {
            rvItems.setVisibility(View.VISIBLE);
        }

        // Select all is offered only when there is no query and the list is not empty.
        if (edtSearch != null && TextUtils.isEmpty(edtSearch.getText().toString()))
            setSelectAllVisible(!isEmpty);

        showEmptyView(songs.isEmpty());
    }

    /**
     * Only a visible icon is updated. It shows the unselect drawable when every item is selected
     * and the selection drawable otherwise.
     */
    protected void updateSelectAllIcon() {
        if (ivSelectAll != null && ivSelectAll.getVisibility() == View.VISIBLE) {
            if (adapter != null && adapter.isAllSelected()) {
                ivSelectAll.setImageResource(R.drawable.ic_toolbar_unselect);
            } else {
                ivSelectAll.setImageResource(R.drawable.ic_toolbar_selection);
            }
        }
    }

    /**
     * Each button first logs its analytics event. Clear then returns at once. Every other button
     * except select all needs at least one selected song, or it shows a toast and stops.
     */
    @OnClick({R.id.btnClear, R.id.tv_play, R.id.iv_select_all, R.id.tv_favorites, R.id.tv_add_to,
            R.id.tv_more, R.id.tv_remove_from, R.id.tv_unfavorite, R.id.ll_check_all,
            R.id.tv_delete, R.id.btnAddToBlackList})
    public void onClicked(View view) {
        if (view.getId() == R.id.btnClear) {
            edtSearch.setText("");
            FirebaseEvents.logClickEvent(AudioSelectionEv.CLEAR);
            return;
        } else if (view.getId() == R.id.btnAddToBlackList) {
            FirebaseEvents.logClickEvent(AudioSelectionEv.ADD_TO_BLACKLIST);
        } else if (view.getId() == R.id.tv_play) {
            FirebaseEvents.logClickEvent(AudioSelectionEv.PLAY);
        } else if (view.getId() == R.id.iv_select_all || view.getId() == R.id.ll_check_all) {
            if (adapter.isAllSelected()) {
                FirebaseEvents.logClickEvent(AudioSelectionEv.UNSELECT_ALL);
            } else {
                FirebaseEvents.logClickEvent(AudioSelectionEv.SELECT_ALL);
            }
        } else if (view.getId() == R.id.tv_favorites) {
            FirebaseEvents.logClickEvent(AudioSelectionEv.ADD_TO_FAVOURITE);
        } else if (view.getId() == R.id.tv_add_to) {
            FirebaseEvents.logClickEvent(AudioSelectionEv.ADD_TO);
        } else if (view.getId() == R.id.tv_more) {
            FirebaseEvents.logClickEvent(AudioSelectionEv.MORE);
        } else if (view.getId() == R.id.tv_remove_from || view.getId() == R.id.tv_unfavorite) {
            if (view.getId() == R.id.tv_remove_from)
                FirebaseEvents.logClickEvent(AudioSelectionEv.REMOVE_FROM);
            else FirebaseEvents.logClickEvent(AudioSelectionEv.REMOVE_FROM_FAVOURITE);
        } else if (view.getId() == R.id.tv_delete) {
            FirebaseEvents.logClickEvent(AudioSelectionEv.DELETE);
        }

        if (!adapter.hasSelection() && view.getId() != R.id.iv_select_all && view.getId() != R.id.ll_check_all) {
            ToastUtils.showLong(getString(R.string.msg_error_empty_selected_item));
            return;
        }
        switch (view.getId()) {
            case R.id.btnAddToBlackList:
                // The button is disabled before excluding, so it cannot be pressed again until the
                // count changes.
                setAddToBlackListEnabled(false);
                ExcludeHelper.excludeSongs(getContext(), adapter.getSelectedSongs());
                break;

            case R.id.tv_delete:
                MusicUtils.showDeleteSongsDialog(getContext(), new ArrayList<>(adapter.getSelectedSongs()),
                        null, "", SongSelectionFragment::onDeleteConfirmed, getTrackingName());
                break;

            case R.id.tv_favorites:
                // The subscription from adding the copied selection to favorites is kept in
                // disposables.
                disposables.add(MusicUtils.addSongsToFavorites(getContext(), new ArrayList<>(adapter.getSelectedSongs())));
                break;

            case R.id.tv_play:
                // Plays the copied selection from index 0, clears the selection, tells the
                // duplicate screen over EventBus when opened from there, and then leaves the
                // screen.
                MusicPlayer.playSongsNow(getContext(), new ArrayList<>(adapter.getSelectedSongs()), 0, true);
                adapter.clearSelection(false);
                if (isFromDuplicate) {
                    EventBus.getDefault().post(new EventEnvelope(Event.PLAY_SONG_IN_DUPLICATE_SCREEN));
                }
                getBaseActivity2().onBackPressed();
                break;

            case R.id.iv_select_all:
            case R.id.ll_check_all:
                adapter.toggleSelectAll();
                break;

            case R.id.tv_add_to:
                // The dialog opens only when MusicUtils.allowClick() passes; the current playlist,
                // or null, is excluded from its targets.
                if (MusicUtils.allowClick()) {
                    if (addToPlaylistDialog == null) {
                        addToPlaylistDialog = new AddToPlaylistHelper(getBaseActivity2(), disposables, getTrackingName());
                    }
                    addToPlaylistDialog.setExcludedPlaylist(playlist);
                    addToPlaylistDialog.showDialog(SongSelectionFragment::onPlaylistAddSelected,
                            adapter.getSelectedSongs().toArray(new Song[0]));
                }
                break;

            case R.id.tv_more:
                getSongListPresenter().showMultiSongMenu(new ArrayList<>(adapter.getSelectedSongs()), SongSelectionFragment::onMoreOptionSelected);
                break;

            case R.id.tv_remove_from:
            case R.id.tv_unfavorite:
                showRemoveFromPlaylistDialog();
                break;
        }
    }

    /**
     * Returns early while a remove dialog is already showing. A failure to show the dialog is
     * logged instead of thrown.
     */
    private void showRemoveFromPlaylistDialog() {
        if (removeDialog != null && removeDialog.isShowing()) return;
        removeDialog = DialogUtils.createDialogBuilder(getContext())
                .title(R.string.lbl_remove_from_playlist)
                .content(R.string.lbl_confirm_remove_from_playlist)
                .negativeText(R.string.cancel)
                .onNegative(this::onRemoveCancel)
                .positiveText(R.string.str_ok)
                .onPositive(this::onRemoveConfirm)
                .build();
        try {
            removeDialog.show();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Starts the spinner before reloading; showSongs stops it through showEmptyState.
     */
    public void loadSongs() {
        swipeRefreshSongs.setRefreshing(true);
        presenter.reloadSongs();
    }

    @Override
    public void showLoadingProgress() {
        if (swipeRefreshSongs != null)
            swipeRefreshSongs.setRefreshing(true);
    }

    /**
     * Only stops the refresh spinner, and showSongs calls it first.
     */
    @Override
    public void showEmptyState() {
        if (swipeRefreshSongs.isRefreshing())
            swipeRefreshSongs.setRefreshing(false);
    }

    @Override
    public void hideLoading() {
        SongActionHelper.hideLoading(this);
    }

    /**
     * Disabled appears at half alpha and enabled at full; outside blacklist mode nothing changes.
     */
    private void setAddToBlackListEnabled(boolean enabled) {
        if (btnAddToBlackList != null && isBlackListMode) {
            btnAddToBlackList.setEnabled(enabled);
            btnAddToBlackList.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    private void setAddToBlackListVisible(boolean visible) {
        if (btnAddToBlackList != null && isBlackListMode) {
            btnAddToBlackList.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setSelectAllVisible(boolean visible) {
        if (ivSelectAll != null) {
            ivSelectAll.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns quietly if the view is already torn down. filterSongs hid the list before filtering,
     * so this is where it comes back: zero matches show the empty view, any matches show the list.
     * The title is then rebuilt from the adapter's selected count.
     */
    @Override
    public void onFilterComplete(int count) {
        if (emptyAdView == null || ivSelectAll == null || rvItems == null || edtSearch == null || adapter == null)
            return;

        setSelectAllVisible(count > 0 && TextUtils.isEmpty(edtSearch.getText().toString()));
        if (count == 0) {
            updateEmptyMessage();
            showEmptyView(true);
            rvItems.setVisibility(View.GONE);
        } else {
            showEmptyView(false);
            rvItems.setVisibility(View.VISIBLE);
        }

        toolbar.setTitle(String.format("%s %s", String.valueOf(adapter.getSelectedCount()), getString(R.string.lbl_songs_selected))); // Need to update count
        updateSelectAllIcon();
    }

    /**
     * The clear button shows only for non-empty text. The list is hidden until onFilterComplete
     * reports the result.
     */
    private void filterSongs(String filterString) {
        if (adapter == null || edtSearch == null || ivSelectAll == null || ivClear == null || rvItems == null)
            return;

        boolean textEmpty = TextUtils.isEmpty(filterString);
        ivClear.setVisibility(textEmpty ? View.GONE : View.VISIBLE);

        rvItems.setVisibility(View.GONE);
        adapter.applyFilter(filterString);
    }

    /**
     * Called in onCreateView and again on every showSongs. The remote config flag decides whether
     * the native ad container is hidden or filled, and any exception is printed.
     */
    private void showNativeAd() {
        try {
            if (!(getParentFragment() instanceof BaseFragment) && !(this instanceof AddSongFragment)) { // No native ad when nested in another fragment or in AddSongFragment
                if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
                    AdsModule.getInstance().hideNativeAd(nativeAdsContainer);
                } else {
                    AdsModule.getInstance().showNativeAd(nativeAdsContainer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same title, button and icon updates as onSelectionCountChanged2, plus a checked or unchecked
     * popup event for the toggled song.
     */
    @Override
    public void onSongSelectionChanged(Song song, int count, boolean selected) {
        toolbar.setTitle(String.format("%s %s", String.valueOf(count), getString(R.string.lbl_songs_selected)));
        setAddToBlackListEnabled(count > 0);
        updateSelectAllIcon();
        FirebaseEvents.logPopupEvent(getTrackingName(), selected ? "item_checked" : "item_unchecked", "");
    }

    /**
     * BLACK is the only constant, and its ordinal is what newInstanceForScreen stores.
     */
    public enum ScreenType {
        BLACK
    }
}
