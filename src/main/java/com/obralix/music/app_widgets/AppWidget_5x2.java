/*
 * Drives the two-row music widget. Each onStateChanged call loads the cover size and card radius
 * from dimension resources only once. It fills a base RemoteViews through extraUpdate with the
 * title, subtitle and controls, and gives each widget id its own copy for the settings button,
 * progress and background. It then posts an ArtworkLoader to the main thread for the cover and
 * restarts a 500 ms progress loop on the instance handler. The shared singleton holds the Glide
 * target and the handler, so a later call cancels the earlier artwork load and loop.
 */
package com.obralix.music.app_widgets;

import app.ui.BaseMusicWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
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

public class AppWidget_5x2 extends BaseMusicWidget {

    /**
     * Last Glide target; it is cleared before each new request, so only the newest cover load
     * stays live.
     */
    private Target<Bitmap> artworkRequest;
    private static AppWidget_5x2 instance;
    /**
     * Static pixel size shared by all uses. It is loaded from resources while it is still 0 and
     * serves as both cover width and height.
     */
    private static int imageSize;
    private static float cardRadius;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this widget. The
     * progress loop runs there.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable = null;

    @Override
    public String getWidgetName() {
        return "app_widget_5x2";
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x2;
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
        return 2;
    }

    @Override
    protected Class<?> getWidgetClass() {
        return Configure_5x2_Activity.class;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances with separate
     * handlers.
     */
    public static synchronized AppWidget_5x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x2();
        }
        return instance;
    }

    @Override
    public void onStateChanged(final MusicService service, final int[] ids) {
        if (service == null) {
            return;
        }
        // Stored before the empty check, so a null or empty array still replaces the inherited
        // widgetIds.
        widgetIds = ids;
        if (ids == null || ids.length < 1) {
            return;
        }

        DebugLog.loge(getWidgetName());
        // Recreated if missing, so the loop below always has a handler to post to.
        if (handler == null) {
            handler = new Handler();
        }

        // Read only once. Later calls reuse the cached size for both the cover target and
        // getCoverWidth and getCoverHeight.
        if (imageSize == 0) {
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        }

        if (cardRadius == 0) {
            cardRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }

        // The views are refreshed before the artwork load is posted. The cover then arrives later
        // through ArtworkTarget.
        updateWidgets(service, ids);
        loadArtwork(service);

        // Refreshes the progress every 500 ms while playing
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (service == null) {
                    return;
                }
                // Uses the ids captured by this call rather than the current widgetIds field.
                updateProgress(service, null, null, ids, true);
                // Reschedules only while playing. Once playback stops, one final update runs and
                // the loop ends until the next onStateChanged.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 500);
                }
            }
        };
        // Removes all pending callbacks on this handler, including an older loop, so that at most
        // one 500 ms loop is active.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshRunnable, 500);
    }

    /**
     * Builds one base RemoteViews, then a copy per id. Above API 27 the copy is made with
     * RemoteViewsUtils.copy; older versions use clone.
     */
    private void updateWidgets(MusicService service, int[] ids) {
        if (ids == null || ids.length < 1) {
            return;
        }
        RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), getLayoutId(service));
        extraUpdate(service, appWidgetView);
        for (int id : ids) {
            RemoteViews widgetView_clone = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ?
                    RemoteViewsUtils.copy(appWidgetView) :
                    appWidgetView.clone();
            bindSettingsButton(service, widgetView_clone, id);

            // The song is re-read for each id. Progress is skipped when both title and artist are
            // empty. Here the background is applied after progress, not before.
            Song song = PreferenceHelper.getCurrentSong(service);
            if (!TextUtils.isEmpty(song.title) || !TextUtils.isEmpty(song.artistName)) {
                updateProgress(service, widgetView_clone, song, new int[]{id}, false);
            }
            applyBackground(service, widgetView_clone, id);
        }
    }

    /**
     * Posted to the main thread, where Glide requests must start, using the application context.
     */
    private void loadArtwork(MusicService service) {
        Song song = PreferenceHelper.getCurrentSong(service);
        Context context = service.getApplicationContext();
        service.postToMainThread(new ArtworkLoader(this, context, song, service));
    }

    @Override
    protected void extraUpdate(MusicService service, RemoteViews appWidgetViews) {
        bindControls(service, appWidgetViews);

        boolean isPlaying = service.isPlaying();
        Song song = PreferenceHelper.getCurrentSong(service);
        // A cursorId of -1 means no song is selected. The message replaces the control row, and
        // nothing else is set.
        if (song.cursorId != -1) {
            appWidgetViews.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            appWidgetViews.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // With both title and artist empty, the titles block is hidden and the toggle icons
            // are not refreshed.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                appWidgetViews.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                appWidgetViews.setViewVisibility(R.id.media_titles, View.VISIBLE);
                appWidgetViews.setTextViewText(R.id.title, song.title);
                // The second line comes from buildSubtitle rather than the raw artist name used by
                // the one-row layout.
                appWidgetViews.setTextViewText(R.id.text, buildSubtitle(song));
                updateToggleIcons(service, appWidgetViews, song);
            }

            // The play/pause icon follows isPlaying as read at the start of this call.
            appWidgetViews.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play);
            appWidgetViews.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
            appWidgetViews.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);

        } else {
            appWidgetViews.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            appWidgetViews.setViewVisibility(R.id.rl_control_music, View.GONE);
        }
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{350, 200, 4};
    }

    /**
     * Carries the song current at posting time, so the target can ignore results for an older
     * track.
     */
    static class ArtworkLoader implements Runnable {

        private final AppWidget_5x2 widget;

        private final Context context;
        private final Song song;
        private final MusicService service;

        ArtworkLoader(AppWidget_5x2 widget, Context context, Song song, MusicService service) {
            this.widget = widget;
            this.context = context;
            this.song = song;
            this.service = service;
        }

        @Override
        public void run() {
            // Cancels the previous cover load before replacing the field, so a slower old request
            // cannot deliver afterwards.
            if (widget.artworkRequest != null) {
                Glide.clear(widget.artworkRequest);
            }

            // Requests a bitmap sized imageSize in both dimensions, read when the runnable runs.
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
                // On failure, the cover is reset to null only if the requested song is still
                // current.
                if (MusicPlayer.getCurrentSong().equals(loader.song)) {
                    loader.widget.updateCoverArt(loader.service, null);
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The same guard applies on success: a bitmap for a song that is no longer current
                // is discarded.
                if (MusicPlayer.getCurrentSong().equals(loader.song)) {
                    loader.widget.updateCoverArt(loader.service, resource);
                }
            }
        }
    }
}
