/*
 * Plays one song for the floating player in a bound, non-sticky service that has its own media
 * session, notification and audio-focus handling. A client gets the instance through LocalBinder
 * and calls setSong and setCallback, then prepareSong. prepareSong posts message 3 to
 * PlayerHandler on the playback thread, which loads the song, starts it once audio focus is
 * granted and publishes session metadata. State changes go through broadcastAction to
 * dispatchAction, which refreshes the notification and session state in-process, while client
 * callbacks are posted to the main thread. Focus changes, volume fades and wake-lock release are
 * queued on the same playback thread, so they run one at a time.
 */
package com.obralix.music.services.float_player;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.floating.FloatingPlayerActivity;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import java.lang.ref.WeakReference;

import app.player.MusicPlayer;
import image.BlurTransformation;
import image.ImageLoader;
import app.media.DisplaySizeUtils;
import app.media.IntervalPreferences;
import app.notification.BaseNotification;
import app.notification.CoverFloatNotification;
import app.notification.MediaButtonReceiver;
import app.notification.SimpleFloatNotification;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Registered as the MusicPlayer's listener in onCreate, so onPlaybackError and onNoNextPlayer
 * below are driven by the player.
 */
public class FloatPlayerService extends Service implements MusicPlayer.PlayerListener {
    /**
     * Returned from every onBind; clients cast it to LocalBinder to reach this instance directly,
     * which only works within the same process.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * True only between onCreate and the first onStartCommand.
     */
    private boolean initialStart = false;
    private boolean destroyed = false;

    private Song currentSong;

    /**
     * Bound to playbackThread, so song preparation, audio-focus changes, volume fades and
     * wake-lock release are all serialized on that thread.
     */
    private PlayerHandler playerHandler;
    private Handler workerHandler;
    /**
     * Created in onCreate on the main thread; postToMain uses it so client callbacks run on the
     * main thread.
     */
    private Handler mainHandler;

    private HandlerThread playbackThread;
    private HandlerThread workerThread;

    private AudioManager audioManager;
    /**
     * Created non-reference-counted in onCreate, so a single release frees it however many times
     * it was acquired.
     */
    private PowerManager.WakeLock wakeLock;

    private MusicPlayer player;
    private BaseNotification playbackStrategy;
    /**
     * Receives the integer states 1, 2 and 3 and play/pause changes; every notify method checks it
     * for null, so without a client they do nothing.
     */
    private PlayerCallback callback;

    private MediaSessionCompat mediaSession;
    /**
     * Set on a transient focus loss when playback was running, cleared by pausePlayback and after
     * resuming on focus gain; focus gain restarts playback only while it is true.
     */
    private boolean resumeOnFocus;

    private void notifyStopped() {
        // 3: playback stopped
        if (callback != null) callback.onStateChanged(3);
    }

    private void notifyCompleted() {
        if (callback != null) callback.onTrackCompleted();
    }

    /**
     * With update true both the notification and the session state are refreshed, otherwise only
     * the session state; either way the client hears paused, since this is reached only from
     * pausePlayback.
     */
    private void broadcastPlayState(boolean update) {
        broadcastAction(update ? "com.toh.mp3.music.player.playstatechanged" : "com.toh.mp3.music.player.playstatechangednoupdate");

        if (callback != null) {
            postToMain(this::notifyPaused);
        }
    }

    private void notifyPaused() {
        if (callback != null) callback.onPlayingChanged(false);
    }

    private void notifyPlaying() {
        if (callback != null) callback.onPlayingChanged(true);
    }

    private void notifyStartFailed() {
        // 2: audio focus not granted, playback could not start
        if (callback != null) callback.onStateChanged(2);
    }

    /**
     * Nothing is sent to other components: the action string is handled in-process by
     * dispatchAction on the calling thread.
     */
    private void broadcastAction(String action) {
        dispatchAction(action);
    }

    /**
     * The seek and no-update actions refresh only the session playback state; any other string is
     * ignored.
     */
    private void dispatchAction(String action) {
        switch (action) {
            case "com.toh.mp3.music.player.playstatechanged":
                updateStrategyNotification();
                updatePlaybackState();
                break;
            case "com.toh.mp3.music.player.playstatechangedseekto":
            case "com.toh.mp3.music.player.playstatechangednoupdate":
                updatePlaybackState();
                break;
        }
    }

    /**
     * Runs start-command actions from onStartCommand; a null or unrecognised action does nothing.
     * For example, togglepause while playing pauses with a full refresh, otherwise it tries to
     * start.
     */
    private void handleCommand(String action) {
        if (action == null) return;
        switch (action) {
            case "com.toh.mp3.music.player.togglepause":
                if (isPlaying()) pausePlayback(true);
                else startPlayback();
                break;
            case "com.toh.mp3.music.player.pause":
                pausePlayback(true);
                break;
            case "com.toh.mp3.music.player.play":
                startPlayback();
                break;
            case "com.toh.mp3.music.player.stop":
            case "com.toh.mp3.music.player.quitservice":
                stopService();
                break;
            case "com.toh.mp3.music.player.quitorpause":
                quitOrPause();
                break;
            case "com.toh.mp3.music.player.pre10s":
                rewind10s();
                break;
        }
    }

    public void pausePlayback(boolean updateState) {
        // resumeOnFocus is cleared even when nothing is playing, so any explicit pause cancels a
        // pending resume after focus returns.
        resumeOnFocus = false;
        if (player != null && player.isPlaying()) {
            player.pause();
            // The state refresh runs only if the player was actually playing, and it is posted 50
            // ms later on the main handler.
            mainHandler.postDelayed(() -> broadcastPlayState(updateState), 50);
        }
    }

    /**
     * Returns true only when a player exists, was not already playing and audio focus was granted;
     * an already playing player returns false with no notification. Runs on the caller's thread:
     * main for commands and session callbacks, playback thread for handler messages.
     */
    public boolean startPlayback() {
        if (player != null && !player.isPlaying()) {
            if (requestAudioFocus()) {
                player.start();
                // 7: fade down, 8: fade up
                playerHandler.removeMessages(7);
                playerHandler.sendEmptyMessage(8);
                try {
                    // Blocks the calling thread for 50 ms before the state refresh below.
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                broadcastAction("com.toh.mp3.music.player.playstatechanged");
                if (callback != null) {
                    try {
                        postToMain(this::notifyPlaying);
                    } catch (Exception ignored) {
                    }
                }
                return true;
            } else {
                // Focus was refused, so the player stays stopped and the client receives state 2.
                if (callback != null) {
                    postToMain(this::notifyStartFailed);
                }
            }
        }
        return false;
    }

    /**
     * Pausing comes first so the session state is refreshed while the player still exists; the
     * notification is cancelled and focus given up afterwards.
     */
    private void pauseAndAbandonFocus() {
        pausePlayback(false);
        playbackStrategy.cancel();
        getAudioManager().abandonAudioFocus(audioFocusListener);
    }

    /**
     * When the floating activity is visible the whole service stops; otherwise the notification
     * leaves the foreground and playback pauses without a full notification refresh.
     */
    private void quitOrPause() {
        if (FloatingPlayerActivity.isActivityVisible()) {
            stopService();
        } else {
            if (playbackStrategy != null) playbackStrategy.stopForeground();
            pausePlayback(false);
        }
    }

    /**
     * setSong must be called first: with no song, reading its data inside message 3 throws, is
     * caught there, and the client receives state 1.
     */
    public void prepareSong() {
        // 3: prepare the current song and start it
        playerHandler.obtainMessage(3, 0, 0).sendToTarget();
    }

    /**
     * Once no client is bound, stopSelf leads to onDestroy, which runs pauseAndAbandonFocus again
     * before releasing resources.
     */
    public void stopService() {
        pauseAndAbandonFocus();
        stopSelf();
    }

    private void releaseResources() {
        // Both queues are emptied and their loopers told to quit before the player is released, so
        // no new message can reach a released player.
        playerHandler.removeCallbacksAndMessages(null);
        playbackThread.quit();
        workerHandler.removeCallbacksAndMessages(null);

        workerThread.quitSafely();
        // Marks the handler cancelled under its lock: a message dispatched after this returns at
        // once, and one already inside handleMessage keeps busy true until it finishes.
        playerHandler.cancelPending();

        // Waits for such a running message for at most 20 polls of 50 ms, about one second; an
        // interrupt ends the wait early, and after the limit the player is released regardless.
        int retryCount = 0;
        while (playerHandler.isBusy() && retryCount < 20) {
            try {
                Thread.sleep(50);
                retryCount++;
            } catch (InterruptedException ignored) {
                break;
            }
        }

        player.release();
        // After this, isPlaying, getPosition and getDuration report false and 0 instead of
        // touching the player.
        player = null;
        mediaSession.release();
    }

    public void releaseWakeLock() {
        // The isHeld check lets this run safely on a lock that is not held; messages 0 and 1 call
        // it on the playback thread.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void seekToAndNotify(int position) {
        // Same seek as seekTo, followed by a session-state refresh so controllers see the new
        // position.
        seekTo(position);
        broadcastAction("com.toh.mp3.music.player.playstatechangedseekto");
    }

    private void seekBy(int delta) {
        // Only the lower end is clamped: at 4000 ms a delta of -10000 gives -6000, which becomes
        // 0. No upper bound against the duration is applied here.
        int newPos = getPosition() + delta;
        seekTo(newPos < 0 ? 0 : newPos);
    }

    private void rewind10s() {
        seekBy(-10_000);
        broadcastAction("com.toh.mp3.music.player.playstatechangedseekto");
    }

    private AudioManager getAudioManager() {
        // Looked up once and cached; later calls reuse the same manager.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    private boolean requestAudioFocus() {
        // Uses the stream-based focus request; any result other than granted counts as refusal.
        // Later focus changes arrive through audioFocusListener.
        return getAudioManager().requestAudioFocus(
            audioFocusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void setupMediaSession() {
        // Hardware media buttons reach MediaButtonReceiver through an explicit broadcast, and
        // transport controls are handled by the callbacks below; the session is activated at the
        // end and deactivated in onDestroy.
        ComponentName component = new ComponentName(
            getApplicationContext(),
            MediaButtonReceiver.class
        );

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(component);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
            getApplicationContext(),
            0,
            intent,
            MusicUtils.getPendingIntentFlags()
        );

        mediaSession = new MediaSessionCompat(this, "floatplayer", component, pendingIntent);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                startPlayback();
            }

            @Override
            public void onPause() {
                pausePlayback(true);
            }

            @Override
            public void onSkipToPrevious() {
            }

            @Override
            public void onSkipToNext() {
            }

            @Override
            public void onStop() {
                stopService();
            }

            @Override
            public boolean onMediaButtonEvent(Intent intent) {
                // The current playing state is attached as the state extra and the key event is
                // passed to MediaButtonReceiver, whose result says whether the event was handled.
                intent.putExtra("state", isPlaying());
                return MediaButtonReceiver.handleMediaButton(FloatPlayerService.this, intent);
            }

            @Override
            public void onSeekTo(long ms) {
                // The position is narrowed to int, so only values up to Integer.MAX_VALUE
                // milliseconds pass through unchanged.
                seekTo((int) ms);
                broadcastAction("com.toh.mp3.music.player.playstatechangedseekto");
            }
        });

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
            | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mediaSession.setMediaButtonReceiver(pendingIntent);
        mediaSession.setActive(true);
    }

    /**
     * Forwards each focus change to the playback thread as message 6, with the change code in
     * arg1; playerHandler is read when a change arrives, so it only has to exist by then.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
        focusChange -> playerHandler
            .obtainMessage(6, focusChange, 0)
            .sendToTarget();

    /**
     * Pauses when audio output is about to move to the device speaker, for example when headphones
     * are unplugged; registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pausePlayback(true);
            }
        }
    };

    // ======================================================================
    // Media session metadata
    // ======================================================================

    private void updateMediaMetadata() {

        // Null all metadata if no song playing
        if (currentSong.cursorId == -1) {
            mediaSession.setMetadata(null);
            return;
        } 

        // Reached only from message 3 on the playback thread after the song loaded, so currentSong
        // is set here.
        String title = currentSong.title;
        // Artist and album both show a fixed string resource rather than song values; only the
        // title and duration come from the song.
        String artist = getString(R.string.str_float_note_play_outside);
        String album = artist;
        long duration = currentSong.duration;

        // Set all metadata fields
        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
            .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1)
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);

        // Presented as track 1 of 1, so controllers see a single-item queue.
        metaData.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);

        // Set cover art and apply to media session
        if (IntervalPreferences.getInstance(this).isAlbumArtOnLockscreen()) {
            // The bitmap is requested at the display's size, which bounds the art's dimensions.
            final Point maxPoint = DisplaySizeUtils.getDisplaySize(this);
            final BitmapRequestBuilder builder = ImageLoader.ImageRequestBuilder.from(Glide.with(this), currentSong)
                    .ignoreMediaStore(true)
                    .asBitmap().build();
            // The blur is added to the same builder before the load starts, so the delivered art
            // is already blurred.
            if (IntervalPreferences.getInstance(this).isBlurredAlbumArt()) {
                builder.transform(new BlurTransformation.Builder(this).build());
            }
            // The Glide load is started on the main thread, which Glide requires, because this
            // method runs on the playback thread.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    builder.into(new SimpleTarget<Bitmap>(maxPoint.x, maxPoint.y) {
                                     @Override
                                     public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                         try {
                                             if (mediaSession != null) {
                                                 // Stores a copy of the delivered bitmap; if copying
                                                 // runs out of memory, copyBitmapSafely returns null
                                                 // and the metadata is published without art. Errors
                                                 // here are logged and recorded instead of crashing
                                                 // the main thread.
                                                 metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, copyBitmapSafely(resource));
                                                 if (mediaSession != null) {
                                                     mediaSession.setMetadata(metaData.build());
                                                 }
                                             }
                                         } catch (Throwable e) {
                                             DebugLog.loge(e);
                                             FirebaseCrashlytics.getInstance().recordException(e);
                                         }
                                     }

                                     @Override
                                     public void onLoadFailed(Exception ex, Drawable drawable) {
                                         super.onLoadFailed(ex, drawable);
                                         // A failed art load still publishes the text metadata,
                                         // without art.
                                         if (mediaSession != null) mediaSession.setMetadata(metaData.build());
                                     }
                                 }
                    );

                }
            });
        } else {
            // With lock-screen art off, the metadata is published at once on the calling thread.
            mediaSession.setMetadata(metaData.build());
        }
    }

    private static Bitmap copyBitmapSafely(Bitmap src) {
        // getConfig can return null for an unknown format, and then RGB_565 is used; the copy is
        // immutable, and an OutOfMemoryError yields null.
        Bitmap.Config cfg = src.getConfig();
        if (cfg == null) cfg = Bitmap.Config.RGB_565;
        try {
            return src.copy(cfg, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private void updatePlaybackState() {
        try {
            // Position falls back to 0 once the player is released; the state uses speed 1 and the
            // playing flag read at call time.
            long position = (player != null) ? player.getPosition() : 0L;
            // Exceptions from building or setting the state are swallowed, so they do not reach
            // dispatchAction.
            mediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                    .setActions(
                        PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_SEEK_TO
                    )
                    .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, position, 1)
                    .build());
        } catch (Exception ignored) {
        }
    }

    public void showNotification() {
        // show and update are skipped until initPlaybackStrategy has run.
        if (playbackStrategy != null) playbackStrategy.show();
    }

    public void updateStrategyNotification() {
        if (playbackStrategy != null) playbackStrategy.update();
    }

    public void initPlaybackStrategy() {
        // Android 7.0 (API 24) and newer use the simple layout unless the classic-notification
        // preference is set; older versions always get the cover layout. onCreate calls this
        // before the first showNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !IntervalPreferences.getInstance(this).isClassicNotification()) {
            playbackStrategy = new SimpleFloatNotification();
        } else {
            playbackStrategy = new CoverFloatNotification();
        }
        playbackStrategy.attach(this);
    }

    // ======================================================================
    // Playback handler
    // ======================================================================

    private static final class PlayerHandler extends Handler {
        /**
         * Weak, so a queued message does not keep a destroyed service reachable; messages that
         * arrive after it is collected are dropped.
         */
        private final WeakReference<FloatPlayerService> serviceRef;
        /**
         * Current fade level, kept between 0.2 and 1.0 by messages 7 and 8; only this handler's
         * thread changes it.
         */
        private float volume = 1.0f;

        /**
         * Volatile because releaseResources polls it from the main thread while handleMessage sets
         * it on the playback thread.
         */
        private volatile boolean busy = false;
        private volatile boolean cancelled = false;
        private final Object stateLock = new Object();

        public PlayerHandler(FloatPlayerService service, Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        public void cancelPending() {
            synchronized (stateLock) {
                cancelled = true;
            }
        }

        public boolean isBusy() {
            return busy;
        }

        @Override
        public void handleMessage(Message msg) {
            FloatPlayerService service = serviceRef.get();
            if (service == null) return;

            // Checking cancelled and setting busy under one lock means cancelPending either comes
            // first, so the message is skipped, or comes after busy is set, so releaseResources
            // waits for it.
            synchronized (stateLock) {
                if (cancelled) return;
                busy = true;
            }

            switch (msg.what) {

                case 3: // prepare the current song and start it
                    try {
                        // A false return from setDataSource is turned into an exception so both
                        // kinds of failure share the error path below.
                        if (!service.player.setDataSource(service.currentSong.data)) throw new Exception();
                    } catch (Exception e) {
                        if (service.callback != null)
                            service.postToMain(() -> notifyPrepareError(service));
                        // The early return skips the reset at the end, so busy is cleared here.
                        busy = false;
                        return;
                    }

                    // Metadata is published only if playback actually started; refused focus or an
                    // already playing player leaves it unchanged.
                    if (service.startPlayback()) {
                        service.updateMediaMetadata();
                    }
                    break;
                case 6: // audio focus changed
                    switch (msg.arg1) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Resumes only after a transient loss that interrupted playback; the
                            // fade-up below restores full volume either way.
                            if (!service.isPlaying() && service.resumeOnFocus) {
                                service.startPlayback();
                                service.resumeOnFocus = false;
                            }
                            removeMessages(7);
                            sendEmptyMessage(8);
                            break;
                        // Ducking lowers the volume instead of pausing, and any running fade-up is
                        // cancelled first.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            removeMessages(8);
                            sendEmptyMessage(7);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // wasPlaying is read before pausePlayback, which clears resumeOnFocus,
                            // and written back after it. Playing when the loss arrives gives true,
                            // so a later gain resumes; already paused gives false.
                            boolean wasPlaying = service.isPlaying();
                            service.pausePlayback(true);
                            service.resumeOnFocus = wasPlaying;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // A permanent loss pauses, and pausePlayback clears resumeOnFocus, so
                            // regaining focus later does not resume.
                            service.pausePlayback(true);
                            break;
                    }
                    break;
                case 7: // fade down
                    // With ducking on, each step subtracts 0.05 and repeats after 10 ms until the
                    // level is no longer above 0.2, then clamps to 0.2. From 1.0 that is about 16
                    // steps, roughly 160 ms; with ducking off the volume jumps to 1.
                    if (IntervalPreferences.getInstance(service).isAudioDucking()) {
                        volume -= .05f;
                        if (volume > .2f) sendEmptyMessageDelayed(7, 10);
                        else volume = .2f;
                    } else {
                        volume = 1f;
                    }
                    service.player.setVolume(volume);
                    break;
                case 8: // fade up
                    // Adds 0.03 every 10 ms until the level reaches 1, then clamps: from 0.2 that
                    // is about 27 steps, roughly 270 ms.
                    if (IntervalPreferences.getInstance(service).isAudioDucking()) {
                        volume += .03f;
                        if (volume < 1f) sendEmptyMessageDelayed(8, 10);
                        else volume = 1f;
                    } else {
                        volume = 1f;
                    }
                    service.player.setVolume(volume);
                    break;
                case 10: // play
                    service.startPlayback();
                    break;
                case 11: // seek to arg1
                    service.seekTo(msg.arg1);
                    break;
                case 0: // release wake lock
                    service.releaseWakeLock();
                    break;
                case 1: // notify play state change, then release wake lock
                    // The refresh runs on the playback thread, then message 0 is queued behind it
                    // to free the wake lock.
                    service.broadcastAction("com.toh.mp3.music.player.playstatechanged");
                    sendEmptyMessage(0);
                    break;
            }

            // Reached for every handled code and for unknown ones too, since unmatched what values
            // fall through the switch.
            busy = false;
        }

        private static void notifyPrepareError(FloatPlayerService service) {
            // 1: song could not be prepared
            if (service.callback != null) service.callback.onStateChanged(1);
        }
    }

    @Override
    public void onNextStarted() {
    }

    // ======================================================================
    // Playback listener
    // ======================================================================

    @Override
    public void onPlaybackError(boolean success) {
        // true queues message 3 to load the current song again; false reports the stopped state to
        // the client.
        if (success) {
            prepareSong();
        } else {
            if (callback != null) postToMain(this::notifyStopped);
        }
    }

    @Override
    public void onNoNextPlayer() {
        // Playback ended with nothing queued next: message 1 refreshes the notification and
        // session state and then frees the wake lock, while the client is told the track
        // completed.
        playerHandler.sendEmptyMessage(1);
        if (callback != null) {
            postToMain(this::notifyCompleted);
        }
    }

    // ======================================================================
    // Service lifecycle
    // ======================================================================

    @Override
    public void onCreate() {
        super.onCreate();

        // The notification strategy is attached and shown first, before the threads and the player
        // exist.
        initPlaybackStrategy();
        initialStart = true;
        showNotification();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.setReferenceCounted(false);

        playbackThread = new HandlerThread("FloatPlaybackHandler");
        playbackThread.start();

        workerThread = new HandlerThread("FloatMusicService");
        workerThread.start();

        // The handler is created before the player and the session, because focus changes and
        // player callbacks are routed to it.
        playerHandler = new PlayerHandler(this, playbackThread.getLooper());
        workerHandler = new Handler(workerThread.getLooper());

        player = new MusicPlayer(this);
        player.setListener(this);

        setupMediaSession();

        // A no-argument Handler binds to the current thread's looper, which is the main thread
        // during a service's onCreate.
        mainHandler = new Handler();

        IntentFilter focusFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, focusFilter);
    }

    @Override
    public void onDestroy() {
        // Teardown order: session off and receiver unregistered first, then pause and give up
        // focus while the player still exists, then threads and player released, then the wake
        // lock.
        destroyed = true;
        mediaSession.setActive(false);
        unregisterReceiver(noisyReceiver);

        pauseAndAbandonFocus();
        releaseResources();
        wakeLock.release();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onCreate already showed the notification, so the first start skips showNotification.
        // Later starts show it again.
        if (initialStart) initialStart = false;
        else showNotification();

        // Any action other than init_service with no song set stops the service, as does a null
        // intent or one without an action; init_service reaches handleCommand, where it matches no
        // case.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (!"com.toh.mp3.music.player.init_service".equals(action) && currentSong == null)
                stopSelf();
            else handleCommand(action);
        } else {
            stopSelf();
        }

        // Not sticky: if the process is killed, the service is not recreated until it is started
        // again.
        return START_NOT_STICKY;
    }

    // ======================================================================
    // Public API & Binder
    // ======================================================================

    public int getPosition() {
        if (player != null) return player.getPosition();
        return 0;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public Song getSong() {
        return currentSong;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setSong(Song song) {
        currentSong = song;
    }

    public int getDuration() {
        if (player != null) return player.getDuration();
        return 0;
    }

    /**
     * Lets clients in the same process call this service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public FloatPlayerService getService() {
            return FloatPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Replaces any earlier callback; passing null silences callbacks, since every use checks for
     * null.
     */
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * State codes used are 1 when the song cannot be prepared, 2 when audio focus is refused, and
     * 3 when playback stops after an error. All methods are invoked on the main thread through
     * postToMain.
     */
    public interface PlayerCallback {
        void onTrackCompleted();
        void onPlayingChanged(boolean playing);
        void onStateChanged( int state);
    }

}
