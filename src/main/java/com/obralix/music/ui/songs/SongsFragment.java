/*
 * Shows a list of songs, either the whole library or the songs of one album, artist, playlist,
 * genre, folder or passed-in list, and reacts to taps, sorting, shuffle, selection and search. The
 * factory methods put a type code and a source into the arguments. setupViews either hands those
 * arguments to SongListPresenter or asks it to reload the library. The presenter answers through
 * the SongsView callbacks. showSongs then fills SongsAdapter, updates the count, starts building
 * the alphabet index bar on an IO thread, and toggles the empty view and its ad. Many steps read
 * the arguments bundle again instead of caching it, so each key check holds on every call.
 */
package com.obralix.music.ui.songs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.firebase.events.DurationTimer;
import com.obralix.music.ui.base.AdapterListFragment;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.main.v2.MainActivity2;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;
import com.obralix.music.ui.playlist.addsong.AddSongType;
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment_New;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.ui.songs.selection.SongSelectionFragment;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import app.playlist3.PlaylistDefaults;

import app.di.AppModule;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import com.obralix.music.services.music.MusicPlayer;

import app.songlist.SongActionHelper;
import app.songlist.SongListPresenter;
import app.songlist.SongMenuHelper;
import app.songlist.SongsAdapter;
import app.songlist.SongsView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Most view fields are bound by ButterKnife in onContentCreated and unbound in onDestroyView, so
 * code that can run outside that window checks them for null first.
 */
public class SongsFragment extends AdapterListFragment implements SongsView {

    @BindView(R.id.empty_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.iv_play_shuffle)
    View ivShuffle;
    @BindView(R.id.iv_sort)
    View ivSort;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    @BindView(R.id.layout_playlist_detail_empty)
    ViewGroup layoutPlaylistDetailEmpty;
    @BindView(R.id.tv_total_songs)
    TextView tvTotalSongs;
    @BindView(R.id.iv_add_songs)
    View ivAddSongs;
    @BindView(R.id.tv_add_songs)
    View tvPlaylistAddSongs;
    @BindView(R.id.iv_selection)
    View ivSelection;
    @BindView(R.id.iv_search)
    View ivSearch;
    @BindView(R.id.rv_songs)
    IndexFastScrollRecyclerView rvSongs;
    @BindView(R.id.swipe_refresh_songs)
    SwipeRefreshLayout swipeRefreshSongs;

    private Unbinder unbinder;

    private SongListPresenter presenter;
    private Context context;

    /**
     * List handed to the adapter at setup; shuffle, item clicks and canPlayAll all read it.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    /**
     * Holds the last index-title job so a newer showSongs can cancel it.
     */
    private Disposable loadDisposable;
    private SongMenuHelper controller;
    private DurationTimer screenEvent;
    /**
     * Read lazily from the EXTRA_PLAYLIST_OBJ argument in updateAddSongsVisibility;
     * isPlaylistEditable depends on it being set.
     */
    private Playlist playlist;

    /**
     * Ads in the list are enabled only when ads are allowed for this context, remote config turns
     * on list ads, and the songs field is not empty.
     */
    private boolean canPlayAll() {
        return AdsUtils.shouldShowAds(context) && AdsRemoteConfig.getInstance().isShowAdsInList()
                && !songs.isEmpty();
    }

    /**
     * Check current fragment is TOP Fragment of device or not
     *
     * @return There is no other fragment on TOP of current fragment (this)
     */
    private boolean isTopLevelFragment() {
        // Returns true unless the parent is a BaseFragment hosted by MainActivity2 and that
        // activity reports another fragment above the parent.
        Fragment parent = getParentFragment();
        return !(parent instanceof BaseFragment) || !(getActivity() instanceof MainActivity2)
                || !((MainActivity2) getActivity()).isDifferentTopFragment((BaseFragment) parent);
    }

    private void notifyParentSongsState() {
        // Only sub-lists (song list or type argument) inside a BaseFragment parent tell the parent
        // to show share and more, and only when songs is non-empty.
        if (getArguments() != null
                && (getArguments().containsKey("EXTRA_SONG_LIST") || getArguments().containsKey("EXTRA_SONG_LIST_TYPE"))
                && getParentFragment() instanceof BaseFragment) {
            ((BaseFragment) getParentFragment()).setShareAndMoreVisible(!songs.isEmpty());
        }
    }

    private void refreshAdapterIfVisible() {
        // isSelectionActive here only reports contentLoaded, so this refresh happens only after
        // content load, while visible, with list ads on and an adapter present.
        if (isSelectionActive() && userVisible && AdsUtils.shouldShowAds(context) && AdsRemoteConfig.getInstance().isShowAdsInList() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops stale section titles and the drawn index bar before new titles are computed.
     */
    private void clearSongList() {
        if (adapter != null)
            adapter.setSectionTitles(new ArrayList<>());
        if (rvSongs != null)
            rvSongs.clearIndexBar();
    }

    private boolean shouldSkipTopBanner() {
        // With arguments, the fragment checked is the BaseFragment parent if there is one, else
        // this fragment. Skipping applies when the activity says a different fragment is on top.
        // Without arguments (the main library), skipping applies when the activity reports
        // isTopFragmentBase.
        if (getArguments() != null && getArguments().keySet() != null && !getArguments().keySet().isEmpty()) {
            BaseFragment topFragment = getParentFragment() instanceof BaseFragment ? (BaseFragment) getParentFragment() : this;
            if (getBaseActivity2() instanceof AbsMainActivity
                    && ((AbsMainActivity) getBaseActivity2()).isDifferentTopFragment(topFragment)) {
                DebugLog.loge("checkShowTopBanner -> RETURN when existOtherFragmentOnTop");
                return true;
            }
        } else if (getBaseActivity2() instanceof AbsMainActivity
                && ((AbsMainActivity) getBaseActivity2()).isTopFragmentBase()) {
            DebugLog.loge("checkShowTopBanner -> RETURN when existFragmentOverlayOnTop");
            return true;
        }
        return false;
    }

    /**
     * Cancel any running title job first, so titles from an older list can never land after a
     * newer one.
     */
    private void updateIndexBarAsync(List<Song> songs) {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        // The emitter check drops the result if the job was cancelled while the titles were being
        // mapped on the IO thread.
        loadDisposable = Single.<List<String>>create(emitter -> {
                    List<String> titles = mapSongTitles(songs);
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(titles);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSongsLoaded, this::onIndexError);
    }

    /**
     * Built lazily and cached. The playlist and the sort mode come from the arguments only when
     * first built, so changes to the arguments after that are not seen.
     */
    private SongMenuHelper getController() {
        if (controller == null) {
            controller = new SongMenuHelper(getBaseActivity2(), disposables, getTrackingName());
            if (getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ")) {
                controller.setPlaylist((Playlist) getArguments().getParcelable("EXTRA_PLAYLIST_OBJ"));
            }
            if (getArguments() != null && getArguments().containsKey("EXTRA_SONG_LIST_TYPE")) {
                controller.setSortMode(getArguments().getInt("EXTRA_SONG_LIST_TYPE"));
            }
        }
        return controller;
    }

    /**
     * Only for playlist details: the add button starts hidden. For recently played, recently added
     * or most played playlists, sort is hidden as well and add stays hidden. Any other playlist
     * shows the add button.
     */
    private void updateAddSongsVisibility() {
        if (getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ")) {
            if (playlist == null) {
                playlist = getArguments().getParcelable("EXTRA_PLAYLIST_OBJ");
            }
            ivAddSongs.setVisibility(View.GONE);
            if (isPlaylistEditable()) {
                ivSort.setVisibility(View.GONE);
            } else {
                ivAddSongs.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupRecyclerView() {
        // The adapter gets the songs field itself and this fragment as the item listener.
        adapter = new SongsAdapter(context, songs, this);
        adapter.setAdsEnabled(canPlayAll());
        // Only a top-level fragment with no parent receives ad callbacks from the adapter.
        if (getParentFragment() == null) {
            adapter.setAdsCallback(this);
        }
        rvSongs.setIgnorePaddingIndexBar(true);
        rvSongs.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvSongs.setAdapter(adapter);
        swipeRefreshSongs.setOnRefreshListener(this::reloadSongs);
        // Shuffle, sort and selection stay hidden until showEmptyView(false) reveals them.
        setActionButtonsVisible(false);
        configureIndexBar(rvSongs, 0);
    }

    private boolean isSongListEmpty() {
        return adapter != null && adapter.getItemCount() == 0;
    }

    private boolean isPlaylistEditable() {
        // True only with a playlist argument and a playlist that PlaylistDefaults classifies as
        // recently played, recently added or most played. It reads the playlist field, so
        // updateAddSongsVisibility must have set it first.
        return getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ") && (PlaylistDefaults.isRecentlyPlayed(playlist)
                || PlaylistDefaults.isRecentlyAdded(playlist)
                || PlaylistDefaults.isMostPlayed(playlist));
    }

    private List<String> mapSongTitles(List<Song> songs) {
        System.currentTimeMillis();
        // Runs on the IO thread. The section title follows the active sort: album name for ALBUM,
        // artist name for ARTIST, the song title otherwise.
        SongSort sort = (SongSort) getController().getSortPreference().first;
        List<String> titles = new ArrayList<>();
        // Iterates over a copy taken on the worker thread. Null songs are skipped, so with sort
        // ARTIST, [A by X, null, B by Y] gives ["X", "Y"].
        for (Song song : new ArrayList<>(songs)) {
            if (song == null)
                continue;

            if (sort == SongSort.ALBUM)
                titles.add(song.albumName);
            else if (sort == SongSort.ARTIST)
                titles.add(song.artistName);
            else
                titles.add(song.title);
        }
        return titles;
    }

    private void onSongsLoaded(List<String> titles) {
        if (adapter != null)
            adapter.setSectionTitles(titles);
        if (rvSongs != null)
            rvSongs.clearIndexBar();
    }

    private void onIndexError(Throwable e) {
        // On failure the index bar is simply emptied, so the list still shows without section
        // titles.
        DebugLog.loge(e.getMessage());
        clearSongList();
    }

    private void reloadSongs() {
        // Swipe-to-refresh asks the presenter to scan, while loadSongs asks it to reload.
        presenter.scanSongs();
    }

    /**
     * Type codes are 1 album, 2 artist, 3 playlist, 4 genre and 5 folder. A folder is stored only
     * by id and looked up again in openSongSelection. Any other object yields empty arguments,
     * which setupViews treats like the main library and loads with loadSongs.
     */
    public static SongsFragment newInstance(Object obj) {
        Bundle args = new Bundle();
        if (obj instanceof Album) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 1);
            args.putParcelable("EXTRA_ALBUM_OBJ", (Album) obj);
        } else if (obj instanceof Artist) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 2);
            args.putParcelable("EXTRA_ARTIST_OBJ", (Artist) obj);
        } else if (obj instanceof Playlist) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 3);
            args.putParcelable("EXTRA_PLAYLIST_OBJ", (Playlist) obj);
        } else if (obj instanceof Genre) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 4);
            args.putParcelable("EXTRA_GENRE_OBJ", (Genre) obj);
        } else if (obj instanceof Folder) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 5);
            args.putLong("EXTRA_FOLDER_ID", ((Folder) obj).getId());
        }
        SongsFragment fragment = new SongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SongsFragment newInstanceFromList(ArrayList<Song> songs) {
        // Type 0 with an explicit list; getTrackingName maps type 0 to the main songs screen name.
        return newInstance(songs, 0);
    }

    public static SongsFragment newInstance(ArrayList<Song> songs, int type) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_SONG_LIST_TYPE", type);
        args.putParcelableArrayList("EXTRA_SONG_LIST", songs);
        SongsFragment fragment = new SongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_songs;
    }

    @Override
    public void onContentCreated(View view, Bundle savedInstanceState) {
        // Views must be bound before anything touches them. The presenter is attached before
        // setupViews gives it arguments or requests a reload.
        unbinder = ButterKnife.bind(this, view);
        presenter.attachView(this);
        setupViews(view, savedInstanceState);
    }

    @Override
    public void flushPendingAttach(boolean value) {
        super.flushPendingAttach(value);
        // Once attach is flushed, the loading state ends. A parentless fragment with items redraws
        // so list ads can appear.
        if (value) {
            hideLoading();
            if (AdsRemoteConfig.getInstance().isShowAdsInList() && adapter != null && adapter.getItemCount() > 0 && getParentFragment() == null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume2() {
    }

    @Override
    protected void refreshAdapter() {
        refreshAdapterView();
    }

    private void refreshAdapterView() {
        if (rvSongs != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmptyView(boolean show) {
        refreshAdapterIfVisible();
        // Does nothing until ignoreVisibility is true; showSongs sets it before its own call, so
        // an earlier hideLoading leaves the views alone.
        if (emptyAdView != null && ignoreVisibility) {
            DebugLog.logi("showEmptyView: " + show);
            // The action buttons are the inverse of the empty state: an empty list hides shuffle,
            // sort and selection.
            setActionButtonsVisible(!show);
            if (show) {
                boolean playListDetailsMode = getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ");
                if (playListDetailsMode) {
                    layoutPlaylistDetailEmpty.setVisibility(View.VISIBLE);
                    if (isPlaylistEditable()) {
                        tvPlaylistAddSongs.setVisibility(View.GONE);
                    }
                    // In playlist mode the playlist's own empty layout carries the message, so the
                    // ad view's text is blanked.
                    emptyAdView.setMessage("");
                }
                emptyAdView.setVisibility(View.VISIBLE);
                // The empty-view ad appears only when the user sees this screen, it is not a
                // playlist, no other fragment covers it and the top-banner check does not skip it.
                if (userVisible && !playListDetailsMode && isTopLevelFragment() && !shouldSkipTopBanner()) {
                    emptyAdView.showAd();
                }
            } else {
                // A non-empty list drops any top ad and both empty layouts.
                frAdTopContainer.removeAllViews();
                layoutPlaylistDetailEmpty.setVisibility(View.GONE);
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.clearAd();
            }
        }
    }

    private void setActionButtonsVisible(boolean enable) {
        // A null ivShuffle means the views are not bound, so nothing is touched.
        if (ivShuffle == null) return;
        ivShuffle.setVisibility(enable ? View.VISIBLE : View.GONE);
        ivSort.setVisibility(enable ? View.VISIBLE : View.GONE);
        ivSelection.setVisibility(enable ? View.VISIBLE : View.GONE);
        // Runs last so the playlist rules can override the sort and add visibility just set.
        updateAddSongsVisibility();
    }

    @Override
    public void onItemMoreClick(View view, Song song, int position) {
        getController().showFullSongMenu(song);
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_more", "");
    }

    @Override
    public void onItemLongClick(Song item, int position) {
        openSongSelection(item);
    }

    @Override
    public void showEmptyState() {
        // Empty list showing is set in {@link #hideLoading()} method
        if (swipeRefreshSongs.isRefreshing()) {
            swipeRefreshSongs.setRefreshing(false);
        }
    }

    @Override
    public DurationTimer getScreenTracker() {
        // Created once, and only after the presenter exists; before that it returns null. Type 0
        // gets a named timer, every other type an unnamed one.
        if (screenEvent == null && presenter != null) {
            if (presenter.getSongListType() == 0) {
                screenEvent = new DurationTimer("main_audio_songs");
            } else {
                screenEvent = new DurationTimer(null);
            }
        }
        return screenEvent;
    }

    @Override
    protected String getTrackingName() {
        // The codes match the factory types. A null presenter or an unknown code falls back to the
        // main songs name.
        if (presenter != null) {
            if (presenter.getSongListType() == 0) {
                return "main_audio_songs";
            } else if (presenter.getSongListType() == 1) {
                return "audio_album_detail";
            } else if (presenter.getSongListType() == 2) {
                return "audio_artist_detail";
            } else if (presenter.getSongListType() == 5) {
                return "audio_folder_detail";
            } else if (presenter.getSongListType() == 4) {
                return "audio_genres_detail";
            } else if (presenter.getSongListType() == 3) {
                return "audio_playlists_detail";
            }
        }
        return "main_audio_songs";
    }

    public List<Song> getSongs() {
        // Returns a fresh empty list when no presenter exists yet.
        return presenter != null ? presenter.getSongs() : new ArrayList<>();
    }

    @Override
    public void onSelectionCountChanged(int selectedCount) {
        SongActionHelper.setSelectedCount(this, selectedCount);
    }

    public void loadSongs() {
        // Starts the spinner by hand because the library path has no swipe gesture to start it.
        swipeRefreshSongs.setRefreshing(true);
        presenter.reloadSongs();
    }

    @Override
    public void hideLoading() {
        // The empty view is shown only after content has loaded, and only if the adapter has no
        // items and the user can see the screen.
        if (isSelectionActive()) {
            showEmptyView(isSongListEmpty() && userVisible);
        }
        refreshAdapterIfVisible();
    }

    @OnClick({R.id.iv_add_songs, R.id.tv_add_songs})
    void addSongsToPlaylist() {
        if (getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ")) {
            // Reads the playlist from the arguments again rather than from the playlist field, so
            // it works even before updateAddSongsVisibility runs.
            Playlist playlist = getArguments().getParcelable("EXTRA_PLAYLIST_OBJ");
            AddAudioBookActivity.start(context, playlist, AddSongType.PLAY_LIST);
            FirebaseEvents.logPopupEvent(getTrackingName(), "add", "");
        }
    }

    @Override
    public boolean isSelectionActive() {
        return contentLoaded;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void showSongs(List<Song> songs) {
        showEmptyState();
        ignoreVisibility = true;

        // A null list is treated as empty, so the count, index bar and empty view still update.
        if (songs == null) {
            songs = new ArrayList<>();
        }

        adapter.replaceSongs(songs);
        adapter.setAdsEnabled(canPlayAll());

        //update total song
        tvTotalSongs.setText(String.format("%s %s", songs.size(),
                songs.size() > 1 ? getString(R.string.str_info_song_multi)
                        : getString(R.string.str_info_song_one)));

        // Letters index only name-based sorts and never the recently played, recently added or
        // most played playlists.
        boolean showIndexBar = MusicUtils.isNameSortOption(getController().getSortPreference().first)
                && !isPlaylistEditable();
        rvSongs.setShowIndexBar(showIndexBar);
        // Old titles are cleared first; when the index bar is shown, the async job fills them
        // again.
        clearSongList();
        if (showIndexBar) {
            updateIndexBarAsync(songs);
        }
        showEmptyView(songs.isEmpty());
        refreshAdapterIfVisible();
        notifyParentSongsState();
        // Let the parent playlist detail screen refresh
        if (getParentFragment() instanceof PlaylistDetailsFragment_New) {
            ((PlaylistDetailsFragment_New) getParentFragment()).loadPlaylist();
        }
    }

    public void setupViews(View view, Bundle savedInstanceState) {
        // Calls the base onViewCreated itself, since this runs from onContentCreated.
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        // Any sub-list hands its arguments to the presenter and hides search. Only the
        // argument-less library calls loadSongs.
        if (getArguments() != null && (getArguments().containsKey("EXTRA_SONG_LIST")
                || getArguments().containsKey("EXTRA_SONG_LIST_TYPE"))) {
            presenter.setArguments(getArguments());
            ivSearch.setVisibility(View.GONE);

        } else {
            loadSongs();
        }
    }

    void openSongSelection(Song song) {
        Bundle args = getArguments();
        SongSelectionFragment fragment;
        // Preference order: an explicit song list, then the source object for the type code, then
        // no source. A folder is looked up by id through the DAO, and a missing folder falls back
        // to the song alone. song may be null when opened from the selection button.
        if (getArguments() != null && getArguments().containsKey("EXTRA_SONG_LIST_TYPE")) {
            int songListType = args.getInt("EXTRA_SONG_LIST_TYPE");
            List<Song> songList = null;
            Parcelable source = null;
            if (args.containsKey("EXTRA_SONG_LIST")) {
                songList = args.getParcelableArrayList("EXTRA_SONG_LIST");
            } else if (songListType == 1) {
                source = args.getParcelable("EXTRA_ALBUM_OBJ");
            } else if (songListType == 2) {
                source = args.getParcelable("EXTRA_ARTIST_OBJ");
            } else if (songListType == 3) {
                source = args.getParcelable("EXTRA_PLAYLIST_OBJ");
            } else if (songListType == 4) {
                source = args.getParcelable("EXTRA_GENRE_OBJ");
            } else if (songListType == 5) {
                long folderId = args.getLong("EXTRA_FOLDER_ID");
                source = AppModule.getInstance().getDaoHelper().getFolder(folderId);
            }
            if (songList != null) {
                fragment = SongSelectionFragment.newInstanceWithSongList(new ArrayList<>(songList), song);
            } else if (source != null) {
                fragment = SongSelectionFragment.newInstanceForSource(source, song);
            } else {
                fragment = SongSelectionFragment.newInstanceWithSong(song);
            }
        } else {
            fragment = SongSelectionFragment.newInstanceWithSong(song);
        }

        // Added over the whole activity content rather than inside this fragment's container.
        FragmentNavigator.addFragment(getBaseActivity2(), fragment, android.R.id.content, false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context and presenter are created before any view exists, so view callbacks can use
        // them.
        context = getContext();
        presenter = new SongListPresenter(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching first stops presenter callbacks from reaching views that are about to be
        // unbound.
        presenter.detachView();
        if (rvSongs != null) {
            rvSongs.stopScroll();
        }
        if (unbinder != null) {
            // ButterKnife's unbind nulls the bound fields, which is why later callbacks check
            // them.
            unbinder.unbind();
        }
    }

    @OnClick(R.id.iv_play_shuffle)
    void playShuffleAllSongs() {
        // Shuffles the songs field, the same list the adapter was given.
        MusicPlayer.playSongsInShuffleMode(context, songs, true);
        FirebaseEvents.logPopupEvent(getTrackingName(), "shuffle", "");
    }

    @OnClick(R.id.iv_search)
    void searchSongs() {
        openSearchFragment(SearchType.SONGS);
        FirebaseEvents.logPopupEvent(getTrackingName(), "search", "");
    }

    @OnClick(R.id.iv_selection)
    void selectSongs() {
        openSongSelection(null);
        FirebaseEvents.logPopupEvent(getTrackingName(), "selection", "");
    }

    @OnClick(R.id.iv_sort)
    void sortSongs() {
        // Passes true only for the main library, meaning no list type argument.
        getController().buildSortDialog(getArguments() == null || !getArguments().containsKey("EXTRA_SONG_LIST_TYPE"));
        FirebaseEvents.logPopupEvent(getTrackingName(), "sort", "");
    }

    @Override
    public void onSelectionChanged() {
        SongActionHelper.notifySelectionChanged(this);
    }

    @Override
    public void onCheckedChanged2(boolean isChecked) {
        SongActionHelper.setAllSelected(this, isChecked);
    }

    @Override
    public void onItemClick(Song item, int position) {
        // Plays from the songs field starting at the tapped position.
        playSongFromList(item, position, songs);
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_clicked", "");
    }

    @Override
    public void showLoadingProgress() {
        if (swipeRefreshSongs != null) {
            swipeRefreshSongs.setRefreshing(true);
        }
    }
}
