/*
 * Presenter for the audio trash list. loadData reads the trashed songs on an io thread with the
 * stored trash sort field, the ascending flag and the deleted-time cutoff, then hands them to the
 * attached view on the main thread. While a view is attached the presenter listens on the
 * EventBus. Trash, sort and song-list events clear the view's selection and start a new load.
 */
package app.trash.audio;

import android.content.Context;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import java.util.List;

import app.di.AppModule;
import app.events.EventEnvelope;
import app.media.IntervalPreferences;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the songs in the trash with the stored sort and deletion-age filter, and reloads when the
 * trash, the sort or the song list changes.
 */
public class TrashAudioPresenter extends BasePresenter<TrashAudioMvpView> {
    private final Context context;

    public TrashAudioPresenter(Context context) {
        // The application context is kept, so the presenter does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void attachView(TrashAudioMvpView view) {
        super.attachView(view);
        // The isRegistered check matters because EventBus throws when the same subscriber
        // registers twice, and attachView may run again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        // Unregistering comes before super.detachView, so no event arrives while the view is being
        // let go.
        EventBus.getDefault().unregister(this);
        super.detachView();
    }

    public void loadData() {
        // The view is checked again on delivery, since it can detach while the query runs on io.
        disposables.add(Single.fromCallable(this::loadSongs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    if (isViewAttached()) getView().onSongsLoaded(songs);
                }, DebugLog::loge));
    }

    private List<Song> loadSongs() {
        return AppModule.getInstance().getDaoHelper().getSongListOfTrash(
                PreferenceHelper.getTrashSort(context),
                PreferenceHelper.isTrashSortAsc(context),
                IntervalPreferences.getInstance(context).getDeletedCutoffTime());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEnvelope envelope) {
        Event event = envelope.getEvent();
        // Each of these five events clears the selection before the reload, because the rows
        // behind the old selection may move or be gone.
        if (event == Event.TRASH_LIST_CHANGED || event == Event.TRASH_SONG_SORT
                || event == Event.TRASH_DELETE_SUCCESS || event == Event.TRASH_RESTORE_SUCCESS
                || event == Event.SONG_LIST_CHANGED) {
            if (isViewAttached()) {
                getView().clearSelection();
                loadData();
            }
        }
    }
}
