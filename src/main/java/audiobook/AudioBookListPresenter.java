/*
 * Loads the audio-book songs and AudioBook rows for a list view and keeps them in sync with app
 * events. The constructor registers with the EventBus and detachView unregisters, so each instance
 * listens from creation until detach. loadAudioBooks queries the DAO synchronously on the calling
 * thread, which for event-driven reloads is the main thread. saveSongOrder hands a copy of the
 * list to a background single-thread executor.
 */
package audiobook;

import android.content.Context;
import android.util.Log;

import app.di.AppModule;
import app.events.EventEnvelope;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioBookListPresenter extends BasePresenter<AudioBookListView> {

    /**
     * Static, so every presenter instance shares one lazily created thread, and saves from all of
     * them run one at a time in submit order.
     */
    private static ExecutorService executor;
    private GreenDAOHelper dao;
    private Context context;
    private SaveSongOrderTask saveTask;
    private List<Song> songs;
    private List<AudioBook> audioBooks;

    public AudioBookListPresenter(Context context) {
        this.context = context;
        dao = AppModule.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadAudioBooks() {
        if (getView() != null) {
            // The DAO can still be null if AppModule was not ready in the constructor, so it is
            // initialized here with the stored context.
            if (dao == null) {
                AppModule appModule = AppModule.getInstance();
                if (!appModule.isInitialized()) {
                    appModule.init(context);
                }
                dao = appModule.getDaoHelper();
            }

            // Sort field and direction are read from preferences on every load, which is how an
            // AUDIO_BOOK_SORT event changes the order.
            songs = dao.getAllSongsInAudioBook(
                    PreferenceHelper.getAudiobookSortBy(context),
                    PreferenceHelper.getAudiobookSortAscending(context));
            audioBooks = dao.getAudioBooks();

            getView().showAudioBooks(songs, audioBooks);
        }
    }

    public void saveSongOrder(List<Song> songs) {
        if (saveTask != null) {
            // Cancelling only stops a save that has not started yet; one already writing runs to
            // the end.
            saveTask.cancel();
        }
        // The copy keeps later changes to the caller's list from affecting the queued write.
        saveTask = new SaveSongOrderTask(new ArrayList<>(songs), dao);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(saveTask);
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
            // The flag is checked once, before the write, so a task cancelled while queued does
            // nothing.
            if (cancelled) return;
            try {
                dao.saveSongOrderInAudioSong(songs);
            } catch (Exception e) {
                // Failures are logged and swallowed, so the shared executor thread stays usable
                // for the next save.
                Log.e("music", "save order fail: " + e.getMessage(), e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope eventEnvelope) {
        // Events that arrive while the view is detached or inactive are dropped rather than queued
        // for later.
        if (getView() != null && getView().isActive()) {
            Event event = eventEnvelope.getEvent();

            if (eventEnvelope.getEvent() == Event.SONG_LIST_CHANGED ||
                    eventEnvelope.getEvent() == Event.SONG_DELETED ||
                    eventEnvelope.getEvent() == Event.AUDIO_BOOK_LIST_CHANGED ||
                    eventEnvelope.getEvent() == Event.AUDIO_BOOK_SORT) {
                loadAudioBooks();
            } else {
                if (event == Event.MAIN_NATIVE_BANNER_ADS_LOADED) {
                    getView().showLoading();
                } else if (event == Event.AUDIO_BOOK_ITEM_PAUSED_UPDATE) {
                    // A paused-item update reloads only when the view reports that nothing is
                    // playing.
                    if (!getView().isPlaying()) {
                        loadAudioBooks();
                    }
                }
            }
        }
    }
}
