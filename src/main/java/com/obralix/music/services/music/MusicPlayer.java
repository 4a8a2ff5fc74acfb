/*
 * Static front end over a single MusicService object kept in a static field. UI code calls these
 * methods, which forward to the service when the field is set and otherwise return fallbacks such
 * as -1, 0, false, an empty list or Song.EMPTY_SONG. The field is filled by BoundServiceConnection
 * after bindMusicService or rebindService, or by onServiceCreated. It is cleared by
 * onServiceDestroyed, releaseService, recreateService or a disconnect. Queue edits run off the
 * main thread, either posted to the service worker or on the RxJava io scheduler, and are
 * serialized on one shared lock; the play paths first poll for up to 120 seconds while the service
 * is still restoring its queue.
 */
package com.obralix.music.services.music;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.ActionPrepare;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.file.FileUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import analytics.FirebaseEvents;
import audiobook.AudioBookCache;
import app.di.AppModule;
import app.dialog.DialogUtils;
import audio.equalizer.EqualizerController;
import io.reactivex.disposables.Disposable;
import tabs.LocaleHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import media.SongMediaStore;
import io.reactivex.Completable;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Holds no instance state: every member is static, and every caller must cope with service being
 * null between a disconnect and the next successful bind.
 */
public class MusicPlayer {

    /**
     * Public and mutable; methods read it again after each wait or async hop because connection
     * callbacks, onServiceDestroyed, releaseService and recreateService can replace or clear it
     * between calls.
     */
    public static MusicService service;
    /**
     * One monitor shared by stopAndReset, updateQueueLocked, addSongsAsync, addSongsAtNext,
     * findSongByPath and, through getLock, the worker runnables, so those queue reads and writes
     * do not interleave with each other.
     */
    private final static Object lock = new Object();
    private static final WeakHashMap<Context, BoundServiceConnection> connectionsByContext = new WeakHashMap<>();
    /**
     * Static process-wide flag: once playAllShuffled has shown its toast it stays true, so the
     * toast appears at most once until the process restarts.
     */
    public static boolean shuffleOffNotified = false;
    /**
     * Same once-per-process rule as shuffleOffNotified, applied to the toast in
     * playSongsInShuffleMode.
     */
    public static boolean shuffleOnNotified = false;
    // Order in which the repeat button cycles through the modes
    private static final List<Integer> repeatModes = Arrays.asList(
        1,
        4,
        2,
        3
    );
    /**
     * Last button mode stored by applyRepeatMode; nextRepeatMode looks it up in repeatModes, so a
     * value outside 1, 4, 2, 3 gives index -1, which becomes 0 after the increment and restarts
     * the cycle at 1.
     */
    public static int repeatMode = 1;
    /**
     * Lazy cache filled on the first call to getBluetoothPermissions and returned as the same
     * array afterwards.
     */
    private static String[] bluetoothPermissions = null;

    /**
     * Returns the Bluetooth permissions needed on the current API level; the array is built once and cached.
     *
     * @return bluetooth permissions
     */
    public static String[] getBluetoothPermissions() {
        if (bluetoothPermissions == null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(Manifest.permission.BLUETOOTH);
            // SDK_INT above R means API 31 or later, where BLUETOOTH_CONNECT is a runtime
            // permission; older levels only get BLUETOOTH.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                list.add(Manifest.permission.BLUETOOTH_CONNECT);
                list.add(Manifest.permission.BLUETOOTH_ADMIN);
            }
            bluetoothPermissions = list.toArray(new String[0]);
        }
        return bluetoothPermissions;
    }

    /**
     * Returns whether the toggle reached a service; false means no service was connected and
     * nothing changed.
     */
    public static boolean toggleRepeat() {
        if (service != null) {
            service.toggleRepeat();
            return true;
        }
        return false;
    }

    public static void scheduleCacheAds() {
        if (service != null) {
            service.scheduleCacheAds(10000);
        }
    }

    public static EqualizerController getEqualizerSession() {
        return service != null ? service.getEqualizerSession() : null;
    }

    public static void pausePlayback() {
        if (service != null) {
            service.pause();
        }
    }

    /**
     * -1 signals that no service is connected, so there is no audio session to attach effects to.
     */
    public static int getAudioSessionId() {
        if (service != null) {
            return service.getAudioSessionId();
        }
        return -1;
    }

    /**
     * Removes the current song from the caller's list in place (first equal element only), then
     * appends the rest on the io thread. Returns true only when an add was scheduled. mSize keeps
     * the size before that removal so two empty outcomes can be told apart: a list holding only
     * the current song becomes empty and shows the playing-song toast, while a list that was empty
     * from the start shows the empty-list error.
     */
    public static boolean addToQueue(final List<Song> songs) {
        int mSize = songs.size();
        songs.remove(getCurrentSong());

        if (service != null) {
            if (songs.size() > 0) {
                // addSongsAsync takes the lock on an io thread; the toast in onSuccess is built on
                // the main thread after the queue change.
                Single.<Boolean>create(emitter -> addSongsAsync(songs, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The disposable is handed to the service only if one still exists at
                            // subscribe time; otherwise it is not registered anywhere.
                            if (service != null)
                                service.subscriptions.add(d);
                        }

                        @Override
                        public void onSuccess(Boolean rt) {
                            if (service != null) {
                                // Count message for several songs, for example three songs give
                                // the added string, then 3, then the x-songs string; songs.size()
                                // here is measured after the current song was removed from the
                                // list.
                                String addStr = LocaleHelper.getLocalizedContext(service).getString(R.string.str_added)
                                    + " " + songs.size() + " " +
                                    LocaleHelper.getLocalizedContext(service).getString(R.string.str_added_x_songs_to_playing_queue);
                                String settingAddString = songs.size() == 1 ?
                                    LocaleHelper.getLocalizedContext(service).getString(R.string.str_added_song_to_playing_queue) : addStr;

                                MusicUtils.showToastWithAnalytics(service, settingAddString, "added_1title_q");
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            DebugLog.loge(e);
                        }
                    });
                return true;
            } else {
                if (mSize > 0) {
                    MusicUtils.showToastRes(service, R.string.str_playing_song_txt, "");
                } else
                    MusicUtils.showToastRes(service, R.string.msg_error_added_list_empty, "");
            }
        }
        return false;
    }

    /**
     * Same waiting and queue logic as playSongsWhenReady, but it polls every 100 ms, and when a
     * new queue is opened it also sends playback message 11 with offset as the first argument.
     * When tryApplyQueue reuses the existing queue, no offset message is sent.
     */
    public static void playSongsWithOffset(Context c, List<Song> songs, int initPos, boolean shuffle, int offset) {
        if (service != null) {
            service.postToWorker(new Runnable() {
                @Override
                public void run() {
                    // Blocks the worker thread, not the UI, while the service restores its queue.
                    // It stops waiting when restoring ends, the service disappears, or 120000 ms
                    // (120 s) pass; an interrupt is only printed and waiting continues.
                    long startAwaitTime = SystemClock.elapsedRealtime();
                    while (true) {
                        if (service != null &&
                            service.isRestoringQueue() &&
                            SystemClock.elapsedRealtime() - startAwaitTime < 120000) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else break;
                    }
                    if (service != null) {
                        // Called before the queue is replaced, so it sees the track that is about
                        // to be left.
                        service.saveAudioBookProgress();
                        synchronized (getLock()) {
                            // Checked again under the lock because the service may have been
                            // cleared during the wait.
                            if (service != null) {
                                try {
                                    // tryApplyQueue returns true when the requested list equals
                                    // the current queue in the same order; then only the position
                                    // moves and openQueue is skipped.
                                    if (!tryApplyQueue(songs, initPos, shuffle)) {
                                        service.openQueue(songs, initPos, shuffle);
                                        // queued after the open, on the playback thread
                                        service.sendPlaybackMessage(11, offset, 0, null);
                                    }
                                } catch (Exception e) {
                                    DebugLog.loge(e);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public static void playSongFromWidget(long positionInMillis) {
        if (service != null) {
            service.playSongFromWidget(positionInMillis);
        }
    }

    /**
     * Sets mode 0, which getShuffleMode and isShuffleOn treat as not shuffled, then plays from
     * position through playSongsWhenReady; isFavorite becomes that method's third argument.
     */
    public static void playAllShuffled(final Context c, List<Song> songs, int position, boolean isFavorite) {
        if (!shuffleOffNotified) {
            MusicUtils.showToastTwoStrings(c, R.string.str_play_all_msg, R.string.str_shuffle_off_toast, "shuffle_off");
            shuffleOffNotified = true;
        }
        setPlaybackMode(0);
        playSongsWhenReady(songs, position, isFavorite);
    }

    /**
     * Unlike playSongsWhenReady it never tries tryApplyQueue and does not save audio book
     * progress: after waiting (500 ms polls, 120 s limit) it always opens a new queue with start
     * position -1. Any exception inside the runnable is logged and the play request is dropped.
     */
    public static void playSongsShuffled(Context c, List<Song> songs, boolean isFavorite) {
        if (service != null) {
            service.postToWorker(new Runnable() {
                @Override
                public void run() {
                    try {
                        long startAwaitTime = SystemClock.elapsedRealtime();
                        while (true) {
                            if (service != null &&
                                service.isRestoringQueue() &&
                                SystemClock.elapsedRealtime() - startAwaitTime < 120000) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else break;
                        }
                        // Repeat reset and shuffle mode 1 are applied before openQueue, so the new
                        // queue is opened with shuffle already set.
                        resetRepeatMode(c);
                        setPlaybackMode(1);
                        synchronized (getLock()) {
                            if (service != null) {
                                service.openQueue(songs, -1, isFavorite);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        }
    }

    /**
     * Inserts the songs right after the current one on an io thread and always returns true while
     * a service exists, even for an empty list. In onSuccess, p_songs has already lost the current
     * song inside addSongsAtNext, so a list that held only the current song is empty there and the
     * playing-song message is shown.
     */
    public static boolean addToPlayingQueue(final List<Song> p_songs) {
        if (service != null) {
            Single.<Boolean>create(emitter -> addSongsAtNext(p_songs, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (service != null)
                            service.subscriptions.add(d);
                    }

                    @Override
                    public void onSuccess(Boolean rt) {
                        if (service != null) {
                            if (p_songs.size() > 0) {
                                String addStr = LocaleHelper.getLocalizedContext(service).getString(R.string.str_added)
                                    + " " + p_songs.size() + " " +
                                    LocaleHelper.getLocalizedContext(service).getString(R.string.str_added_x_songs_to_playing_queue);
                                String settingAddString = p_songs.size() == 1 ?
                                    LocaleHelper.getLocalizedContext(service).getString(R.string.str_added_song_to_playing_queue) : addStr;

                                MusicUtils.showToastWithAnalytics(service, settingAddString, "added_atitle_q");
                            } else {
                                String msg = LocaleHelper.getLocalizedContext(service).getString(R.string.str_playing_song_txt);
                                MusicUtils.showToastWithAnalytics(service, msg, "added_1title_q");
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        DebugLog.loge(e);
                    }
                });

            return true;
        } else {
            return false;
        }
    }

    /**
     * Only mode 1 selects the shuffle icon; mode 0, including the no-service fallback, shows the
     * no-shuffle icon.
     */
    public static int getShuffleIcon() {
        return getShuffleMode() == 1 ?
            R.drawable._ic_all_shuffle :
            R.drawable._ic_all_no_shuffle;
    }

    public static void restoreQueue() {
        if (service != null) {
            service.loadDefaultQueue();
        }
    }

    public static void setShakeToChangeEnabled(boolean enabled) {
        if (service != null) {
            service.updateMotionSensor(enabled);
        }
    }

    public static void play() {
        if (service != null) {
            service.play();
        }
    }

    public static void setSleepTimer(long p_progress) {
        if (service != null) {
            service.setSleepTimer(p_progress);
        }
    }

    public static void setQueuePosition(int position) {
        if (service != null) {
            service.setQueuePosition(position);
        }
    }

    /**
     * Saves the queue and position before stopping, then drops the reference; every forwarding
     * method becomes a no-op until a new bind sets service.
     */
    public static void releaseService() {
        if (service != null) {
            service.saveQueueAndPosition();
            service.stopPlayback();
            service = null;
        }
    }

    /**
     * Returns a new empty list when no service exists, so changes the caller makes to it have no
     * effect on playback.
     */
    public static List<Song> getOriginalQueue() {
        if (service != null) {
            return service.getOriginalQueue();
        }
        return new ArrayList<>();
    }

    /**
     * Goes through updateQueue, whose locked step removes the given songs from the queue, so this
     * call takes the song out of the playing queue and lets playback move on if it was current.
     */
    public static void notifySongChanged(Song p_song) {
        List<Song> songs = new ArrayList<>();
        songs.add(p_song);
        updateQueue(songs);
    }

    /**
     * The song leaves the queue before deletion is attempted, and that step is not reversed when
     * deletion fails; only a successful delete removes the database record and shows the success
     * toast, and failure shows an info dialog.
     */
    public static void deleteSong(Context c, Song p_song, String screenName) {
        notifySongChanged(p_song);
        if (SongMediaStore.deleteAudioFile(c, p_song.getData())) {
            AppModule.getInstance().getDaoHelper().deleteSong(p_song);
            MusicUtils.showToastRes(c, R.string.str_msg_delete_song_ok, "del_song_ok");
        } else {
            MusicUtils.showInfoDialog(c, c.getString(R.string.str_msg_delete_song_failed), c.getString(R.string.str_failed_reason), screenName);
        }
    }

    /**
     * Binds without checking the current service and ignores bindService's return value;
     * wrapContext also starts the service. Exceptions go to Crashlytics and are printed.
     */
    private static void rebindService(Context context, ServiceRecreateListener callback) {
        try {
            ContextWrapper contextWrapper = wrapContext(context);
            ServiceConnection mMusicServiceConn = new BoundServiceConnection(callback, contextWrapper);
            contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class), mMusicServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 plays at initPos; any other mode goes to playSongsInShuffleMode, which ignores
     * initPos and opens the queue at -1.
     */
    public static void playSongsFromPosition(Context c, final @NonNull List<Song> songs, int initPos, final boolean isFavorite) {
        if (getShuffleMode() == 0) {
            playSongsWhenReady(songs, initPos, isFavorite);
        } else {
            playSongsInShuffleMode(c, songs, isFavorite);
        }
    }

    public static void refreshNotification() {
        if (service != null) {
            service.playOrLoadSongs();
        }
    }

    public static int getQueuePosition() {
        if (service != null) {
            return service.getQueuePosition();
        }
        return -1;
    }

    public static void rewindOrPrevious() {
        if (service != null) {
            service.rewindOrPrevious(true);
        }
    }

    public static void skipToNext() {
        if (service != null) {
            service.skipToNext(true);
        }
    }

    /**
     * Fire-and-forget: stopAndReset runs on an io thread and the caller does not wait for the
     * queue to be cleared.
     */
    public static void resetPlayer() {
        Completable.fromCallable(MusicPlayer::stopAndReset).subscribeOn(Schedulers.io()).subscribe();
    }

    private static Boolean stopAndReset() {
        // Holding the lock keeps the pause and clear from interleaving with other locked queue
        // edits.
        synchronized (lock) {
            if (service != null) {
                service.pause();
                service.clearQueue();
            }
        }
        // The Boolean return lets the method serve as the Callable for Completable.fromCallable.
        return true;
    }

    public static EqualizerController getPlayerSession() {
        return service != null ? service.getPlayerSession() : null;
    }

    /**
     * The queue position is captured before the lookup. After the match is removed from the queue,
     * playback resumes at the current position only if resumePlay is set and the position still
     * equals the captured one. A path that is not in the original queue makes findSongByPath
     * return null, which RxJava 2 turns into an error, and the empty onError then leaves
     * everything unchanged.
     */
    public static void playSongByPath(String songPath, final boolean resumePlay) {
        if (service != null) {
            int pos = service.getQueuePosition();
            Single.fromCallable(() -> findSongByPath(songPath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Song>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Song song) {
                        notifySongChanged(song);
                        if (service == null) return;
                        if (resumePlay) {
                            int currentPos = service.getQueuePosition();
                            if (currentPos == pos) {
                                playSongAt(currentPos);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                });
        }
    }

    public static List<Song> getPlayingQueue() {
        if (service != null) {
            return service.getPlayingQueue();
        }
        return new ArrayList<>();
    }

    /**
     * Wraps updateQueueLocked with a return value so it can be passed to Completable.fromCallable.
     */
    private static Object updateQueueInternal(List<Song> p_songs) {
        updateQueueLocked(p_songs);
        return true;
    }

    /**
     * On the main thread the work moves to an io thread and returns at once; on any other thread
     * it runs inline and blocks until the lock is free.
     */
    public static void updateQueue(List<Song> p_songs) {
        if (service != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Completable.fromCallable(() -> updateQueueInternal(p_songs))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
            } else {
                updateQueueLocked(p_songs);
            }
        }
    }

    /**
     * Removes the given songs and restores the playing state. The current song and isPlaying are
     * captured before removal so the outcome can be compared afterwards. If songs remain and
     * playback was running, a changed current data path starts playback at the service's current
     * position, while the same path only resumes. If no songs remain, playback stops and the
     * notification is hidden.
     */
    private static void updateQueueLocked(List<Song> p_songs) {
        synchronized (lock) {
            if (service == null) return;

            Song oldCurrentSong = service.getCurrentSong();
            boolean isPlaying = service.isPlaying();

            // Remove the selected songs from the queue
            boolean changed = service.removeSongs(p_songs);

            // Position and metadata listeners are notified only when the removal actually changed
            // the queue.
            if (changed) {
                service.notifyPositionChanged();
                service.notifyMetaChanged();
            }

            if (service.getPlayOrderSize() != 0) {
                if (isPlaying) { // Only start playback if it was playing before update
                    Song currentSong = service.getCurrentSong();
                    boolean isSameSong = TextUtils.equals(oldCurrentSong.data, currentSong.data);

                    // Switch to the new song only when the current song is deleted
                    if (!isSameSong) {
                        service.playSongAt(service.getQueuePosition());
                    } else {
                        service.play();
                    }
                }
            } else {
                service.stopAndHideNotification();
            }
        }
    }

    public static void setFavoriteSongs(List<Song> songs, boolean isFavorite) {
        if (service != null) {
            service.setFavoriteSongs(songs, isFavorite);
        }
    }

    /**
     * Logs every requested value at error level; returns false and changes nothing when no service
     * is connected.
     */
    public static boolean updateRepeatMode(int p_repeatMode) {
        DebugLog.loge("repeatMode: " + p_repeatMode);
        if (service != null) {
            service.setRepeatMode(p_repeatMode);
            return true;
        } else return false;
    }

    /**
     * Uses the service's applyShuffleMode, while setShuffleState below calls setShuffleMode; the
     * two paths go to different service methods.
     */
    private static boolean setPlaybackMode(int p_shuffleMode) {
        if (service != null) {
            service.applyShuffleMode(p_shuffleMode);
            return true;
        } else return false;
    }

    public static boolean toggleShuffle() {
        if (service != null) {
            service.toggleShuffle();
            return true;
        } else return false;
    }

    public static boolean setShuffleState(int p_shuffleMode) {
        if (service != null) {
            service.setShuffleMode(p_shuffleMode);
            return true;
        } else return false;
    }

    public static void setSpeed(float speed) {
        if (service != null) {
            service.setPlaybackSpeed(speed);
        }
    }

    public static void notifyFavoritesChanged() {
        if (service != null) {
            service.notifyFavoritesChanged();
        }
    }

    public static void updateFavorites() {
        if (service != null) {
            service.updateNotificationFavorite();
            notifyFavoritesChanged();
        }
    }

    /**
     * Only checks that the reference is set; unlike bindMusicService it does not ask isDestroyed.
     */
    public static boolean isConnected() {
        return service != null;
    }

    /**
     * False when no service is connected.
     */
    public static boolean isLastTrack() {
        return service != null && service.isLastTrack();
    }

    /**
     * 1f, normal speed, is reported when no service is connected.
     */
    public static float getPlaybackSpeed() {
        if (service != null) {
            return service.getPlaybackSpeed();
        }
        return 1f;
    }

    public static void playSongAt(int position) {
        if (service != null) {
            service.playSongAt(position);
        }
    }

    /**
     * notifySeek runs after the seek so listeners see the new position; the service's seek result
     * is returned, or -1 without a service.
     */
    public static int seekToPosition(int position) {
        if (service != null) {
            int result = service.seekTo(position);
            service.notifySeek();
            return result;
        }
        return -1;
    }

    /**
     * Forwards only to a service that reports itself running; the callback flag is passed through
     * unchanged.
     */
    public static void applySettings(boolean callback) {
        if (service != null && service.isServiceRunning()) {
            service.onBluetoothPermissionChanged(callback);
        }
    }

    /**
     * On API 26+ the start is posted to the main looper, so when the caller is already on the main
     * thread the bindService call that follows in the same method is issued before the start runs.
     * Older levels call startService directly.
     */
    private static void startServiceCompat(ContextWrapper contextWrapper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (new Handler(Looper.getMainLooper())).post(() -> startForegroundService(contextWrapper));
        } else {
            contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        }

    }

    /**
     * For an activity hosted in a parent activity, the parent becomes the base context, otherwise
     * the activity itself. Every branch also starts the service, which keeps it alive after
     * BoundServiceConnection unbinds.
     */
    private static ContextWrapper wrapContext(Context context) {
        ContextWrapper contextWrapper;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Activity parentActivity = activity.getParent();
            if (parentActivity == null) {
                parentActivity = activity;
            }

            contextWrapper = new ContextWrapper(parentActivity);
            startServiceCompat(contextWrapper);
        } else {
            contextWrapper = new ContextWrapper(context);
            startServiceCompat(contextWrapper);
        }

        return contextWrapper;
    }

    /**
     * Passes null for both the component name and the binder, so a callback reached this way must
     * not rely on either argument.
     */
    private static void notifyConnected(ServiceConnection callback) {
        callback.onServiceConnected(null, null);
    }

    public static void unbindFromService(ServiceBinding binding) {
    }

    /**
     * Exceptions from the foreground start are only printed, so a refused start fails silently
     * here.
     */
    private static void startForegroundService(ContextWrapper contextWrapper) {
        try {
            contextWrapper.startForegroundService(new Intent(contextWrapper, MusicService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a ServiceBinding only when a new bind was requested and bindService returned true.
     * It returns null when a live service already exists, when binding fails, or when an exception
     * is caught. In the existing-service case the callback is posted through new Handler(), so the
     * calling thread must have a Looper.
     */
    public static ServiceBinding bindMusicService(Context context, ServiceConnection callback) {
        ServiceBinding binder = null;
        if (service == null || service.isDestroyed()) {
            Log.e("MusicPlayer", "service is not exist. create service");
            try {
                // A destroyed instance is dropped first, so forwarding methods do nothing until
                // the new connection arrives.
                service = null;
                ContextWrapper contextWrapper = wrapContext(context);
                ServiceConnection mMusicServiceConn = new BoundServiceConnection(callback, contextWrapper);
                Intent intent = new Intent().setClass(contextWrapper, MusicService.class);

                if (contextWrapper.bindService(intent, mMusicServiceConn, Context.BIND_AUTO_CREATE)) {
                    binder = new ServiceBinding(contextWrapper);
                    Log.e("MusicPlayer", "call bindService return true");
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                DebugLog.loge(e);
            }
        } else {
            if (callback != null) {
                new Handler().post(() -> notifyConnected(callback));
            }
        }
        return binder;
    }

    /**
     * Song.EMPTY_SONG is a sentinel; addSongsAtNext and resetAudioBook compare against it by
     * identity.
     */
    public static Song getCurrentSong() {
        if (service != null) {
            return service.getCurrentSong();
        }

        return Song.EMPTY_SONG;
    }

    /**
     * Returns null, not EMPTY_SONG, when no service exists.
     */
    public static Song getNextSong() {
        if (service != null) {
            return service.getNextSong();
        }

        return null;
    }

    /**
     * 0 means no service, and the same value comes back from getSleepTimerRemaining.
     */
    public static long getSleepTimerEnd() {
        if (service != null) {
            return service.getSleepTimerEnd();
        } else {
            return 0;
        }
    }

    public static int getDuration() {
        if (service != null) {
            return service.getDuration();
        }
        return -1;
    }

    public static int getPosition() {
        if (service != null) {
            return service.getPosition();
        }
        return -1;
    }

    public static long getSleepTimerRemaining() {
        if (service != null) {
            return service.getSleepTimerRemaining();
        }
        return 0;
    }

    public static boolean isPlayingAudio() {
        return service != null && service.isPlaying();
    }

    public static boolean isSleepTimerFired() {
        if (service != null) {
            return service.isSleepTimerFired();
        }
        return false;
    }

    public static boolean isQueueRestored() {
        if (service != null) {
            return service.isQueueRestored();
        }
        return false;
    }

    /**
     * Only service modes 2 and 3 are changed, both to 0, through the service's own
     * updateRepeatMode; any other mode is kept.
     */
    private static void resetRepeatMode(Context c) {
        if (service == null)
            return;

        if (service.getRepeatMode() == 2 || service.getRepeatMode() == 3) {
            service.updateRepeatMode(0);
        }
    }

    /**
     * Advances through repeatModes with wrap-around. From 4 (index 1) the next index is 2, giving
     * 2. From 3 (index 3) the index becomes 4, exceeds the last index 3 and wraps to 0, giving 1.
     * The chosen value is applied before it is returned.
     */
    public static int nextRepeatMode() {
        int index = repeatModes.indexOf(repeatMode);
        index++;
        if (index > repeatModes.size() - 1) {
            index = 0;
        }
        int repeatModeValue = repeatModes.get(index);
        applyRepeatMode(repeatModeValue);

        return repeatModeValue;
    }

    // Translates a repeat-button mode into the service's shuffle state and repeat mode
    public static void applyRepeatMode(int value) {
        // Stored even when no service is connected, so the button cycle goes on while the service
        // calls return false.
        repeatMode = value;
        // Mapping: 3 gives shuffle 1 with service repeat 1; 2 gives shuffle 0 with repeat 1; 4
        // gives shuffle 0 with repeat 2; 1 gives shuffle 0 with repeat 0. Any other value is
        // stored but changes nothing.
        if (value == 3) {
            setShuffleState(1);
            updateRepeatMode(1);
        } else if (value == 2) {
            setShuffleState(0);
            updateRepeatMode(1);
        } else if (value == 4) {
            setShuffleState(0);
            updateRepeatMode(2);
        } else if (value == 1) {
            setShuffleState(0);
            updateRepeatMode(0);
        }
    }

    /**
     * Returns true when p_songs matches the current queue by cursor id in the same order; then
     * only the position is moved and the queue is not rebuilt. The comparison uses getOriginalQueue in
     * shuffle mode 1 and getPlayingQueue otherwise. resumeNew chooses between starting playback
     * (playSongAt) and only moving the position (setQueuePosition).
     */
    private static boolean applyQueueChanges(List<Song> p_songs, int p_playPosition, boolean resumeNew) {
        List<Song> tmpList = getPlayingQueue();
        if (getShuffleMode() == 1) {
            tmpList = getOriginalQueue();
        }
        // Equal size is required first; then each index must have the same cursor id, so the same
        // songs in another order count as a different queue.
        if (tmpList.size() == p_songs.size()) {
            for (int i = 0; i < tmpList.size(); i++) {
                if (tmpList.get(i).getCursorId() != p_songs.get(i).getCursorId()) {
                    return false;
                }
            }

            if (getShuffleMode() != 1) {
                if (resumeNew) {
                    playSongAt(p_playPosition);
                } else {
                    setQueuePosition(p_playPosition);
                }
            } else {
                // Maps the position in p_songs to the index of the same cursor id in the shuffled
                // playing queue. For p_songs [A,B,C], position 1 and playing queue [C,A,B], pos
                // becomes 2. Position -1 or no match leaves pos at 0, and a position past the end
                // uses lastIndex without mapping.
                int pos = 0;
                if (p_playPosition != -1) {
                    int lastIndex = p_songs.size() - 1;
                    if (p_playPosition <= lastIndex) {
                        List<Song> original = getPlayingQueue();
                        int originalSize = original.size();
                        for (int i = 0; i < originalSize; i++) {
                            if (original.get(i).getCursorId() == p_songs.get(p_playPosition).getCursorId()) {
                                pos = i;
                                break;
                            }
                        }
                    } else {
                        pos = lastIndex;
                    }
                }

                if (resumeNew) {
                    playSongAt(pos);
                } else {
                    setQueuePosition(pos);
                }
            }


            return true;
        } else {
            return false;
        }
    }

    /**
     * Falls back to 1 when no service is connected, which getRepeatIcon shows as repeat-all.
     */
    public static int getRepeatModeValue() {
        if (service != null) {
            return service.getRepeatMode();
        }
        return 1;
    }

    /**
     * Service mode 2 shows repeat-current, 0 shows stop-at-end, and every other value, including
     * the fallback 1, shows repeat-all.
     */
    public static int getRepeatIcon() {
        int currentMode = getRepeatModeValue();
        return currentMode == 2 ?
            R.drawable._ic_all_repeat_current :
            currentMode == 0 ?
                R.drawable._ic_stop_w_current_end :
                R.drawable._ic_all_repeat;
    }

    /**
     * Splits the file name at its last dot, and only when that dot is past index 0. For example
     * "a.b.mp3" gives "a.b" and ".mp3", while ".hidden" gives no dot position above 0, so the
     * whole name is edited and no extension is kept.
     */
    public static void showRenameDialog(final Context context, final Song p_song, String screenName) {
        String fileName, fileType = "";
        int pos = p_song.getNameFile().lastIndexOf(".");

        if (pos > 0) {
            fileName = p_song.getNameFile().substring(0, pos);
            fileType = p_song.getNameFile().substring(pos);

        } else fileName = p_song.getNameFile();


        String finalFileType = fileType;
        // autoDismiss(false) keeps the dialog open after a button press; the handlers decide, so a
        // validation error in onConfirmRename can return while the dialog stays open.
        MaterialDialog.Builder builder = DialogUtils.createDialogBuilder(context)
            .content(context.getString(R.string.str_edit_file_name) + " " + p_song.getNameFile())
            .title(context.getString(R.string.str_s_song_name) + " " + p_song.getTitle())
            .cancelable(false)
            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            .input(context.getString(R.string.str_lbl_name), fileName,
                (dialog, input) -> onTextTyped(dialog, input))
            .negativeText(R.string.str_msg_cancel)
            .autoDismiss(false)
            .onNegative((dialog, which) -> onCancelRename(context, screenName, dialog, which))
            .positiveText(R.string.str_lbl_change)
            .onPositive((dialog, which) -> onConfirmRename(screenName, context, finalFileType, p_song, dialog, which));

        // A failure while building or showing the dialog is only printed and no dialog appears.
        try {
            MaterialDialog dialog = builder.build();
            if (dialog.getInputEditText() != null) {
                // When the input gains focus, the soft keyboard is requested 50 ms later, after
                // the field is attached.
                dialog.getInputEditText().setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(dialog, context, view, hasFocus));
            }
            dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(dialog, dialogInterface));
            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Always signals success, even when no service exists. With a non-empty queue, songs already
     * queued are removed and the list is appended at the end. With an empty queue it starts
     * playing the list from index 0 instead; that playback is posted to the worker and runs after
     * this lock is released.
     */
    private static void addSongsAsync(List<Song> p_songs, SingleEmitter<Boolean> emitter) {
        synchronized (lock) {
            if (service != null) {
                int size = getPlayingQueue().size();
                if (size > 0) {
                    // remove duplicate songs before append to queue

                    service.removeSongs(p_songs, false);
                    service.addSongs(p_songs);
                } else {
                    playSongsWhenReady(p_songs, 0, false);
                }
            }
        }
        emitter.onSuccess(true);
    }

    /**
     * Always signals success. The current song is removed from the list so it is not moved, and
     * the rest is inserted at queue position plus one when a current song exists. For example,
     * position 3 with a song playing inserts at 4; with EMPTY_SONG the position itself is used. An
     * empty queue starts playback from index 0 instead.
     */
    private static void addSongsAtNext(final List<Song> p_songs, SingleEmitter<Boolean> emitter) {
        synchronized (lock) {
            if (service != null) {
                int size = getPlayingQueue().size();
                if (size > 0) {
                    // remove duplicate songs before append to queue
                    p_songs.remove(getCurrentSong());
                    service.removeSongs(p_songs, false);

                    int offset = 0;
                    if (getCurrentSong() != Song.EMPTY_SONG) {
                        offset = 1;
                    }

                    service.addSongsAt(getQueuePosition() + offset, p_songs);
                } else {
                    playSongsWhenReady(p_songs, 0, false);
                }
            }
        }
        emitter.onSuccess(true);
    }

    /**
     * The trimmed input is checked before the extension is appended: empty or more than 50
     * characters shows a toast and keeps the dialog open. Otherwise the extension is added, for
     * example "  My Song " becomes "My Song.mp3", and an unchanged name just closes the dialog. A
     * new name that already exists in the same folder shows a toast and still falls through to the
     * dismiss at the end.
     */
    private static void onConfirmRename(String screenName, final Context context, String finalFileType, final Song p_song, MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logPopupEvent(screenName, "change", "popup_edit_file_name");
        EditText editText = dialog.getInputEditText();
        if (editText == null) return;
        String strNewName = editText.getText().toString().trim();
        if (strNewName.isEmpty()) {
            MusicUtils.showToastRes(context, R.string.msg_song_name_empty, "name_not_empty");
            return;
        } else if (strNewName.length() > 50) {
            MusicUtils.showToastWithAnalytics(context, context.getString(R.string.str_lbl_alert_name_too_long), "name_too_long");
            return;
        } else {
            strNewName += finalFileType;
            if (strNewName.equals(p_song.getNameFile())) {
                dialog.dismiss();
                return;
            }
            File fileNew = new File(new File(p_song.data).getParent() + File.separator + strNewName);
            if (!fileNew.exists()) {
                try {
                    // Below API 31, when the file needs extra permission and the context is a
                    // BaseActivity, the rename is stored as a pending action and document access
                    // is requested instead of renaming now.
                    if (FileUtils.needsPermissionToModify(context, p_song) && context instanceof BaseActivity
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        ((BaseActivity) context).setActionPrepare(new ActionPrepare(ActionPrepare.Action.RENAME, screenName, p_song, strNewName, ""));
                        FileUtils.requestDocumentPermission(context);
                    } else {
                        // The extension is already part of strNewName here, so fileType is passed
                        // as an empty string.
                        renameSong(context, p_song, strNewName, "", screenName);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MusicUtils.showToastRes(context, R.string.str_msg_song_name_exist, "song_exist1");
            }
        }
        UtilsLib.hideKeyboard(context, editText);
        dialog.dismiss();
    }

    /**
     * Builds the audio item's content URI from its cursor id and asks the system for write access
     * with createWriteRequest (available from API 30; renameSong only calls this at R and above).
     * The song, URI and new name are kept in BaseActivity static fields for when the result with
     * request code 2233 arrives. A context that is not a BaseActivity, or a failure to start the
     * request, shows the rename-failed toast.
     */
    private static void requestRenameAccess(@NonNull Context context, @NonNull Song p_song, @Nullable String strNewName) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            Uri editUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            List<Uri> audioUri = new ArrayList<>();
            Uri audioFileUri = ContentUris.withAppendedId(editUri, p_song.getCursorId());
            audioUri.add(audioFileUri);
            PendingIntent pendingIntent = MediaStore.createWriteRequest(activity.getContentResolver(), audioUri);
            try {
                BaseActivity.currentSong = p_song;
                BaseActivity.pendingFileUri = audioFileUri;
                BaseActivity.pendingFileName = strNewName;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    2233,
                    null,
                    0,
                    0,
                    0);
            } catch (Exception e) {
                MusicUtils.showToastRes(context, R.string.str_lbl_rename_file_failed, "edit_filefail1");
            }
        } else {
            MusicUtils.showToastRes(context, R.string.str_lbl_rename_file_failed, "edit_filefail2");
        }
    }


    private static void onTextTyped(MaterialDialog dialog, CharSequence input) {
    }

    /**
     * Hides the keyboard before dismissing, because autoDismiss is off and the dialog would
     * otherwise stay open.
     */
    private static void onCancelRename(Context context, String screenName, MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
        FirebaseEvents.logPopupEvent(screenName, "cancel", "popup_edit_file_name");
    }

    private static void onFocusChanged(final MaterialDialog dialog, final Context context, View v, boolean hasFocus) {
        if (hasFocus) {
            if (dialog.getInputEditText() != null) {
                final EditText editText = dialog.getInputEditText();
                editText.postDelayed(() -> showKeyboard(editText, context), 50);
            }
        }
    }

    /**
     * The owner activity may be missing here, so any exception while hiding the keyboard is only
     * printed.
     */
    private static void onDialogDismissed(MaterialDialog dialog, DialogInterface dialogInterface) {
        try {
            UtilsLib.showOrHideKeyboard(dialog.getOwnerActivity(), false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On API 30 and later it never renames directly; it only asks for write access through
     * requestRenameAccess. Below that, results 1 and 2 both update the database and the queued
     * copy of the song, and only 2 shows the success toast. Any other result shows the failure
     * dialog only while the original file still exists, and is silent otherwise.
     */
    public static void renameSong(@NonNull Context c, Song p_song, String p_newName, String fileType, String screenName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestRenameAccess(c, p_song, p_newName);
        } else {
            int result = SongMediaStore.renameSong(c, p_song, p_newName, fileType);
            switch (result) {
                case 1:
                    AppModule.getInstance().getDaoHelper().updateSong(p_song);
                    List<Song> listSong = new ArrayList<>();
                    listSong.add(p_song);
                    updateSongsInQueue(listSong);
                    break;
                case 2:
                    AppModule.getInstance().getDaoHelper().updateSong(p_song);
                    listSong = new ArrayList<>();
                    listSong.add(p_song);
                    updateSongsInQueue(listSong);
                    MusicUtils.showToastRes(c, R.string.str_rename_file_ok, "edit_filesuc");
                    break;
                default:
                    if (FileUtils.fileExists(c, p_song.getData())) {
                        MusicUtils.showRenameFailedDialog(c, c.getString(R.string.str_msg_rename_song_failed),
                            c.getString(R.string.str_failed_reason), p_song, p_newName, fileType, screenName);
                    }
                    break;
            }
        }
    }

    /**
     * Resets and saves the seek position only when the book is in the cache; the Boolean return
     * lets it serve as a Callable.
     */
    private static Boolean resetAudioBookPosition(Song p_song) {
        AudioBook saveAudioBook = AudioBookCache.getInstance().getAudioBook(p_song.cursorId);
        if (saveAudioBook != null) {
            saveAudioBook.setSeekPos(0);
            AppModule.getInstance().getDaoHelper().updateSongInAudioBook(saveAudioBook);
        }
        return true;
    }

    /**
     * Reloads the audio book cache after books were added to or removed from the list.
     */
    public static void notifyAudioBooksChanged() {
        Completable.fromAction(() -> AudioBookCache.getInstance().setAudioBooks(AppModule.getInstance().getDaoHelper().getAudioBooks()))
            .subscribeOn(Schedulers.io())
            .subscribe();
    }

    /**
     * The current song is read on the calling thread before the io work starts, so a track change
     * afterwards does not change which book is reset; nothing happens for null or EMPTY_SONG.
     */
    public static void resetAudioBook() {
        if (service != null) {
            Song currentSong = service.getCurrentSong();
            if (currentSong == null || currentSong == Song.EMPTY_SONG) return;
            Completable.fromCallable(() -> resetAudioBookPosition(currentSong))
                .subscribeOn(Schedulers.io())
                .subscribe();
        }
    }

    /**
     * Holds the ContextWrapper that bindMusicService used for its bindService call.
     */
    public static final class ServiceBinding {

        public ContextWrapper wrapper;

        public ServiceBinding(ContextWrapper contextWrapper) {
            wrapper = contextWrapper;
        }

    }

    /**
     * Loads every song from the database on an io thread, using the saved sort field and
     * direction. An empty result shows a no-songs toast; otherwise the list is played in shuffle
     * mode with isFavorite true. A load error is logged and a generic error toast is shown.
     */
    public static void shuffleAllSongs(Context c) {
        Single.<List<Song>>create(emitter -> loadSongs(c, emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<List<Song>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(List<Song> songs) {
                    if (c != null) {
                        if (songs.isEmpty()) {
                            UtilsLib.showToast(c, R.string.str_s_no_song_to_play, 1);
                            return;
                        }
                        playSongsInShuffleMode(c, songs, true);
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    DebugLog.loge(e);
                    if (c != null) {
                        UtilsLib.showToast(c, c.getString(R.string.msg_error_common), 1);
                    }
                }
            });
    }

    /**
     * getOrInitDaoHelper receives the context, so this load can run even before the DAO helper has
     * been set up elsewhere.
     */
    private static void loadSongs(Context c, SingleEmitter<List<Song>> emitter) {
        List<Song> songs = AppModule.getInstance().getOrInitDaoHelper(c)
            .getSongList(PreferenceHelper.getSongSortBy(c), PreferenceHelper.getSongSortAscending(c));
        emitter.onSuccess(songs);
    }

    public static boolean isShuffleOn() {
        return getShuffleMode() == 1;
    }

    public static boolean isCurrentSongFavorite() {
        if (service != null) {
            return service.isCurrentSongFavorite();
        }
        return false;
    }

    public static boolean isQueueEmpty() {
        return service != null && service.getQueuePosition() < 1;
    }

    public static void startDurationTracking() {
        if (service != null) {
            service.startDurationTracking();
        }
    }

    public static void moveQueueItem(int from, int to) {
        if (service != null) {
            service.moveSong(from, to);
        }
    }

    public static void setFavoriteSong(Song song, boolean favorite) {
        if (service != null) {
            service.setFavoriteSong(song, favorite);
        }
    }

    public static void playSongsInShuffleMode(Context c, List<Song> songs, boolean isFavorite) {
        if (!shuffleOnNotified) {
            MusicUtils.showToastTwoStrings(c, R.string.str_play_all_msg, R.string.str_pl_in_shuffle_n, "shuffle_on");
            shuffleOnNotified = true;
        }
        playSongsShuffled(c, songs, isFavorite);
    }

    public static void updateSongsInQueue(List<Song> songs) {
        if (service != null) {
            service.updateSongs(songs);
        }
    }

    /**
     * Copies the unshuffled original queue under the lock and returns the first song whose data
     * path equals songPath; TextUtils.equals treats two nulls as equal. Returns null when no
     * service exists or nothing matches.
     */
    private static Song findSongByPath(String songPath) {
        List<Song> lstSong = new ArrayList<>();
        synchronized (lock) {
            if (service != null) {
                lstSong.addAll(service.getOriginalQueue());
                for (Song item : lstSong) {
                    if (TextUtils.equals(item.getData(), songPath)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Package-visible access to the same monitor as lock, used by the worker runnables here.
     */
    static Object getLock() {
        return lock;
    }

    public static boolean isPlaying() {
        if (service != null) {
            return service.isPlaying();
        }
        return false;
    }

    /**
     * Always plays the list in its given order at initPos, whatever the current shuffle mode,
     * unlike playSongsFromPosition.
     */
    public static void playSongsNow(Context c, List<Song> songs, int initPos, boolean isFavorite) {
        playSongsWhenReady(songs, initPos, isFavorite);
    }

    /**
     * Posts to the service worker, waits while the queue restores (500 ms polls, 120 s limit) and
     * saves audio book progress. Then, under the lock, it either repositions an identical queue or
     * opens a new one. The shuffle flag serves both as the resumeNew argument of tryApplyQueue and
     * as openQueue's third argument.
     */
    private static void playSongsWhenReady(final List<Song> songs, final int initPos, final boolean shuffle) {
        if (service != null) {
            service.postToWorker(new Runnable() {
                @Override
                public void run() {
                    long startAwaitTime = SystemClock.elapsedRealtime();
                    while (true) {
                        if (service != null &&
                            service.isRestoringQueue() &&
                            SystemClock.elapsedRealtime() - startAwaitTime < 120000) {// timeout is 120s
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else break;
                    }
                    if (service != null) {
                        service.saveAudioBookProgress();
                        synchronized (getLock()) {
                            if (service != null) {
                                try {
                                    if (!tryApplyQueue(songs, initPos, shuffle)) {
                                        service.openQueue(songs, initPos, shuffle);
                                    }
                                } catch (Exception e) {
                                    DebugLog.loge(e);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    static boolean tryApplyQueue(List<Song> p_songs, int p_playPosition, boolean resumeNew) {
        return applyQueueChanges(p_songs, p_playPosition, resumeNew);
    }

    /**
     * Replaces the reference when none is held or when the held instance has a different hashCode.
     */
    public static void onServiceCreated(MusicService musicService) {
        if (service == null || service.hashCode() != musicService.hashCode()) {
            DebugLog.logd("Update musicService instance " + musicService.hashCode());
            service = musicService;
        }
    }

    /**
     * Clears only when the destroyed instance is the one held, so a late callback from an older
     * instance does not drop a newer service.
     */
    public static void onServiceDestroyed(MusicService musicService) {
        if (service == musicService)
            service = null;
    }

    private static void showKeyboard(EditText editText, Context c) {
        // Either argument may be null, since the delayed post can run after the dialog or context
        // is gone; then nothing is shown.
        if (null == editText || null == c) return;
        InputMethodManager lManager = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.showSoftInput(editText, 0);
    }

    /**
     * 0, the non-shuffled value, is reported when no service is connected.
     */
    public static int getShuffleMode() {
        if (service != null) return service.getShuffleMode();
        return 0;
    }

    /**
     * Publishes the service from a LocalBinder, notifies the optional caller connection, then
     * unbinds at once. The service keeps running only because wrapContext also started it.
     */
    public static final class BoundServiceConnection implements ServiceConnection {

        private final ServiceConnection connection; // callback
        private Context context;

        public BoundServiceConnection(@Nullable ServiceConnection connection, Context context) {
            this.connection = connection;
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Binders of any other type, including null, are ignored: the service is not set and
            // the caller is not notified.
            if (!(service instanceof MusicService.LocalBinder)) {
                return;
            }
            MusicPlayer.service = ((MusicService.LocalBinder) service).getService();

            // notify listener
            if (connection != null) {
                connection.onServiceConnected(componentName, service);
            }

            // After unbinding, this connection gets no further callbacks, so the reference is
            // cleared only through onServiceDestroyed, releaseService or recreateService from then
            // on.
            context.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (connection != null) {
                connection.onServiceDisconnected(componentName);
            }
            MusicPlayer.service = null;
        }
    }

    /**
     * Acts only when no live service exists. The old reference, possibly null or destroyed, is
     * moved to MusicService.sInstance and service is cleared. The callback's onServiceRecreated
     * runs synchronously, and the rebind follows 250 ms later on the calling thread's Looper; the
     * same callback is reused as the connection, so its onServiceConnected fires once the new bind
     * completes.
     */
    public static void recreateService(final Context context, final ServiceRecreateListener callback) {
        if (service == null || service.isDestroyed()) {
            Log.d("MusicPlayer", "recreate service");
            // move reference from MusicPlayer to MusicService
            MusicService.sInstance = service;
            service = null;
            if (callback != null) {
                callback.onServiceRecreated();
            }
            new Handler().postDelayed(() -> rebindService(context, callback), 250);

        }
    }

    /**
     * Extends ServiceConnection so one object can get both the recreate notice and the connection
     * callbacks of the rebind.
     */
    public interface ServiceRecreateListener extends ServiceConnection {

        void onServiceRecreated();

    }

}
