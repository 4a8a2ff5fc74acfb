/*
 * Glide target used by SimpleFloatNotification; it builds a standard media-style notification when
 * the cover load ends. Success and failure both call buildNotification with colour 0, and a null
 * bitmap makes it decode the notification icon as the large icon. It adds rewind, play/pause and
 * close actions and attaches the service's media session. It posts through showNotification unless
 * the notification was cancelled meanwhile.
 */
package app.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;

import app.media.IntervalPreferences;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.SimpleTarget;

class SimpleCoverTarget extends SimpleTarget<Bitmap> {
    final SimpleFloatNotification notification;
    /**
     * Play or pause icon, chosen in update() from the playing state at that moment.
     */
    final int playButtonResId;
    final PendingIntent clickIntent;
    final Song song;

    SimpleCoverTarget(SimpleFloatNotification notification, int imageSizeX, int imageSizeY, int playButtonResId, PendingIntent clickIntent, Song song) {
        super(imageSizeX, imageSizeY);
        this.notification = notification;
        this.playButtonResId = playButtonResId;
        this.clickIntent = clickIntent;
        this.song = song;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        buildNotification(null, 0);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        buildNotification(bitmap, 0);
    }

    void buildNotification(Bitmap bitmap, int colorGradient) {
        // On load failure the decoded notification icon stands in for the cover.
        Bitmap largeBitmap = bitmap == null
                ? BitmapFactory.decodeResource(notification.service.getResources(), R.drawable.ic_notification)
                : bitmap;
        NotificationCompat.Action playAction = new NotificationCompat.Action(
                playButtonResId,
                notification.service.getString(R.string.str_action_play_pause),
                notification.getPlayPausePendingIntent());
        NotificationCompat.Action previousAction = new NotificationCompat.Action(R.drawable._ic_rewind_30dp,
                notification.service.getString(R.string.str_action_previous),
                notification.getPreviousPendingIntent());
        NotificationCompat.Action closeAction = new NotificationCompat.Action(R.drawable._ic_close_black_24dp,
                notification.service.getString(R.string.str_text_close),
                notification.getClosePendingIntent());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(notification.service, BaseNotification.PLAYING_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeBitmap)
                .setContentIntent(clickIntent)
                .setContentTitle(song.title)
                .setContentText(notification.getSubtitle()).setShowWhen(false)
                .addAction(previousAction)
                .addAction(playAction)
                .addAction(closeAction);
        // If anything in the style setup throws, the media style and public visibility are skipped
        // and the notification is still shown.
        try {
            builder.setStyle(new MediaStyle()
                    .setMediaSession(notification.service.getMediaSession().getSessionToken())
                    .setShowActionsInCompactView(0, 1, 2))
                    .setVisibility(android.app.Notification.VISIBILITY_PUBLIC);
        } catch (Exception ignored) {
        }
        // The accent colour is applied only up to Android O and only when coloured notifications
        // are enabled. Both callers pass 0 as the colour.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O && IntervalPreferences.getInstance(notification.service).isColoredNotification()) {
            builder.setSmallIcon(R.drawable.ic_notification)
                    .setColor(colorGradient);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On S and later the notification is shown at once rather than deferred.
            builder.setForegroundServiceBehavior(android.app.Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }

        // Same late check as the cover variant: a cancel() that ran during the load keeps this
        // notification from being shown.
        if (notification.cancelled) return;
        notification.showNotification(builder.build());
    }
}
