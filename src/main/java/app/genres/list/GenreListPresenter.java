/*
 * Loads the genre list from the song library in the background and keeps it sorted for the
 * attached view. loadGenres reads songs on an io thread, turns them into genres through
 * LibraryListBuilder, and hands the result on the main thread to applyGenres, which sorts it,
 * publishes it under DataType.GENRES and caches it. EventBus events, registered in the constructor
 * and unregistered in detachView, trigger reloads, re-sorts or view updates. The loading flag
 * keeps a second load from starting while one is in flight.
 */
package app.genres.list;

import android.content.Context;

import com.obralix.music.BaseApplication;
import com.obralix.music.DataType;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.GenreSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.LibraryListBuilder;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import app.di.AppModule;
import app.events.EventEnvelope;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GenreListPresenter extends BasePresenter<GenreListView> {
    private final Context context;
    private final List<Genre> genres = new ArrayList<>();
    private GreenDAOHelper dataHelper;
    /**
     * Set when a load subscribes; cleared on success, on failure, or when a forced reload cancels
     * the load.
     */
    private volatile boolean loading = false;

    public GenreListPresenter(Context context) {
        this.context = context;
        this.dataHelper = AppModule.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadGenres() {
        // Does nothing while no view is attached or while a load is running.
        if (getView() == null || loading) {
            return;
        }
        getView().showLoadingProgress();

        // Fetches the DAO helper if it was missing at construction, first initialising AppModule
        // when needed.
        if (dataHelper == null) {
            AppModule di = AppModule.getInstance();
            if (!di.isInitialized()) {
                di.init(context);
            }
            dataHelper = di.getDaoHelper();
        }

        loading = true;
        // Songs are read on an io thread and results arrive on the main thread; the subscription
        // goes into disposables, so clearing them cancels the load.
        Disposable disposable = Observable.create(this::emitSongs)
                .flatMap(new Function<List<Song>, ObservableSource<List<Genre>>>() {
                    @Override
                    public ObservableSource<List<Genre>> apply(List<Song> songs) {
                        return LibraryListBuilder.observeGenres(songs);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGenresLoaded, this::onGenresLoadFailed);
        disposables.add(disposable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope event) {
        // A cancelable SONG_LIST_CHANGED forces a fresh load even while the view is hidden:
        // pending loads are cancelled and the flag is reset so that the guard in loadGenres
        // passes.
        if (event.getEvent() == Event.SONG_LIST_CHANGED && event.isCancelable()) {
            disposables.clear();
            loading = false;
            DebugLog.logi("Song list in Blacklist changed");
            loadGenres();
            return;
        }
        // All other events are handled only while the view is visible.
        if (getView() != null && getView().isViewVisible() && event.getEvent() != null) {
            switch (event.getEvent()) {
                case GENRE_LIST_CHANGED:
                case GENRE_CHANGED:
                case GENRE_SORT:
                case SONG_LIST_CHANGED:
                case SONG_DELETED:
                    if (event.getEvent() == Event.GENRE_SORT) {
                        // A sort change needs no reload, so the cached list is re-sorted. A copy
                        // is passed because applyGenres clears the cache before adding the given
                        // list, which would leave it empty if the cache itself were passed.
                        applyGenres(new ArrayList<>(genres));
                    } else {
                        loadGenres();
                    }
                    break;
                case GRID_GENRE_VIEWS:
                    boolean isGrid = PreferenceHelper.getGridGenre(context);
                    getView().updateGridView(isGrid);
                    break;
                case MAIN_NATIVE_BANNER_ADS_LOADED:
                    getView().showNativeBannerAds();
                    break;
            }
        }
    }

    private void emitSongs(ObservableEmitter<List<Song>> emitter) {
        emitter.onNext(dataHelper.getSongList());
        emitter.onComplete();
    }

    private void onGenresLoaded(List<Genre> genres) {
        loading = false;
        if (DisposableHelper.isDisposed(disposables)) {
            return;
        }
        applyGenres(genres);
    }

    private void onGenresLoadFailed(Throwable throwable) {
        loading = false;
        if (isViewAttached()) getView().hideLoadingProgress();
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Locale-aware name comparison through Collator.
     */
    private static int compareGenreNames(Genre o1, Genre o2) {
        return Collator.getInstance().compare(o1.getGenreName(), o2.getGenreName());
    }

    /**
     * Returns 0 for any sort other than album or track count, which keeps the earlier name order.
     */
    private static int compareGenresBySort(GenreSort genreSort, Genre o1, Genre o2) {
        if (genreSort == GenreSort.NO_OF_ALBUM) {
            return o1.getNoOfAlbums() - o2.getNoOfAlbums();
        }
        if (genreSort == GenreSort.NO_OF_TRACKS) {
            return o1.getNoOfTracks() - o2.getNoOfTracks();
        }
        return 0;
    }

    /**
     * Sorts the given list in place, then copies it into the cache; a null list is ignored.
     */
    public synchronized void applyGenres(List<Genre> genres) {
        if (genres == null) {
            return;
        }
        GenreSort currentSort = PreferenceHelper.getGenreSort(context);
        boolean ascSort = PreferenceHelper.getGenreSortAscending(context);

        // Collections.sort is stable, so the second sort keeps name order among equal counts. For
        // example, track counts Rock 5, Jazz 5 and Blues 2 sort ascending to Blues, Jazz, Rock.
        Collections.sort(genres, GenreListPresenter::compareGenreNames);
        Collections.sort(genres, (o1, o2) -> compareGenresBySort(currentSort, o1, o2));

        // Descending order is the ascending list reversed, which also reverses the name order
        // among ties, so the example above becomes Rock, Jazz, Blues.
        if (!ascSort) Collections.reverse(genres);

        BaseApplication.getInstance().appHelper.setData(DataType.GENRES, genres);

        this.genres.clear();
        this.genres.addAll(genres);

        if (getView() != null) getView().showGenres(genres);
    }
}
