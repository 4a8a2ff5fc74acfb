/*
 * Backs a screen for choosing songs to add to a playlist, to the playing queue or to the audiobook
 * list, with five views of the library: songs, albums, artists, folders and a file browser. Each
 * tab loader reads sort preferences and asks the DAO helper for songs, leaving out those already
 * in the target; in queue mode it instead drops songs found in MusicPlayer's original queue. It
 * then builds and sorts the tab's items, clears their checkboxes and hands the list to the
 * attached view on the main thread. The loadedTypes map works as a per-tab busy flag, so a
 * repeated request for a tab is ignored while its load runs. setAddSongType and setPlaylist pick
 * which exclusion query the loaders use, so they should be set before any tab loads; EventBus
 * library events reload the current tab.
 */
package com.obralix.music.ui.playlist.addsong;

import android.content.Context;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.data.models.sorts.FolderSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.helper.DialogHelper;
import com.obralix.music.helper.MusicScanner;
import com.obralix.music.helper.LibraryListBuilder;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.ui.playlist.addsong.popup.ChooseAudioType;
import com.obralix.music.utils.file.FileUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.events.EventEnvelope;
import app.di.AppModule;

import views.AddSongView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Registers with EventBus on construction and unregisters only in detachView, so every instance
 * must be detached to stop receiving library events.
 */
public class AddSongPresenter extends BasePresenter<AddSongView> implements MusicScanner.ScanListener {

    /**
     * Cached results handed to the view; each finished load replaces the list rather than merging
     * into it, and the getters return these same instances.
     */
    private List<Song> songs = new ArrayList<>();
    private List<Album> albums = new ArrayList<>();
    private List<Artist> artists = new ArrayList<>();
    private List<Folder> folders = new ArrayList<>();
    private List<FileInfo> fileInfos = new ArrayList<>();
    /**
     * Browser navigation stack whose top entry is the folder loadBrowserTab lists, so it must hold
     * at least one entry whenever that method runs.
     */
    private Stack<FileInfo> pathStack = new Stack<>();

    private final Context context;
    /**
     * Recomputed from fileInfos in onFileInfosLoaded; true when the last listing had at least one
     * entry carrying a song.
     */
    private boolean hasSongFile;

    /**
     * Despite the name, an entry is true only while a non-silent load of that tab runs. Loaders
     * start only when the entry equals Boolean.FALSE, so a missing key would block that tab.
     */
    private final Map<ChooseAudioType, Boolean> loadedTypes = new HashMap<>();
    private Playlist playlist;
    private GreenDAOHelper daoHelper;
    private AddSongType addSongType;
    /**
     * Null until loadBrowserTab first runs; getCurrentFileInfos reads it and needs it set.
     */
    private String currentPath = null;
    private ChooseAudioType audioType = ChooseAudioType.SONGS;
    private MusicScanner scanner;
    /**
     * When true, loads show no spinner and never set the busy flag, so overlapping silent loads of
     * one tab are not held back.
     */
    private boolean silentLoad;

    public AddSongPresenter(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
        initLoadedTypes();
        // The stack needs its root entry before any browser load, since loadBrowserTab reads its
        // top element.
        resetPathStack();
    }

    /**
     * Passing o2 first gives descending order: an artist with 12 tracks comes before one with 5.
     */
    private static int compareArtistsByTrackDesc(Artist o1, Artist o2) {
        return Integer.compare(o2.getNoOfTracks(), o1.getNoOfTracks());
    }

    /**
     * Ascending by album count: an artist with 1 album comes before one with 3.
     */
    private static int compareArtistsByAlbumCountAsc(Artist o1, Artist o2) {
        return Integer.compare(o1.getNoOfAlbums(), o2.getNoOfAlbums());
    }

    /**
     * Accents are stripped and case ignored, so "Été" and "ete" compare equal and, as
     * Collections.sort is stable, keep their earlier order; o2 first gives Z to A.
     */
    private static int compareAlbumsByNameDesc(Album o1, Album o2) {
        return UtilsLib.removeAccents(o2.getAlbumName()).compareToIgnoreCase(UtilsLib.removeAccents(o1.getAlbumName()));
    }

    private static int compareAlbumsByTrackAsc(Album o1, Album o2) {
        return Integer.compare(o1.getNoOfTracks(), o2.getNoOfTracks());
    }

    private static int compareAlbumsByTrackDesc(Album o1, Album o2) {
        return Integer.compare(o2.getNoOfTracks(), o1.getNoOfTracks());
    }

    /**
     * Same accent- and case-insensitive comparison as the descending version, with o1 first for A
     * to Z.
     */
    private static int compareAlbumsByNameAsc(Album o1, Album o2) {
        return UtilsLib.removeAccents(o1.getAlbumName()).compareToIgnoreCase(UtilsLib.removeAccents(o2.getAlbumName()));
    }

    private static int compareArtistsByTrackAsc(Artist o1, Artist o2) {
        return Integer.compare(o1.getNoOfTracks(), o2.getNoOfTracks());
    }

    private static int compareArtistsByAlbumCountDesc(Artist o1, Artist o2) {
        return Integer.compare(o2.getNoOfAlbums(), o1.getNoOfAlbums());
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    private static int compareArtistsByNameAsc(Artist o1, Artist o2) {
        return UtilsLib.removeAccents(o1.getArtistName()).compareToIgnoreCase(UtilsLib.removeAccents(o2.getArtistName()));
    }

    private static int compareArtistsByNameDesc(Artist o1, Artist o2) {
        return UtilsLib.removeAccents(o2.getArtistName()).compareToIgnoreCase(UtilsLib.removeAccents(o1.getArtistName()));
    }

    /**
     * Sorts in place and returns the same list so it can sit in an Rx map step. Field and
     * direction come from preferences on every call; a sort value other than the three handled
     * leaves the order LibraryListBuilder produced.
     */
    private List<Artist> sortArtists(List<Artist> input) {
        ArtistSort sort = PreferenceHelper.getArtistSort(context);
        boolean isSortASC = PreferenceHelper.isArtistSortAsc(context);

        if (sort == ArtistSort.NAME) {
            if (isSortASC) {
                Collections.sort(input, (o1, o2) -> compareArtistsByNameAsc(o1, o2));
            } else {
                Collections.sort(input, (o1, o2) -> compareArtistsByNameDesc(o1, o2));
            }
        } else if (sort == ArtistSort.NO_OF_TRACKS) {
            if (isSortASC) {
                Collections.sort(input, (o1, o2) -> compareArtistsByTrackAsc(o1, o2));
            } else {
                Collections.sort(input, (o1, o2) -> compareArtistsByTrackDesc(o1, o2));
            }
        } else if (sort == ArtistSort.NO_OF_ALBUMS) {
            if (isSortASC) {
                Collections.sort(input, (o1, o2) -> compareArtistsByAlbumCountAsc(o1, o2));
            } else {
                Collections.sort(input, (o1, o2) -> compareArtistsByAlbumCountDesc(o1, o2));
            }
        }
        return input;
    }

    /**
     * The flag is cleared only while a view is attached. The error handler clears it as well.
     */
    private void onSongsLoaded(List<Song> list) {
        if (isViewAttached()) {
            // The delivered list replaces the cache that getSongs returns.
            this.songs = list;
            getView().onSongsLoaded(list);
            getView().hideLoadingProgress();

            loadedTypes.put(ChooseAudioType.SONGS, false);
        }
    }

    private static void onSongLoadError(Throwable o1) {
        DebugLog.loge(o1.getLocalizedMessage());
    }

    public ChooseAudioType getAudioType() {
        return audioType;
    }

    /**
     * Saves the chosen songs as audiobooks on an IO thread, then on the main thread resets browser
     * navigation and reports them to the view. Nothing happens without an attached view. daoHelper
     * must already be set by an earlier tab load, since createAudioBooks never calls
     * initDaoHelper.
     */
    void addSongsAsAudioBooks(List<Song> selectedSongs) {
        if (isViewAttached()) {
            disposables.add(Observable.<Boolean>create(emitter -> createAudioBooks(selectedSongs, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((o) -> onAudioBooksCreated(selectedSongs, o), AddSongPresenter::onAudioBookCreateError));
        }
    }

    private void createAudioBooks(List<Song> selectedSongs, ObservableEmitter<Boolean> emitter) {
        List<AudioBook> audioBooks = new ArrayList<>();
        // New books are ordered one past the value getMaxPosOfAudioBook returns: if it returns 4,
        // three new songs get orders 5, 6 and 7.
        int maxCurrentPos = daoHelper.getMaxPosOfAudioBook() + 1;
        for (Song song : selectedSongs) {
            AudioBook audioBook = daoHelper.getAnAudioBook(song.getCursorId());
            // Songs already stored as audiobooks are skipped without using an order number, so the
            // new orders stay consecutive.
            if (audioBook == null) {
                audioBook = new AudioBook(song.getCursorId(), -1L, 1);
                audioBook.setOrder(maxCurrentPos);
                audioBooks.add(audioBook);
                maxCurrentPos++;
            }
        }
        // Every new book is saved in a single call after the loop; the list is empty when all
        // chosen songs were already audiobooks.
        daoHelper.saveAudioBooks(audioBooks);
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onAudioBooksCreated(List<Song> selectedSongs, Boolean aBoolean) {
        if (isViewAttached()) {
            // This resets the stack to its root entry. loadBrowserTab needs at least one entry, and loadTab
            // with any type other than BROWSER_FILE refills it.
            resetPathStack();
            // A new list is passed so the view's copy is not changed if the caller later edits
            // selectedSongs.
            getView().onSongsAdded(new ArrayList<>(selectedSongs));
        }
    }

    private static void onAudioBookCreateError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Albums are built from a song list rather than queried directly: songs are picked by mode,
     * grouped by LibraryListBuilder, sorted by album preferences and cleared of selection.
     */
    private void loadAlbumTab() {
        if (getView() != null) {
            if (Boolean.FALSE.equals(loadedTypes.get(ChooseAudioType.ALBUM))) {
                if (!silentLoad) {
                    loadedTypes.put(ChooseAudioType.ALBUM, true);
                    getView().showLoadingProgress();
                }
                initDaoHelper();

                List<Song> songs;
                // Mode picks the query: queue mode takes every song and drops queued ones below,
                // audiobook mode leaves out existing audiobooks, and any other mode leaves out
                // songs already in the playlist. Song order follows the album-song sort
                // preferences.
                if (isPlayingQueueMode()) {
                    songs = daoHelper.getSongList(PreferenceHelper.getAlbumSongSort(context), PreferenceHelper.isAlbumSongSortAsc(context));
                } else if (isAudioBookMode()) {
                    songs = daoHelper.getSongListWithOutInAudioBook(ChooseAudioType.ALBUM,
                                                                    PreferenceHelper.getAlbumSongSort(context),
                                                                    PreferenceHelper.isAlbumSongSortAsc(context));
                } else {
                    songs = daoHelper.getSongListWithOutPlaylist(ChooseAudioType.ALBUM, playlist,
                                                                 PreferenceHelper.getAlbumSongSort(context),
                                                                 PreferenceHelper.isAlbumSongSortAsc(context));
                }
                List<Song> songQueue = MusicPlayer.getOriginalQueue();
                if (isPlayingQueueMode()) {
                    // removeAll matches by Song.equals, so a queued song is removed wherever it
                    // sits in the list.
                    songs.removeAll(songQueue);
                }

                // The DAO queries above run on the calling thread; only the grouping, sorting and
                // clearing below move to the IO scheduler.
                disposables.add(LibraryListBuilder.observeAlbums(songs)
                    .map(this::sortAlbums)
                    .map(AddSongPresenter::clearAlbumSelection)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAlbumsLoaded, throwable -> {
                        // Clearing the flag on failure lets the tab be loaded again instead of
                        // staying busy.
                        loadedTypes.put(ChooseAudioType.ALBUM, false);
                        onAlbumLoadError(throwable);
                    }));
            }
        }
    }

    /**
     * Follows the same flow as loadAlbumTab, grouping songs into artists and using the artist and
     * artist-song sort preferences.
     */
    private void loadArtistTab() {
        if (getView() != null) {
            if (Boolean.FALSE.equals(loadedTypes.get(ChooseAudioType.ARTIST))) {
                if (!silentLoad) {
                    loadedTypes.put(ChooseAudioType.ARTIST, true);
                    getView().showLoadingProgress();
                }
                initDaoHelper();

                List<Song> songs;
                if (isPlayingQueueMode()) {
                    songs = daoHelper.getSongList(PreferenceHelper.getArtistSongSort(context), PreferenceHelper.isArtistSongSortAsc(context));
                } else if (isAudioBookMode()) {
                    songs = daoHelper.getSongListWithOutInAudioBook(ChooseAudioType.ARTIST,
                                                                    PreferenceHelper.getArtistSongSort(context),
                                                                    PreferenceHelper.isArtistSongSortAsc(context));
                } else {
                    songs = daoHelper.getSongListWithOutPlaylist(ChooseAudioType.ARTIST, playlist,
                                                                 PreferenceHelper.getArtistSongSort(context),
                                                                 PreferenceHelper.isArtistSongSortAsc(context));
                }
                List<Song> songQueue = MusicPlayer.getOriginalQueue();
                if (isPlayingQueueMode()) {
                    songs.removeAll(songQueue);
                }

                disposables.add(LibraryListBuilder.observeArtists(songs)
                    .map(this::sortArtists)
                    .map(AddSongPresenter::clearArtistSelection)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onArtistsLoaded, throwable -> {
                        loadedTypes.put(ChooseAudioType.ARTIST, false);
                        onArtistLoadError(throwable);
                    }));
            }
        }
    }

    /**
     * currentPath is updated before any check, so it changes even when no load starts because the
     * view is gone or a load is running.
     */
    public void loadBrowserTab() {
        // Stack.lastElement throws NoSuchElementException on an empty stack, which is why
        // resetPathStack always leaves one entry.
        String path = pathStack.lastElement().getPath();
        currentPath = path;

        if (path != null) {
            if (isViewAttached()) {
                if (Boolean.FALSE.equals(loadedTypes.get(ChooseAudioType.BROWSER_FILE))) {
                    if (!silentLoad) {
                        getView().showLoadingProgress();
                        loadedTypes.put(ChooseAudioType.BROWSER_FILE, true);
                    }
                    initDaoHelper();
                    // Listing the folder touches storage and the DAO, so it runs on the IO
                    // scheduler and its result returns on the main thread.
                    disposables.add(Observable.<List<FileInfo>>create(emitter -> fetchFileInfos(path, emitter))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onFileInfosLoaded, throwable -> {
                            // Resetting the flag on failure keeps the browser tab loadable.
                            loadedTypes.put(ChooseAudioType.BROWSER_FILE, false);
                            onFileInfoLoadError(throwable);
                        }));
                }
            }
        }
    }

    /**
     * With an SD card path the root is the "/" entry, which fetchFileInfos expands into internal
     * storage and SD card; without one the browser starts inside internal storage.
     */
    private void resetPathStack() {
        pathStack.clear();
        if (FileUtils.getSdCardPath(context) != null) {
            pathStack.add(new FileInfo("/", "/"));
        } else {
            pathStack.add(new FileInfo(FileUtils.getInternalStoragePath(), "/"));
        }
    }

    /**
     * Runs on the IO thread. At "/" it marks both storage roots as directories and, for each root
     * the DAO knows as a folder, attaches its mode-filtered songs; any other path is listed by
     * FileUtils.getFileInfosInPath.
     */
    private void fetchFileInfos(String path, ObservableEmitter<List<FileInfo>> emitter) {
        if (path.equals("/")) {
            // loadBrowserTab set currentPath to "/" before subscribing, so getCurrentFileInfos
            // returns the two storage entries here.
            fileInfos = getCurrentFileInfos();

            SongSort songSort = PreferenceHelper.getBrowserSongSort(context);
            boolean isSortAsc = PreferenceHelper.isBrowserSongSortAsc(context);

            for (FileInfo fileInfo : fileInfos) {
                Folder folder = daoHelper.getFolderByPath(fileInfo.getPath());
                fileInfo.isDirectory = true;
                fileInfo.subFolders = FileUtils.getSubFolders(new File(fileInfo.getPath()));
                if (folder != null) {
                    List<Song> childSongs;
                    if (isPlayingQueueMode()) {
                        childSongs = daoHelper.getSongListInFolder(folder.getId(), songSort, isSortAsc);
                    } else if (isAudioBookMode()) {
                        childSongs = daoHelper.getSongListInFolderWithOutAudioBook(folder.getId(), songSort, isSortAsc);
                    } else {
                        childSongs = daoHelper.getSongListInFolderWithOutPlaylist(ChooseAudioType.FOLDER_MEDIA, playlist,
                                                                                  folder.getId(), songSort, isSortAsc);
                    }
                    List<Song> songQueue = MusicPlayer.getOriginalQueue();
                    if (isPlayingQueueMode()) {
                        // As in the tab loaders, queue mode drops songs already in the player's
                        // original queue.
                        childSongs.removeAll(songQueue);
                    }

                    fileInfo.childSongs = childSongs;
                }
            }
            emitter.onNext(fileInfos);
            emitter.onComplete();
            return;
        }

        ArrayList<FileInfo> result = FileUtils.getFileInfosInPath(context, path, playlist, addSongType);
        // The listing is emitted only while the subscription is live; onComplete is sent either
        // way.
        if (!emitter.isDisposed()) {
            emitter.onNext(result);
        }

        emitter.onComplete();
    }

    private void onFileInfosLoaded(List<FileInfo> list) {
        if (isViewAttached()) {
            // The field must be set before containsSongFile runs, as that method reads fileInfos.
            fileInfos = list;
            hasSongFile = containsSongFile();
            getView().onFileInfosLoaded(list, hasSongFile);
            getView().hideLoadingProgress();
            loadedTypes.put(ChooseAudioType.BROWSER_FILE, false);

            // After the listing is shown, song details for its entries load in batches starting at
            // index 0.
            loadSongInfoBatch(list, 0);
        }
    }

    private static void onFileInfoLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    private void onAlbumsLoaded(List<Album> list) {
        if (isViewAttached()) {
            this.albums = list;
            getView().onAlbumsLoaded(list);
            getView().hideLoadingProgress();

            loadedTypes.put(ChooseAudioType.ALBUM, false);
        }
    }

    private static void onAlbumLoadError(Throwable o1) {
        DebugLog.loge(o1.getLocalizedMessage());
    }

    /**
     * Handles NAME and NO_OF_TRACKS in either direction; any other album sort keeps the built
     * order. Sorts in place and returns the same list.
     */
    private List<Album> sortAlbums(List<Album> input) {
        AlbumSort sort = PreferenceHelper.getAlbumSort(context);
        boolean isSortASC = PreferenceHelper.isAlbumSortAsc(context);

        if (sort == AlbumSort.NAME) {
            if (isSortASC) {
                Collections.sort(input, (o1, o2) -> compareAlbumsByNameAsc(o1, o2));
            } else {
                Collections.sort(input, (o1, o2) -> compareAlbumsByNameDesc(o1, o2));
            }
        } else if (sort == AlbumSort.NO_OF_TRACKS) {
            if (isSortASC) {
                Collections.sort(input, (o1, o2) -> compareAlbumsByTrackAsc(o1, o2));
            } else {
                Collections.sort(input, (o1, o2) -> compareAlbumsByTrackDesc(o1, o2));
            }
        }
        return input;
    }

    private void onArtistsLoaded(List<Artist> list) {
        if (isViewAttached()) {
            this.artists = list;
            getView().onArtistsLoaded(list);
            getView().hideLoadingProgress();

            loadedTypes.put(ChooseAudioType.ARTIST, false);
        }
    }

    private static void onArtistLoadError(Throwable o1) {
        DebugLog.loge(o1.getLocalizedMessage());
    }

    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }

    public List<Folder> getFolders() {
        return folders;
    }

    public List<Song> getSongs() {
        return songs;
    }

    /**
     * At "/" returns a fixed-size Arrays.asList list, internal storage first and SD card second.
     * Elsewhere returns the cached fileInfos itself, or a new empty list when it is null.
     * currentPath must already be set by loadBrowserTab.
     */
    public List<FileInfo> getCurrentFileInfos() {
        if (currentPath.equals("/")) {
            return Arrays.asList(new FileInfo(FileUtils.getInternalStoragePath(), FileUtils.getInternalStoragePath()),
                                 new FileInfo(FileUtils.getSdCardPath(context), FileUtils.getSdCardPath(context)));
        } else {
            if (fileInfos == null) {
                return new ArrayList<>();
            }
            return fileInfos;
        }
    }

    /**
     * Lazily takes the DAO helper from the AppModule singleton, initialising the module with this
     * context first if needed; later calls reuse the cached helper.
     */
    private void initDaoHelper() {
        if (daoHelper == null) {
            AppModule appModule = AppModule.getInstance();
            if (!appModule.isInitialized()) {
                appModule.init(context);
            }
            daoHelper = appModule.getDaoHelper();
        }
    }

    /**
     * Runs on the IO thread. Each included folder gets its mode-filtered songs, then the duration
     * filter; folders left with songs keep that list on themselves and go into the result.
     */
    private void fetchFoldersWithSongs(SongSort sort, boolean isSortAsc, ObservableEmitter<List<Folder>> observableEmitter) {
        initDaoHelper();

        List<Folder> folders = daoHelper.getIncludeFolderNameASC();
        List<Folder> availableFolder = new ArrayList<>();

        for (Folder folder : folders) {
            List<Song> songListInFolder;
            if (isPlayingQueueMode()) {
                songListInFolder = daoHelper.getSongListInFolder(folder.getId(), sort, isSortAsc);
            } else if (isAudioBookMode()) {
                songListInFolder = daoHelper.getSongListInFolderWithOutAudioBook(folder.getId(), sort, isSortAsc);
            } else {
                songListInFolder = daoHelper.getSongListInFolderWithOutPlaylist(ChooseAudioType.BROWSER_FILE, playlist, folder.getId(), sort, isSortAsc);
            }

            List<Song> songQueue = MusicPlayer.getOriginalQueue();
            if (isPlayingQueueMode()) {
                songListInFolder.removeAll(songQueue);
            }

            List<Song> list = new ArrayList<>();
            // Only durations strictly above the minimum pass: with a minimum of 30000, a song of
            // exactly 30000 is dropped and one of 30001 kept.
            if (PreferenceHelper.isDurationFilterEnabled(context)) {
                for (Song song : songListInFolder) {
                    if (song.getDuration() > PreferenceHelper.getMinDuration(context)) {
                        list.add(song);
                    }
                }
            } else {
                list.addAll(songListInFolder);
            }

            // Folders left with no songs are dropped.
            if (!UtilsLib.isEmptyList(list)) {
                folder.updateSongIncludeList(list);
                availableFolder.add(folder);
            }
        }

        // Sort by number
        if (PreferenceHelper.getFolderSort(context).getType() == FolderSort.NUMBER.getType()) {
            // Sorts ascending by kept-song count: folders with 2, 9 and 5 songs become 2, 5, 9,
            // and the reverse below makes that 9, 5, 2.
            Collections.sort(availableFolder, (o1, o2) -> compareFoldersBySongCount(o1, o2));
        }
        // ASC - DESC
        if (!PreferenceHelper.isFolderSortAsc(context)) {
            // Reverses whatever order is present for every sort type; for NAME, sortFolders sorts
            // again afterwards, so the final name order comes from there.
            Collections.reverse(availableFolder);
        }
        observableEmitter.onNext(availableFolder);
        observableEmitter.onComplete();
    }

    private static int compareFoldersByNameAsc(Folder o1, Folder o2) {
        return UtilsLib.removeAccents(o1.getName()).compareToIgnoreCase(UtilsLib.removeAccents(o2.getName()));
    }

    private static int compareFoldersByNameDesc(Folder o1, Folder o2) {
        return UtilsLib.removeAccents(o2.getName()).compareToIgnoreCase(UtilsLib.removeAccents(o1.getName()));
    }

    /**
     * Only NAME is sorted here; other sort types keep the order fetchFoldersWithSongs produced.
     * Every folder's checkbox is then cleared.
     */
    private List<Folder> sortFolders(List<Folder> list) {
        FolderSort sort = PreferenceHelper.getFolderSort(context);
        boolean isSortASC = PreferenceHelper.isFolderSortAsc(context);

        if (sort == FolderSort.NAME) {
            if (isSortASC) {
                Collections.sort(list, (o1, o2) -> compareFoldersByNameAsc(o1, o2));
            } else {
                Collections.sort(list, (o1, o2) -> compareFoldersByNameDesc(o1, o2));
            }
        }
        for (Object obj : list) {
            Folder folder = (Folder) obj;
            folder.isCheckBoxSelected = false;
        }
        return list;
    }

    private void onFoldersLoaded(List<Folder> list) {
        if (isViewAttached()) {
            this.folders = list;
            getView().onFoldersLoaded(list);
            getView().hideLoadingProgress();
            loadedTypes.put(ChooseAudioType.FOLDER_MEDIA, false);
        }
    }

    /**
     * Subtracting two list sizes cannot overflow, since both are non-negative ints.
     */
    private static int compareFoldersBySongCount(Folder a, Folder b) {
        return a.songIncludeList.size() - b.songIncludeList.size();
    }

    private static void onFolderLoadError(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    private void loadFolderTab() {
        if (getView() != null) {
            if (Boolean.FALSE.equals(loadedTypes.get(ChooseAudioType.FOLDER_MEDIA))) {
                if (!silentLoad) {
                    loadedTypes.put(ChooseAudioType.FOLDER_MEDIA, true);
                    getView().showLoadingProgress();
                }
                // Songs inside each folder follow the general song sort preferences, not a
                // folder-specific sort.
                SongSort sort = PreferenceHelper.getSongSort(context);
                boolean isSortASC = PreferenceHelper.isSongSortAsc(context);

                // No initDaoHelper call is needed here, as fetchFoldersWithSongs makes it itself
                // on the IO thread.
                Observable<List<Folder>> observable = Observable.create(emitter -> fetchFoldersWithSongs(sort, isSortASC, emitter));

                // map sits after observeOn, so sortFolders runs on the main thread while
                // fetchFoldersWithSongs runs on IO.
                disposables.add(observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(this::sortFolders)
                    .subscribe(this::onFoldersLoaded, throwable -> {
                        loadedTypes.put(ChooseAudioType.FOLDER_MEDIA, false);
                        onFolderLoadError(throwable);
                    }));
            }
        }
    }

    /**
     * Every tab starts idle; each key must be present, since loaders compare the value with
     * Boolean.FALSE.
     */
    private void initLoadedTypes() {
        loadedTypes.put(ChooseAudioType.SONGS, false);
        loadedTypes.put(ChooseAudioType.ALBUM, false);
        loadedTypes.put(ChooseAudioType.ARTIST, false);
        loadedTypes.put(ChooseAudioType.FOLDER_MEDIA, false);
        loadedTypes.put(ChooseAudioType.BROWSER_FILE, false);
    }

    // Loads song info for the file entries in batches of 10
    private void loadSongInfoBatch(List<FileInfo> files, int index) {
        if (isViewAttached() && !UtilsLib.isEmptyList(files)) {
            int size = files.size();
            // Above 10 entries the window is index to index + 10, capped at size: with 25 entries,
            // calls with 0, 10 and 20 load 0–9, 10–19 and 20–24, and the call with 30 returns at
            // the check below. With 10 or fewer, the window is the whole list.
            int fromIndex = 0, toIndex = size;
            if (size > 10) {
                fromIndex = index;
                toIndex = Math.min(index + 10, size);
            }
            if (fromIndex >= toIndex) {
                return;
            }

            // subList is a view backed by files, so files must not be structurally changed while a
            // batch is loading.
            List<FileInfo> subFiles = files.subList(fromIndex, toIndex);

            disposables.add(FileUtils.loadFileDetails(context, true, subFiles, playlist, addSongType, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list, throwable) -> onFileSongsBatchLoaded(index, size, files, list, throwable)));
        }
    }

    /**
     * Each finished batch starts the next while the view is attached, whether or not it failed;
     * for lists over 10 entries the chain stops once the next window is empty.
     */
    private void onFileSongsBatchLoaded(int index, int size, List<FileInfo> input, List list, Throwable throwable) {
        if (isViewAttached()) {
            if (index < size) {
                loadSongInfoBatch(input, index + 10);
            }
        }
    }

    /**
     * Uses daoHelper directly; loadSongTab calls initDaoHelper before subscribing. The branches
     * match those in loadAlbumTab, using the general song sort.
     */
    private void fetchSongs(ObservableEmitter<List<Song>> observableEmitter) {
        List<Song> songs;
        if (isPlayingQueueMode()) {
            songs = daoHelper.getSongList(PreferenceHelper.getSongSort(context), PreferenceHelper.isSongSortAsc(context));
        } else if (isAudioBookMode()) {
            songs = daoHelper.getSongListWithOutInAudioBook(ChooseAudioType.SONGS,
                                                            PreferenceHelper.getSongSort(context),
                                                            PreferenceHelper.isSongSortAsc(context));
        } else {
            songs = daoHelper.getSongListWithOutPlaylist(ChooseAudioType.SONGS, playlist,
                                                         PreferenceHelper.getSongSort(context),
                                                         PreferenceHelper.isSongSortAsc(context));
        }

        List<Song> songQueue = MusicPlayer.getOriginalQueue();
        if (isPlayingQueueMode()) {
            songs.removeAll(songQueue);
        }
        observableEmitter.onNext(songs);
        observableEmitter.onComplete();
    }

    private void loadSongTab() {
        if (getView() != null) {
            if (Boolean.FALSE.equals(loadedTypes.get(ChooseAudioType.SONGS))) {
                if (!silentLoad) {
                    loadedTypes.put(ChooseAudioType.SONGS, true);
                    getView().showLoadingProgress();
                }
                initDaoHelper();

                // Clearing checkboxes happens on the IO thread, before the list reaches the view.
                disposables.add(Observable.create(this::fetchSongs)
                    .map(AddSongPresenter::clearSongSelection)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSongsLoaded, throwable -> {
                        loadedTypes.put(ChooseAudioType.SONGS, false);
                        onSongLoadError(throwable);
                    }));
            }
        }
    }

    @Override
    public void detachView() {
        // Undoes the EventBus registration made in the constructor.
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true at the first entry carrying a song; false when fileInfos is null, empty or has
     * no song entries.
     */
    public boolean containsSongFile() {
        if (!UtilsLib.isEmptyList(fileInfos)) {
            for (FileInfo fileInfo : fileInfos) {
                if (fileInfo.song != null)
                    return true;
            }
        }
        return false;
    }

    public void setSilentLoad(boolean silentLoad) {
        this.silentLoad = silentLoad;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Always reloads the SONGS tab, whatever audioType is selected, and so also resets browser
     * navigation to root.
     */
    public void refresh() {
        initDaoHelper();
        loadTab(ChooseAudioType.SONGS, true);
    }

    /**
     * Raw list; every element must be an Artist or the cast throws ClassCastException. Returns the
     * same list after clearing its checkboxes.
     */
    private static List clearArtistSelection(List list) {
        for (Object obj : list) {
            Artist artist = (Artist) obj;
            artist.isCheckBoxSelected = false;
        }
        return list;
    }

    /**
     * Every element must be an Album; returns the same list with checkboxes cleared.
     */
    private static List clearAlbumSelection(List input) {
        for (Object obj : input) {
            Album album = (Album) obj;
            album.isCheckBoxSelected = false;
        }
        return input;
    }

    /**
     * Every element must be a Song; returns the same list with checkboxes cleared.
     */
    private static List clearSongSelection(List list) {
        for (Object obj : list) {
            Song song = (Song) obj;
            song.isCheckBoxSelected = false;
        }
        return list;
    }

    public void scanSongs() {
        // A call while a scan is running is ignored; otherwise a new scanner sharing this
        // presenter's disposables replaces the previous one.
        if (scanner != null && scanner.isScanning()) return;
        scanner = new MusicScanner(context, disposables, this);
        scanner.reloadSongs(true);
    }

    public void onSongsPicked(List<Song> list) {}

    public boolean isAudioBookMode() {
        return addSongType == AddSongType.AUDIO_BOOK;
    }

    public void setAudioType(ChooseAudioType audioType) {
        this.audioType = audioType;
    }

    public boolean isSilentLoad() {
        return silentLoad;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void onSongPicked(Song song) {}

    /**
     * Queue mode fetches every song and removes queued ones afterwards, unlike the other modes,
     * which exclude at query time.
     */
    public boolean isPlayingQueueMode() {
        return addSongType == AddSongType.PLAYING_QUEUE;
    }

    public void setAddSongType(AddSongType addSongType) {
        this.addSongType = addSongType;
    }

    public boolean isSongFileIncluded() {
        return hasSongFile;
    }

    public void onSongsRemoved(List<Song> list) {}

    public void loadTab(ChooseAudioType audioType, boolean forceRefresh) {
        // Any tab other than BROWSER_FILE resets navigation to root, so leaving the browser loses
        // the current folder.
        if (audioType != ChooseAudioType.BROWSER_FILE) {
            resetPathStack();
        }

        switch (audioType) {
            case SONGS:
                loadSongTab();
                break;
            case ARTIST:
                loadArtistTab();
                break;
            case ALBUM:
                loadAlbumTab();
                break;
            case FOLDER_MEDIA:
                loadFolderTab();
                break;
            case BROWSER_FILE:
                loadBrowserTab();
                break;
        }
    }

    /**
     * Keeps the caller's instance, so the caller's later pushes and pops decide which folder
     * loadBrowserTab lists.
     */
    public void setPathStack(Stack<FileInfo> pathStack) {
        this.pathStack = pathStack;
    }

    public void onSongDeleted(Song deleteSong) {}

    public Stack<FileInfo> getPathStack() {
        return pathStack;
    }

    @Override
    public void onScanStarted() {
        DialogHelper.applyNone(this);
    }

    @Override
    public void onScanFinished(boolean blockScan) {
        // A finished scan makes the view refresh, which in turn can reload its tab.
        if (isViewAttached()) getView().onSwipeRefresh();
    }

    @Override
    public void onScanProgress(String item) {
        // Each scanned item is forwarded to DialogHelper with this presenter.
        DialogHelper.applyText(this, item);
    }

    @Override
    public void onSongsUpdated(List scanList) {
        DialogHelper.applyItems(this, scanList);
    }

    @Override
    public void onSongListLoaded(List<Song> list) {
        if (isViewAttached()) getView().onSwipeRefresh();
    }

    /**
     * Delivered on the main thread. Any listed library or sort change reloads the tab chosen
     * through setAudioType; other events, and every event while no view is attached, are ignored.
     * A reload is skipped if that tab's non-silent load is still running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope envelope) {
        if (!isViewAttached()) return;

        switch (envelope.getEvent()) {
            case SONG_LIST_CHANGED:
            case ALBUM_CHANGED:
            case ALBUM_LIST_CHANGED:
            case ARTIST_CHANGED:
            case ARTIST_LIST_CHANGED:
            case ALBUM_SORT:
            case ARTIST_SORT:
            case SONG_SORT:
            case COVER_ALBUM_CHANGED:
            case FOLDER_LIST_CHANGED:
            case FOLDER_SORT:
            case SONG_DELETED:
                loadTab(audioType, false);
                break;
        }
    }
}
