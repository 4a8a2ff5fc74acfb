/*
 * Wraps two AudioPlayer instances as a PlaybackEngine: the current one plays while the next one is
 * opened ahead of time and chained to it, and on completion the two swap roles so the next track
 * follows without a gap. The players are given one audio session id, and the equalizer controller
 * is bound to the current player's session; when that session changes, the controller is
 * reinitialized, or created on a background thread under a shared lock. Optional volume fades run
 * on daemon Timers that step the volume every 100 ms. setDataSource must succeed before position,
 * duration and isPlaying report real values instead of -1 or false.
 */
package app.player;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.utils.MediaFileUtil;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import audio.equalizer.EqualizerController;

/**
 * Registers itself as the error and completion callback of each player it opens, so the callbacks
 * receive the AudioPlayer instance and compare it with currentPlayer and nextPlayer to tell which
 * one fired.
 */
public class MusicPlayer implements

        playback.PlaybackEngine,
        AudioPlayer.ErrorCallback, AudioPlayer.CompletionCallback {

    private final Context context;
    private PlayerListener listener;
    /**
     * Swapped with nextPlayer in onPlaybackCompleted, so either AudioPlayer object may hold the
     * current role at any time.
     */
    private AudioPlayer currentPlayer;
    private AudioPlayer nextPlayer;
    private final Object lock = new Object();
    /**
     * Written under lock by background threads and read without it by peekEqualizer and
     * updateEqualizerSession, hence volatile.
     */
    private volatile EqualizerController equalizer;
    /**
     * Session id last recorded for the current player; start compares against it to detect a
     * session change.
     */
    private volatile int sessionId;

    private Timer fadeTimer;
    private TimerTask fadeTask;
    /**
     * Running fade levels between 0 and 1, advanced by the timer tasks and clamped in applyFadeIn
     * and applyFadeOut.
     */
    private float fadeInVolume = 0f;
    private float fadeOutVolume = 0;
    private boolean prepared = false;
    /**
     * Time of the last gapless swap; an error within 1000 ms of it is treated as retryable.
     */
    private long lastSwitchTime = 0;
    /**
     * Set by pause and cleared by setDataSource or startFadeIn's no-fade path; while set, start
     * resumes at full volume without fading.
     */
    private boolean paused = false;
    public boolean started = false;

    public MusicPlayer(Context context) {
        this.context = context;

        this.currentPlayer = new AudioPlayer(context);
        this.currentPlayer.setSessionProvider(this);
        // With no controller yet this starts a thread, so the equalizer may not exist when the
        // constructor returns.
        initEqualizer();

        this.nextPlayer = new AudioPlayer(context);
        this.nextPlayer.setSessionProvider(this);
        // Copies the current player's session id to the next player and records it in sessionId
        // for later change checks.
        this.nextPlayer.setAudioSessionId(this.currentPlayer.getAudioSessionId());
        this.sessionId = this.currentPlayer.getAudioSessionId();
    }

    /**
     * Adds one step to the shared level and clamps it at 1; with a step of 1/50 the level reaches
     * 1 after 50 ticks.
     */
    private boolean applyFadeIn(float fadeStep, AudioPlayer player) {
        fadeInVolume = fadeInVolume + fadeStep;
        if (fadeInVolume > 1f) {
            fadeInVolume = 1.0f;
        }
        return setVolumeSafe(player, fadeInVolume);
    }

    /**
     * Subtracts one step and clamps at 0 before applying the level to the captured player.
     */
    private boolean applyFadeOut(float fadeStep, AudioPlayer player) {
        fadeOutVolume = fadeOutVolume - fadeStep;
        if (fadeOutVolume < 0) {
            fadeOutVolume = 0;
        }
        return setVolumeSafe(player, fadeOutVolume);
    }

    /**
     * Any exception from File, such as for a null path, is logged and yields false.
     */
    private boolean isFileReadable(String path) {
        try {
            File file = new File(path);
            return file.exists() && file.canRead();
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    /**
     * Fades apply only when the fade preference is on and the current track is longer than 10000
     * ms; a 9000 ms clip never fades.
     */
    private boolean shouldCrossfade() {
        return PreferenceHelper.getOnOffFadeVolume(context) && currentPlayer.getDuration() > 10000;
    }

    /**
     * Callbacks are registered only after the system engine opens the file; a failed open returns
     * false and leaves them untouched.
     */
    private boolean prepareNextPlayer(String path) {
        if (context == null) return false;
        if (!nextPlayer.openSystemPlayer(context, path)) return false;
        nextPlayer.setCompletionCallback(this);
        nextPlayer.setErrorCallback(this);
        return true;
    }

    @Override
    public EqualizerController getEqualizer() {
        return getOrCreateEqualizer();
    }

    @Override
    public EqualizerController peekEqualizer() {
        return equalizer;
    }

    @Override
    public boolean setDataSource(String path) {
        // Flags are reset first so a failed open leaves the engine reported as uninitialized.
        prepared = false;
        paused = false;
        if (!isFileReadable(path)) {
            DebugLog.loge("[setDataSource] - Error file doesn't exist:\n" + path);
            // An unreadable path is passed to the service-level playSongByPath with true before
            // failure is returned.
            com.obralix.music.services.music.MusicPlayer.playSongByPath(path, true);
            return false;
        }
        // Reopens the current player and rebinds the equalizer if the open changes the session id.
        prepared = setDataSourceOn(currentPlayer, path, true /*migrateEqualizer*/);
        return prepared;
    }

    @Override
    public void setNextDataSource(String path) {
        // Every branch that does not chain nextPlayer calls clearNextPlayer on the current player.
        if (path != null && !path.isEmpty() && isFileReadable(path)) {
            if (currentPlayer.isSystemEngine()) {
                String model = Build.MODEL;
                long start = 0;
                // The stream start time is read only when the device model contains pixel 6;
                // elsewhere start stays 0 and chaining proceeds.
                if (model != null && model.toLowerCase().contains("pixel 6")) {
                    start = MediaFileUtil.getStreamStartTime(path);
                }
                if (start > 0) {
                    // Gapless playback is skipped on Pixel 6 for files with a non-zero stream start time
                    currentPlayer.clearNextPlayer();
                    return;
                }

                boolean prepared = prepareNextPlayer(path);
                if (prepared) {
                    currentPlayer.setNextPlayer(nextPlayer);
                    // With fades on, the chained player begins silent so startFadeIn after the
                    // swap raises it from 0.
                    if (shouldCrossfade()) {
                        setVolumeSafe(nextPlayer, 0);
                    }
                } else {
                    currentPlayer.clearNextPlayer();
                }
            } else {
                currentPlayer.clearNextPlayer();
            }
        } else {
            if (!TextUtils.isEmpty(path)) {
                DebugLog.loge("[setNextDataSource] Error file doesn't exist:\n" + path);
            }
            currentPlayer.clearNextPlayer();
        }
    }

    @Override
    public boolean start() {
        try {
            started = true;
            // Except when resuming, volume drops to 0 before play so the fade-in starts from
            // silence.
            if (shouldCrossfade() && !paused) {
                setVolume(0);
            }
            currentPlayer.play();
            // The equalizer is rebound before the new session id is stored, since the comparison
            // needs the old value.
            if (currentPlayer.getAudioSessionId() != sessionId) {
                updateEqualizerSession();
            }
            sessionId = currentPlayer.getAudioSessionId();
            startFadeIn();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public boolean pause() {
        try {
            started = false;
            paused = true;
            currentPlayer.pause();
            // Cancelling both timer and task stops a running fade so it cannot change the volume
            // while paused.
            if (fadeTimer != null) {
                fadeTimer.cancel();
                fadeTimer.purge();
            }
            if (fadeTask != null) {
                fadeTask.cancel();
            }
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void startFadeIn() {
        // Resuming from pause, or playing with fades off, goes straight to full volume and clears
        // paused.
        if (!shouldCrossfade() || paused) {
            setVolume(1.0f);
            paused = false;
            return;
        }

        fadeInVolume = 0;
        setVolume(0);
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer.purge();
        }
        final Timer timer = new Timer(true);
        // A step of 1/50 every 100 ms, after a 100 ms delay, reaches full volume after about 5
        // seconds.
        final float step = 1.0f / 50;
        if (fadeTask != null) {
            fadeTask.cancel();
        }
        // The player is captured so a later swap does not redirect this fade to another player.
        final AudioPlayer player = currentPlayer;
        TimerTask task = new TimerTask() {
            public void run() {
                applyFadeIn(step, player);
                // The task also stops when fadeTimer has since been replaced, so an older fade
                // cannot override a newer one.
                if (fadeInVolume >= 1f || timer != fadeTimer) {
                    timer.cancel();
                    timer.purge();
                    this.cancel();
                }
            }
        };
        try {
            timer.schedule(task, 100, 100);
            // The fields are assigned only after scheduling succeeds.
            fadeTimer = timer;
            fadeTask = task;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startFadeOut() {
        try {
            if (!shouldCrossfade()) return;
            setVolume(1.0f);
            fadeOutVolume = 1.0f;
            // Spreads the fade over the remaining time in 100 ms ticks; 3000 ms left gives 30
            // ticks and a step of 1/30.
            final float step = 1.0f / ((currentPlayer.getDuration() - currentPlayer.getCurrentPosition()) / 100);
            if (fadeTimer != null) {
                fadeTimer.cancel();
                fadeTimer.purge();
            }
            final Timer timer = new Timer(true);
            if (fadeTask != null) {
                fadeTask.cancel();
            }
            final AudioPlayer player = currentPlayer;
            TimerTask task = new TimerTask() {
                public void run() {
                    applyFadeOut(step, player);
                    if (fadeOutVolume <= 0 || timer != fadeTimer) {
                        timer.cancel();
                        timer.purge();
                        this.cancel();
                    }
                }
            };
            // Fields are set before scheduling here, so the task's identity check already sees
            // this timer as current.
            fadeTimer = timer;
            fadeTask = task;
            timer.schedule(task, 100, 100);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean setVolume(float vol) {
        try {
            currentPlayer.setVolume(vol, vol);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public float getSpeed() {
        return currentPlayer.getPlaybackSpeed();
    }

    @Override
    public int seekTo(int whereto) {
        try {
            currentPlayer.seekTo(whereto);
            return whereto;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            // prepared is checked first so an unopened player is reported as not playing without
            // being queried.
            return prepared && currentPlayer.isPlaying();
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean isInitialized() {
        return prepared;
    }

    @Override
    public int getPosition() {
        if (!prepared) return -1;
        try {
            return currentPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public int getAudioSessionId() {
        return this.currentPlayer.getAudioSessionId();
    }

    @Override
    public int getDuration() {
        if (!prepared) return -1;
        try {
            return currentPlayer.getDuration();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public void release() {
        started = false;
        prepared = false;
        releaseEqualizerInBackground();
        currentPlayer.release();
        nextPlayer.release();
    }

    @Override
    public boolean onPlaybackError(AudioPlayer player, boolean retry) {
        // Resets the current player and clears prepared; the error counts as retryable if the
        // caller says so or it comes within 1000 ms of a swap, e.g. 400 ms after
        // onPlaybackCompleted switched players. Only non-retryable errors show the unplayable-file
        // toast.
        if (player == currentPlayer) {
            prepared = false;
            currentPlayer.resetPlayers();
            retry = retry || (System.currentTimeMillis() - lastSwitchTime < 1000);
            if (!retry) {
                if (context != null) {
                    MusicUtils.sendShowToastBroadcast(context, R.string.str_unplayable_file, "unplayable3");
                }
            }
            if (listener != null) listener.onPlaybackError(retry);
            return true;
        } else if (player == nextPlayer) {
            currentPlayer.clearNextPlayer();
            return true;
        }
        return false;
    }

    @Override
    public void onPlaybackCompleted(AudioPlayer player) {
        // Runs on every completion, whichever player reports it.
        com.obralix.music.services.music.MusicPlayer.resetAudioBook();

        if (player == currentPlayer) {
            if (currentPlayer.hasNextPlayer()) {
                // Carries a non-default speed over to the player about to become current.
                if (currentPlayer.getPlaybackSpeed() != 1.0f) {
                    nextPlayer.setPlaybackSpeed(currentPlayer.getPlaybackSpeed());
                }
                // Swapping roles reuses the finished player as the slot for the following
                // setNextDataSource.
                AudioPlayer tmp = currentPlayer;
                currentPlayer = nextPlayer;
                nextPlayer = tmp;
                lastSwitchTime = System.currentTimeMillis();
                // Play is issued only if the chained player has not already started.
                if (!currentPlayer.isPlaying()) {
                    currentPlayer.play();
                }

                startFadeIn();
                if (listener != null) listener.onNextStarted();
            } else {
                if (listener != null) listener.onNoNextPlayer();
            }
        }
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        currentPlayer.setPlaybackSpeed(speed);
    }

    public AudioPlayer getActivePlayer() {
        return currentPlayer;
    }

    public AudioPlayer getNextPlayer() {
        return nextPlayer;
    }

    /**
     * Same as setVolume but for any given player, used by the fades and by setNextDataSource.
     */
    private boolean setVolumeSafe(AudioPlayer player, float volume) {
        try {
            player.setVolume(volume, volume);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * The session id is read before open because open may assign a new one; on a change with
     * migration requested the equalizer is rebound, and while it is disabled the old session is
     * closed and the new one opened through EqualizerController. Callbacks are registered only
     * after a successful open.
     */
    private boolean setDataSourceOn(AudioPlayer player, String path, boolean migrateEqualizer) {
        if (context == null) return false;
        int oldSessionId = player.getAudioSessionId();
        if (!player.open(context, path)) return false;
        if (migrateEqualizer && oldSessionId != player.getAudioSessionId()) {
            updateEqualizerSession();

            // While the equalizer is disabled, close the old audio session and open the new one
            if (!EqualizerController.isEnabled(context)) {
                EqualizerController.closeAudioSession(context, oldSessionId);
                EqualizerController.openAudioSession(context, player.getAudioSessionId());
            }
        }
        this.sessionId = player.getAudioSessionId();
        player.setCompletionCallback(this);
        player.setErrorCallback(this);
        return true;
    }

    /**
     * Reinitializes an existing controller on the current player's session, otherwise schedules
     * creation on a background thread.
     */
    private void updateEqualizerSession() {
        if (equalizer != null) {
            equalizer.reinitialize(getAudioSessionId());
        } else {
            initEqualizer();
        }
    }

    /**
     * Lazily creates the controller under lock; a constructor exception leaves it null, so callers
     * must handle a null result.
     */
    private EqualizerController getOrCreateEqualizer() {
        synchronized (lock) {
            if (equalizer == null) {
                try {
                    equalizer = new EqualizerController(context, getAudioSessionId());
                } catch (Exception ignored) {
                    equalizer = null;
                }
            }
            return equalizer;
        }
    }

    /**
     * Applies the stored enabled setting after creation; initEqualizer's thread calls this while
     * already holding the lock, which is reentrant.
     */
    private void refreshEqualizer() {
        equalizer = getOrCreateEqualizer();
        if (equalizer != null) {
            equalizer.applyEnabled(EqualizerController.isEnabled(context));
        }
    }

    private void initEqualizer() {
        if (equalizer != null) {
            equalizer.applyEnabled(EqualizerController.isEnabled(context));
        } else {
            // Until this thread finishes, peekEqualizer may return null.
            new Thread() {
                @Override
                public void run() {
                    synchronized (lock) {
                        refreshEqualizer();
                    }
                }
            }.start();
        }
    }

    /**
     * Runs on its own thread, so the equalizer may be released after the players are.
     */
    private void releaseEqualizerInBackground() {
        new Thread() {
            @Override
            public void run() {
                releaseEqualizer();
            }
        }.start();
    }

    /**
     * Nulling the field under lock makes a later getOrCreateEqualizer build a fresh controller.
     */
    private void releaseEqualizer() {
        synchronized (lock) {
            if (equalizer != null) {
                equalizer.releaseAsync();
                equalizer = null;
            }
        }
    }
}
