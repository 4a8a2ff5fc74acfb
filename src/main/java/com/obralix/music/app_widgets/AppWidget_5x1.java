/*
 * Drives the one-row classic music widget. onStateChanged loads the cover size and card radius
 * from dimension resources only once. It fills a base RemoteViews in extraUpdate with the title,
 * artist and control icons, then copies it for each widget id to bind the settings button and
 * background. Afterwards it posts one ArtworkLoader to fetch a square cover bitmap on the main
 * thread. No progress refresh loop runs here. The shared singleton keeps the last Glide target, so
 * each new load cancels the previous one.
 */
package com.obralix.music.app_widgets;

import app.ui.BaseMusicWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.widget2.RemoteViewsUtils;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.utility.DebugLog;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import image.ImageLoader;

public class AppWidget_5x1 extends BaseMusicWidget {

    /**
     * Last Glide target; it is cleared by ArtworkLoader before each new request.
     */
    private Target<Bitmap> artworkRequest;
    private static AppWidget_5x1 instance;

    /**
     * Static, so the pixel size read from resources is shared and is loaded only while it is still
     * 0.
     */
    private static int imageSize;
    /**
     * Static and loaded lazily from resources in the same way as imageSize.
     */
    private static float cardRadius;

    @Override
    public String getWidgetName() {
        return "app_widget_5x1_classic";
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_classic_5x1;
    }

    @Override
    protected int getCoverHeight() {
        return imageSize;
    }

    @Override
    protected int getCoverWidth() {
        return imageSize;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    protected Class<?> getWidgetClass() {
        return Configure_5x1_Activity.class;
    }

    /**
     * Synchronized so that concurrent first calls still yield one instance and one shared artwork
     * target.
     */
    public static synchronized AppWidget_5x1 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x1();
        }
        return instance;
    }

    @Override
    public void onStateChanged(final MusicService service, final int[] ids) {
        if (service == null) {
            return;
        }
        // Recorded before the empty check, so a null or empty array still replaces the inherited
        // widgetIds.
        widgetIds = ids;
        if (ids == null || ids.length < 1) {
            return;
        }

        DebugLog.loge(getWidgetName());
        if (imageSize == 0) {
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
        }

        if (cardRadius == 0) {
            cardRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }

        // Built once and filled by extraUpdate before copying, so every id starts from the same
        // song state.
        RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), getLayoutId(service));
        extraUpdate(service, appWidgetView);

        for (int id : ids) {
            // Each id gets its own copy of the base views. Above API 27 the copy is made with
            // RemoteViewsUtils.copy; older versions use clone.
            RemoteViews widgetView_clone = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ?
                    RemoteViewsUtils.copy(appWidgetView) :
                    appWidgetView.clone();
            bindSettingsButton(service, widgetView_clone, id);
            applyBackground(service, widgetView_clone, id);
        }
        // The artwork is requested once per call after all ids are handled, not once per id.
        loadArtwork(service);
    }

    @Override
    protected void extraUpdate(MusicService service, RemoteViews appWidgetViews) {
        bindControls(service, appWidgetViews);

        boolean isPlaying = service.isPlaying();
        Song song = PreferenceHelper.getCurrentSong(service);
        // A cursorId of -1 means no song is selected, and the message replaces the control row.
        // Unlike the larger layouts, titles and icons below are still set in that case.
        if (song.cursorId != -1) {
            appWidgetViews.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            appWidgetViews.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
        } else {
            appWidgetViews.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            appWidgetViews.setViewVisibility(R.id.rl_control_music, View.GONE);
        }
        // The titles block is hidden only when both title and artist are empty.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
            appWidgetViews.setViewVisibility(R.id.media_titles, View.GONE);
        } else {
            appWidgetViews.setViewVisibility(R.id.media_titles, View.VISIBLE);
            appWidgetViews.setTextViewText(R.id.title, song.title);
            // The dot separator appears only between two non-empty strings. A title of "Intro"
            // with no artist hides it.
            if (!TextUtils.isEmpty(song.artistName) && !TextUtils.isEmpty(song.title)) {
                appWidgetViews.setViewVisibility(R.id.tvDot, View.VISIBLE);
            } else {
				appWidgetViews.setViewVisibility(R.id.tvDot, View.GONE);
            }
            appWidgetViews.setTextViewText(R.id.text, song.artistName);
            updateToggleIcons(service, appWidgetViews, song);
        }

        // Icons are set on every call whatever the song state. The toggle reflects isPlaying as
        // read at the start of this method.
        appWidgetViews.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play);
        appWidgetViews.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
        appWidgetViews.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{350, 80, 4};
    }

    private void loadArtwork(MusicService service) {
        Song song = PreferenceHelper.getCurrentSong(service);
        Context context = service.getApplicationContext();
        service.postToMainThread(new ArtworkLoader(this, context, song, service));
    }

    /**
     * Holds the song current at posting time, so late callbacks for an older track can be ignored.
     */
    static class ArtworkLoader implements Runnable {

        private final AppWidget_5x1 widget;

        private final Context context;
        private final Song song;
        private final MusicService service;

        ArtworkLoader(AppWidget_5x1 widget, Context context, Song song, MusicService service) {
            this.widget = widget;
            this.context = context;
            this.song = song;
            this.service = service;
        }

        @Override
        public void run() {
            // Cancels the previous cover load first, so an older, slower request cannot deliver
            // after this one.
            if (widget.artworkRequest != null) {
                Glide.clear(widget.artworkRequest);
            }

            // The static imageSize is used for both target dimensions, read when the runnable
            // runs.
            widget.artworkRequest = ImageLoader.ImageRequestBuilder.from(Glide.with(context), song).ignoreMediaStore(true).asBitmap().build().into(new ArtworkTarget(this, imageSize, imageSize));
        }

        static class ArtworkTarget extends SimpleTarget<Bitmap> {

            private final ArtworkLoader loader;

            ArtworkTarget(ArtworkLoader loader, int width, int height) {
                super(width, height);
                this.loader = loader;
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // On failure, the cover is reset to null only while the requested song is still
                // current.
                if (MusicPlayer.getCurrentSong().equals(loader.song)) {
                    loader.widget.updateCoverArt(loader.service, null);
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // A successful bitmap is applied only if its song is still current. Otherwise it
                // is dropped, leaving the newer cover.
                if (MusicPlayer.getCurrentSong().equals(loader.song)) {
                    loader.widget.updateCoverArt(loader.service, resource);
                }
            }

        }
    }
}
