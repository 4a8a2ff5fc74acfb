/*
 * Loads and shows the songs for one SongsView and keeps them current. setArguments stores the
 * Bundle and list type and calls reloadSongs. reloadSongs runs querySongs on an io thread and
 * hands the result, on the main thread, to onSongsLoaded, which refills the held songs list and
 * the view. EventBus events trigger reloads, a rescan through MusicScanner, or removal of a
 * deleted song, and the presenter also acts as the scanner's listener.
 */
package app.songlist;

import android.content.Context;
import android.os.Bundle;

import app.di.AppModule;
import app.events.EventEnvelope;
import app.playlist2.SongListLoader;
import app.playlist3.PlaylistDefaults;

import com.obralix.music.BaseApplication;
import com.obralix.music.DataType;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.DialogHelper;
import com.obralix.music.helper.MusicScanner;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SongListPresenter extends BasePresenter<SongsView> implements MusicScanner.ScanListener {

    private final Context context;
    /**
     * Created in reloadSongs; onSongsLoaded, onLoadError and removeSong change this same list in
     * place, and getSongs returns it.
     */
    private List<Song> songs;
    private MusicScanner scanner;
    /**
     * Selects the querySongs branch: 1 album, 2 artist, 3 playlist, 4 genre, 5 folder, and any
     * other value means all songs.
     */
    private int songListType = 0;

    private GreenDAOHelper database;

    private Bundle arguments;
    /**
     * ignoreSongDuration picks the all-songs database query and is passed to filterPlayableSongs;
     * a change takes effect on the next reload.
     */
    private boolean needsReload = false, ignoreSongDuration;
    /**
     * The single in-flight load; reloadSongs disposes it before starting a new one, so an older
     * result cannot reach onSongsLoaded after a newer request.
     */
    private Disposable loadDisposable;

    public SongListPresenter(Context context) {
        this.context = context;
        database = AppModule.getInstance().getDaoHelper();
        // Paired with EventBus.getDefault().unregister(this) in detachView, so every presenter built here must reach
        // detachView.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on an io thread, and EXTRA_SONG_LIST wins over songListType. For the other branches the
     * type's Bundle object must be present: a null from getParcelable makes the name call throw,
     * and the Single routes that error to onLoadError.
     */
    private void querySongs(SingleEmitter<List<Song>> emitter) {
        List<Song> loadedSongs = null;
        if (arguments != null && arguments.containsKey("EXTRA_SONG_LIST")) {
            // A song list passed in the arguments is shown as it is, instead of retrieving it from the database
            loadedSongs = arguments.getParcelableArrayList("EXTRA_SONG_LIST");
        } else if (arguments != null && songListType == 1) {
            Album album = arguments.getParcelable("EXTRA_ALBUM_OBJ");
            loadedSongs = database.getSongListInAlbum(album.getAlbumName(),
                    PreferenceHelper.getAlbumSongSort(context), PreferenceHelper.isAlbumSongSortAsc(context));

        } else if (arguments != null && songListType == 2) {
            Artist artist = arguments.getParcelable("EXTRA_ARTIST_OBJ");
            loadedSongs = database.getSongListOfArtist(artist.getArtistName(),
                    PreferenceHelper.getArtistSongSort(context), PreferenceHelper.isArtistSongSortAsc(context));

        } else if (arguments != null && songListType == 3) {
            Playlist playlist = arguments.getParcelable("EXTRA_PLAYLIST_OBJ");
            SongListLoader loader = new SongListLoader(context, disposables, playlist);
            loadedSongs = loader.loadSongs();

        } else if (arguments != null && songListType == 4) {
            Genre genre = arguments.getParcelable("EXTRA_GENRE_OBJ");
            loadedSongs = database.getSongListOfGenre(genre.getGenreName(),
                    PreferenceHelper.getGenreSongSort(context), PreferenceHelper.isGenreSongSortAsc(context));

        } else if (arguments != null && songListType == 5) {
            long id = arguments.getLong("EXTRA_FOLDER_ID");
            loadedSongs = database.getSongListInFolder(id, PreferenceHelper.getFolderSongSort(context), PreferenceHelper.isFolderSongSortAsc(context));

        } else {
            if (ignoreSongDuration) {
                loadedSongs = database.getSongListIgnoreSongDuration(PreferenceHelper.getSongSort(context), PreferenceHelper.isSongSortAsc(context));
            } else {
                loadedSongs = database.getSongList(PreferenceHelper.getSongSort(context), PreferenceHelper.isSongSortAsc(context));
            }
            // Only this all-songs branch also stores the result in the application's appHelper
            // under DataType.SONGS, and only when the application instance exists.
            if (BaseApplication.getInstance() != null)
                BaseApplication.getInstance().appHelper.setData(DataType.SONGS, loadedSongs);
        }
        // A fresh list, so retainAll below does not change the list returned by the database or
        // the arguments.
        List<Song> filteredSongs = new ArrayList<>(loadedSongs);
        if (arguments != null && arguments.containsKey(AddAudioBookActivity.EXTRA_AUDIO_BOOK)) {
            // The filter applies only when the hosting context is an AddAudioBookActivity; with
            // any other context the audio book key is ignored. retainAll keeps songs that are
            // equal to one in the activity's audio book list.
            if (context instanceof AddAudioBookActivity) {
                AddAudioBookActivity audioBookActivity = (AddAudioBookActivity) context;
                // Only get songs list that contains in Audio Book item
                filteredSongs.retainAll(audioBookActivity.getAudioBookSongs());
            }
        }
        List<Song> playableSongs = MusicUtils.filterPlayableSongs(filteredSongs, ignoreSongDuration);
        // After reloadSongs or detachView has disposed this load, the result is dropped instead of
        // delivered.
        if (!emitter.isDisposed()) {
            emitter.onSuccess(playableSongs);
        }
    }

    /**
     * Success callback when loading song list finished.
     */
    private void onSongsLoaded(List<Song> songs) {
        // Cleared even when no view is attached, in which case the held list stays empty instead
        // of keeping the previous result.
        this.songs.clear();
        if (isViewAttached()) {
            this.songs.addAll(songs);
            getView().showSongs(songs);
        }
    }

    /**
     * Error callback when loading error
     */
    private void onLoadError(Throwable error) {
        DebugLog.loge(error.getCause());
        songs.clear();
        if (isViewAttached()) {
            getView().showSongs(new ArrayList<>());
        }
    }

    /**
     * Removes the first song whose data path equals deletePath, emits the whole held list once and
     * completes; with a null or empty list, nothing is emitted before completion.
     */
    private void removeSong(String deletePath, ObservableEmitter<List<Song>> emitter) {
        if (songs != null && !songs.isEmpty()) {
            for (Song song : songs) {
                if (song.getData().equals(deletePath)) {
                    songs.remove(song);
                    // Stopping right after remove is required, since continuing a for-each over a
                    // list that was just changed would throw ConcurrentModificationException.
                    break;
                }
            }
            if (!emitter.isDisposed()) {
                emitter.onNext(songs);
            }
        }
        emitter.onComplete();
    }

    private void displaySongs(List<Song> songs) {
        if (getView() != null) {
            getView().showSongs(songs);
        }
    }

    private void showRemoveError(Throwable e) {
        DebugLog.loge(e.getMessage());
        try {
            if (getView() != null) {
                getView().showSongs(new ArrayList<>());
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    private void deleteSong(String deletePath) {
        // Both scheduling steps use the main thread, so removeSong changes songs on the same
        // thread where onSongsLoaded changes it.
        Disposable disposable = Observable.<List<Song>>create(emitter -> removeSong(deletePath, emitter))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songsList -> displaySongs(songsList), e -> showRemoveError(e));
        disposables.add(disposable);
    }

    @Override
    public void onScanStarted() {
        DialogHelper.applyNone(this);
    }

    @Override
    public void onSongListLoaded(List<Song> list) {
        // Posting SONG_LIST_CHANGED also reaches this presenter's own onMessageEvent, which
        // reloads only while the view reports isSelectionActive.
        if (getView() != null) getView().showEmptyState();
        needsReload = false;
        EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
    }

    @Override
    public void detachView() {
        super.detachView();
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSongsUpdated(List<Song> list) {
        DialogHelper.applyItems(this, list);
    }

    public List<Song> getSongs() {
        return songs;
    }

    @Override
    public void onScanFinished(boolean songChanged) {
        if (getView() != null) getView().showEmptyState();
        if (songChanged) {
            EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        }
    }

    public void reloadSongs() {
        // The list is created even when no view is attached, so getSongs is non-null after any
        // call here; without a view, nothing is loaded.
        if (songs == null) songs = new ArrayList<>();
        if (getView() != null) {
            getView().showLoadingProgress();
            if (database == null) {
                AppModule appModule = AppModule.getInstance();
                if (!appModule.isInitialized()) appModule.init(context);
                database = appModule.getDaoHelper();
            }
            if (loadDisposable != null && !loadDisposable.isDisposed()) {
                loadDisposable.dispose();
            }
            // The query runs on an io thread, and results and errors arrive on the main thread,
            // where onSongsLoaded and onLoadError touch the view.
            loadDisposable = Single.<List<Song>>create(emitter -> querySongs(emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultSongs -> onSongsLoaded(resultSongs), e -> onLoadError(e));
        }
    }

    @Override
    public void onScanProgress(String progress) {
        DialogHelper.applyText(this, progress);
    }

    public int getSongListType() {
        return songListType;
    }

    public void setArguments(Bundle arguments) {
        // A null Bundle is ignored entirely; without EXTRA_SONG_LIST_TYPE, the previous
        // songListType is kept. Each accepted call starts a reload.
        if (arguments != null) {
            this.arguments = arguments;
            if (arguments.containsKey("EXTRA_SONG_LIST_TYPE"))
                songListType = arguments.getInt("EXTRA_SONG_LIST_TYPE");
            reloadSongs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope envelope) {
        // The shown playlist, or null when the arguments carry none; the recently played and
        // PLAYLIST_CHANGED branches act only when it is present.
        Playlist playlist = arguments != null && arguments.containsKey("EXTRA_PLAYLIST_OBJ")
                ? (Playlist) arguments.getParcelable("EXTRA_PLAYLIST_OBJ") : null;
        // For the recently played playlist, only sticky envelopes cause a reload; non-sticky ones
        // end here without effect, because the else-if chain stops at this branch.
        if (envelope.getEvent() == Event.RECENT_PLAYED_LIST_CHANGED
                && playlist != null && playlist.getId() == PlaylistDefaults.ID_RECENTLY_PLAYED) {
            if (envelope.isSticky()) {
                reloadSongs();
            }
        } else if (envelope.getEvent() == Event.A_SONG_ADDED_AFTER_CUT) {
            // A new song from a cut starts a scan; needsReload stays true until the scanner calls
            // onSongListLoaded.
            scanSongs();
            needsReload = true;
        } else if (envelope.getEvent() == Event.PLAYLIST_CHANGED) {
            // Reload when the shown playlist or the playlist with id 101 changed
            if (playlist != null && (envelope.getDuration() == playlist.getId() || envelope.getDuration() == 101L)) {
                reloadSongs();
            }
        } else if (getView() != null && getView().isSelectionActive()) {
            if (envelope.getEvent() == Event.SONG_LIST_CHANGED || envelope.getEvent() == Event.SONG_SORT) {
                reloadSongs();
            } else if (envelope.getEvent() == Event.SONG_DELETED) {
                deleteSong(envelope.getPath());
            } else if (envelope.getEvent() == Event.MAIN_NATIVE_BANNER_ADS_LOADED) {
                getView().hideLoading();
            }
        }
    }


    public void scanSongs() {
        // A call during a running scan is ignored; otherwise a new scanner replaces the old one.
        if (scanner == null || !scanner.isScanning()) {
            scanner = new MusicScanner(context, disposables, this);
            scanner.reloadSongs(true);
        }
    }

    public void setIgnoreSongDuration(boolean ignoreSongDuration) {
        this.ignoreSongDuration = ignoreSongDuration;
    }
}
