/*
 * Turns media-button broadcasts into actions sent to FloatPlayerService. handleMediaButton maps
 * the key code to an action string and handles only the first key-down. Most keys start the
 * service at once; the headset hook instead counts clicks in static state and posts a delayed
 * message to a static handler. When that message fires, the handler maps the click count to an
 * action and releases the partial wake lock that scheduleMessage took to cover the delay. All
 * state is static and shared by every receiver instance.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.obralix.music.services.float_player.FloatPlayerService;

public class MediaButtonReceiver extends BroadcastReceiver {
    /**
     * Created lazily in scheduleMessage and set back to null once released.
     */
    private static PowerManager.WakeLock wakeLock = null;
    private static int clickCount = 0;
    private static long lastEventTime = 0;
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String command = null;
                    // Only a single click (arg1 of 1) maps to a command; counts of 2 or 3 send
                    // nothing.
                    switch (msg.arg1) {
                        case 1:
                            command = "com.toh.mp3.music.player.togglepause";
                            break;
                    }
                    if (command != null) {
                        sendServiceAction((Context) msg.obj, command);
                    }
                    break;
            }
            // Runs after every message, whether or not a command was sent.
            releaseWakeLockIfIdle();
        }
    };

    static void releaseWakeLockIfIdle() {
        releaseWakeLock();
    }

    static void sendServiceAction(Context context, String command) {
        startPlayerService(context, command);
    }

    private static void scheduleMessage(Context context, Message msg, long delay) {
        // Created once and not reference-counted, so repeated acquire calls do not stack and one
        // release frees it.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "floatplayer:wakelock");
            wakeLock.setReferenceCounted(false);
        }
        // The 10-second timeout lets the lock lapse even if the message is never handled.
        wakeLock.acquire(10000);
        handler.sendMessageDelayed(msg, delay);
    }

    public static boolean handleMediaButton(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // No key event means the broadcast is not consumed, so onReceive leaves it for other
            // receivers.
            if (event == null) {
                return false;
            }
            final int keycode = event.getKeyCode();
            final int action = event.getAction();
            final long eventtime = event.getEventTime();
            String command = null;
            switch (keycode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = "com.toh.mp3.music.player.togglepause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "com.toh.mp3.music.player.stop";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // The "state" extra selects pause when true or absent; a false extra sends
                    // play.
                    command = intent.getBooleanExtra("state", true)
                            ? "com.toh.mp3.music.player.pause"
                            : "com.toh.mp3.music.player.play";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = "com.toh.mp3.music.player.play";
                    break;
            }
            // Key-up events, auto-repeats and unmapped keys all return false, so only the first
            // key-down consumes the broadcast.
            if (command != null && action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                    // Headset clicks are counted and dispatched after a 400 ms delay, a third click at once
                    if (eventtime - lastEventTime >= 400) clickCount = 0;
                    clickCount++;
                    handler.removeMessages(2);
                    Message msg = handler.obtainMessage(2, clickCount, 0, context);
                    // Example: clicks at 0 and 250 ms. The second gets count 2, drops the pending
                    // count-1 message and schedules count 2 for 400 ms later. A third at 500 ms
                    // gets count 3, goes out with no delay, and the counter resets to 0.
                    long delay = (clickCount >= 3) ? 0 : 400;
                    if (clickCount >= 3) clickCount = 0;
                    lastEventTime = eventtime;
                    scheduleMessage(context, msg, delay);
                } else {
                    startPlayerService(context, command);
                }
                return true;
            }
        }
        return false;
    }

    private static void startForegroundServiceCompat(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    private static void releaseWakeLock() {
        // A pending click message still needs the CPU awake, so the lock is kept until that
        // message is handled.
        if (handler.hasMessages(2)) {
            return;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private static void startPlayerService(Context context, String command) {
        Intent intent = new Intent(context, FloatPlayerService.class);
        intent.setAction(command);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the service is started with startForegroundService from the main
            // thread. A service started this way must then call startForeground within the
            // system's time limit.
            new Handler(Looper.getMainLooper()).post(() -> startForegroundServiceCompat(context, intent));
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handleMediaButton(context, intent)) {
            // abortBroadcast applies only to ordered broadcasts, so lower-priority receivers are
            // stopped only when the broadcast can be aborted.
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
