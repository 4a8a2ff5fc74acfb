/*
 * Presenter that loads shortcut data off the main thread and shows it on the attached view, and
 * reloads whenever EventBus posts SONG_LIST_CHANGED. attach registers the presenter on the default
 * EventBus and detachView unregisters it, so the two calls must be paired; registering the same
 * object twice makes EventBus throw. Loads are tracked in the base presenter's disposables.
 */
package music.shortcut;

import android.content.Context;

import com.obralix.music.data.models.Shortcutable;
import com.obralix.music.evenbus.Event;
import com.obralix.music.shortcut.ShortcutDataHelper;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BasePresenter;

import app.events.EventEnvelope;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.schedulers.Schedulers;

public class ShortcutPresenter extends BasePresenter<ShortcutView> {
    private final Context context;

    public ShortcutPresenter(Context context) {
        this.context = context;
    }

    public void attach(ShortcutView view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope messEvent) {
        // Events that arrive while no view is attached are ignored.
        if (getView() != null && messEvent.getEvent() == Event.SONG_LIST_CHANGED) {
            loadShortcuts();
        }
    }

    public void loadShortcuts() {
        if (getView() == null) return;
        // Progress is shown before the load starts; the error path hides it again.
        getView().showLoadingProgress();

        ShortcutDataHelper shortcutHelper = ShortcutDataHelper.getInstance();
        // The helper is a shared instance, so the context is set again before every load.
        shortcutHelper.setContext(context);
        // The subscription is kept in disposables from the base presenter.
        disposables.add(Single.fromCallable(shortcutHelper::loadShortcutData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliverShortcuts, this::notifyLoadError));
    }

    /**
     * Checks the view again because it may have been detached while the data was loading.
     */
    private void deliverShortcuts(HashMap<ShortcutHelper.TYPE, List<Shortcutable>> dataMap) {
        if (getView() != null) getView().showShortcuts(dataMap);
    }

    /**
     * The error itself is not passed on; the view only stops showing progress.
     */
    private void notifyLoadError(Throwable error) {
        if (getView() != null) getView().hideLoadingProgress();
    }

}
