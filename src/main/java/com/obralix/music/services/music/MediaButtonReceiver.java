/*
 * Turns media-button broadcasts into command intents for MusicService. onReceive and outside
 * callers go through handleMediaButton, which maps each key to a command action. Most keys start
 * the service at once. Headset-hook presses are instead counted and sent later through a static
 * handler, so one, two or three quick presses become toggle pause, skip or handset rewind. The
 * press count, last press time, wake lock and handler are static, so every receiver instance
 * shares them. A partial wake lock is held while a counted press is pending and is released once
 * the handler has no such message left.
 */
package com.obralix.music.services.music;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.utility.DebugLog;

public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Created lazily on the first headset press and set back to null on release. It is not
     * reference counted, so repeated acquire calls need only one release.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Headset presses in the current chain. It returns to 0 after a gap of 400 ms or more, or
     * after the third press.
     */
    private static int pressCount = 0;

    /**
     * Event time of the last counted headset press, in the KeyEvent clock; 0 before any press.
     */
    private static long lastKeyEventTime = 0;

    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                String command = null;
                switch (msg.arg1) {
                    case 1: // Play/pause
                        command = "com.toh.mp3.music.player.togglepause";
                        break;
                    case 2: // Skip forward
                        command = "com.toh.mp3.music.player.skip";
                        break;
                    case 3: // Skip backward
                        command = "com.toh.mp3.music.player.rewindhandset";
                        break;
                }
                if (command != null) {
                    sendCommand((Context) msg.obj, command);
                }
            }
            // Runs for every message, so the wake lock is released once no code-2 message is still
            // queued.
            onMessageHandled();
        }
    };

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Passes false, so stop keys from broadcasts are ignored. Aborting applies only to ordered
        // broadcasts and keeps lower-priority receivers from also acting on a handled key.
        if (handleMediaButton(context, intent, false) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    static void onMessageHandled() {
        releaseWakeLockIfIdle();
    }

    /**
     * Handles the specified media button event by sending an appropriate command to {@code context}.
     *
     * @return {@code true} if a command was sent to {@code context}, {@code false} otherwise
     */
    public static boolean handleMediaButton(final Context context, final Intent intent, boolean includeHandset) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return false;
        }

        // A missing or destroyed service is let through only when 240000 ms (four minutes) have
        // passed since boot and autoplay is enabled.
        MusicService service = MusicPlayer.service;
        if (service == null || service.isDestroyed()) {
            // Without an active player, ignore buttons shortly after boot or when auto play is not allowed
            if (SystemClock.elapsedRealtime() < 240000) {
                return false;
            }
            if (!PreferenceHelper.getOnOffAllowAutoplay(context)) {
                return false;
            }
        }

        final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return false;
        }

        int keycode = event.getKeyCode();
        int action = event.getAction();
        long eventtime = event.getEventTime();

        String command = null;
        switch (keycode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = "com.toh.mp3.music.player.togglepause";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (!includeHandset) {
                    return false;
                }
                command = "com.toh.mp3.music.player.stop";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "com.toh.mp3.music.player.skip";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "com.toh.mp3.music.player.rewind";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Only a false "state" extra makes this key send play rather than pause.
                command = intent.getBooleanExtra("state", true)
                        ? "com.toh.mp3.music.player.pause"
                        : "com.toh.mp3.music.player.play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "com.toh.mp3.music.player.play";
                break;
            default:
                break;
        }

        // Only the first down event counts. Key-up events and auto-repeats return false, so one
        // physical press gives one command.
        if (command != null && action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                // Count quick presses of the headset button: 1 = toggle pause, 2 = skip, 3 = rewind
                if (eventtime - lastKeyEventTime >= 400) {
                    pressCount = 0;
                }
                pressCount++;
                // Example: presses at 1000 and 1200 ms give a count of 2, so the queued count-1
                // message is dropped and a count-2 (skip) message is queued for 400 ms later. A
                // third press before 1600 ms gives 3, which is sent at once and resets the count.
                handler.removeMessages(2);
                Message msg = handler.obtainMessage(2, pressCount, 0, context);
                long delay = pressCount >= 3 ? 0 : 400;
                if (pressCount >= 3) {
                    pressCount = 0;
                }
                lastKeyEventTime = eventtime;
                acquireWakeLockAndSend(context, msg, delay);
            } else {
                startMusicCommand(context, command);
            }
            // True means the event was accepted; for the headset hook the command itself is sent
            // later by the handler.
            return true;
        }

        return false;
    }

    /**
     * Start foreground service safely, catching the exception thrown when the system does not allow it.
     */
    private static void startForegroundServiceSafely(Context context, Intent intent) {
        try {
            context.startForegroundService(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Package-level entry used by the handler to start the service with the given action.
     */
    static void sendCommand(Context context, String command) {
        startMusicCommand(context, command);
    }

    private static void acquireWakeLockAndSend(Context context, Message msg, long delay) {
        if (wakeLock == null) {
            Context appContext = context.getApplicationContext();
            PowerManager manager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.android.music:HeadsetButton");
            wakeLock.setReferenceCounted(false);
        }
        // Make sure we don't indefinitely hold the wake lock under any circumstances
        wakeLock.acquire(10000);
        // Posted after the wake lock is taken, so the device stays awake until the delayed message
        // runs, for at most 10 s.
        handler.sendMessageDelayed(msg, delay);
    }

    private static void releaseWakeLockIfIdle() {
        // Runs after the handler has taken the current message off its queue, so hasMessages sees
        // only presses queued later.
        if (!handler.hasMessages(2)) {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    private static void startMusicCommand(Context context, String command) {
        // Explicit intent to MusicService; the command travels as the intent action.
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(command);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+, the start runs at once, before the caller returns. A failure there is
            // only logged and is not seen by the caller.
            startForegroundServiceSafely(context, intent);
        } else {
            context.startService(intent);
        }
    }
}
