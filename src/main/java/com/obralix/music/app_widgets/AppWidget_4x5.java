/*
 * Drives the large five-row music widget from the music service. Each onStateChanged call builds
 * one base RemoteViews in extraUpdate with the title, queue position and control icons. It then
 * gives each widget id its own copy for its settings button, background and progress. Next it
 * posts an ArtworkLoader to the main thread to fetch a square cover, and it restarts a 500 ms
 * progress loop. The single shared instance holds the pending Glide target and the handler, so a
 * later call cancels the earlier artwork load and the earlier loop.
 */
package com.obralix.music.app_widgets;

import app.ui.BaseMusicWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.media.DisplaySizeUtils;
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

public class AppWidget_4x5 extends BaseMusicWidget {

    /**
     * Created lazily by getInstance, so every caller shares one artwork target and one handler.
     */
    private static AppWidget_4x5 instance;
    /**
     * Last Glide target handed out by ArtworkLoader. It is cleared before each new request, so
     * only the newest load stays live.
     */
    private Target<Bitmap> artworkRequest;
    /**
     * Cover edge in pixels, used for both width and height. It stays 0 until the first
     * onStateChanged measures the display.
     */
    private int widgetSize = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this widget.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable = null;

    @Override
    public String getWidgetName() {
        return "app_widget_big_4x5";
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_big;
    }

    @Override
    protected int getCoverHeight() {
        return widgetSize;
    }

    @Override
    protected int getCoverWidth() {
        return widgetSize;
    }

    @Override
    public int getRowCount() {
        return 5;
    }

    @Override
    protected Class<?> getWidgetClass() {
        return Act_4x5_Activity.class;
    }

    /**
     * Synchronized so that two concurrent first calls cannot create two instances with separate
     * handlers and artwork targets.
     */
    public static synchronized AppWidget_4x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x5();
        }
        return instance;
    }

    @Override
    public void onStateChanged(final MusicService service, final int[] ids) {
        if (service == null) {
            return;
        }
        // The inherited widgetIds is updated before the empty check, so a null or empty array is
        // still recorded even though nothing is refreshed.
        widgetIds = ids;
        if (ids == null || ids.length < 1) {
            return;
        }
        if (handler == null) {
            handler = new Handler();
        }
        DebugLog.loge(getWidgetName());
        // Measured only once as the shorter display side. For example, 1080 by 2340 gives 1080.
        // Later display changes do not resize the cover request.
        if (widgetSize == 0) {
            Point size = DisplaySizeUtils.getDisplaySize(service);
            int screenW = size.x;
            int screenH = size.y;
            widgetSize = Math.min(screenW, screenH);
        }

        updateWidgets(service, ids);
        loadArtwork(service);

        // Refreshes the progress every 500 ms while playing
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops once the service is destroyed. After playback pauses, the runnable makes
                // one last update and then stops rescheduling until the next onStateChanged.
                if (service.isDestroyed()) {
                    return;
                }
                // Uses the ids captured by this call, not whatever widgetIds holds when the
                // runnable fires.
                updateProgress(service, null, null, ids, true);
                if (service.isPlaying()) {
                    handler.postDelayed(this, 500);
                }
            }
        };
        // Removes every pending callback on this handler, including a loop from an earlier call,
        // so only one 500 ms loop runs at a time.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshRunnable, 500);
    }

    /**
     * Fills one base RemoteViews, then works on a copy per id, so per-id calls do not leak between
     * widgets.
     */
    private void updateWidgets(MusicService service, int[] ids) {
        if (ids == null || ids.length < 1) {
            return;
        }
        RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), getLayoutId(service));
        extraUpdate(service, appWidgetView);
        for (int id : ids) {
            // Above API 27 the copy is made with RemoteViewsUtils.copy; older versions use
            // RemoteViews.clone.
            RemoteViews widgetView_clone = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ?
                    RemoteViewsUtils.copy(appWidgetView) :
                    appWidgetView.clone();
            bindSettingsButton(service, widgetView_clone, id);
            applyBackground(service, widgetView_clone, id);
            // The current song is re-read from preferences for each id. The per-id progress call
            // is skipped when both title and artist are empty.
            Song song = PreferenceHelper.getCurrentSong(service);
            if (!TextUtils.isEmpty(song.title) || !TextUtils.isEmpty(song.artistName)) {
                updateProgress(service, widgetView_clone, song, new int[]{id}, false);
            }
        }
    }

    /**
     * Glide requests must be started on the main thread. The application context ties the request
     * to the application lifecycle rather than to a component's.
     */
    private void loadArtwork(MusicService service) {
        Song song = PreferenceHelper.getCurrentSong(service);
        Context context = service.getApplicationContext();
        service.postToMainThread(new ArtworkLoader(this, context, song, service));
    }

    /**
     * Everything set here lands on the base views before they are copied, so it reaches every
     * widget id.
     */
    @Override
    protected void extraUpdate(MusicService service, RemoteViews appWidgetViews) {
        bindControls(service, appWidgetViews);

        boolean isPlaying = service.isPlaying();
        Song song = PreferenceHelper.getCurrentSong(service);
        // A cursorId of -1 means no song is selected. The message replaces the control row, and no
        // text or icons are set.
        if (song.cursorId != -1) {
            appWidgetViews.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            appWidgetViews.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // When both title and artist are empty, the text views are hidden and the position
            // text and toggle icons are left as they were.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                appWidgetViews.setViewVisibility(R.id.title, View.GONE);
                appWidgetViews.setViewVisibility(R.id.text, View.GONE);
            } else {
                appWidgetViews.setViewVisibility(R.id.title, View.VISIBLE);
                appWidgetViews.setViewVisibility(R.id.text, View.VISIBLE);
                appWidgetViews.setTextViewText(R.id.title, song.title);
                appWidgetViews.setViewVisibility(R.id.position, View.VISIBLE);
                // The queue position is zero-based. Index 0 in a 12-entry play order shows as
                // "#1/12".
                appWidgetViews.setTextViewText(R.id.position, "#"  + (service.getQueuePosition() + 1) + "/" + service.getPlayOrderSize());
                appWidgetViews.setTextViewText(R.id.text, buildSubtitle(song));
                updateToggleIcons(service, appWidgetViews, song);
            }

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
        return new int[]{250, 350, 4};
    }

    /**
     * Captures the song at posting time, so the callbacks can drop a result that arrives after the
     * track has changed.
     */
    static class ArtworkLoader implements Runnable {

        private final AppWidget_4x5 widget;

        private final Context context;
        private final Song song;
        private final MusicService service;

        ArtworkLoader(AppWidget_4x5 widget, Context context, Song song, MusicService service) {
            this.widget = widget;
            this.context = context;
            this.song = song;
            this.service = service;
        }

        @Override
        public void run() {
            // Cancels the earlier cover load before the field is replaced, so a slower old request
            // cannot still deliver.
            if (widget.artworkRequest != null) {
                Glide.clear(widget.artworkRequest);
            }

            // Reads widgetSize when the runnable runs, and asks for a bitmap of that size in both
            // dimensions.
            widget.artworkRequest = ImageLoader.ImageRequestBuilder.from(Glide.with(context), song).ignoreMediaStore(true).asBitmap().build().into(new ArtworkTarget(this, widget.widgetSize, widget.widgetSize));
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
                // Resets the cover to null only if the failed song is still current, so a stale
                // error cannot blank a newer cover.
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
