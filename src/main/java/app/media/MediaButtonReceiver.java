package app.media;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.video.VideoService;
import com.obralix.music.ui.video.player.VideoPlayerUtils;
import com.utility.DebugLog;

/**
 * Receiver for media button intents.
 *
 * <p>Handles media button events (play/pause, skip, rewind) and routes them
 * to the video playback service. Supports double/triple-click of the headset
 * button for skip/rewind.</p>
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // abortBroadcast is called only for consumed events, and only when the broadcast is
        // ordered. This call passes false for inStarting, so a stop key arriving here is never
        // handled.
        if (handleMediaButton(context, intent, false) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    // ========================
    // Constants
    // ========================

    private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;
    private static final int MAX_CLICK = 3;
    /**
     * A press less than 400 ms after the previous one counts toward the same multi-click.
     */
    private static final long DOUBLE_CLICK = 400;
    /**
     * 4 * 60 * 1000 = 240,000 ms, compared with elapsedRealtime, which counts from boot.
     */
    private static final int APP_NOT_RUNNING_TIMEOUT = 4 * 60 * 1000;

    // ========================
    // Fields
    // ========================

    private static PowerManager.WakeLock wakeLock;
    private static int pressCount = 0;
    private static long lastKeyTime = 0;

    // ========================
    // Handler
    // ========================

    @SuppressLint("HandlerLeak")
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEADSET_DOUBLE_CLICK_TIMEOUT:
                    String command = null;
                    // arg1 is the final press count: 1 toggles, 2 skips, 3 rewinds, and any other
                    // count sends nothing.
                    switch (msg.arg1) {
                        case 1:
                            command = "com.toh.mp3.music.player.Video.togglepause";
                            break;

                        case 2:
                            command = "com.toh.mp3.music.player.Video.skip";
                            break;

                        case 3:
                            command = "com.toh.mp3.music.player.Video.rewindhandset";
                            break;
                    }
                    if (command != null) {
                        sendVideoAction((Context) msg.obj, command);
                    }
                    break;
            }
            // Runs after every message, so the wake lock is dropped once no click timeout is
            // pending.
            onHandlerIdle();
        }
    };

    static void onHandlerIdle() {
        releaseWakeLockIfIdle();
    }

    /**
     * Starts the video playback service with the given action.
     */
    static void sendVideoAction(Context context, String command) {
        startVideoService(context, command);
    }

    /**
     * Acquires a wake lock and sends a delayed message to the handler.
     * The wake lock ensures the CPU stays awake while waiting for the
     * double-click timeout.
     */
    private static void acquireAndSendDelayed(Context context, Message msg, long delay) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "com.toh.mp3.music.player:HeadsetButton"
            );
            // Not reference counted, so one release clears any number of acquire calls.
            wakeLock.setReferenceCounted(false);
        }
        // Each press renews a 10 s timeout, which bounds how long the lock is held if no message
        // ever releases it.
        wakeLock.acquire(10000);
        handler.sendMessageDelayed(msg, delay);
    }

    // ========================
    // Main Handler
    // ========================

    /**
     * Handles media button events.
     *
     * @param context Application context
     * @param intent Intent containing the media button event
     * @param inStarting Whether the stop key is handled; when false it is ignored
     * @return true if the event was consumed
     */
    public static boolean handleMediaButton(Context context, Intent intent, boolean inStarting) {
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return false;
        }

        // Check if any player is active
        boolean playerActive =
                VideoPlayerUtils.isVideoPlayerActive();

        // A live, non-destroyed music service also counts as an active player, although commands
        // still go to VideoService.
        if (!playerActive && MusicPlayer.service != null && !MusicPlayer.service.isDestroyed()) {
            playerActive = true;
        }

        // Without an active player, ignore events shortly after boot or when autoplay is not allowed
        if (!playerActive) {
            long now = SystemClock.elapsedRealtime();
            // Without an active player, events are not consumed in the first 4 minutes after boot
            // or when autoplay is disallowed.
            if (now < APP_NOT_RUNNING_TIMEOUT) {
                return false;
            }
            if (!PreferenceHelper.getOnOffAllowAutoplay(context)) {
                return false;
            }
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return false;
        }

        int keycode = event.getKeyCode();
        int action = event.getAction();
        long eventTime = event.getEventTime();

        String command = null;
        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (!inStarting) {
                    return false;
                }
                command = "com.toh.mp3.music.player.Video.stop";
                break;

            // For the headset hook, this command only gets past the null check; the action
            // actually sent is chosen from the press count.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = "com.toh.mp3.music.player.Video.togglepause";
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "com.toh.mp3.music.player.Video.skip";
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "com.toh.mp3.music.player.Video.rewind";
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "com.toh.mp3.music.player.Video.play";
                break;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Pauses whether or not the "state" extra is set
                command = "com.toh.mp3.music.player.Video.pause";
                if (intent.getBooleanExtra("state", false)) {
                    command = "com.toh.mp3.music.player.Video.pause";
                }
                break;
        }

        if (command == null) {
            return false;
        }

        // Key-up events and auto-repeats return false even for recognized keys. Only the first
        // key-down is consumed.
        if (action == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                // Only consider the first event in a sequence, not the repeat events.

                if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                    // Handle double/triple-click for skip/rewind
                    long timeDiff = eventTime - lastKeyTime;
                    long delay = DOUBLE_CLICK;

                    // Example: presses at 0, 300 and 650 ms give counts 1, 2 and 3, so a rewind is
                    // sent at once. Presses at 0 and 500 ms produce two separate toggles, because
                    // the gap resets the count.
                    if (timeDiff >= DOUBLE_CLICK) {
                        pressCount = 0;
                    }

                    pressCount++;
                    // Dropping the pending timeout means only the latest press count is ever
                    // delivered.
                    handler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);
                    final Message msg = handler.obtainMessage(
                            MSG_HEADSET_DOUBLE_CLICK_TIMEOUT,
                            pressCount, 0, context
                    );
                    // The third press is dispatched immediately and resets the count, so a fourth
                    // press starts a new sequence.
                    if (pressCount >= MAX_CLICK) {
                        delay = 0;
                        pressCount = 0;
                    }
                    lastKeyTime = eventTime;
                    acquireAndSendDelayed(context, msg, delay);

                } else {
                    startVideoService(context, command);
                }

                return true;
            }
        }

        return false;
    }

    // ========================
    // Helpers
    // ========================

    /**
     * Helper to start service with error handling.
     * Prevents crashes from IllegalStateException or other exceptions.
     */
    private static void startServiceSafely(Context context, Intent serviceIntent) {
        try {
            // Any exception from starting the service is logged and dropped, so that command is
            // lost.
            ContextCompat.startForegroundService(context, serviceIntent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Releases the wake lock if no pending handler messages exist.
     */
    private static void releaseWakeLockIfIdle() {
        // A pending click timeout still needs the CPU awake, so the lock is kept.
        if (handler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)) {
            return;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Starts the video playback service with the given action.
     */
    private static void startVideoService(Context context, String action) {
        Intent serviceIntent = new Intent(context, VideoService.class);
        serviceIntent.setAction(action);

        // Every direct key command and every resolved click reaches the service immediately,
        // before the caller returns.
        startServiceSafely(context, serviceIntent);
    }
}
