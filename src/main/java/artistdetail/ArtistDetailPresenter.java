/*
 * Loads an artist's songs, and the albums built from them, on an io thread and passes the results
 * to the attached ArtistDetailView on the main thread. Both loads query the DAO by artist name,
 * using the artist-song sort key and direction from preferences. The album path then groups those
 * songs through LibraryListBuilder.observeAlbums. The presenter registers on the default EventBus
 * in its constructor and unregisters in detachView. Event handlers reload using the artist saved
 * by the last loadSongs or loadAlbums call, so one of those must run before a matching event
 * arrives.
 */
package artistdetail;

import android.content.Context;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.LibraryListBuilder;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import app.di.AppModule;
import app.events.EventEnvelope;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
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

public class ArtistDetailPresenter extends BasePresenter<ArtistDetailView> {

    private Context context;
    private GreenDAOHelper daoHelper;
    /**
     * Set while an album load is running so that repeated loadAlbums calls are dropped, and
     * cleared by both the success and the error callback. Song loads have no such guard.
     */
    private volatile boolean loading = false;
    /**
     * Last artist passed to loadSongs or loadAlbums; onMessageEvent reuses it for every reload.
     */
    private Artist artist;

    public ArtistDetailPresenter(Context context) {
        this.context = context;
        daoHelper = AppModule.getInstance().getDaoHelper();
        // Pairs with the unregister in detachView, which ends event-driven reloads.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadAlbums(Artist artist) {
        this.artist = artist;
        // The artist is stored even when this load is skipped, so a later event reload still
        // targets it.
        if (getView() != null && !loading) {
            loading = true;
            Observable<List<Song>> observable = Observable.create(emitter -> fetchSongs(artist, emitter));
            // The single song list emitted by fetchSongs is turned into an album list by
            // LibraryListBuilder.observeAlbums, and that list reaches onAlbumsLoaded on the main
            // thread.
            Disposable disposable = observable.flatMap(new Function<List<Song>, ObservableSource<List<Album>>>() {
                        @Override
                        public ObservableSource<List<Album>> apply(List<Song> songs) {
                            return LibraryListBuilder.observeAlbums(songs);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(albums -> onAlbumsLoaded(albums),
                            throwable -> onAlbumsError(throwable));
            // Added to the inherited disposables collection along with every other subscription.
            disposables.add(disposable);
        }
    }

    private void fetchSongs(Artist artist, ObservableEmitter emitter) {
        try {
            List<Song> songs = daoHelper.getSongListOfArtist(artist.getArtistName(),
                    PreferenceHelper.getArtistSongSort(context), PreferenceHelper.isArtistSongSortAsc(context));
            // A null DAO result becomes an empty list, so album building never receives null.
            emitter.onNext(songs != null ? songs : new ArrayList<>());
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onAlbumsLoaded(List<Album> albums) {
        loading = false;
        if (getView() != null) {
            getView().showAlbums(albums);
        }
    }

    private void onAlbumsError(Throwable throwable) {
        loading = false;
        DebugLog.loge(throwable.getMessage());
        if (getView() != null) {
            // On failure the view gets an empty album list rather than keeping the albums it
            // already had.
            getView().showAlbums(new ArrayList<>());
        }
    }

    public void loadSongs(Artist artist) {
        this.artist = artist;
        if (getView() != null) {
            Observable<List<Song>> observable = Observable.create(emitter -> fetchSongsOfArtist(artist, emitter));
            Disposable disposable = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(songs -> onSongsLoaded(songs),
                            throwable -> onSongsError(throwable));
            disposables.add(disposable);
        }
    }

    /**
     * Runs the same DAO query as fetchSongs, but its list goes straight to the view without album
     * grouping.
     */
    private void fetchSongsOfArtist(Artist artist, ObservableEmitter emitter) {
        try {
            List<Song> songs = daoHelper.getSongListOfArtist(artist.getArtistName(),
                    PreferenceHelper.getArtistSongSort(context), PreferenceHelper.isArtistSongSortAsc(context));
            emitter.onNext(songs != null ? songs : new ArrayList<>());
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onSongsLoaded(List<Song> songs) {
        if (getView() != null) {
            getView().showSongs(songs);
        }
    }

    private void onSongsError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        try {
            if (getView() != null) {
                getView().showSongs(new ArrayList<>());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope event) {
        // Artist, sort, album-deletion and song-sort changes reload both songs and albums, while a
        // cover change reloads only albums.
        if (event.getEvent() == Event.ARTIST_CHANGED
                || event.getEvent() == Event.ARTIST_DETAILS_SORT
                || event.getEvent() == Event.ALBUM_DELETED
                || event.getEvent() == Event.SONG_SORT) {
            loadSongs(artist);
            loadAlbums(artist);
        } else if (event.getEvent() == Event.COVER_ALBUM_CHANGED) {
            loadAlbums(artist);
        } else if (event.getEvent() == Event.ARTIST_DELETED) {
            // Clears the song list only when the deleted artist's name equals the name of the
            // artist shown here.
            if (artist.getArtistName().equals(event.getArtistName())) {
                if (getView() != null) {
                    getView().showSongs(new ArrayList<>());
                }
            }
        } else if (event.getEvent() == Event.SONG_DELETED || event.getEvent() == Event.SONG_LIST_CHANGED) {
            loadSongs(artist);
            loadAlbums(artist);
        } else if (event.getEvent() == Event.MAIN_NATIVE_BANNER_ADS_LOADED) {
            if (getView() != null) {
                // A banner-ads-loaded event only asks the view to show its empty state; no data is
                // reloaded.
                getView().showEmptyState();
            }
        }
    }


}
