/*
 * Loads a genre's songs from the DAO helper on an io thread, using the sort field and direction
 * stored in preferences. It groups them into albums through LibraryListBuilder.observeAlbums and
 * delivers the album list on the main thread to the attached view. Each load's subscription is
 * added to the presenter's disposables. An error is only logged, and the view hears nothing.
 */
package genredetails;

import android.content.Context;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.LibraryListBuilder;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import app.di.AppModule;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the albums of one genre: its songs, in the genre song sort, grouped into albums off the
 * main thread.
 */
public class GenreDetailsPresenter extends BasePresenter<GenreDetailsView> {

    private final Context context;

    public GenreDetailsPresenter(Context context) {
        this.context = context;
    }

    /**
     * A null genre loads nothing.
     */
    public void loadAlbums(Genre genre) {
        // The view is checked here and again on delivery, since it may detach while the query
        // runs.
        if (genre == null || getView() == null) return;
        disposables.add(Observable.<List<Song>>create(emitter -> {
                    List<Song> songs = AppModule.getInstance().getOrInitDaoHelper(context).getSongListOfGenre(genre.getGenreName(),
                            PreferenceHelper.getGenreSongSort(context), PreferenceHelper.isGenreSongSortAsc(context));
                    // A null list from the DAO becomes an empty list, because RxJava 2 rejects a
                    // null item passed to onNext.
                    emitter.onNext(songs != null ? songs : new ArrayList<>());
                    emitter.onComplete();
                })
                .flatMap(LibraryListBuilder::observeAlbums)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAlbumsLoaded, throwable -> DebugLog.loge(throwable.getMessage())));
    }

    private void onAlbumsLoaded(List<Album> albums) {
        if (getView() != null) {
            getView().showAlbums(albums);
        }
    }
}
