/*
 * Builds the playing notification in the standard media style, with the cover as large icon and
 * five notification actions. refreshNotification gathers the song, a subtitle, the play-button
 * icon and the content intent. It then posts to the main thread, where the subtitle is stored and
 * a Glide cover load is started. The MediaNotificationTarget copies that subtitle when it is
 * constructed. On load success or failure it moves to a worker thread to build the notification.
 * The result is posted unless the inherited cancelled flag is set.
 */
package app.music.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.OpenAppFromEv;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.utils.DeviceUtils;
import com.obralix.music.utils.MusicUtils;

import app.media.IntervalPreferences;

import com.bumptech.glide.request.target.SimpleTarget;

import image.ImageLoader;

import locale.LocaleManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;

public class MediaNotification extends MusicNotificationManager {
    /**
     * The subtitle of the latest cover load. It is written on the main thread just before the load
     * starts and copied into its target, so each build shows the subtitle of its own refresh.
     */
    private String subtitle = "";
    /**
     * The target of the newest cover load, cleared and replaced by each loadCoverAndShow call on
     * the main thread.
     */
    private SimpleTarget<Bitmap> coverRequest;

    /**
     * Clears the earlier cover load before starting the new one, so only the most recent refresh
     * delivers a cover.
     */
    private void loadCoverAndShow(Song song, int size, int icon, PendingIntent intent, final boolean isPlaying) {
        if (coverRequest != null) {
            Glide.clear(coverRequest);
        }

        // The target's constructor reads this.subtitle, so the field must already hold this
        // refresh's subtitle before this line runs.
        coverRequest = ImageLoader.ImageRequestBuilder.from(Glide.with(musicService), song).ignoreMediaStore(true).asBitmap().build().into(new MediaNotificationTarget(this, size, size, icon, song, intent, isPlaying));
    }

    /**
     * Synchronized per instance. It returns early with no service, an empty play order or no
     * current song, and any exception is logged rather than thrown.
     */
    @Override
    public synchronized void refreshNotification() {
        if (musicService == null || musicService.getPlayOrderSize() <= 0)
            return;

        // Resets cancellation so the build started by this refresh may post.
        cancelled = false;
        try {
            final Song song = musicService.getCurrentSong();
            if (song == null) {
                return;
            }
            String albumName = song.albumName;
            String artistName = song.artistName;
            final boolean isPlaying = musicService.isPlaying();

            // Artist "A" with album "B" gives "A - B". With an empty album it is just "A".
            String subtitle = !TextUtils.isEmpty(albumName) ? artistName + " - " + albumName : artistName;

            // A fired timer takes priority and shows the time it stopped playback. Otherwise, a
            // running timer with a positive end time is shown only while playing, and its end time
            // replaces the artist and album line.
            if ((musicService.isPlaying() && musicService.sleepTimerEnd > 0) || musicService.isSleepTimerFired()) {

                if (musicService.isSleepTimerFired()) {
                    subtitle = DeviceUtils.formatTime(musicService.sleepDeadline) + " " + musicService.getString(R.string.str_stop_by_timer).toLowerCase();

                } else {
                    subtitle = DeviceUtils.formatTime(musicService.sleepTimerEnd) + " " + musicService.getString(R.string.str_will_stop).toLowerCase();
                }
            }

            final int playButtonResId = isPlaying ? R.drawable.ic_noti_pause : R.drawable.ic_noti_play;

            final Intent notificationIntent = new Intent(musicService, LocaleManager.getMainActivityClass());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra("START_FROM", OpenAppFromEv.NOTIFICATION.getWhere());
            notificationIntent.putExtra(AbsMainActivity.openPlayingPlayerKey, String.valueOf(System.currentTimeMillis()));

            int pendingFlag;
            // From Android 12 on, a PendingIntent must state whether it is mutable, so
            // FLAG_IMMUTABLE is added there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // Shares request code 5321 with CustomNotification. With FLAG_UPDATE_CURRENT a
            // matching existing PendingIntent gets this intent's new extras.
            final PendingIntent clickIntent = PendingIntent.getActivity(musicService, 5321, notificationIntent, pendingFlag);

            final ComponentName serviceName = new ComponentName(musicService, MusicService.class);
            Intent intent = new Intent("com.toh.mp3.music.player.quitservice");
            intent.setComponent(serviceName);
            final PendingIntent deleteIntent = PendingIntent.getService(musicService, 0, intent, MusicUtils.getPendingIntentFlags());
            final int IMAGE_SIZE = musicService.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);
            // A final copy is needed because the lambda cannot capture the reassigned local
            // subtitle.
            final String shownSubtitle = subtitle;
            musicService.postToMainThread(() -> {
                // Writing the field on the main thread, right before loadCoverAndShow, keeps the
                // write in the same order as the target construction that reads it.
                this.subtitle = shownSubtitle;
                loadCoverAndShow(song, IMAGE_SIZE, playButtonResId, clickIntent, isPlaying);
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Holds everything one refresh needs to build its notification once Glide delivers or fails
     * the cover.
     */
    static class MediaNotificationTarget extends SimpleTarget<Bitmap> {
        final MediaNotification notification;
        final int icon;
        final Song song;
        final PendingIntent intent;
        final boolean playing;
        final String subtitle;

        MediaNotificationTarget(MediaNotification notification, int width, int height, int icon, Song song, PendingIntent intent, boolean playing) {
            super(width, height);
            this.notification = notification;
            this.icon = icon;
            this.song = song;
            this.intent = intent;
            this.playing = playing;
            // Snapshots the subtitle at construction, so a later refresh that overwrites the field
            // does not change this build's text.
            this.subtitle = notification.subtitle;
        }

        /**
         * Runs on the worker thread posted by showNotification. A null cover is replaced with the
         * service's default cover bitmap.
         */
        private void buildNotification(Bitmap cover, int icon, Song song, PendingIntent intent, boolean isPlaying, @ColorInt int color) {
            if (notification.musicService == null) {
                return;
            }

            if (cover == null) {
                cover = notification.musicService.getDefaultCoverBitmap();
            }

            final NotificationCompat.Action playPauseAction = new NotificationCompat.Action(icon,
                    notification.musicService.getString(R.string.str_action_play_pause),
                    notification.getTogglePausePendingIntent());

            final NotificationCompat.Action previousAction = new NotificationCompat.Action(R.drawable.ic_noti_previous,
                    notification.musicService.getString(R.string.str_action_previous),
                    notification.getRewindPendingIntent());

            final NotificationCompat.Action nextAction = new NotificationCompat.Action(R.drawable.ic_noti_next,
                    notification.musicService.getString(R.string.str_action_next),
                    notification.getSkipPendingIntent());

            // The favourite icon reflects the song's current state, while its label is always the
            // add-to-favourite string.
            final NotificationCompat.Action favoriteAction = new NotificationCompat.Action(notification.isSongFavoriteEnabled(song) ? R.drawable.ic_noti_favorite : R.drawable.ic_noti_favorite_default,
                    notification.musicService.getString(R.string.str_add_to_favorite),
                    notification.getFavoritesPendingIntent());


            final NotificationCompat.Action closeAction = new NotificationCompat.Action(R.drawable.ic_noti_close,
                    notification.musicService.getString(R.string.str_text_close),
                    notification.getQuitServicePendingIntent());

            // Swiping the notification away fires the quit-service intent. The when timestamp is
            // hidden.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(notification.musicService, "playing_notification")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(cover)
                    .setContentIntent(intent)
                    .setDeleteIntent(notification.getQuitServicePendingIntent())
                    .setContentTitle(song.title)
                    .setContentText(subtitle)
                    .setSubText(notification.getSongCountText())
                    .setOngoing(isPlaying)
                    .setShowWhen(false)
                    .addAction(favoriteAction)
                    .addAction(previousAction)
                    .addAction(playPauseAction)
                    .addAction(nextAction)
                    .addAction(closeAction);

            try {
                // Action indexes follow the addAction order: favourite 0, previous 1, play/pause
                // 2, next 3, close 4. The compact view therefore shows previous, play/pause and
                // next.
                builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(notification.musicService.getMediaSession().getSessionToken()).setShowActionsInCompactView(1, 2, 3))
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            } catch (Exception e) {
            }

            // Only on Android 8.0 and below, and only when the coloured-notification preference is
            // on, is the accent colour applied.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.O) {
                boolean isColoredNotification = IntervalPreferences.getInstance(notification.musicService).isColoredNotification();
                if (isColoredNotification) {
                    builder.setSmallIcon(R.drawable.ic_notification);
                    builder.setColor(color);
                }
            }


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // From Android 12 on, the system may delay a foreground service's notification;
                // this asks for it to be shown at once.
                builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
            }

            // A cancellation that happened during the load or the build stops the post.
            if (notification.cancelled) {
                return;
            }

            notification.updateNotification(builder.build());
        }

        @Override
        public void onLoadFailed(@Nullable Exception e, @Nullable Drawable errorDrawable) {
            if (notification.musicService != null) {
                // Both callbacks pass colour 0, which is the value setColor receives on the
                // coloured path.
                showNotification(null, 0);
            }
        }

        @Override
        public void onResourceReady(@NonNull final Bitmap resource, @Nullable GlideAnimation<? super Bitmap> glideAnimation) {
            if (notification.musicService != null) {
                showNotification(resource, 0);
            }
        }

        /**
         * Moves the build off the Glide callback thread onto the service's worker.
         */
        void showNotification(Bitmap cover, int color) {
            notification.musicService.postToWorker(() -> buildNotification(cover, icon, song, intent, playing, color));
        }
    }
}
