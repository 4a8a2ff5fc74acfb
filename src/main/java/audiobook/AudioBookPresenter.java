/*
 * Loads the audio-book songs and AudioBook rows for a screen, pairs each book with its song, and
 * pushes the result to the view. reloadAudioBooks runs both queries and the merge on an RxJava io
 * thread, then delivers the result or an error on the main thread. The merged books are also
 * stored with appHelper under DataType.AUDIO_BOOKS. EventBus registration follows attachView and
 * detachView, and song order saves go to a background thread shared by all instances.
 */
package audiobook;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.obralix.music.BaseApplication;
import com.obralix.music.DataType;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.base.BasePresenter;

import app.di.AppModule;
import app.events.EventEnvelope;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AudioBookPresenter extends BasePresenter<AudioBookView> {

    /**
     * Owned by the presenter and refilled in place, so the view receives the same two list objects
     * on every load.
     */
    private final List<Song> songs = new ArrayList<>();
    private final List<AudioBook> audioBooks = new ArrayList<>();
    private final Context context;
    private GreenDAOHelper dao;
    private static ExecutorService executor;
    private SaveSongOrderTask saveTask;
    /**
     * The latest load; it is disposed before a new load starts so that an older result cannot
     * overwrite a newer one.
     */
    private Disposable disposable;

    public AudioBookPresenter(Context context) {
        this.context = context;
        dao = AppModule.getInstance().getDaoHelper();
    }

    private List<Song> querySongs() {
        // Runs on the io thread; sort settings are read from preferences on every call, so a sort
        // change shows up on the next reload.
        return dao.getAllSongsInAudioBook(
                PreferenceHelper.getAudiobookSortBy(context),
                PreferenceHelper.getAudiobookSortAscending(context));
    }

    private List<AudioBook> queryAudioBooks() {
        return dao.getAudioBooks();
    }

    // Keeps only the audio books whose song still exists, in the songs' order
    private static Pair<List<Song>, List<AudioBook>> mergeSongsWithAudioBooks(
            List<Song> songs, List<AudioBook> audioBooks) {

        // Indexed by track id; if two books share an id, the later one is the one kept.
        Map<Integer, AudioBook> audioBookMap = new HashMap<>();
        for (AudioBook audioBook : audioBooks) {
            audioBookMap.put(audioBook.getTrackId(), audioBook);
        }

        // The list that came from queryAudioBooks is cleared and refilled, so the Pair's second
        // element is that same object.
        audioBooks.clear();
        for (Song song : songs) {
            // A song's cursorId is matched against a book's trackId. For example, songs 3 and 7
            // with books 7 and 9 yield just book 7, with song 7 attached.
            AudioBook audioBook = audioBookMap.get(song.cursorId);
            if (audioBook != null) {
                audioBook.setSong(song);
                audioBooks.add(audioBook);
            }
        }

        // This runs on the io thread, before the result reaches the main thread.
        BaseApplication.getInstance().appHelper.setData(DataType.AUDIO_BOOKS, audioBooks);

        return new Pair<>(songs, audioBooks);
    }

    private void onDataLoaded(Pair<List<Song>, List<AudioBook>> data) {
        // A result that arrives after the view has detached is discarded.
        if (isViewAttached()) {
            this.songs.clear();
            this.songs.addAll(data.first);

            this.audioBooks.clear();
            this.audioBooks.addAll(data.second);

            getView().hideLoadingProgress();
            getView().showAudioBooks(songs, audioBooks);
        }
    }

    /**
     * Any failure in either query or in the merge clears both lists and shows them empty instead
     * of the old data.
     */
    private void onDataError(Throwable error) {
        if (isViewAttached()) {
            songs.clear();
            audioBooks.clear();
            getView().hideLoadingProgress();
            getView().showAudioBooks(songs, audioBooks);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void attachView(AudioBookView view) {
        super.attachView(view);
        // Registration happens here and unregistration in detachView, so events are only received
        // while a view is attached.
        EventBus.getDefault().register(this);
    }

    public void reloadAudioBooks() {
        if (getView() != null) {
            if (dao == null) {
                AppModule appModule = AppModule.getInstance();
                if (!appModule.isInitialized()) {
                    appModule.init(context);
                }
                dao = appModule.getDaoHelper();
            }
            // Stops a load still in flight so that only the newest request reaches the view.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            // Empty state is hidden while loading; onDataLoaded and onDataError both call
            // hideLoadingProgress again.
            getView().showLoadingProgress();

            disposable = Single.zip(
                    Single.fromCallable(() -> querySongs()),
                    Single.fromCallable(() -> queryAudioBooks()),
                    AudioBookPresenter::mergeSongsWithAudioBooks)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::onDataLoaded,
                            this::onDataError
                    );

            // Also tracked in the base presenter's disposables.
            disposables.add(disposable);
        }
    }

    private class SaveSongOrderTask implements Runnable {
        private ArrayList<Song> songs;
        private GreenDAOHelper dao;
        private volatile boolean cancelled = false;

        public SaveSongOrderTask(ArrayList<Song> songs, GreenDAOHelper dao) {
            this.songs = songs;
            this.dao = dao;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) return;
            try {
                dao.saveSongOrderInAudioSong(songs);
            } catch (Exception e) {
                Log.e("music", "save order fail: " + e.getMessage(), e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope eventEnvelope) {
        if (getView() != null && getView().isActive()) {
            Event event = eventEnvelope.getEvent();

            if (eventEnvelope.getEvent() == Event.SONG_LIST_CHANGED ||
                    eventEnvelope.getEvent() == Event.SONG_DELETED ||
                    eventEnvelope.getEvent() == Event.AUDIO_BOOK_LIST_CHANGED ||
                    eventEnvelope.getEvent() == Event.AUDIO_BOOK_SORT) {
                reloadAudioBooks();
            } else {
                if (event == Event.MAIN_NATIVE_BANNER_ADS_LOADED) {
                    getView().showLoading();
                } else if (event == Event.AUDIO_BOOK_ITEM_PAUSED_UPDATE) {
                    // Unlike the list presenter, a paused-item update does not reload; it only
                    // notifies the view through onSeekEnd.
                    getView().onSeekEnd();
                }
            }
        }
    }

    public void saveSongOrder(List<Song> songs) {
        if (saveTask != null) {
            saveTask.cancel();
        }
        // The copy protects the queued write from later changes to the caller's list; an earlier
        // task is cancelled only if it has not started.
        saveTask = new SaveSongOrderTask(new ArrayList<>(songs), dao);
        if (executor == null) {
            // The executor is static and lazily created, so saves from every instance run one
            // after another on one thread.
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(saveTask);
    }
}
