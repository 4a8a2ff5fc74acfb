/*
 * Keeps a single ongoing float-player notification under the fixed id 1005. It puts the service in
 * the foreground with that notification, and posts it as an ordinary notification if that fails.
 * attach() must run first: it stores the service, fetches the NotificationManager and, on Android
 * O and later, creates the low-importance playing channel. Subclasses implement update() to build
 * a notification asynchronously and pass it to showNotification(), which records it so show() can
 * promote the service again later. cancel() sets the shared cancelled flag, which those
 * asynchronous builds check before posting, and then removes the notification.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.toh.mp3.music.player.R;
import com.obralix.music.services.float_player.FloatPlayerService;
import com.obralix.music.utils.MusicUtils;

public abstract class BaseNotification {
    /**
     * Channel id used by both subclass targets when they build notifications; createChannel also
     * uses it as the channel's visible name.
     */
    static final String PLAYING_NOTIFICATION_CHANNEL_ID = "float_player_noti";
    /**
     * Set only by attach(); every other method dereferences it, so none may be called before
     * attach().
     */
    protected FloatPlayerService service;
    /**
     * Set by cancel() and cleared by each subclass update(); the cover targets read it just before
     * posting.
     */
    protected boolean cancelled;
    private NotificationManager notificationManager;
    private boolean foreground = false;
    /**
     * Last notification handed to showNotification(); null until a subclass build finishes, which
     * decides which branch show() takes.
     */
    private Notification notification;

    /**
     * Creates the channel only if absent, so repeated attach() calls keep any settings the user
     * changed. Low importance with lights, vibration and badge off.
     */
    private void createChannel() {
        NotificationChannel playingChannel = notificationManager.getNotificationChannel(PLAYING_NOTIFICATION_CHANNEL_ID);
        if (playingChannel == null) {
            playingChannel = new NotificationChannel(PLAYING_NOTIFICATION_CHANNEL_ID, PLAYING_NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            playingChannel.setDescription(service.getString(R.string.str_playing_notification_description));
            playingChannel.enableLights(false);
            playingChannel.enableVibration(false);
            playingChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(playingChannel);
        }
    }

    /**
     * The same id 1005 is used by notifyFallback() and cancel(), so all three address one
     * notification. From Q the call also declares the media-playback foreground type.
     */
    private void startForegroundCompat(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(1005, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            service.startForeground(1005, notification);
        }
    }

    /**
     * Used when startForeground throws: posts the stored notification without foreground status.
     * It quietly returns if nothing has been built yet or attach() never ran, and logs any failure
     * instead of throwing.
     */
    private void notifyFallback() {
        try {
            Notification n = notification;
            if (n == null || notificationManager == null) return;
            notificationManager.notify(1005, n);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing below Android O. If no notification has been built yet, it starts the
     * foreground with a bare placeholder that has only a small icon, on a separate
     * default-importance silent channel. Otherwise it re-promotes with the stored notification and
     * falls back to a plain notify on failure.
     */
    public void show()  {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notification == null) {
                // Channel is created only on first use; setSound(null, null) keeps this
                // default-importance channel silent.
                if (notificationManager.getNotificationChannel("default_music_notification") == null) {
                    NotificationChannel channel = new NotificationChannel("default_music_notification", "Default Music Player", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    channel.setShowBadge(false);
                    notificationManager.createNotificationChannel(channel);
                }
                NotificationChannelHelper.ensureForegroundChannel();
                Notification.Builder builder = NotificationBuilders.newBuilder(service, "default_music_notification").setSmallIcon(R.drawable.ic_notification);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On S and later this asks the system to show the placeholder at once rather
                    // than deferring it.
                    builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
                }
                try {
                    // A failure here is only recorded; there is no stored notification yet for
                    // notifyFallback() to post.
                    startForegroundCompat(builder.build());
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else {
                try {
                    startForegroundCompat(notification);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    notifyFallback();
                    ex.printStackTrace();
                }
                foreground = true;
            }
        }
    }


    protected PendingIntent getPreviousPendingIntent() {
        // Each button gets its own request code (6, 5, 1) and action, so the three PendingIntents
        // stay distinct.
        return buildServicePendingIntent("com.toh.mp3.music.player.pre10s", 6);
    }

    protected PendingIntent getClosePendingIntent() {
        return buildServicePendingIntent("com.toh.mp3.music.player.quitorpause", 5);
    }

    protected PendingIntent getPlayPausePendingIntent() {
        return buildServicePendingIntent("com.toh.mp3.music.player.togglepause", 1);
    }

    /**
     * Attaches the {@link BaseNotification} to the {@link FloatPlayerService}
     */
    public void attach(FloatPlayerService service) {
        this.service = service;
        // Must come before createChannel(), which uses the manager.
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    /**
     * Updates the notification
     */
    public abstract void update() ;

    public void stopForeground() {
        // Passing true also removes the notification while leaving foreground state.
        service.stopForeground(true);
    }

    /**
     * Targets FloatPlayerService explicitly with the given action. Extras are not part of
     * PendingIntent matching, so the action and request code decide whether an existing
     * PendingIntent is reused.
     */
    protected PendingIntent buildServicePendingIntent(String action, final int requestCode) {
        final ComponentName serviceName = new ComponentName(service, FloatPlayerService.class);
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        intent.putExtra("KEY_CALL_START_FORGROUNDSERVICE", false);
        return PendingIntent.getService(service, requestCode, intent, MusicUtils.getPendingIntentFlags());
    }

    /**
     * Call to release the resources
     */
    public void cancel() {
        // Set first so a cover load that finishes after this point skips showing the notification.
        cancelled = true;
        service.stopForeground(true);
        // Also removes a copy posted through notifyFallback(), which stopForeground would not
        // clear.
        notificationManager.cancel(1005);
        foreground = false;
    }

    /**
     * Stores the notification before trying startForeground, so both the fallback and later show()
     * calls have it.
     */
    protected void showNotification(Notification notification) {
        try {
            this.notification = notification;
            startForegroundCompat(notification);
            foreground = true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            notifyFallback();
        }
    }
}
