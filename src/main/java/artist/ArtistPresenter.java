/*
 * Loads the song library, groups it into artists, sorts them by the saved preference and filters
 * them by a search keyword, pushing results to an ArtistView. reloadArtists reads songs on an io
 * thread and builds artists through LibraryListBuilder. refreshArtists then sorts that list in
 * place and stores it in artists. If a keyword is set, search filters a copy and shows the matches
 * only while the keyword and the list are still current. EventBus events trigger reloads, re-sorts
 * or view changes; the constructor registers with EventBus and detachView undoes that
 * registration.
 */
package artist;

import android.content.Context;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.LibraryListBuilder;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.di.AppModule;

import app.events.EventEnvelope;

import io.reactivex.disposables.Disposable;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ArtistPresenter extends BasePresenter<ArtistView> {
    private final Context context;
    /**
     * Current search keyword; empty means the full sorted list is shown unfiltered.
     */
    private String searchKeyword = "";
    /**
     * Values pushed here are debounced by 300 ms before becoming the keyword; see subscribeSearch.
     */
    private PublishProcessor<String> searchSubject;
    private GreenDAOHelper daoHelper;

    /**
     * Set while a reload is in flight so reloadArtists drops overlapping calls; the success path,
     * the error path and the cancelable song-list event each reset it.
     */
    private volatile boolean loading = false;
    /**
     * Last full sorted list, never a search result; search compares references against it to drop
     * stale results.
     */
    private List<Artist> artists;

    public ArtistPresenter(Context context) {
        this.context = context;
        this.daoHelper = AppModule.getInstance().getDaoHelper();
        subscribeSearch();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread after the debounce and stores the keyword first, so onSearchResult's
     * equality check accepts results for it.
     */
    private void setKeyword(String newKeyword) {
        searchKeyword = newKeyword;
        search(searchKeyword);
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    /**
     * Emits the whole song list once and completes, on the io thread chosen in reloadArtists.
     */
    private void loadSongs(ObservableEmitter<List<Song>> emitter) {
        emitter.onNext(daoHelper.getSongList());
        emitter.onComplete();
    }

    /**
     * Success path of reloadArtists: loading is cleared before anything else so later reloads are
     * not blocked, then the refresh is skipped if the presenter's disposables are already
     * disposed.
     */
    private void onSongsLoaded(List<Artist> loadedArtists) {
        loading = false;
        if (DisposableHelper.isDisposed(disposables)) return;

        refreshArtists(loadedArtists);
    }

    /**
     * Error path of reloadArtists: resetting loading lets the next event retry, and progress is
     * hidden only while a view is attached.
     */
    private void onLoadSongsError(Throwable error) {
        loading = false;
        DebugLog.loge(error.getMessage());
        if (getView() != null) {
            getView().hideLoadingProgress();
        }
    }

    /**
     * Sorts data in place and emits that same list object, so onFilteredArtists receives the
     * caller's list rather than a copy.
     */
    private void sortAndEmit(List<Artist> data, ObservableEmitter<List<Artist>> emitter) {
        long currentTime = System.currentTimeMillis();
        sortArtists(data);
        DebugLog.logi("time ms getObservableAlbum: " + (System.currentTimeMillis() - currentTime));
        emitter.onNext(data);
        emitter.onComplete();
    }

    /**
     * Returns -1, 0 or 1 from integer counts; for example, tracks 3 vs 5 gives -1, so 3 comes
     * first, and the Desc forms swap operands so 5 leads.
     */
    private static int compareByTracksAsc(Artist lhs, Artist rhs) {
        return lhs.getNoOfTracks() < rhs.getNoOfTracks() ? -1 : (lhs.getNoOfTracks() == rhs.getNoOfTracks() ? 0 : 1);
    }

    private static int compareByTracksDesc(Artist lhs, Artist rhs) {
        return rhs.getNoOfTracks() < lhs.getNoOfTracks() ? -1 : (rhs.getNoOfTracks() == lhs.getNoOfTracks() ? 0 : 1);
    }

    private static int compareByAlbumsAsc(Artist lhs, Artist rhs) {
        return lhs.getNoOfAlbums() < rhs.getNoOfAlbums() ? -1 : (lhs.getNoOfAlbums() == rhs.getNoOfAlbums() ? 0 : 1);
    }

    private static int compareByAlbumsDesc(Artist lhs, Artist rhs) {
        return rhs.getNoOfAlbums() < lhs.getNoOfAlbums() ? -1 : (rhs.getNoOfAlbums() == lhs.getNoOfAlbums() ? 0 : 1);
    }

    /**
     * Orders names with the default-locale Collator, so case and accents follow locale rules
     * rather than raw char codes; Desc swaps operands.
     */
    private static int compareByNameAsc(Artist lhs, Artist rhs) {
        return Collator.getInstance().compare(lhs.getArtistName(), rhs.getArtistName());
    }

    private static int compareByNameDesc(Artist lhs, Artist rhs) {
        return Collator.getInstance().compare(rhs.getArtistName(), lhs.getArtistName());
    }

    /**
     * Both arguments are the same sorted list from sortAndEmit; with no keyword it is shown
     * directly, otherwise search reapplies the keyword to the new list.
     */
    private void onFilteredArtists(List<Artist> originalArtists, List<Artist> filteredArtists) {
        artists = filteredArtists;
        if (getView() != null) {
            if (searchKeyword.isEmpty()) {
                getView().showArtists(originalArtists);
            } else {
                search(searchKeyword);
            }
        }
    }

    private void onFilterError(Throwable error) {
        DebugLog.loge(error.getMessage());
        if (getView() != null) {
            getView().hideLoadingProgress();
        }
    }

    /**
     * Case-insensitive substring filter: a null or empty keyword passes the list through, and null
     * or empty input returns without emitting or completing.
     */
    private static void filterArtists(List<Artist> input, String keyword, ObservableEmitter<List<Artist>> emitter) {
        if (input == null || input.isEmpty()) return;

        List<Artist> filtered = new ArrayList<>();
        if (keyword != null && !keyword.isEmpty()) {
            String lowerKeyword = keyword.toLowerCase();
            for (Artist artist : input) {
                // Match against the accent-stripped name as well as the raw name
                String strippedName = UtilsLib.removeAccents(artist.getArtistName()).toLowerCase();
                String rawName = artist.getArtistName().toLowerCase();
                if (strippedName.contains(lowerKeyword) || rawName.contains(lowerKeyword)) {
                    filtered.add(artist);
                }
            }
        } else {
            filtered = input;
        }

        // Skipping onNext on a disposed emitter means a search cancelled mid-filter delivers
        // nothing.
        if (!emitter.isDisposed()) {
            emitter.onNext(filtered);
        }
        emitter.onComplete();
    }

    /**
     * Shows results only if the keyword is still current and artists is the same list object the
     * search started from; for example, a late result for "ro" is dropped once the keyword is
     * "roc".
     */
    private void onSearchResult(String keyword, List<Artist> originalArtists, List<Artist> filtered) {
        if (getView() == null) return;

        if (keyword.equals(searchKeyword) && originalArtists == artists) {
            getView().showArtists(filtered);
        }
    }

    /**
     * Applies the same staleness check as onSearchResult; a current search that fails shows an
     * empty list instead of leaving old matches.
     */
    private void onSearchError(String keyword, List<Artist> originalArtists, Throwable error) {
        DebugLog.loge(error.getMessage());
        try {
            if (getView() != null && keyword.equals(searchKeyword) && originalArtists == artists) {
                getView().showArtists(new ArrayList<>());
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Does nothing until a sorted list exists, so a keyword set before the first load is applied
     * later through onFilteredArtists.
     */
    private void search(String keyword) {
        if (artists == null || artists.isEmpty()) {
            return;
        }

        // The io-thread loop filters a snapshot, so replacing artists meanwhile does not affect
        // it; the original reference is kept for the staleness check.
        List<Artist> currentAlbums = new ArrayList<>(artists);
        List<Artist> originalAlbums = artists;

        Disposable disposable = Observable.<List<Artist>>create(emitter -> filterArtists(currentAlbums, keyword, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filtered -> onSearchResult(keyword, originalAlbums, filtered)
                        , error -> onSearchError(keyword, originalAlbums, error)
                );

        disposables.add(disposable);
    }

    private void subscribeSearch() {
        // Debounce keeps only the last keyword of a 300 ms burst; an error is logged and ends this
        // subscription, so later keywords are no longer delivered.
        searchSubject = PublishProcessor.create();
        Disposable disposable = searchSubject.debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setKeyword, ArtistPresenter::logError);

        disposables.add(disposable);
    }

    /**
     * Sort key and direction are read from preferences on every call; a sort value other than the
     * three handled leaves data in its current order. synchronized serializes in-place sorts on
     * this presenter.
     */
    synchronized public void sortArtists(List<Artist> data) {
        if (data == null) return;

        ArtistSort sort = PreferenceHelper.getArtistSort(context);
        boolean sortAsc = PreferenceHelper.isArtistSortAscending(context);
        if (sort == ArtistSort.NAME) {
            if (sortAsc) {
                Collections.sort(data, ArtistPresenter::compareByNameAsc);
            } else {
                Collections.sort(data, ArtistPresenter::compareByNameDesc);
            }
        } else if (sort == ArtistSort.NO_OF_TRACKS) {
            if (sortAsc) {
                Collections.sort(data, ArtistPresenter::compareByTracksAsc);
            } else {
                Collections.sort(data, ArtistPresenter::compareByTracksDesc);
            }
        } else if (sort == ArtistSort.NO_OF_ALBUMS) {
            if (sortAsc) {
                Collections.sort(data, ArtistPresenter::compareByAlbumsAsc);
            } else {
                Collections.sort(data, ArtistPresenter::compareByAlbumsDesc);
            }
        }

    }

    /**
     * Sorting runs on an io thread, and the result arrives on the main thread in
     * onFilteredArtists, which replaces artists.
     */
    public void refreshArtists(List<Artist> data) {
        Disposable disposable = sortObservable(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filteredData -> onFilteredArtists(data, filteredData),
                        this::onFilterError
                );

        disposables.add(disposable);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope eventEnvelope) {
        // Events are ignored until the view reports ready.
        if (!getView().isReady()) return;

        // A cancelable song-list change clears the presenter's disposables and resets loading, so
        // an in-flight load cannot block the new one; a non-cancelable change falls to the next
        // branch, where reloadArtists skips it while loading.
        if (eventEnvelope.getEvent() == Event.SONG_LIST_CHANGED && eventEnvelope.isCancelable()) {
            disposables.clear();

            loading = false;

            DebugLog.logi("Song list in Blacklist changed");
            reloadArtists();
        } else if (eventEnvelope.getEvent() == Event.ARTIST_LIST_CHANGED ||
                eventEnvelope.getEvent() == Event.ARTIST_CHANGED ||
                eventEnvelope.getEvent() == Event.ARTIST_SORT ||
                eventEnvelope.getEvent() == Event.SONG_LIST_CHANGED ||
                eventEnvelope.getEvent() == Event.COVER_ARTIST_CHANGED ||
                eventEnvelope.getEvent() == Event.SONG_DELETED) {

            // A sort change only re-sorts the list already held instead of reading songs again.
            if (eventEnvelope.getEvent() == Event.ARTIST_SORT) {
                refreshArtists(artists);
            } else {
                reloadArtists();
            }

        } else if (eventEnvelope.getEvent() == Event.GRID_ARTIST_VIEWS) {

            boolean isGrid = PreferenceHelper.isArtistGridView(context);
            getView().setGridMode(isGrid);

        } else if (eventEnvelope.getEvent() == Event.MAIN_NATIVE_BANNER_ADS_LOADED) {

            getView().showNativeBannerAds();

        }
    }

    /**
     * Skipped with no view or while a load runs; the DAO helper is fetched lazily, initializing
     * AppModule first if needed.
     */
    public void reloadArtists() {
        if (getView() == null || loading) return;

        if (daoHelper == null) {
            AppModule appModule = AppModule.getInstance();
            if (!appModule.isInitialized()) {
                appModule.init(context);
            }
            daoHelper = appModule.getDaoHelper();
        }

        loading = true;
        getView().showLoadingProgress();
        Disposable disposable = Observable.create(this::loadSongs)
                .flatMap(new Function<List<Song>, ObservableSource<List<Artist>>>() {
                    @Override
                    public ObservableSource<List<Artist>> apply(List<Song> songs) {
                        return LibraryListBuilder.observeArtists(songs);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSongsLoaded
                        , this::onLoadSongsError
                );

        disposables.add(disposable);
    }

    /**
     * Cold: sorting starts on subscription, on whichever scheduler the subscriber picks.
     */
    public Observable<List<Artist>> sortObservable(List<Artist> data) {
        return Observable.create(emitter -> sortAndEmit(data, emitter));
    }

    /**
     * Returns the full sorted list, or null before the first load completes.
     */
    public List<Artist> getArtists() {
        return artists;
    }

}
