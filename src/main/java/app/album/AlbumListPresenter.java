/*
 * Loads the song list from the DAO helper on an io thread, groups it into albums through
 * LibraryListBuilder, sorts them by the stored album sort preference and hands them to the view on
 * the main thread. Search text goes through a 300 ms debounce, then a copy of the cached album
 * list is filtered by name. EventBus messages drive reloads, re-sorts, grid switches and banner
 * notices. Registration happens in the constructor and unregistration in detachView. The loading
 * flag and the inherited disposables container are shared by every async chain, so clearing the
 * container cancels pending loads, sorts and searches together.
 */
package app.album;

import android.content.Context;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.LibraryListBuilder;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.di.AppModule;
import app.events.EventEnvelope;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.processors.PublishProcessor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.functions.Function;

public class AlbumListPresenter extends BasePresenter<AlbumListView> {

    /**
     * Used for preference reads and for initializing AppModule when the DAO helper is missing.
     */
    private final Context context;

    /**
     * The current query, where empty means the full list is shown. onSearchResult and
     * onSearchError compare against it to drop results for older queries.
     */
    private String searchQuery = "";
    private PublishProcessor<String> searchProcessor;
    /**
     * The last sorted list given to showAlbums, and the source for search and for an ALBUM_SORT
     * re-sort. It stays null until the first load finishes.
     */
    private List<Album> albums;

    private GreenDAOHelper daoHelper;
    /**
     * Set when reloadAlbums starts and cleared in onAlbumsLoaded or onLoadError, so a second
     * reload is ignored while one is running.
     */
    private volatile boolean loading = false;

    /**
     * Registers with EventBus at once, so detachView must be called to unregister.
     */
    public AlbumListPresenter(Context context) {
        this.context = context;
        daoHelper = AppModule.getInstance().getDaoHelper();
        setupSearchDebounce();
        EventBus.getDefault().register(this);
    }

    private void setupSearchDebounce() {
        searchProcessor = PublishProcessor.create();
        // Only the last value of a burst reaches setSearchQuery. For example, "a", "ab" and "abc"
        // sent 100 ms apart produce one call with "abc" 300 ms after the last. Results are
        // observed on the main thread, so searchQuery is only written there.
        disposables.add(searchProcessor
                .debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setSearchQuery,
                        AlbumListPresenter::logThrowable
                )
        );
    }

    private static void logThrowable(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    private void setSearchQuery(String query) {
        this.searchQuery = query;
        search(query);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. Events that arrive while the view is not active are dropped, not
     * queued.
     */
    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope env) {
        if (!getView().isViewActive())
            return;
        // A cancelable SONG_LIST_CHANGED disposes every pending chain and resets loading, so the
        // reload below is not blocked by the loading guard. A non-cancelable one falls into the
        // next branch and reloads only if no load is in progress.
        if (env.getEvent() == Event.SONG_LIST_CHANGED && env.isCancelable()) {
            disposables.clear();
            loading = false;
            DebugLog.logi("Song list in Blacklist changed Album");
            reloadAlbums();
        } else if (env.getEvent() == Event.ALBUM_LIST_CHANGED
                || env.getEvent() == Event.ALBUM_CHANGED
                || env.getEvent() == Event.ALBUM_SORT
                || env.getEvent() == Event.SONG_LIST_CHANGED
                || env.getEvent() == Event.COVER_ALBUM_CHANGED
                || env.getEvent() == Event.SONG_DELETED) {
            // ALBUM_SORT re-sorts the cached list without going back to the database. Because the
            // cached list is passed in, it is sorted in place.
            if (env.getEvent() == Event.ALBUM_SORT) {
                processAlbums(albums);
            } else {
                reloadAlbums();
            }
        } else if (env.getEvent() == Event.GRID_ALBUM_VIEWS) {
            // Reads the grid setting fresh from preferences rather than from the event.
            boolean isGridView = PreferenceHelper.getGridAlbum(context);
            getView().showGridView(isGridView);
        } else if (env.getEvent() == Event.MAIN_NATIVE_BANNER_ADS_LOADED) {
            getView().onNativeBannerAdsLoaded();
        }

    }

    /**
     * Runs on the io thread through subscribeOn, and emits the whole song list once before
     * completing.
     */
    private void loadSongs(ObservableEmitter songs) {
        songs.onNext(daoHelper.getSongList());
        songs.onComplete();
    }

    /**
     * Clears loading before the sort step, so a new reload may start while the sort from this one
     * is still running on the io thread.
     */
    private void onAlbumsLoaded(List songs) {
        loading = false;
        if (DisposableHelper.isDisposed(disposables)) {
            return;
        }
        processAlbums(songs);
    }

    /**
     * Clearing loading lets a later reloadAlbums run after a failure.
     */
    private void onLoadError(Throwable e) {
        loading = false;
        DebugLog.loge(e.getMessage());
        if (getView() != null) getView().hideLoadingProgress();
    }

    /**
     * Does nothing without a view or while a load is running. If the DAO helper was never
     * obtained, it initializes AppModule if needed and fetches the helper.
     */
    public void reloadAlbums() {
        if (getView() == null || loading) {
            return;
        }

        if (daoHelper == null) {
            AppModule appModule = AppModule.getInstance();
            if (!appModule.isInitialized()) appModule.init(context);
            daoHelper = appModule.getDaoHelper();
        }

        // Set before subscribing so that any call made before the chain finishes returns early.
        loading = true;
        getView().showLoadingProgress();

        // The songs are read and grouped on the io thread, then onAlbumsLoaded runs on the main
        // thread, which starts a second async hop for sorting.
        disposables.add(Observable.<List<Song>>create(this::loadSongs)
                .flatMap(new Function<List<Song>, ObservableSource<List<Album>>>() {
                    @Override
                    public ObservableSource<List<Album>> apply(List<Song> songs) {
                        return LibraryListBuilder.observeAlbums(songs);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAlbumsLoaded,
                        this::onLoadError)
        );
    }

    /**
     * Sorts the given list in place and emits that same instance. The elapsed sort time goes to
     * the debug log.
     */
    private void loadAlbums(List albums, ObservableEmitter source) {
        long start = System.currentTimeMillis();
        sortAlbums(albums);
        long end = System.currentTimeMillis();
        DebugLog.logi("time ms getObservableAlbum: " + (end - start));
        source.onNext(albums);
        source.onComplete();
    }

    /**
     * Synchronized because several processAlbums chains can sort at once on io threads, so they
     * take turns on this presenter. Descending order swaps the comparator arguments. For example,
     * track counts 3, 10, 5 become 3, 5, 10 ascending and 10, 5, 3 descending. Any other AlbumSort
     * value leaves the order unchanged. Names compare through a Collator for the default locale,
     * not by raw character codes.
     */
    public synchronized void sortAlbums(List<Album> albumsSort) {
        if (albumsSort == null) return;
        AlbumSort albumSort = PreferenceHelper.getAlbumSort(context);
        boolean isAscending = PreferenceHelper.getAlbumSortAscending(context);
        if (albumSort == AlbumSort.NAME) {
            if (isAscending) {
                Collections.sort(albumsSort, (a1, a2) -> Collator.getInstance().compare(a1.getAlbumName(), a2.getAlbumName()));
            } else {
                Collections.sort(albumsSort, (a1, a2) -> Collator.getInstance().compare(a2.getAlbumName(), a1.getAlbumName()));
            }
        } else if (albumSort == AlbumSort.ARTIST) {
            if (isAscending) {
                Collections.sort(albumsSort, (a1, a2) -> Collator.getInstance().compare(a1.getArtistName(), a2.getArtistName()));
            } else {
                Collections.sort(albumsSort, (a1, a2) -> Collator.getInstance().compare(a2.getArtistName(), a1.getArtistName()));
            }
        } else if (albumSort == AlbumSort.NO_OF_TRACKS) {
            if (isAscending) {
                // A three-way compare on track counts. Collections.sort is stable, so albums with
                // equal counts keep their previous order.
                Collections.sort(albumsSort, (a1, a2) -> a1.getNoOfTracks() < a2.getNoOfTracks() ? -1 : a1.getNoOfTracks() == a2.getNoOfTracks() ? 0 : 1);
            } else {
                Collections.sort(albumsSort, (a1, a2) -> a2.getNoOfTracks() < a1.getNoOfTracks() ? -1 : a2.getNoOfTracks() == a1.getNoOfTracks() ? 0 : 1);
            }
        }
    }

    /**
     * Cold: sorting happens only on subscribe, and happens again on every subscription.
     */
    public Observable<List<Album>> buildAlbumObservable(List<Album> albums) {
        return Observable.create(s -> loadAlbums(albums, s));
    }

    /**
     * Sorts on the io thread and shows the result on the main thread. Errors are only logged, so
     * the view keeps its current content.
     */
    public void processAlbums(List<Album> albums) {
        disposables.add(buildAlbumObservable(albums)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAlbums,
                        AlbumListPresenter::logLoadError)
        );
    }

    /**
     * Stores the sorted list first so that search below filters the new list. With a query active,
     * the filtered result is shown instead of the full list.
     */
    private void showAlbums(List<Album> albums) {
        this.albums = albums;
        if (getView() != null) {
            if (searchQuery.isEmpty()) {
                getView().showAlbums(albums);
            } else {
                search(searchQuery);
            }
        }
    }

    private static void logLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    public List<Album> getAlbums() {
        return albums;
    }

    /**
     * Does nothing before the first load or on an empty list, leaving the view unchanged. The copy
     * keeps filtering steady if the field is later sorted in place, and sourceAlbums records which
     * list instance the search started from.
     */
    private void search(String query) {
        if (albums == null || albums.isEmpty()) return;
        List albumsCopy = new ArrayList(albums);
        final List sourceAlbums = this.albums;
        disposables.add(Observable.<List>create(source -> filterAlbums(albumsCopy, query, source))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSearchResult(query, sourceAlbums, result),
                        throwable -> onSearchError(query, sourceAlbums, throwable))
        );
    }

    /**
     * Shows the result only if the query and the album list instance are both still current. For
     * example, a late result for "ab" is dropped once "abc" has been set.
     */
    private void onSearchResult(String query, List sourceAlbums, List result) {
        if (getView() != null && query.equals(searchQuery) && (sourceAlbums == albums)) {
            getView().showAlbums(result);
        }
    }

    /**
     * Applies the same staleness check, then shows an empty list. Exceptions from the view are
     * caught and logged.
     */
    private void onSearchError(String query, List sourceAlbums, Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        try {
            if (getView() != null && query.equals(searchQuery) && (sourceAlbums == albums)) {
                getView().showAlbums(new ArrayList<Album>());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Static and run on the io thread. A name matches when the lower-cased key is a substring of
     * either lower-cased form.
     */
    private static void filterAlbums(List albums, String query, ObservableEmitter source) {
        if (albums != null && !albums.isEmpty()) {
            List result = new ArrayList();
            if (query != null && !query.isEmpty()) {
                String key = query.toLowerCase();
                for (Object item : albums) {
                    Album album = (Album) item;
                    // Match either the accent-free or the original album name
                    if (UtilsLib.removeAccents(album.getAlbumName()).toLowerCase().contains(key)
                            || album.getAlbumName().toLowerCase().contains(key)) {
                        result.add(album);
                    }
                }
            } else {
                // A null or empty query passes the copy through unfiltered.
                result = albums;
            }

            // Nothing is emitted for a null or empty input, and onComplete is never signalled in
            // any case.
            if (!source.isDisposed()) {
                source.onNext(result);
            }
        }
    }
}
