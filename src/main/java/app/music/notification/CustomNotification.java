/*
 * Builds the playing notification from two custom RemoteViews layouts, a compact one and an
 * expanded one, tinted to match the current song's cover art. refreshNotification captures the
 * current song and posts a CoverLoader to the main thread. The CoverLoader starts a Glide bitmap
 * load, keeping only the newest request in imageRequest. When the load finishes or fails,
 * buildViews fills both layouts and wires their buttons, and applyPalette derives a Palette from
 * the cover. The palette callback, buildNotification, tints the icons and posts the result through
 * updateNotification unless the inherited cancelled flag was set in the meantime.
 */
package app.music.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.OpenAppFromEv;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.utils.ColorUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import app.media.DisplaySizeUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import image.ImageLoader;

import locale.LocaleManager;

import java.util.Objects;

import androidx.palette.graphics.Palette;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * A class that builds a playing notification.
 */
public class CustomNotification extends MusicNotificationManager {

    /**
     * Rasterises a drawable at its intrinsic size multiplied by scale, because RemoteViews here
     * take bitmaps rather than tinted drawables. Returns null for a null drawable. The scaled
     * width and height must both be at least 1, since Bitmap.createBitmap rejects zero or negative
     * sizes.
     */
    private static Bitmap drawableToBitmap(Drawable drawable, float scale) {
        if (drawable == null) {
            return null;
        }

        // The cast truncates the scaled size: a 24 by 20 drawable at scale 1.5 gives a 36 by 30
        // bitmap.
        Bitmap b = Bitmap.createBitmap((int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // The bounds must cover the whole canvas, or the drawable is drawn at whatever bounds it
        // already had.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return b;
    }

    /**
     * The Glide target of the newest cover load, replaced and cleared only in CoverLoader.run on
     * the main thread.
     */
    private Target<Bitmap> imageRequest;

    /**
     * Runs as the Palette callback after buildViews has filled text, cover and click intents. It
     * adds the colours and button bitmaps and then posts the notification. Both RemoteViews
     * instances are freshly created per refresh, so this method is the last writer to them.
     */
    private void buildNotification(Song songInMainThread, RemoteViews notificationBase, RemoteViews notificationBig, Palette palette) {
        if (musicService == null)
            return;

        final boolean isPlaying = musicService.isPlaying();
        Song currentSong = musicService.getCurrentSong();

        // Filter to receive cover art of song requested
        if (!Objects.equals(songInMainThread.getId(), currentSong.getId())) {
            // Palette generation is asynchronous, so a refresh for an earlier song can finish
            // after the track changed. Its result is dropped here so that it cannot overwrite the
            // newer song's notification. Objects.equals treats two null ids as a match.
            return;
        }

        final Intent notificationIntent = new Intent(musicService, LocaleManager.getMainActivityClass());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("START_FROM", OpenAppFromEv.NOTIFICATION.getWhere());
        // The value is a current-time string, so each refresh puts a different value into this
        // extra.
        notificationIntent.putExtra(AbsMainActivity.openPlayingPlayerKey, String.valueOf(System.currentTimeMillis()));
        // Request code 5321 is also used by MediaNotification for the same activity intent.
        PendingIntent clickIntent = PendingIntent.getActivity(musicService, 5321, notificationIntent, MusicUtils.getPendingIntentFlags());

        // With a null palette nothing is built or posted for this refresh.
        if (palette != null) {
            int defaultColor = ContextCompat.getColor(musicService, R.color.black);
            // Falls back to black when the palette finds no dominant swatch.
            int bgColor = palette.getDominantColor(defaultColor);
            notificationBase.setInt(R.id.root, "setBackgroundColor", bgColor);
            notificationBig.setInt(R.id.root, "setBackgroundColor", bgColor);

            // The title colour and the body text colour both come from shifting the brightness of
            // the background colour, which keeps the text readable on the cover-derived tint.
            final int textTitleColor = ColorUtils.shiftBrightness(bgColor);
            final int textColor = ColorUtils.shiftBrightness(bgColor);

            Drawable iconDrawable = DisplaySizeUtils.getTintedDrawable(musicService, R.drawable.ic_notification, textTitleColor);
            Bitmap iconBitmap = drawableToBitmap(iconDrawable, 1f);

            Drawable previousDrawable = DisplaySizeUtils.getTintedDrawable(musicService, R.drawable.ic_noti_previous, textTitleColor);
            // Transport icons are drawn at 1.5 times their intrinsic size, while the app icon
            // above stays at 1.
            Bitmap previousBitmap = drawableToBitmap(previousDrawable, 1.5f);

            Drawable nextDrawable = DisplaySizeUtils.getTintedDrawable(musicService, R.drawable.ic_noti_next, textTitleColor);
            Bitmap nextBitmap = drawableToBitmap(nextDrawable, 1.5f);

            Drawable playOrPauseDrawable = DisplaySizeUtils.getTintedDrawable(musicService, (isPlaying ? R.drawable.ic_noti_pause : R.drawable.ic_noti_play), textTitleColor);
            Bitmap playOrPauseBitmap = drawableToBitmap(playOrPauseDrawable, 1.5f);

            // The favourite bitmap is only placed in the expanded layout, because the compact
            // layout has no favourite button set here.
            Drawable favoriteDrawable = DisplaySizeUtils.getTintedDrawable(musicService, isSongFavoriteEnabled(currentSong) ? R.drawable.ic_noti_favorite : R.drawable.ic_noti_favorite_default, textTitleColor);
            Bitmap favoriteBitmap = drawableToBitmap(favoriteDrawable, 1.5f);

            Drawable closeDrawable = DisplaySizeUtils.getTintedDrawable(musicService, R.drawable.ic_noti_close, textTitleColor);
            Bitmap closeBitmap = drawableToBitmap(closeDrawable, 1.5f);

            Drawable arrowDrawable = DisplaySizeUtils.getTintedDrawable(musicService, R.drawable.ic_noti_arrow, textTitleColor);
            Bitmap arrowBitmap = drawableToBitmap(arrowDrawable, 1.5f);


            final GradientDrawable overlapDrawable = ColorUtils.createGradientDrawable(bgColor, GradientDrawable.Orientation.LEFT_RIGHT, 1.0f, 0.1f, 0.0f);
            // A GradientDrawable reports an intrinsic size of -1 unless a size is set. Without
            // this line, drawableToBitmap would ask createBitmap for a negative size. With 50 by
            // 50 at scale 1, a 50 by 50 fade bitmap is produced.
            overlapDrawable.setSize(50, 50);

            notificationBase.setImageViewBitmap(R.id.image_overlap, drawableToBitmap(overlapDrawable, 1.0f));
            notificationBig.setImageViewBitmap(R.id.image_overlap, drawableToBitmap(overlapDrawable, 1.0f));

            notificationBase.setTextColor(R.id.tv_title, textTitleColor);
            notificationBase.setTextColor(R.id.tv_music_name, textColor);
            notificationBase.setImageViewBitmap(R.id.ic_notification, iconBitmap);
            notificationBase.setTextColor(R.id.tv_artist, textColor);
            notificationBase.setImageViewBitmap(R.id.action_prev, previousBitmap);
            notificationBase.setImageViewBitmap(R.id.action_next, nextBitmap);
            notificationBase.setImageViewBitmap(R.id.action_play_pause, playOrPauseBitmap);
            notificationBase.setImageViewBitmap(R.id.action_close, closeBitmap);
            notificationBase.setImageViewBitmap(R.id.iv_arrow, arrowBitmap);

            notificationBig.setTextColor(R.id.tv_title, textTitleColor);
            notificationBig.setImageViewBitmap(R.id.ic_notification, iconBitmap);
            notificationBig.setTextColor(R.id.tv_music_name, textColor);
            notificationBig.setTextColor(R.id.tv_artist, textColor);
            notificationBig.setImageViewBitmap(R.id.action_prev, previousBitmap);
            notificationBig.setImageViewBitmap(R.id.action_next, nextBitmap);
            notificationBig.setImageViewBitmap(R.id.action_play_pause, playOrPauseBitmap);
            notificationBig.setImageViewBitmap(R.id.action_favorite, favoriteBitmap);
            notificationBig.setImageViewBitmap(R.id.action_close, closeBitmap);
            notificationBig.setImageViewBitmap(R.id.iv_arrow, arrowBitmap);

            // setOngoing(isPlaying) makes the notification swipe-dismissible only while playback
            // is paused.
            Notification notification = new NotificationCompat.Builder(musicService, "playing_notification")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(clickIntent)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContent(notificationBase)
                    .setCustomBigContentView(notificationBig)
                    .setOngoing(isPlaying)
                    .build();

            // The cancelled flag can be set while palette generation runs; checking it after the
            // build keeps a late callback from re-posting a notification that was cancelled.
            if (cancelled) {
                return;
            }

            updateNotification(notification);
        }
    }

    /**
     * Wires the compact layout with four buttons (previous, play/pause, next, close) and the
     * expanded layout with those four plus rewind-by-ten-seconds and favourite. The pending
     * intents come from inherited getters.
     */
    private void setClickIntents(RemoteViews base, RemoteViews big) {
        ComponentName service = new ComponentName(musicService, MusicService.class);
        //Play previous song
        PendingIntent rewindIntent = getRewindPendingIntent();
        base.setOnClickPendingIntent(R.id.action_prev, rewindIntent);
        big.setOnClickPendingIntent(R.id.action_prev, rewindIntent);

        //Toggle play/pause state
        PendingIntent togglePauseIntent = getTogglePausePendingIntent();
        base.setOnClickPendingIntent(R.id.action_play_pause, togglePauseIntent);
        big.setOnClickPendingIntent(R.id.action_play_pause, togglePauseIntent);

        //Play next song
        PendingIntent skipIntent = getSkipPendingIntent();
        base.setOnClickPendingIntent(R.id.action_next, skipIntent);
        big.setOnClickPendingIntent(R.id.action_next, skipIntent);

        //Pause or Quit
        PendingIntent quitOrPauseIntent = getQuitOrPausePendingIntent();
        base.setOnClickPendingIntent(R.id.action_close, quitOrPauseIntent);
        big.setOnClickPendingIntent(R.id.action_close, quitOrPauseIntent);

        PendingIntent pre10sIntent = getPre10sPendingIntent();
        big.setOnClickPendingIntent(R.id.action_pre_10s, pre10sIntent);

        //Add to favorite song
        PendingIntent favIntent = getAddRemoveFavAction();
        big.setOnClickPendingIntent(R.id.action_favorite, favIntent);
    }

    /**
     * Palette.Builder.generate with a listener works in the background and calls buildNotification
     * later. An exception thrown while starting generation is only logged, so that refresh posts
     * nothing.
     */
    private void applyPalette(final Song songInMainThread,
                              final Bitmap bitmap,
                              final RemoteViews notificationBase,
                              final RemoteViews notificationBig) {
        try {
            new Palette.Builder(bitmap).generate(palette -> buildNotification(songInMainThread, notificationBase, notificationBig, palette));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Synchronized with the other refresh paths of this instance. It returns at once when there is
     * no service or the play order is empty.
     */
    @Override
    public synchronized void refreshNotification() {

        if (musicService == null || musicService.getPlayOrderSize() <= 0)
            return;

        // Clears any earlier cancellation so the builds started by this refresh may post again.
        cancelled = false;
        final Song songInMainThread = musicService.getCurrentSong();
        // The same pixel size is used for both width and height of the cover request.
        final int IMAGE_SIZE = musicService.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);

        // CoverLoader.run touches Glide and imageRequest, so it is posted to the main thread
        // instead of running on the caller's thread.
        musicService.postToMainThread(new CoverLoader(this, songInMainThread, IMAGE_SIZE));
    }

    /**
     * Carries one refresh's song and cover size from refreshNotification to the Glide callbacks.
     * The song is captured when the refresh starts, not when the load finishes.
     */
    static class CoverLoader implements Runnable {
        final CustomNotification notification;
        final Song song;
        final int size;

        CoverLoader(CustomNotification notification, Song song, int size) {
            this.notification = notification;
            this.song = song;
            this.size = size;
        }

        /**
         * Called from the Glide target with the loaded cover, or with null on failure. It creates
         * both layouts, fills text, title and click intents, chooses the cover image and hands off
         * to applyPalette.
         */
        private void buildViews(@Nullable Bitmap cover) {
            if (notification.musicService == null) {
                return;
            }
            final RemoteViews notificationBase = new RemoteViews(notification.musicService.getPackageName(), R.layout.custom_notification);
            final RemoteViews notificationBig = new RemoteViews(notification.musicService.getPackageName(), R.layout.custom_notification_big);

            // TextUtils.isEmpty treats null and empty alike. A song with title "" and a null
            // artist hides the title block in both layouts.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                notificationBase.setViewVisibility(R.id.media_titles, View.INVISIBLE);
                notificationBig.setViewVisibility(R.id.media_titles, View.INVISIBLE);
            } else {
                notificationBase.setViewVisibility(R.id.media_titles, View.VISIBLE);
                notificationBase.setTextViewText(R.id.tv_music_name, song.title);
                notificationBase.setTextViewText(R.id.tv_artist, song.artistName);

                notificationBig.setViewVisibility(R.id.media_titles, View.VISIBLE);
                notificationBig.setTextViewText(R.id.tv_music_name, song.title);
                notificationBig.setTextViewText(R.id.tv_artist, song.artistName);
            }
            // Joins the app name and the song count text with one space, for example "Player 3/12"
            // if those are the two parts.
            notificationBase.setTextViewText(R.id.tv_title, String.format("%s %s", notification.musicService.getString(R.string.str_app_name), notification.getSongCountText()));
            notificationBig.setTextViewText(R.id.tv_title, String.format("%s %s", notification.musicService.getString(R.string.str_app_name), notification.getSongCountText()));

            //set click intents
            notification.setClickIntents(notificationBase, notificationBig);

            if (cover != null) {
                notificationBase.setImageViewBitmap(io.paperdb.R.id.image, cover);
                notificationBig.setImageViewBitmap(io.paperdb.R.id.image, cover);
            } else {
                // The view shows the default cover resource, while the default bitmap is used only
                // as palette input for colouring.
                cover = notification.musicService.getDefaultCoverBitmap();
                notificationBase.setImageViewResource(io.paperdb.R.id.image, R.drawable.ic_cover_song_default);
                notificationBig.setImageViewResource(io.paperdb.R.id.image, R.drawable.ic_cover_song_default);
            }
            // If no default cover bitmap is available either, no palette is made and this refresh
            // posts nothing.
            if (cover != null) {
                notification.applyPalette(song, cover, notificationBase, notificationBig);
            }
        }

        /**
         * A fixed-size Glide target that forwards both outcomes of the load to its CoverLoader.
         */
        static class CoverTarget extends SimpleTarget<Bitmap> {
            final CoverLoader loader;

            CoverTarget(CoverLoader loader, int width, int height) {
                super(width, height);
                this.loader = loader;
            }

            @Override
            public void onLoadFailed(@Nullable Exception e, @Nullable Drawable errorDrawable) {
                // A failed load still builds the notification, using the default cover path in
                // buildViews.
                super.onLoadFailed(e, errorDrawable);
                loader.buildViews(null);
            }

            @Override
            public void onResourceReady(@NonNull final Bitmap resource, @Nullable GlideAnimation<? super Bitmap> glideAnimation) {
                loader.buildViews(resource);
            }
        }

        @Override
        public void run() {
            // imageRequest always holds only the latest request; the one it replaces is handed to
            // Glide.clear first.
            if (notification.imageRequest != null) {
                Glide.clear(notification.imageRequest);
            }
            // The request loads the song's cover as a bitmap scaled into a square of size pixels,
            // and its result goes to buildViews through CoverTarget.
            notification.imageRequest = ImageLoader.ImageRequestBuilder.from(Glide.with(notification.musicService), song).ignoreMediaStore(true).asBitmap().build().into(new CoverTarget(this, size, size));
        }
    }
}
