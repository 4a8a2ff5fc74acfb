package app.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.media.app.b_2;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;

import app.media.IntervalPreferences;

import transition.Transition;

import target.SizeReadyTarget;

/**
 * Builds the media-style notification when the cover load ends; both outcomes pass 0 as the color.
 */
class SimpleCoverTarget extends SizeReadyTarget<Bitmap> {
    final SimpleFloatNotification notification;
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
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
        buildNotification(bitmap, 0);
    }

    void buildNotification(Bitmap bitmap, int colorGradient) {
        // Without a cover, the small notification icon is decoded and used as the large icon.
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
        // Actions are added in the order previous, play, close, which gives them indices 0, 1 and
        // 2; reordering shifts every index-based reference.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(notification.service, BaseNotification.PLAYING_NOTIFICATION_CHANNEL_ID)
                .z(R.drawable.ic_notification)
                .setLargeIcon(largeBitmap)
                .k(clickIntent)
                .m(song.title)
                .l(notification.getSubtitle()).x(false)
                .b(previousAction)
                .b(playAction)
                .b(closeAction);
        // Any failure here, such as a missing media session, is ignored. The notification is then
        // shown without the style and without the call chained after it.
        try {
            builder.setStyle(new b_2()
                    .h(notification.service.getMediaSession().getSessionToken())
                    .i(0, 1, 2))
                    .D(android.app.Notification.VISIBILITY_PUBLIC);
        } catch (Exception ignored) {
        }
        // Applies only up to and including O, and only with colored notifications enabled; the
        // color passed is always 0 here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O && IntervalPreferences.getInstance(notification.service).isColoredNotification()) {
            builder.z(R.drawable.ic_notification)
                    .i(colorGradient);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.r(android.app.Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }

        // A cancel() during the load wins, and nothing is shown.
        if (notification.cancelled) return;
        notification.showNotification(builder.c());
    }
}
