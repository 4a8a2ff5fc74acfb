/*
 * Loads the audiobook screen's data off the main thread and hands it to the view in a single call:
 * the songs in audiobooks, ordered by the saved sort field and direction, and the audiobook list.
 * The presenter registers on the default EventBus when constructed and unregisters in detachView.
 * While the view is visible, song, deletion, sort and audiobook-list events trigger reloadData.
 * detachView also drops pending delayed reloads and the stored context.
 */
package app.audiobook2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.di.AppModule;
import app.events.EventEnvelope;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.base.BasePresenter;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioBookListPresenter extends BasePresenter<AudioBookListView> {

    private GreenDAOHelper daoHelper;
    /**
     * Only used to post the delayed reload; detachView clears its queue so no delayed reload runs
     * after detach.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public AudioBookListPresenter(Context context) {
        this.context = context;
        daoHelper = AppModule.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        mainHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        context = null;
    }

    private List getSongsInAudioBook() {
        return daoHelper.getAllSongsInAudioBook(PreferenceHelper.getAudiobookSortBy(context), PreferenceHelper.getAudiobookSortAscending(context));
    }

    private List loadAudioBooks() {
        return daoHelper.getAudioBooks();
    }

    public void reloadData() {
        if (getView() != null) {
            // daoHelper can still be null if AppModule was not ready at construction, so it is
            // fetched again here, initialising the module with the context first when needed.
            if (daoHelper == null) {
                AppModule appModule = AppModule.getInstance();
                if (!appModule.isInitialized()) {
                    appModule.init(context);
                }
                daoHelper = appModule.getDaoHelper();
            }
            Single<List> songRx = Single.fromCallable(this::getSongsInAudioBook);
            Single<List> audioBookRx = Single.fromCallable(this::loadAudioBooks);
            // zip waits for both queries, which run on the io scheduler, and pairs them in order
            // as (songs, audiobooks); the subscription is kept in disposables.
            disposables.add(Single.zip(songRx, audioBookRx, Pair::new)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onDataLoaded, this::onLoadError));
        }
    }

    private void onDataLoaded(Pair songListAudioBookPair) {
        if (isViewAttached()) {
            getView().hideLoadingProgress();
            // The raw Pair is cast back in zip order: first holds the songs, second the
            // audiobooks.
            getView().showSongsAndAudioBooks((List<Song>) songListAudioBookPair.first, (List<AudioBook>) songListAudioBookPair.second);
        }
    }

    private void onLoadError(Throwable throwable) {
        if (isViewAttached()) {
            // A failed query only hides the progress indicator; the view keeps what it showed
            // before.
            getView().hideLoadingProgress();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope eventEnvelope) {
        // Events arriving while the view is missing or hidden are dropped, not queued.
        if (getView() == null || !getView().isVisible()) return;
        Event event = eventEnvelope.getEvent();
        if (eventEnvelope.getEvent() == Event.SONG_LIST_CHANGED
                || eventEnvelope.getEvent() == Event.SONG_DELETED
                || eventEnvelope.getEvent() == Event.AUDIO_BOOK_SORT) {
            reloadData();
        } else if (eventEnvelope.getEvent() == Event.AUDIO_BOOK_LIST_CHANGED) {
            // Audiobook list changes reload after 200 ms rather than at once; each such event
            // posts its own reload.
            mainHandler.postDelayed(this::reloadData, 200L);
        } else if (event == Event.MAIN_NATIVE_BANNER_ADS_LOADED) {
            getView().showNativeBannerAd();
        }
    }
}
