/*
 * Presents the playlist screen by loading user and system playlists from the local database on an
 * io thread, putting them into a shared list on the main thread, and passing that list to the
 * attached view. Global EventBus events trigger either a full reload or a targeted refresh of the
 * most-played, history or last-added entries. A debounced search filters a copy of the shared
 * list. On a first load with an empty database, it reads playlists from a music content provider
 * and from MediaStore, merges them by name and copies them into the database. Rx work is added to
 * the inherited disposables container, while playlist order saves run on a separate single-thread
 * executor.
 */
package app.playlist3;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import analytics.FirebaseEvents;
import app.di.AppModule;
import app.events.EventEnvelope;
import app.media.IntervalPreferences;
import app.playlist2.SongListLoader;

import com.toh.mp3.music.player.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.DataType;
import com.obralix.music.backup.BackupPlaylistHelper;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import org.greenrobot.eventbus.Subscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

public class PlaylistPresenter extends BasePresenter<PlaylistView> {

    /**
     * When true, system playlists and the add-playlist placeholder are left out of the shown list,
     * even if the smart-playlist preference allows them.
     */
    private boolean hideSystemPlaylists;
    /**
     * Set only by markDestroyed. Once true, reloadPlaylists and the three refresh methods take the
     * system-only path through loadSystemPlaylistsAsync.
     */
    private boolean destroyed;
    private final Context context;
    /**
     * The list last given to the view. The main thread clears and refills it, and io threads copy
     * it through snapshotPlaylists, both while holding a lock on this list. Because the field is
     * final, the reference itself never changes.
     */
    private final List<Playlist> playlists = new ArrayList<>();
    private GreenDAOHelper dbHelper;
    /**
     * Values pushed here reach onSearchQueryChanged only after 300 ms with no newer value.
     */
    private PublishProcessor<String> searchProcessor;
    /**
     * The latest applied query. An empty value means no filter, so onPlaylistsLoaded shows the
     * full list instead of searching again.
     */
    private String searchText = "";

    /**
     * Kept so the next savePlaylistOrder call can cancel the previous task if it has not started
     * yet.
     */
    private SongOrderTask saveOrderTask;
    /**
     * Static, so all presenter instances share one single-thread executor and order saves run one
     * at a time in submission order. It is created lazily on the first save.
     */
    private static ExecutorService orderExecutor;

    public PlaylistPresenter(Context context) {
        this.context = context;
        // This may yield null. loadPlaylists and the background loaders check for that and fetch
        // the helper again.
        this.dbHelper = AppModule.getInstance().getDaoHelper();
        setupSearch();
    }

    /**
     * Filtering works on a copy so the io thread never walks the list the main thread may be
     * refilling. The original reference and the query go to the result handlers so they can drop
     * results that arrive for an outdated query.
     */
    private void searchPlaylists(String query) {
        List<Playlist> originalPlaylists = this.playlists;
        List<Playlist> playlistsCopy = originalPlaylists == null ? new ArrayList<>() : new ArrayList<>(originalPlaylists);
        Disposable disposable = Observable.<List<Playlist>>create(e -> filterPlaylists(playlistsCopy, query, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filterPlaylists -> onSearchResult(query, originalPlaylists, filterPlaylists),
                        throwable -> onSearchError(query, originalPlaylists, throwable));
        disposables.add(disposable);
    }

    private void setupSearch() {
        searchProcessor = PublishProcessor.create();
        // Values closer than 300 ms apart collapse into one. Pushing r, ro, roc, rock within that
        // window runs a single search for rock.
        Disposable disposable = searchProcessor
                .debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchQueryChanged, PlaylistPresenter::logError);
        disposables.add(disposable);
    }

    private void onSearchQueryChanged(String query) {
        // The query is stored before the search starts because onSearchResult and onSearchError
        // compare a result's query against this field.
        this.searchText = query;
        searchPlaylists(query);
    }

    private static void logError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    @Override
    public void attachView(PlaylistView view) {
        // Event delivery is active only while a view is attached. detachView must run before the
        // next attach, since EventBus rejects registering the same subscriber twice.
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    protected void markDestroyed() {
        // Called in place of a normal teardown path. After this, reloads only rebuild the system
        // playlists.
        destroyed = true;
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void setHideSystemPlaylists(boolean hideSystemPlaylists) {
        this.hideSystemPlaylists = hideSystemPlaylists;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope event) {
        // Runs on the main thread. Every event is ignored unless a view is attached and its
        // isEmpty3 returns true.
        if (isViewAttached() && getView().isEmpty3()) {
            // Changes to playlists, songs or sort order invalidate the whole list, so these events
            // reload everything from the database.
            if (event.getEvent() == Event.PLAYLIST_CHANGED
                    || event.getEvent() == Event.SONG_DELETED
                    || event.getEvent() == Event.PLAYLIST_LIST_CHANGED
                    || event.getEvent() == Event.PLAYLIST_SORT
                    || event.getEvent() == Event.SONG_LIST_CHANGED) {
                reloadPlaylists();
            } else if (event.getEvent() == Event.MOSTPLAYED_LIST_UPDATED) {
                // The next three events each patch one kind of system entry in place rather than
                // reloading, unless the shared list is still empty.
                refreshOnMostPlayedUpdated();
            } else if (event.getEvent() == Event.RECENT_PLAYED_LIST_CHANGED) {
                refreshOnRecentUpdated();
            } else if (event.getEvent() == Event.OPTION_TIME_CUTOFF_UPDATED) {
                refreshOnTimeCutoff();
            } else if (event.getEvent() == Event.MAIN_NATIVE_BANNER_ADS_LOADED) {
                getView().showEmpty2();
            }
        }
    }

    // ================================================================
    // CRUD OPERATIONS
    // ================================================================

    public Playlist createPlaylist(String name) {
        // The insert runs synchronously on the calling thread. New playlists start with manual
        // sort and an ascending flag of 1. Created and modified come from two separate clock
        // reads, so they can differ by a millisecond.
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(name);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        playlist.setSortType(SongSort.MANUAL.getType());
        playlist.setIsSortAsc(1);
        dbHelper.savePlayList(playlist);
        return playlist;
    }

    public void backupPlaylists(BaseActivity activity, List<Playlist> playlists, String viewId) {
        // The screen name is set before the dialog is shown so the helper already has it when the
        // dialog runs.
        BackupPlaylistHelper.INSTANCE.setScreenName(viewId);
        BackupPlaylistHelper.showBackupDialog(activity, playlists);
        FirebaseEvents.logExtraEvent("playlist_menu", "Backup");
    }

    public void deletePlaylists(List<Playlist> deletedPlaylists) {
        // Progress is shown at once on the calling thread. The delete runs on io, and either
        // result handler hides the progress and shows a toast.
        getView().showLoadingProgress();
        Disposable disposable = Single.<Boolean>create(e -> deletePlaylistsInDb(deletedPlaylists, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteSuccess, this::onDeleteError);
        disposables.add(disposable);
    }

    private static void deletePlaylistsInDb(List<Playlist> list, SingleEmitter e) {
        // Ids are collected before the database delete so the cover file paths can still be built
        // afterwards. Cover files are removed only when the delete reports success.
        List<Long> ids = new ArrayList<>();
        for (Playlist p : list) {
            ids.add(p.getId());
        }
        boolean deleteSuccess = AppModule.getInstance().getDaoHelper().deletePlayLists(list);
        if (deleteSuccess) {
            for (Long playlistId : ids) {
                MusicUtils.deleteFileQuietly(MusicUtils.getPlaylistCoverPath(String.valueOf(playlistId)));
            }
        }
        // A false result reaches onDeleteSuccess and shows the failure toast. A thrown exception
        // goes to onDeleteError instead.
        e.onSuccess(deleteSuccess);
    }

    private void onDeleteSuccess(Boolean success) {
        // The delete may finish after the view has detached, so the UI is touched only while it is
        // still attached.
        if (isViewAttached()) {
            getView().hideLoadingProgress();
            if (success) {
                MusicUtils.showToastRes(context, R.string.str_msg_delete_playlist_ok, "del_plok");
            } else {
                MusicUtils.showToastRes(context, R.string.str_msg_delete_playlist_failed, "del_plnot");
            }
        }
    }

    private void onDeleteError(Throwable throwable) {
        DebugLog.loge(throwable.getCause());
        if (isViewAttached()) {
            getView().hideLoadingProgress();
            MusicUtils.showToastRes(context, R.string.str_msg_delete_playlist_failed, "del_plnot");
        }
    }

    // ================================================================
    // LOADING
    // ================================================================

    public void loadPlaylists() {
        // This is the entry point for the screen's first load. Import of external playlists is
        // attempted at most once, and a hint-close count of 2 or more also skips it.
        if (getView() == null) return;
        // If the helper is missing, the app module is initialised here before the database is
        // used.
        if (dbHelper == null) {
            AppModule appModule = AppModule.getInstance();
            if (!appModule.isInitialized()) {
                appModule.init(context);
            }
            dbHelper = appModule.getDaoHelper();
        }

        if (PreferenceHelper.getImportedGooglePlaylist(context) || PreferenceHelper.getCloseImportPlaylistHint(context) >= 2) {
            reloadPlaylists();
            return;
        }

        // Import runs only when the database holds no playlists. Any existing playlist sends
        // control straight to reloadPlaylists.
        List<Playlist> countPlaylists = dbHelper.getPlaylistQuickly();

        if (countPlaylists == null || countPlaylists.size() == 0) {
            // The imported flag is set before reading the sources. An import that fails or finds
            // nothing is therefore not retried on later loads.
            PreferenceHelper.setImportedGooglePlaylist(context, true);

            // Both source reads run synchronously on the calling thread, and each returns an empty
            // list when its source fails.
            List<Playlist> dataMusicProvider = getPlaylistsFromMusicProvider();
            List<Playlist> dataMediaStore = getPlaylistsFromMediaStore();

            List<Playlist> mergedPlaylist = mergePlaylists(dataMusicProvider, dataMediaStore);

            if (mergedPlaylist != null && !mergedPlaylist.isEmpty()) {
                // There is no reload here. copyPlaylists posts PLAYLIST_LIST_CHANGED when it
                // finishes, and onMessageEvent turns that into reloadPlaylists when its view
                // conditions hold.
                copyPlaylists(mergedPlaylist, /* rename */ false);
            } else {
                reloadPlaylists();
            }
        } else {
            reloadPlaylists();
        }
    }

    public void reloadPlaylists() {
        // After markDestroyed, only system playlists are rebuilt, and loading progress is not
        // shown.
        if (destroyed) {
            loadSystemPlaylistsAsync();
            return;
        }

        if (isViewAttached()) {
            getView().showLoadingProgress();
        }

        // The load runs on io, the result is applied on the main thread, and the subscription is
        // tracked in disposables.
        Disposable disposable = Observable.<PlaylistListPair>create(this::loadPlaylistsFromDb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlaylistsLoaded, this::onLoadError);
        disposables.add(disposable);
    }

    /**
     * Runs on an io thread. It builds the user and system lists, updates the app-wide playlist
     * cache and emits both lists as one pair.
     */
    private void loadPlaylistsFromDb(ObservableEmitter emitter) {
        if (dbHelper == null) {
            dbHelper = AppModule.getInstance().getOrInitDaoHelper(context);
        }
        // Sort field, direction and the smart-playlist preference all come from stored preferences
        // on each load.
        List<Playlist> dbPlaylists = dbHelper.getPlaylistList(PreferenceHelper.getPlaylistSort(context), PreferenceHelper.getPlaylistSortAscending(context), shouldShowSystemPlaylists());
        List<Playlist> systemPlaylists;
        // System playlists are fetched only when neither the hide flag nor the preference excludes
        // them. Otherwise an empty list stands in so the pair always has two lists.
        if (!hideSystemPlaylists && shouldShowSystemPlaylists()) {
            systemPlaylists = dbHelper.getSysPlaylistList();
        } else {
            systemPlaylists = new ArrayList<>();
        }
        if (dbPlaylists != null && !dbPlaylists.isEmpty()) {
            for (Playlist playlist : dbPlaylists) {
                playlist.resetSongList();
                // Songs are loaded playlist by playlist. The first song becomes the avatar, and
                // the track count and total time come from the same list.
                List<Song> songs = new SongListLoader(context, disposables, playlist).loadSongs();
                if (!songs.isEmpty()) {
                    playlist.setSongAvatar(songs.get(0));
                } else {
                    playlist.setSongAvatar(null);
                }
                playlist.setNoOfTracks(songs.size());
                playlist.saveSongListTempAndUpdateNoOfTrack(songs);
                playlist.totalTime = calculateTotalTime(songs);
            }
        }
        // Three special ids get fresh song lists from the database, which covers last added by the
        // stored cutoff, most played, and history sorted by name. Any other system entry keeps its
        // own shown-song list.
        if (systemPlaylists != null && !systemPlaylists.isEmpty() && shouldShowSystemPlaylists()) {
            for (Playlist playlist : systemPlaylists) {
                playlist.resetSongList();
                playlist.setSongAvatar(dbHelper.getASongListOfPlaylist(playlist.getId()));
                List<Song> mediaSongs;
                if (playlist.getId() == PlaylistDefaults.LAST_ADDED_ID) {
                    long cutoff = IntervalPreferences.getInstance(context).getAddedCutoffTime();
                    mediaSongs = dbHelper.getLastAddedSongList(cutoff);
                    playlist.totalTime = calculateTotalTime(mediaSongs);
                } else if (playlist.getId() == PlaylistDefaults.MOST_PLAYED_ID) {
                    mediaSongs = dbHelper.getSongListMostPlayed();
                    playlist.totalTime = calculateTotalTime(mediaSongs);
                } else if (playlist.getId() == PlaylistDefaults.HISTORY_ID) {
                    mediaSongs = AppModule.getInstance().getDaoHelper().getSongListInHistory(SongSort.NAME, false);
                    playlist.totalTime = calculateTotalTime(mediaSongs);
                } else {
                    mediaSongs = playlist.getSongShowInPlaylist();
                }
                playlist.saveSongListTempAndUpdateNoOfTrack(mediaSongs);
            }
        }
        // A null user list becomes an empty one so both the cache update and the pair always
        // receive a list.
        List<Playlist> allPlaylists = dbPlaylists != null ? dbPlaylists : new ArrayList<>();
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().appHelper.updateData(DataType.PLAYLISTS, allPlaylists, true);
        }
        emitter.onNext(new PlaylistListPair(allPlaylists, systemPlaylists));
        emitter.onComplete();
    }

    /**
     * The resulting order is system entries, then the add placeholder, then user playlists. For
     * example, two system and three user playlists with nothing hidden give six entries. With no
     * user playlists, only the system entries appear and there is no placeholder.
     */
    private void onPlaylistsLoaded(PlaylistListPair listPair) {
        if (isViewAttached()) {
            // The list is rebuilt under the same lock snapshotPlaylists uses, so background
            // refreshes never copy a half-filled list.
            synchronized (playlists) {
                playlists.clear();
                if (!hideSystemPlaylists && shouldShowSystemPlaylists()) {
                    playlists.addAll(listPair.systemPlaylists);
                }
                if (!UtilsLib.isEmptyList(listPair.userPlaylists)) {
                    Playlist itemAddNewPlaylist = new Playlist();
                    itemAddNewPlaylist.setId(PlaylistDefaults.ADD_PLAYLIST_ID);
                    if (!hideSystemPlaylists) {
                        playlists.add(itemAddNewPlaylist);
                    }
                    playlists.addAll(listPair.userPlaylists);
                }
            }
            // With an active query, the filter is applied again to the fresh list so the view
            // keeps showing filtered results.
            if (searchText.isEmpty()) {
                getView().showPlaylists(playlists);
                getView().hideLoadingProgress();
            } else {
                searchPlaylists(searchText);
            }
        }
    }

    private void onLoadError(Throwable throwable) {
        if (isViewAttached()) {
            getView().hideLoadingProgress();
        }
        DebugLog.loge(throwable.getMessage());
    }

    public void loadSystemPlaylistsAsync() {
        // Used on the destroyed path. It replaces the shared list with system entries only.
        Disposable disposable = Observable.<List<Playlist>>create(this::loadSystemPlaylists)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSystemPlaylistsLoaded, this::onSystemPlaylistsError);
        disposables.add(disposable);
    }

    /**
     * Unlike loadPlaylistsFromDb, this ignores the hide flag and the smart-playlist preference. It
     * also drops empty entries and may add a featured playlist.
     */
    private void loadSystemPlaylists(ObservableEmitter emitter) {
        if (dbHelper == null) {
            dbHelper = AppModule.getInstance().getOrInitDaoHelper(context);
        }
        List<Playlist> systemPlaylists = dbHelper.getSysPlaylistList();
        if (systemPlaylists != null && !systemPlaylists.isEmpty()) {
            boolean isHistoryEmpty = false;
            for (Playlist playlist : systemPlaylists) {
                playlist.resetSongList();
                List<Song> mediaSongs;
                if (playlist.getId() == PlaylistDefaults.LAST_ADDED_ID) {
                    long cutoff = IntervalPreferences.getInstance(context).getAddedCutoffTime();
                    mediaSongs = dbHelper.getLastAddedSongList(cutoff);
                    playlist.totalTime = calculateTotalTime(mediaSongs);
                } else if (playlist.getId() == PlaylistDefaults.MOST_PLAYED_ID) {
                    mediaSongs = dbHelper.getSongListMostPlayed();
                    playlist.totalTime = calculateTotalTime(mediaSongs);
                } else if (playlist.getId() == PlaylistDefaults.HISTORY_ID) {
                    mediaSongs = AppModule.getInstance().getDaoHelper().getSongListInHistory(SongSort.NAME, false);
                    playlist.totalTime = calculateTotalTime(mediaSongs);
                    // Emptiness is recorded here, before the zero-track pass, so it still holds
                    // after the history entry itself is removed.
                    isHistoryEmpty = mediaSongs.isEmpty();
                } else {
                    mediaSongs = playlist.getSongShowInPlaylist();
                }
                playlist.saveSongListTempAndUpdateNoOfTrack(mediaSongs);
            }

            // The loop walks backwards so a removal never shifts entries not yet visited. For
            // example, counts of 5, 0, 0 remove index 2, then index 1, and keep index 0.
            for (int i = systemPlaylists.size() - 1; i >= 0; i--) {
                if (i < systemPlaylists.size() && systemPlaylists.get(i).getNoOfTracks() <= 0) {
                    systemPlaylists.remove(i);
                }
            }

            // When history is empty, a featured entry built from every playable song, in the
            // user's song sort order, is appended instead.
            if (isHistoryEmpty) {
                List<Song> allSongs = dbHelper.getSongList(PreferenceHelper.getSongSortBy(context), PreferenceHelper.getSongSortAscending(context));
                if (allSongs != null) {
                    List<Song> playableSongs = MusicUtils.filterPlayableSongs(allSongs, false);
                    if (!playableSongs.isEmpty()) {
                        Playlist featuredPlaylist = PlaylistDefaults.createFeaturedPlaylist(context).setSongListTemp(playableSongs);
                        featuredPlaylist.setPlaylistName(context.getString(R.string.str_s_featured));
                        systemPlaylists.add(featuredPlaylist);
                    }
                }
            }
        }
        // The list is emitted as is. When the database returns no system playlists, nothing is
        // filtered or added.
        emitter.onNext(systemPlaylists);
        emitter.onComplete();
    }

    private void onSystemPlaylistsLoaded(List<Playlist> systemPlaylists) {
        if (isViewAttached()) {
            // The shared list is replaced with system entries only, with no placeholder and no
            // user playlists.
            synchronized (playlists) {
                playlists.clear();
                playlists.addAll(systemPlaylists);
            }
            getView().showPlaylists(playlists);
        }
    }

    private void onSystemPlaylistsError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        if (isViewAttached()) {
            getView().hideLoadingProgress();
        }
    }

    // ================================================================
    // COPY & IMPORT
    // ================================================================

    public void copyPlaylists(List<Playlist> list, boolean autoRename) {
        // Success and failure both post PLAYLIST_LIST_CHANGED, so the list is reloaded even after
        // an error partway through the copy.
        Disposable disposable = Observable.<Boolean>create(e -> copyPlaylistsInDb(list, autoRename, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaylistPresenter::postPlaylistListChanged, PlaylistPresenter::onCopyPlaylistsError);
        disposables.add(disposable);
    }

    /**
     * Runs on io. Favourites are skipped. A taken name skips the playlist unless autoRename is
     * set, in which case __1 is appended once. For example, Chill becomes Chill__1, and if that is
     * also taken the playlist is skipped. The rename changes the source object's name.
     */
    private void copyPlaylistsInDb(List<Playlist> list, boolean autoRename, ObservableEmitter e) {
        if (list != null && !list.isEmpty()) {
            for (Playlist p : list) {
                if (p.getFavorite()) continue;
                if (isPlaylistNameTaken(p.getPlaylistName())) {
                    if (!autoRename) continue;
                    p.setPlaylistName(p.getPlaylistName() + "__1");
                    if (isPlaylistNameTaken(p.getPlaylistName())) continue;
                }
                long newId = p.getId();
                // A fresh object with copied name, dates and sort settings is inserted, so the
                // database assigns a new id rather than reusing the source id.
                Playlist newPlaylist = new Playlist();
                newPlaylist.setPlaylistName(p.getPlaylistName());
                newPlaylist.setCreated(p.getCreated());
                newPlaylist.setModified(p.getModified());
                newPlaylist.setSortType(p.getSortType());
                newPlaylist.setIsSortAsc(p.getIsSortAsc());
                newId = AppModule.getInstance().getDaoHelper().savePlayListWithoutFireEvent(newPlaylist);
                // A value of -1 marks a failed insert, and the playlist's songs are then not
                // saved.
                if (newId != -1L) {
                    newPlaylist.setId(newId);
                    newPlaylist.setListSongIds(p.getListSongIds());
                    saveSongsOfPlaylist(newPlaylist);
                }
            }
        }
        // The emitted value is always true, whatever was skipped.
        e.onNext(true);
        e.onComplete();
    }

    public boolean isPlaylistNameTaken(String name) {
        // Runs a database query on the calling thread. A favourite playlist with the same name
        // does not count as taken.
        Playlist playlist = this.dbHelper.getPlaylistByName(name);
        return playlist != null && !playlist.getFavorite();
    }

    /**
     * Works in two passes. The first maps each stored song id through getSongByCursorId to a local
     * song id and drops entries with no local id. The second builds fresh join rows, keeping each
     * position, for songs not already in the playlist. For example, source ids 11 and 12, where
     * only 11 has a local song, produce one row.
     */
    private void saveSongsOfPlaylist(Playlist playlist) {
        final List<JoinSongWithPlayList> listJoin = playlist.getListSongIds();
        List<JoinSongWithPlayList> listJoinSave = new ArrayList<>();
        for (JoinSongWithPlayList j : listJoin) {
            Song song = AppModule.getInstance().getDaoHelper().getSongByCursorId(j.getSongId().intValue());
            if (song.getId() != null) {
                // This overwrites the id inside the source join object, so after this loop the
                // playlist's join list holds local ids.
                j.setSongId(song.getId());
                listJoinSave.add(j);
            }
        }
        if (!listJoinSave.isEmpty()) {
            long playlistId = playlist.getId();
            List<JoinSongWithPlayList> listFinal = new ArrayList<>();
            for (JoinSongWithPlayList join : listJoinSave) {
                if (!AppModule.getInstance().getDaoHelper().isExistSongInPlayList(join.getSongId(), playlistId)) {
                    JoinSongWithPlayList joinSongWithPlayList = new JoinSongWithPlayList();
                    joinSongWithPlayList.setPlaylistId(playlistId);
                    joinSongWithPlayList.setSongId(join.getSongId());
                    joinSongWithPlayList.setPos(join.getPos());
                    listFinal.add(joinSongWithPlayList);
                }
            }
            // Saved without an event. The single PLAYLIST_LIST_CHANGED posted by copyPlaylists
            // covers every copied playlist.
            AppModule.getInstance().getDaoHelper().saveJoinsWithoutFireEvent(listFinal);
        }
    }

    private static void postPlaylistListChanged(Boolean result) {
        EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_LIST_CHANGED));
    }

    private static void onCopyPlaylistsError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_LIST_CHANGED));
    }

    /**
     * Runs on io and is static, so it reads only its arguments. Matching is a case-insensitive
     * substring test on the accent-stripped name or on the raw shown name. For example, ROCK
     * becomes rock and matches Hard Rock.
     */
    private static void filterPlaylists(List<Playlist> list, String query, ObservableEmitter emitter) {
        List<Playlist> filterPlaylists = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            if (query != null && !query.isEmpty()) {
                String filter = query.toLowerCase();
                for (Playlist p : list) {
                    if (UtilsLib.removeAccents(p.getShowedPlaylistName()).toLowerCase().contains(filter)
                            || p.getShowedPlaylistName().toLowerCase().contains(filter)) {
                        filterPlaylists.add(p);
                    }
                }
            } else {
                // An empty or null query returns the given list itself, which is already the copy
                // made in searchPlaylists.
                filterPlaylists = list;
            }
        }
        // onNext is skipped once the subscription is disposed, but completion is still signalled.
        if (!emitter.isDisposed()) {
            emitter.onNext(filterPlaylists);
        }
        emitter.onComplete();
    }

    private void onSearchResult(String query, List<Playlist> originalPlaylists, List<Playlist> filterPlaylists) {
        if (getView() == null) return;
        // The result is shown only if no newer query replaced searchText in the meantime.
        // Otherwise the newer search's own result will be shown.
        if (query.equals(searchText) && originalPlaylists == playlists) {
            getView().showPlaylists(filterPlaylists);
        }
    }

    private void onSearchError(String query, List<Playlist> originalPlaylists, Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        try {
            if (getView() == null) return;
            // On failure for the current query, the view gets an empty list. Exceptions thrown by
            // the view are caught and logged.
            if (query.equals(searchText) && originalPlaylists == playlists) {
                getView().showPlaylists(new ArrayList<>());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // ================================================================
    // REFRESH / HISTORY / MOST PLAYED
    // ================================================================

    public void refreshOnMostPlayedUpdated() {
        if (getView() == null) return;
        // An empty shared list has no most-played entry to patch, so a full reload runs instead.
        if (playlists.size() == 0) {
            reloadPlaylists();
        } else {
            refreshMostPlayed();
        }
    }

    public void refreshOnRecentUpdated() {
        if (getView() == null) return;
        if (playlists.size() == 0) {
            // This calls loadPlaylists rather than reloadPlaylists, so the one-time import check
            // may run.
            loadPlaylists();
        } else {
            refreshHistory();
        }
    }

    public void refreshOnTimeCutoff() {
        // Also returns when the smart-playlist preference hides system playlists, since there is
        // then no last-added entry to refresh.
        if (getView() == null || !shouldShowSystemPlaylists()) return;
        if (playlists.size() == 0) {
            reloadPlaylists();
        } else {
            refreshLastAdded();
        }
    }

    public void refreshMostPlayed() {
        if (destroyed) {
            loadSystemPlaylistsAsync();
            return;
        }
        // The emitted snapshot goes straight to the view. The shared list is not reassigned, but
        // its entries change because the snapshot holds the same objects.
        Disposable disposable = Observable.<List<Playlist>>create(this::loadMostPlayedSongs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPlaylists, PlaylistPresenter::logPlaylistError);
        disposables.add(disposable);
    }

    private void showPlaylists(List<Playlist> items) {
        if (isViewAttached()) {
            getView().showPlaylists(items);
        }
    }

    private static void logPlaylistError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    private List<Playlist> snapshotPlaylists() {
        // Only references are copied, so Playlist objects changed by the refresh loaders are the
        // same objects the shared list and the view hold.
        synchronized (playlists) {
            return new ArrayList<>(playlists);
        }
    }

    private void loadMostPlayedSongs(ObservableEmitter emitter) {
        // Updates the entries of a snapshot of the shared list in place and emits that snapshot.
        // Only the first most-played entry is refreshed.
        List<Playlist> snapshot = snapshotPlaylists();
        for (Playlist p : snapshot) {
            if (p.getId() == PlaylistDefaults.MOST_PLAYED_ID) {
                List<Song> mostPlayed = dbHelper.getSongListMostPlayed();
                p.totalTime = calculateTotalTime(mostPlayed);
                p.saveSongListTempAndUpdateNoOfTrack(mostPlayed);
                break;
            }
        }
        emitter.onNext(snapshot);
        emitter.onComplete();
    }

    public void refreshLastAdded() {
        if (destroyed) {
            loadSystemPlaylistsAsync();
            return;
        }
        Disposable disposable = Observable.<List<Playlist>>create(this::loadLastAddedSongs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showUpdatedPlaylists, PlaylistPresenter::logLastAddedError);
        disposables.add(disposable);
    }

    private void loadLastAddedSongs(ObservableEmitter emitter) {
        List<Playlist> snapshot = snapshotPlaylists();
        for (Playlist p : snapshot) {
            if (p.getId() != PlaylistDefaults.LAST_ADDED_ID) continue;
            // The cutoff is read on every refresh so an updated interval preference takes effect
            // immediately.
            long cutoff = IntervalPreferences.getInstance(context).getAddedCutoffTime();
            List<Song> lastAdded = dbHelper.getLastAddedSongList(cutoff);
            p.totalTime = calculateTotalTime(lastAdded);
            p.saveSongListTempAndUpdateNoOfTrack(lastAdded);
            break;
        }
        emitter.onNext(snapshot);
        emitter.onComplete();
    }

    private void showUpdatedPlaylists(List<Playlist> items) {
        if (isViewAttached()) {
            getView().showPlaylists(items);
        }
    }

    private static void logLastAddedError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    public void refreshHistory() {
        if (destroyed) {
            loadSystemPlaylistsAsync();
            return;
        }
        Disposable disposable = Observable.<List<Playlist>>create(this::loadHistorySongs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showHistoryPlaylists, PlaylistPresenter::logHistoryError);
        disposables.add(disposable);
    }

    /**
     * Unlike the other two refresh loaders, this updates every history and most-played entry in
     * the snapshot rather than stopping at the first match.
     */
    private void loadHistorySongs(ObservableEmitter emitter) {
        List<Playlist> snapshot = snapshotPlaylists();
        for (Playlist p : snapshot) {
            List<Song> songs = new ArrayList<>();
            if (p.getId() == PlaylistDefaults.HISTORY_ID) {
                songs = AppModule.getInstance().getDaoHelper().getSongListInHistory(SongSort.NAME, false);
                p.totalTime = calculateTotalTime(songs);
                p.saveSongListTempAndUpdateNoOfTrack(songs);
            } else if (p.getId() == PlaylistDefaults.MOST_PLAYED_ID) {
                songs = dbHelper.getSongListMostPlayed();
                p.totalTime = calculateTotalTime(songs);
                p.saveSongListTempAndUpdateNoOfTrack(songs);
            }
        }
        emitter.onNext(snapshot);
        emitter.onComplete();
    }

    private void showHistoryPlaylists(List<Playlist> items) {
        if (isViewAttached()) {
            getView().showPlaylists(items);
        }
    }

    private static void logHistoryError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    protected boolean shouldShowSystemPlaylists() {
        // Read from preferences on every call, so a changed setting applies from the next load.
        // Being protected, a subclass can override it.
        return PreferenceHelper.getSmartPlaylistShow(this.context);
    }

    // Sums the durations of at most the first 500 playable songs
    private long calculateTotalTime(List<Song> list) {
        int actualSongs = 0;
        long totalTime = 0;
        for (Song s : list) {
            // A song counts only if it is not excluded, not in trash and its status is not 1. For
            // example, durations of 1000 and 2000 plus a trashed song of 5000 give 3000.
            if (!s.getExclude() && !s.isTrash() && s.getStatus() != 1) {
                actualSongs++;
                if (actualSongs < 500) {
                    // A song whose duration equals 9999999 adds nothing to the total, but it still
                    // counts toward the limit.
                    if (s.duration != 9999999) {
                        totalTime += s.duration;
                    }
                }
            }
        }
        return totalTime;
    }

    // ================================================================
    // PLAYLIST DATA MERGE
    // ================================================================

    public List<Playlist> getPlaylistsFromMusicProvider() {
        // Works in two phases: list the provider's playlists, then query each playlist's members.
        // A null cursor or any exception in the first phase gives an empty result. Imported
        // entries get the current time as created and modified, plus manual sort.
        Cursor cursor = null;
        List<Playlist> playlists = new ArrayList<>();

        try {
            cursor = this.context.getContentResolver().query(
                    Uri.parse("content://com.google.android.music.MusicContent/playlists"),
                    new String[]{"_id", "playlist_name"},
                    null,
                    null,
                    null);

            if (cursor == null) {
                playlists = null;
            } else {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    long created = System.currentTimeMillis();
                    long modified = System.currentTimeMillis();
                    int type = SongSort.MANUAL.getType();
                    int isSort = 1;
                    Playlist playlist = new Playlist(Long.valueOf(id), name, false, created, modified, type, isSort, false, 0);
                    playlist.setNoOfTracks(0);
                    playlists.add(playlist);
                }
            }
        } catch (Exception e) {
            playlists = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (playlists == null) {
            return new ArrayList<>();
        }

        // With 100 or more playlists the whole source is skipped and an empty list is returned.
        // With 99 they are all read.
        final int MAX_SIZE = 100;
        if (playlists.size() >= MAX_SIZE) {
            return new ArrayList<>();
        }

        // The cursor variable is reused for each playlist's member query and closed in finally on
        // every pass. A failed member query leaves that playlist at zero tracks.
        for (Playlist playlist : playlists) {
            List<JoinSongWithPlayList> listJoin = null;
            try {
                cursor = this.context.getContentResolver().query(
                        Uri.parse("content://com.google.android.music.MusicContent/playlists/" + playlist.getId() + "/members"),
                        new String[]{"SourceId"},
                        null,
                        null,
                        null);

                if (cursor != null) {
                    listJoin = new ArrayList<>();

                    while (cursor.moveToNext()) {
                        // Each member row becomes one join built from its single id column, with
                        // zeros elsewhere, so every position is 0.
                        JoinSongWithPlayList joinSong = new JoinSongWithPlayList(0L, cursor.getLong(0), 0L, 0);
                        listJoin.add(joinSong);
                    }

                    playlist.setListSongIds(listJoin);
                    playlist.setNoOfTracks(listJoin.size());
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Playlists with no members are dropped. This includes those whose member query failed.
        List<Playlist> finalPlaylists = new ArrayList<>();
        for (Playlist playlist : playlists) {
            if (playlist.getNoOfTracks() > 0) {
                finalPlaylists.add(playlist);
            }
        }
        return finalPlaylists;
    }

    /**
     * Same two-phase structure, limit and filtering as the provider read. Member rows here also
     * carry the play order into the join's position, which saveSongsOfPlaylist keeps.
     */
    public List<Playlist> getPlaylistsFromMediaStore() {
        Cursor cursor = null;
        List<Playlist> playlists = new ArrayList<>();

        try {
            cursor = this.context.getContentResolver().query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Playlists._ID,
                            MediaStore.Audio.Playlists.NAME
                    },
                    null,
                    null,
                    null);

            if (cursor == null) {
                playlists = null;
            } else {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    long created = System.currentTimeMillis();
                    long modified = System.currentTimeMillis();
                    int type = SongSort.MANUAL.getType();
                    int isSort = 1;
                    Playlist playlist = new Playlist(Long.valueOf(id), name, false, created, modified, type, isSort, false, 0);
                    playlist.setNoOfTracks(0);
                    playlists.add(playlist);
                }
            }
        } catch (Exception e) {
            playlists = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (playlists == null) {
            return new ArrayList<>();
        }

        final int MAX_SIZE = 100;
        if (playlists.size() >= MAX_SIZE) {
            return new ArrayList<>();
        }

        for (Playlist playlist : playlists) {
            List<JoinSongWithPlayList> listJoin = null;
            try {
                cursor = this.context.getContentResolver().query(
                        MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId()),
                        new String[]{
                                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                                MediaStore.Audio.Playlists.Members.PLAY_ORDER
                        },
                        null,
                        null,
                        null);

                if (cursor != null) {
                    listJoin = new ArrayList<>();

                    while (cursor.moveToNext()) {
                        JoinSongWithPlayList joinSong = new JoinSongWithPlayList(0L, cursor.getLong(0), 0L, cursor.getInt(1));
                        listJoin.add(joinSong);
                    }

                    playlist.setListSongIds(listJoin);
                    playlist.setNoOfTracks(listJoin.size());
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        List<Playlist> finalPlaylists = new ArrayList<>();
        for (Playlist playlist : playlists) {
            if (playlist.getNoOfTracks() > 0) {
                finalPlaylists.add(playlist);
            }
        }
        return finalPlaylists;
    }

    /**
     * If either list is null or empty, the other is returned unchanged, so the result may be null.
     * Otherwise the first list's entries come first and keep their names on a clash, and later
     * duplicates are renamed in place.
     */
    private List<Playlist> mergePlaylists(List<Playlist> playlistA, List<Playlist> playlistB) {
        if (playlistA == null || playlistA.isEmpty()) {
            return playlistB;
        }
        if (playlistB == null || playlistB.isEmpty()) {
            return playlistA;
        }

        List<Playlist> mergedList = new ArrayList<>(playlistA.size() + playlistB.size());
        Set<String> namesSet = new HashSet<>(playlistA.size() + playlistB.size());

        for (Playlist playlist : playlistA) {
            String playlistName = playlist.getPlaylistName();
            if (!namesSet.contains(playlistName)) {
                namesSet.add(playlistName);
                mergedList.add(playlist);
            } else {
                boolean nameFound = false;
                String newName = "";

                // Tries suffixes __2 to __11, which is ten candidates. For example, a second Mix
                // becomes Mix__2 and a third becomes Mix__3. If all ten are taken, the playlist is
                // dropped from the result.
                for (int index = 2; index < 12; index++) {
                    newName = playlistName + "__" + index;
                    if (!namesSet.contains(newName)) {
                        nameFound = true;
                        break;
                    }
                }

                if (nameFound) {
                    playlist.setPlaylistName(newName);
                    namesSet.add(newName);
                    mergedList.add(playlist);
                }
            }
        }

        // The second list goes through the same renaming against names already used by both lists.
        for (Playlist playlist : playlistB) {
            String playlistName = playlist.getPlaylistName();
            if (!namesSet.contains(playlistName)) {
                namesSet.add(playlistName);
                mergedList.add(playlist);
            } else {
                boolean nameFound = false;
                String newName = "";

                for (int index = 2; index < 12; index++) {
                    newName = playlistName + "__" + index;
                    if (!namesSet.contains(newName)) {
                        nameFound = true;
                        break;
                    }
                }

                if (nameFound) {
                    playlist.setPlaylistName(newName);
                    namesSet.add(newName);
                    mergedList.add(playlist);
                }
            }
        }

        return mergedList;
    }

    // ================================================================
    // PLAYLIST ORDER (background thread)
    // ================================================================

    public void savePlaylistOrder(List<Playlist> playlists) {
        // Cancelling stops the previous task only if it has not started yet. Three quick calls may
        // run the first, skip the second and run the third.
        if (saveOrderTask != null) saveOrderTask.cancel();
        // The list is copied so later changes the caller makes to its own list do not reach the
        // queued save.
        saveOrderTask = new SongOrderTask(new ArrayList<>(playlists), dbHelper);

        if (orderExecutor == null) {
            orderExecutor = Executors.newSingleThreadExecutor();
        }
        orderExecutor.submit(saveOrderTask);
    }

    /**
     * Holds its own list copy and helper reference so it does not read presenter fields on the
     * executor thread.
     */
    private class SongOrderTask implements Runnable {
        private ArrayList<Playlist> playlists;
        private GreenDAOHelper dbHelper;
        /**
         * Volatile because cancel is called from the presenter's thread while run reads the flag
         * on the executor thread.
         */
        private volatile boolean cancelled = false;

        public SongOrderTask(ArrayList<Playlist> playlists, GreenDAOHelper dbHelper) {
            this.playlists = playlists;
            this.dbHelper = dbHelper;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // The flag is checked only once, at the start. A save already in progress runs to
            // completion.
            if (cancelled) return;
            try {
                // Failures are logged and swallowed, so the executor thread stays usable for the
                // next save.
                dbHelper.saveOrderInPlaylistTable(this.playlists);
            } catch (Exception e) {
                Log.e("music", "save order fail: " + e.getMessage(), e);
            }
        }
    }
}
