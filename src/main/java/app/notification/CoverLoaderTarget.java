/*
 * Glide target that turns a finished cover load into the custom RemoteViews notification. Success
 * and failure both go through buildNotification with a white background colour; failure passes a
 * null bitmap so default cover drawables are used. buildNotification fills a collapsed and an
 * expanded layout from the CoverLoader's song and playing flag, and wires the buttons through
 * bindPlayerButtons. It tints the icons to contrast with the background, then calls
 * showNotification unless a cancel happened while the load ran.
 */
package app.notification;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.toh.mp3.music.player.R;

import app.media.DisplaySizeUtils;
import app.media.IntervalPreferences;
import app.view.ColorUtil;
import app.view.TextColorUtil;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.SimpleTarget;

class CoverLoaderTarget extends SimpleTarget<Bitmap> {
    final CoverLoader loader;

    CoverLoaderTarget(CoverLoader loader, int imageSizeX, int imageSizeY) {
        super(imageSizeX, imageSizeY);
        this.loader = loader;
    }

    private void buildNotification(Bitmap bitmap, int color) {
        int collapseLayout = R.layout.custom_float_notification;
        int expandLayout = R.layout.cuatom_float_notification_big;
        RemoteViews collapsedViews = new RemoteViews(loader.notification.service.getPackageName(), collapseLayout);
        RemoteViews expandedViews = new RemoteViews(loader.notification.service.getPackageName(), expandLayout);

        // The collapsed title area is hidden only when title and artist are both empty. When
        // shown, its second line is a fixed string rather than the artist.
        if (TextUtils.isEmpty(loader.song.title) && TextUtils.isEmpty(loader.song.artistName)) {
            collapsedViews.setViewVisibility(R.id.media_titles, View.INVISIBLE);
        } else {
            collapsedViews.setViewVisibility(R.id.media_titles, View.VISIBLE);
            collapsedViews.setTextViewText(R.id.title, loader.song.title);
            collapsedViews.setTextViewText(R.id.text, loader.notification.service.getString(R.string.str_float_note_play_outside));
        }

        // The expanded layout also looks at the album, so a song with only an album name shows
        // expanded titles but hides collapsed ones.
        if (TextUtils.isEmpty(loader.song.title) && TextUtils.isEmpty(loader.song.artistName) && TextUtils.isEmpty(loader.song.albumName)) {
            expandedViews.setViewVisibility(R.id.media_titles, View.INVISIBLE);
        } else {
            expandedViews.setViewVisibility(R.id.media_titles, View.VISIBLE);
            expandedViews.setTextViewText(R.id.title, loader.song.title);
            expandedViews.setTextViewText(R.id.text, loader.notification.service.getString(R.string.str_float_note_play_outside));
        }

        loader.notification.bindPlayerButtons(collapsedViews, expandedViews);

        // A null bitmap comes only from onLoadFailed; the two layouts then get different default
        // drawables.
        if (bitmap != null) {
            collapsedViews.setImageViewBitmap(R.id.image, bitmap);
            expandedViews.setImageViewBitmap(R.id.image, bitmap);
        } else {
            collapsedViews.setImageViewResource(R.id.image, R.drawable.ic_cover_song_default);
            expandedViews.setImageViewResource(R.id.image, R.drawable._ic_img_song_default_square);
        }
        // With coloured notifications turned off, the colour is forced to white whatever the
        // caller passed.
        if (!IntervalPreferences.getInstance(loader.notification.service).isColoredNotification()) {
            color = Color.WHITE;
        }
        // RemoteViews calls the named method on the root view, so "setBackgroundColor" must match
        // a view method taking one int.
        collapsedViews.setInt(R.id.root, "setBackgroundColor", color);
        expandedViews.setInt(R.id.root, "setBackgroundColor", color);

        // Lightness of the background selects which text colour pair TextColorUtil returns,
        // keeping text and icons readable.
        boolean isBright = ColorUtil.isColorLight(color);

        int textColor = TextColorUtil.primaryTextColor(loader.notification.service, isBright);
        int textSubColor = TextColorUtil.secondaryTextColor(loader.notification.service, isBright);
        // Icons are tinted with the primary text colour and enlarged 1.5x. The play or pause icon
        // follows the playing state captured at update() time.
        Bitmap playIcon = CoverFloatNotification.drawableToBitmap(DisplaySizeUtils.getTintedDrawable(loader.notification.service, loader.playing ? R.drawable._ic_pause_white_24dp : R.drawable._ic_play_arrow_white_24dp, textColor), 1.5f);
        Bitmap prevIcon = CoverFloatNotification.drawableToBitmap(DisplaySizeUtils.getTintedDrawable(loader.notification.service, R.drawable._ic_rewind_24dp, textColor), 1.5f);
        Bitmap closeIcon = CoverFloatNotification.drawableToBitmap(DisplaySizeUtils.getTintedDrawable(loader.notification.service, R.drawable._ic_close_black_24dp, textColor), 1.5f);

        collapsedViews.setTextColor(R.id.title, textColor);
        collapsedViews.setTextColor(R.id.text, textSubColor);
        collapsedViews.setImageViewBitmap(R.id.action_play_pause, playIcon);
        collapsedViews.setImageViewBitmap(R.id.action_close, closeIcon);

        expandedViews.setTextColor(R.id.title, textColor);
        expandedViews.setTextColor(R.id.text, textSubColor);
        expandedViews.setImageViewBitmap(R.id.action_play_pause, playIcon);
        expandedViews.setImageViewBitmap(R.id.action_pre_10s, prevIcon);
        expandedViews.setImageViewBitmap(R.id.action_close, closeIcon);

        // Built on the playing channel; it is ongoing only while playing, so a paused notification
        // can be swiped away.
        final Notification notification = new NotificationCompat.Builder(loader.notification.service, BaseNotification.PLAYING_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(loader.contentIntent)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(android.app.Notification.VISIBILITY_PUBLIC)
                .setContent(collapsedViews)
                .setCustomBigContentView(expandedViews)
                .setOngoing(loader.playing)
                .build();
        // Checked after all the building work because cancel() may run between update() and load
        // completion. Without it, a cancelled notification would return and the service would
        // re-enter the foreground.
        if (loader.notification.cancelled) return;
        loader.notification.showNotification(notification);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        buildNotification(null, Color.WHITE);
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        buildNotification(resource, Color.WHITE);
    }
}
