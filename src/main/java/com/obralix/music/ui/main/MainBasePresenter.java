/*
 * Drives the main screen's storage-permission check, the first background song load and the
 * reactions to scan results. checkPermissionAndLoad either shows the denied view, requests
 * permission or loads songs. Loading runs off the main thread through a lazily created
 * MusicObserver and clears firstScanPending on success. Scan callbacks set a preference flag,
 * refresh the view, hold a new-audio toast until the queue is shown, and run
 * MusicUtils.importLyricsIfNeeded once. The presenter registers with the default EventBus when
 * built, and detachView unregisters it, cancels pending main-thread posts and releases the
 * observer.
 */
package com.obralix.music.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.MusicScanner;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.ui.music_observer.MusicObserver;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.StoragePermissionUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import app.events.EventEnvelope;

import java.util.List;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainBasePresenter<T extends MainView> extends BasePresenter<T> implements MusicScanner.ScanListener {

    protected Context context;
    /**
     * While true, checkPermissionAndLoad returns at once and onScanFinished skips the empty-state
     * check.
     */
    protected boolean busy = false;
    protected boolean splashShowing = false;
    /**
     * Stays true until a load succeeds, and is passed to MusicObserver.refresh on each load.
     */
    protected boolean firstScanPending = true;
    protected MusicObserver musicObserver;

    /**
     * Set when a scan finds changes; it stays set while the queue is hidden, so a later
     * showPendingToast call can still show the toast.
     */
    public boolean toastPending = false;
    public boolean syncDone = false;
    /**
     * The toast is posted through this handler, which lets detachView cancel it.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainBasePresenter(Context context) {
        this.context = context;
        // Registering here means every constructed presenter must reach detachView to be
        // unregistered.
        EventBus.getDefault().register(this);
    }

    public boolean getBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setSplashShowing(boolean splashShowing) {
        this.splashShowing = splashShowing;
    }

    public boolean isSplashVisible() {
        return splashShowing;
    }

    /**
     * Denied and Android no longer shows the request: only the app settings can grant it.
     */
    public boolean isPermanentlyDenied(String[] permissions) {
        // Below API 23, shouldShowRationale always returns false, so on those versions any missing
        // grant counts as permanent.
        return !PermissionUtils.isGranted(permissions) && !shouldShowRationale(permissions);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Passing null removes every pending runnable and message, including a toast that was
        // posted but has not run yet.
        mainHandler.removeCallbacksAndMessages(null);
        if (musicObserver != null) musicObserver.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Once the scan has filled the song table: a queue restored before (storage granted after the
     * start) found no songs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongListChanged(EventEnvelope envelope) {
        // Restores only for the song-list event, and only when the player is connected and its
        // queue is empty, so an existing queue is never replaced.
        if (envelope.getEvent() == Event.SONG_LIST_CHANGED
                && com.obralix.music.services.music.MusicPlayer.isConnected()
                && com.obralix.music.services.music.MusicPlayer.getPlayingQueue().isEmpty()) {
            com.obralix.music.services.music.MusicPlayer.restoreQueue();
        }
    }

    @Override
    public void onSongListLoaded(List<Song> data) {
        if (getView() == null) return;
        // The read skips the write when the flag is already true; this class only ever sets it to
        // true.
        if (!PreferenceHelper.getPlaylistGotSongEvent(context)) {
            PreferenceHelper.setPlaylistGotSongEvent(context, true);
        }
        // onSongListChanged in this presenter is itself a subscriber, so this post can lead to a
        // queue restore.
        EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
    }

    @Override public void onScanStarted() {}
    @Override public void onScanProgress(String currentPath) {}
    @Override public void onSongsUpdated(List<Song> songs) {}

    @Override
    public void onScanFinished(boolean hasChanges) {
        if (getView() == null) return;
        if (!PreferenceHelper.getPlaylistGotSongEvent(context)) {
            PreferenceHelper.setPlaylistGotSongEvent(context, true);
        }
        // The empty-state check runs only when no load is in progress and storage access is
        // granted.
        if (!busy && StoragePermissionUtils.hasStoragePermission()) {
            MainView view = getView();
            view.isEmptyState();
        }
        // The flag is set before showPendingToast, so the toast appears now if the queue is shown
        // and waits otherwise.
        if (hasChanges) {
            toastPending = true;
            showPendingToast();
            MainView view = getView();
            view.refreshCurrentFragment();
        }
        // Runs after every finished scan, but syncDone limits the import to once per presenter.
        runStartupSync();
    }

    /** Runs the startup import once per presenter when the preference asks for it. */
    protected void runStartupSync() {
        if (PreferenceHelper.isLyricsMigrationNeeded(context) && !syncDone) {
            // The flag is set before the import, so a later scan finish cannot start a second one.
            syncDone = true;
            MusicUtils.importLyricsIfNeeded(context);
        }
    }

    public void showPendingToast() {
        if (!toastPending) return;
        MainView view = getView();
        // When the queue is hidden nothing is shown and the flag stays true, leaving the toast for
        // a later call.
        if (view.isQueueShown()) {
            toastPending = false;
            mainHandler.post(this::showNewAudioToast);
        } else {
            toastPending = true;
        }
    }

    private void showNewAudioToast() {
        String msg = context.getString(R.string.msg_new_audio_files);
        ToastUtils.showLong(msg);
    }

    /**
     * The context passed in replaces the stored one, because shouldShowRationale casts it to
     * Activity.
     */
    public void checkPermissionAndLoad(Context context) {
        if (context == null) return;
        if (busy) return;
        this.context = context;

        String[] permissions = StoragePermissionUtils.getStoragePermissions();
        boolean isGranted = PermissionUtils.isGranted(permissions);

        // On API 23 and up, a denied permission that still warrants a rationale shows the denied
        // view and stops here.
        if (!isGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRationale(permissions)) {
                MainView view = getView();
                view.showPermissionDenied();
                return;
            }
        }

        if (isGranted) {
            MainView view = getView();
            view.onSongChanged();
            // Once a load has succeeded, later granted checks only notify the view and do not
            // reload.
            if (firstScanPending) {
                loadSongsAsync();
            }
        } else {
            // With no view attached, nothing is requested; otherwise the permission is requested
            // when no rationale is due.
            if (getView() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRationale(permissions)) {
                    MainView view = getView();
                    view.showPermissionDenied();
                } else {
                    requestStoragePermission();
                }
            }
        }
    }

    /**
     * On success firstScanPending is cleared and the count is discarded; errors are logged and
     * leave the flag set, so the next granted check loads again.
     */
    public void loadSongsAsync() {
        // fetchSongCount runs on the computation scheduler and both handlers run on the main
        // thread; the subscription is added to the inherited disposables.
        disposables.add(Single.fromCallable(this::fetchSongCount)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::markFirstScanDone, DebugLog::loge));
    }

    /**
     * Creates the observer under the presenter's lock, so two loads running at once build only
     * one, then returns the refresh count outside the lock.
     */
    private Integer fetchSongCount() {
        synchronized (this) {
            while (musicObserver == null) musicObserver = MusicObserver.create(this, disposables);
        }
        return musicObserver.refresh(firstScanPending);
    }

    private void markFirstScanDone(Integer ignored) {
        firstScanPending = false;
    }

    /**
     * Returns true as soon as any one permission in the array needs a rationale, and false below
     * API 23; the stored context must be an Activity because of the cast.
     */
    public boolean shouldShowRationale(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        boolean show = false;
        for (String permission : permissions) {
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                show = true;
                break;
            }
        }
        return show;
    }

    public void requestStoragePermission() {
        // From API 33 the app asks for READ_MEDIA_AUDIO directly, and older versions go through
        // RuntimePermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestMediaPermission(context);
        } else {
            RuntimePermissions.requestStoragePermission(context);
        }
    }

    private static void requestMediaPermission(Context context) {
        // Does nothing when the context is not an Activity; 1003 is the request code handed back
        // to the activity's permission-result callback.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.READ_MEDIA_AUDIO"}, 1003);
        }
    }
}
