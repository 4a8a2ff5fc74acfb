/*
 * Plays one audio source through either Android's MediaPlayer (engine 1) or IjkMediaPlayer (engine
 * 2), and each control call branches on currentPlayerEngine. open() resets both players, then goes
 * straight to IJK when PlayerChoicePrefs holds the source, or else prepares MediaPlayer
 * synchronously and falls back to IJK on failure. IJK's asynchronous prepare becomes a blocking
 * wait on prepareLock that onPrepared or onError ends. A MediaPlayer error within a second of its
 * prepare stores the source in the prefs so later opens use IJK, and errors and completions from
 * both engines go to the registered callbacks.
 */
package app.player;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.blankj.utilcode.util.LogUtils;
import com.obralix.music.BaseApplication;
import com.utility.DebugLog;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AudioPlayer implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Guards ijkPrepared and ijkPrepareOk: the opening thread waits on it, and IJK's onPrepared or
     * onError set the flags and notify.
     */
    private final Object prepareLock = new Object();
    private MediaPlayer currentPlayer;
    /**
     * Null when IJK could not be created. Engine 2 is chosen only after this player prepared, so
     * engine-2 branches never see null.
     */
    private IjkMediaPlayer ijkPlayer;
    private PlayerChoicePrefs playerChoicePrefs;
    /**
     * ijkPrepared means an outcome arrived for the current prepareAsync and ijkPrepareOk that it
     * succeeded; both are cleared before each attempt.
     */
    private boolean ijkPrepared;
    private boolean ijkPrepareOk;
    /**
     * Set once IJK has been given a data source; resetPlayers resets IJK only while this is set.
     */
    private boolean ijkFallbackPerformed;
    private AudioPlayer.CompletionCallback completionCallback;
    private AudioPlayer.ErrorCallback errorCallback;

    // 1: Android MediaPlayer, 2: IjkMediaPlayer
    private int currentPlayerEngine;

    /**
     * Time MediaPlayer prepare began in prepareWithFallback; 0 disables the one-second early-error
     * check in onError(MediaPlayer).
     */
    private long emergencyTime = 0;
    /**
     * Choice key of the last successful MediaPlayer prepare in prepareWithFallback, stored in the
     * prefs on an early error and cleared after every MediaPlayer error.
     */
    private String lastDataSource = "";

    private float playbackSpeed = 1.0f;
    /**
     * True when a speed was requested while MediaPlayer was not playing; play() applies it after
     * start().
     */
    private boolean speedCommandPending = false;

    private Application appContext;
    private String dataSource;
    /**
     * Playback intent as set by play() and pause(), used after a media-server death to decide
     * whether to resume.
     */
    private boolean isPlaying;

    private MusicPlayer musicService;

    /**
     * Whether setNextMediaPlayer succeeded for this player; cleared by clearNextPlayer and
     * resetPlayers.
     */
    private boolean followingPlayerSet = false;

    public AudioPlayer(Context context) {
        this.appContext = (Application) context.getApplicationContext();
        currentPlayer = new MediaPlayer();
        currentPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        currentPlayerEngine = 1;

        // Create IjkMediaPlayer instance for fallback
        try {
            ijkPlayer = new IjkMediaPlayer();
            ijkPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            // With start-on-prepared off, IJK begins playing only when play() calls start().
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            ijkFallbackPerformed = false;
        } catch (Throwable t) {
            ijkPlayer = null; // If IJK isn't available at runtime for any reason
        }
        playerChoicePrefs = new PlayerChoicePrefs(context);

        resetParams();
    }

    private void resetParams() {
        playbackSpeed = 1.0f;
        speedCommandPending = false;
    }

    // Apply playback speed when supported (API 23+). Returns true if it was applied.
    private boolean applyPlaybackSpeed(float speed) {
        // Returns false below API 23 or when the player rejects the params, and the caller then
        // keeps the old speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams params = currentPlayer.getPlaybackParams();
                params.setSpeed(speed);
                currentPlayer.setPlaybackParams(params);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public void setPlaybackSpeed(float speed) {
        if (currentPlayerEngine == 1) {
            boolean isPlaying = false;
            try {
                isPlaying = currentPlayer.isPlaying();
            } catch (Exception ignored) {
            }

            // Already playing: apply immediately
            if (isPlaying) {
                // playbackSpeed changes only if the player accepted the new speed.
                if (applyPlaybackSpeed(speed)) {
                    playbackSpeed = speed;
                }
            } else {
                // Store pending speed to apply right after the next start()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Deferred because setting a non-zero speed on a paused MediaPlayer starts it;
                    // below API 23 the request is dropped and playbackSpeed keeps its value.
                    playbackSpeed = speed;
                    speedCommandPending = true;
                }
            }
        } else {
            // No pending step on IJK: the speed is set directly and recorded.
            ijkPlayer.setSpeed(speed);
            playbackSpeed = speed;
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (currentPlayerEngine == 1) {
            currentPlayer.setVolume(leftVolume, rightVolume);
        } else {
            ijkPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void play() {
        if (currentPlayerEngine == 1) {
            currentPlayer.start();
            // The pending speed goes on right after start(), once the player is actually playing.
            if (speedCommandPending) {
                speedCommandPending = false;
                applyPlaybackSpeed(playbackSpeed);
            }
        } else {
            ijkPlayer.start();
        }
        isPlaying = true;
    }

    public void clearNextPlayer() {
        try {
            // Exceptions from the player are ignored, and the flag is cleared either way.
            currentPlayer.setNextMediaPlayer(null);
        } catch (Exception ignored) {
        }
        followingPlayerSet = false;
    }

    public int getAudioSessionId() {
        if (currentPlayerEngine == 1) {
            return currentPlayer.getAudioSessionId();
        } else {
            return ijkPlayer.getAudioSessionId();
        }
    }

    /**
     * Last position read from MediaPlayer by getCurrentPosition; onError seeks back to it after
     * the media server dies, so it is only as fresh as the last poll.
     */
    int lastPos = 0;

    public int getCurrentPosition() {
        if (currentPlayerEngine == 1) {
            lastPos = currentPlayer.getCurrentPosition();
            return lastPos;
        } else {
            return (int) ijkPlayer.getCurrentPosition();
        }
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public int getDuration() {
        if (currentPlayerEngine == 1) {
            return currentPlayer.getDuration();
        } else {
            return (int) ijkPlayer.getDuration();
        }
    }

    public boolean hasNextPlayer() {
        return followingPlayerSet;
    }

    public boolean isSystemEngine() {
        return currentPlayerEngine == 1;
    }

    public boolean isPlaying() {
        if (currentPlayerEngine == 1) {
            return currentPlayer.isPlaying();
        } else {
            return ijkPlayer.isPlaying();
        }
    }

    public void pause() {
        if (currentPlayerEngine == 1) {
            currentPlayer.pause();
        } else {
            ijkPlayer.pause();
        }
        isPlaying = false;
    }

    public boolean open(Context context, String dataSource) {
        try {
            this.dataSource = dataSource;
            // musicService must be set through setSessionProvider first; if it is null the
            // exception is caught and open returns false.
            int audioSessionId = musicService.getAudioSessionId();
            if (currentPlayer.getAudioSessionId() != audioSessionId) {
                currentPlayer.setAudioSessionId(audioSessionId);
            }

            // The engine goes back to 1 before resetting, and resetPlayers also returns speed to
            // 1.0 and drops a pending speed for the new source.
            currentPlayerEngine = 1;

            // Always start with Android player so that if it fails, we can try IJK
            resetPlayers();

            // Go straight to IJK when it was chosen for this source before
            if (ijkPlayer != null && playerChoicePrefs.isPlayerChosen(dataSource)) {
                // The source doubles as its own choice key.
                return openIjkPlayer(context, dataSource, dataSource);
            } else {
                return prepareWithFallback(context, dataSource, dataSource);
            }

        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * dataSource is the source that gets opened; choiceKey is the key stored in the prefs and in
     * lastDataSource. Runs on the calling thread, and the IJK fallback can block it for up to 10
     * s.
     */
    public boolean prepareWithFallback(Context context, String dataSource, String choiceKey) {
        try {
            // Try Android player first
            currentPlayer.setOnPreparedListener(null); // we will call synchronous prepare
            try {
                if (dataSource.startsWith("content://")) {
                    currentPlayer.setDataSource(context, Uri.parse(dataSource));
                } else {
                    currentPlayer.setDataSource(dataSource);
                }
                currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Taken before prepare so onError can spot an error within 1000 ms of it: prepare
                // at t and an error at t+600 counts as early.
                emergencyTime = System.currentTimeMillis();
                currentPlayer.prepare();
                lastDataSource = choiceKey;
                currentPlayer.setOnErrorListener(this);
                currentPlayer.setOnCompletionListener(this);
                return true;
            } catch (Exception e) {
                // Android player failed → try IJK
                currentPlayer.setOnCompletionListener(null);
                // Detaches the failed MediaPlayer's listeners so it cannot report into this object
                // while IJK plays.
                currentPlayer.setOnErrorListener(null);

                if (ijkPlayer == null) {
                    return false;
                }
                ijkFallbackPerformed = true;
                if (dataSource.startsWith("content://")) {
                    ijkPlayer.setDataSource(context, Uri.parse(dataSource));
                } else {
                    ijkPlayer.setDataSource(dataSource);
                }
                ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Cleared before prepareAsync so a flag left from an earlier attempt is not read
                // as this outcome.
                ijkPrepared = false;
                ijkPrepareOk = false;
                ijkPlayer.setOnPreparedListener(this);
                ijkPlayer.setOnErrorListener(this);
                ijkPlayer.setOnCompletionListener(this);
                ijkPlayer.prepareAsync();
                synchronized (prepareLock) {
                    // Waits only if no outcome came yet, since a notify sent before this lock was
                    // taken would be missed. After 10 000 ms without one, ijkPrepareOk is still
                    // false and the attempt counts as failed.
                    if (!ijkPrepared) {
                        prepareLock.wait(10000);
                    }
                    if (ijkPrepareOk) {
                        // Success through IJK
                        currentPlayerEngine = 2;
                        // Remembering the key makes the next open() of this source go straight to
                        // openIjkPlayer.
                        playerChoicePrefs.setPlayerChoice(choiceKey);
                    } else {
                        // Both failed, reset IJK back to a clean state and return false
                        ijkPlayer.setOnPreparedListener(null);
                        ijkPlayer.setOnErrorListener(null);
                        ijkPlayer.setOnCompletionListener(null);
                    }
                    return ijkPrepareOk;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * MediaPlayer only, with no IJK fallback; after a successful prepare emergencyTime is zeroed
     * so a later error never counts as early.
     */
    public boolean openSystemPlayer(Context context, String dataSource) {
        try {
            int audioSessionId = musicService.getAudioSessionId();
            if (currentPlayer.getAudioSessionId() != audioSessionId) {
                currentPlayer.setAudioSessionId(audioSessionId);
            }

            currentPlayerEngine = 1;

            resetPlayers();

            currentPlayer.setOnPreparedListener(null); // we will call synchronous prepare
            currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (dataSource.startsWith("content://")) {
                currentPlayer.setDataSource(context, Uri.parse(dataSource));
            } else {
                currentPlayer.setDataSource(dataSource);
            }
            currentPlayer.prepare();
            emergencyTime = 0;
            currentPlayer.setOnErrorListener(this);
            currentPlayer.setOnCompletionListener(this);
            return true;
        } catch (Throwable t) {
            DebugLog.loge(t);
            DebugLog.loge("Error path: " + dataSource);
            currentPlayer.setOnCompletionListener(null);
            currentPlayer.setOnErrorListener(null);
            return false;
        }
    }

    /**
     * Same parameters as prepareWithFallback: dataSource is opened, and choiceKey is the prefs key
     * that gets cleared on failure. open() passes the same string for both.
     */
    public boolean openIjkPlayer(Context context, String dataSource, String choiceKey) {

        // Try IJK path first
        try {
            // Set first so resetPlayers will reset IJK even if setDataSource throws.
            ijkFallbackPerformed = true;
            if (dataSource.startsWith("content://")) {
                ijkPlayer.setDataSource(context, Uri.parse(dataSource));
            } else {
                ijkPlayer.setDataSource(dataSource);
            }
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ijkPrepared = false;
            ijkPrepareOk = false;
            ijkPlayer.setOnPreparedListener(this);
            ijkPlayer.setOnErrorListener(this);
            ijkPlayer.setOnCompletionListener(this);
            ijkPlayer.prepareAsync();
            synchronized (prepareLock) {
                if (!ijkPrepared) {
                    prepareLock.wait(10000);
                }
                if (ijkPrepareOk) {
                    currentPlayerEngine = 2;
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        // IJK failed: detach its listeners, forget the choice and fall back to the Android player
        ijkPlayer.setOnPreparedListener(null);
        ijkPlayer.setOnErrorListener(null);
        ijkPlayer.setOnCompletionListener(null);
        // Clearing the choice means the next open() of this source tries MediaPlayer first again.
        playerChoicePrefs.clearPlayerChoice(choiceKey);

        try {
            // This MediaPlayer fallback leaves currentPlayerEngine unchanged; when reached from
            // open() it is already 1.
            currentPlayer.setOnPreparedListener(null); // we will call synchronous prepare
            if (dataSource.startsWith("content://")) {
                currentPlayer.setDataSource(context, Uri.parse(dataSource));
            } else {
                currentPlayer.setDataSource(dataSource);
            }
            currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            currentPlayer.prepare();
            currentPlayer.setOnErrorListener(this);
            currentPlayer.setOnCompletionListener(this);
            return true;
        } catch (Throwable t) {
            currentPlayer.setOnCompletionListener(null);
            currentPlayer.setOnErrorListener(null);
            return false;
        }
    }

    public void release() {
        // Releases both engines; neither can play again after this.
        currentPlayer.release();
        if (ijkPlayer != null) {
            ijkPlayer.release();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (completionCallback != null) {
            completionCallback.onPlaybackCompleted(this);
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        LogUtils.e("ijkPlayer Error - what: " + what);
        synchronized (prepareLock) {
            // While a prepare is still pending, an error is its failure outcome: the waiting
            // thread is woken and true marks it handled, so the callback is not told.
            if (!ijkPrepared) {
                ijkPrepareOk = false;
                ijkPrepared = true;
                prepareLock.notifyAll();
                return true;
            }
        }
        // Forward to callback for runtime errors
        if (errorCallback != null) {
            // isEmergency is false here; only early MediaPlayer errors pass true.
            return errorCallback.onPlaybackError(this, false);
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        synchronized (prepareLock) {
            ijkPrepareOk = true;
            ijkPrepared = true;
            prepareLock.notifyAll();
        }
    }

    public void resetPlayers() {
        // Ensure we don't get callbacks from Android MediaPlayer during reset
        currentPlayer.setOnErrorListener(null);
        currentPlayer.setOnCompletionListener(null);
        currentPlayer.reset();
        followingPlayerSet = false;

        // IJK is reset only after it was used, and start-on-prepared is set again afterwards so
        // the next IJK prepare still waits for play().
        if (ijkFallbackPerformed && ijkPlayer != null) {
            ijkPlayer.reset();
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            ijkFallbackPerformed = false;
        }

        // Speed returns to 1.0 with no pending change on every reset.
        resetParams();
    }

    public void seekTo(int playPositionMillis) {
        if (currentPlayerEngine == 1) {
            currentPlayer.seekTo(playPositionMillis);
        } else {
            ijkPlayer.seekTo(playPositionMillis);
        }
    }

    public void setAudioSessionId(int sessionId) {
        currentPlayer.setAudioSessionId(sessionId);
    }

    public void setSessionProvider(final MusicPlayer player) {
        musicService = player;
    }

    public void setNextPlayer(final AudioPlayer nextPlayer) {
        // Chaining needs two MediaPlayers, so nothing happens when either side uses IJK;
        // followingPlayerSet becomes true only when the call succeeds.
        if (isSystemEngine() && nextPlayer.isSystemEngine()) {
            try {
                currentPlayer.setNextMediaPlayer(nextPlayer.currentPlayer);
                followingPlayerSet = true;
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public void setCompletionCallback(AudioPlayer.CompletionCallback callback) {
        this.completionCallback = callback;
    }

    public void setErrorCallback(AudioPlayer.ErrorCallback callback) {
        this.errorCallback = callback;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (completionCallback != null) {
            completionCallback.onPlaybackCompleted(this);
        }
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Early means under 1000 ms since emergencyTime with IJK present: prepare at 5000 and an
        // error at 5600 give 600, so true; after openSystemPlayer or a previous error
        // emergencyTime is 0, the difference is huge and the result is false.
        boolean showIjkDialog = (System.currentTimeMillis() - emergencyTime) < 1000 && ijkPlayer != null;// if error occurred in 1 second
        if (showIjkDialog) {
            playerChoicePrefs.setPlayerChoice(lastDataSource);
        }
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {// Media server died: a new MediaPlayer instance is needed
            // The dead instance is replaced by a fresh one with the wake lock set again; it has no
            // source or listeners until open() runs.
            currentPlayer.release();
            currentPlayer = new MediaPlayer();
            currentPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
            // Resumes only when engine 1 was active and playback was intended: reopen through
            // open(), start, then seek to the last polled position.
            if (currentPlayerEngine == 1 && dataSource != null && isPlaying) {
                if (BaseApplication.getInstance() != null && open(BaseApplication.getInstance(), dataSource)) {
                    play();
                    if (lastPos > 0) {
                        currentPlayer.seekTo(lastPos);
                    }
                }
            }
        }
        LogUtils.e("AndroidPlayer Error - what: " + what, "retry: " + showIjkDialog);

        // Cleared so a later error is not tied to this prepare.
        emergencyTime = 0;
        lastDataSource = "";

        if (errorCallback != null) {
            return errorCallback.onPlaybackError(this, showIjkDialog);
        }
        // Returning false tells MediaPlayer the error was not handled, and it then calls the
        // completion listener.
        return false;
    }

    public interface CompletionCallback {
        void onPlaybackCompleted(AudioPlayer audioPlayer);
    }

    public interface ErrorCallback {
        /**
         * isEmergency is true only for a MediaPlayer error within a second of prepare while IJK
         * exists; the return value goes back to the engine as handled or not.
         */
        boolean onPlaybackError(AudioPlayer audioPlayer, boolean isEmergency);
    }
}
