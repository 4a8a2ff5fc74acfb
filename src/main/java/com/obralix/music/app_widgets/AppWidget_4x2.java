/*
 * A two-row music widget that also shows playback progress. onStateChanged caches the cover size,
 * then builds a template through extraUpdate. It copies that template per widget id, and each copy
 * gets its own settings button and background, plus progress when the song has a title or artist.
 * It then queues the artwork load and starts a progress loop that refreshes every 500 ms while the
 * service is playing. The artwork path matches the card widget: the previous Glide request is
 * cleared, and a result is applied only if the player still holds the requested song.
 */
package com.obralix.music.app_widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import image.ImageLoader;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.utility.DebugLog;

import com.bumptech.glide.request.target.Target;

import app.ui.BaseMusicWidget;

import app.widget2.RemoteViewsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

public class AppWidget_4x2 extends BaseMusicWidget {
    private static AppWidget_4x2 instance = null;

    public static synchronized AppWidget_4x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x2();
        }
        return instance;
    }

    @Override
    protected Class<?> getWidgetClass() {
        return Configure_4x2_Activity.class;
    }

    /**
     * Zero means unread. It is filled from a dimension resource on the first onStateChanged with
     * ids, and both cover getters return it.
     */
    private static int imageSize = 0;
    private static float cornerRadius = 0;
    /**
     * The latest Glide target. It is cleared before being replaced, so only one artwork load is
     * live.
     */
    private Target<Bitmap> artworkRequest;

    @Override
    protected int getCoverWidth() {
        return imageSize;
    }

    @Override
    protected int getCoverHeight() {
        return imageSize;
    }

    /**
     * Bound to the looper of the thread that constructs the widget, and the progress loop runs
     * there. onStateChanged recreates it if it is null.
     */
    private Handler handler = new Handler();
    /**
     * Replaced on every onStateChanged. The removeCallbacksAndMessages call there drops the
     * previous loop's pending tick.
     */
    private Runnable refreshTask = null;


    /**
     * Dùng app_widget_small_large khi một trong các điều kiện kích thước thỏa mãn
     */
    @Override
    public int getLayoutId(Context context) {
        // Any one met threshold picks the large layout. For example, meeting only the controls
        // threshold gives app_widget_small_large.
        boolean hasMinHeight = hasMinHeightForControls(context) || hasMinHeightForCover(context) || hasMinHeightForInfo(context);
        return hasMinHeight
                ? R.layout.app_widget_small_large
                : R.layout.app_widget_small;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{250, 200, 4};
    }


    @Override public String getWidgetName() {
        return "app_widget_small_4x2";
    }

    @Override
    public void onStateChanged(MusicService musicService, int[] appWidgetIds) {
        if (musicService == null) return;
        this.widgetIds = appWidgetIds;
        // A null service leaves widgetIds untouched. A null or empty id array is stored and then
        // ends the call.
        if (widgetIds == null || widgetIds.length < 1) return;

        if (handler == null) {
            handler = new Handler();
        }

        if (imageSize == 0) {
            imageSize = musicService.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        }
        if (cornerRadius == 0) {
            cornerRadius = musicService.getResources().getDimension(R.dimen.app_widget_card_radius);
        }

        // Views are built before artwork is queued, so the cover update lands on widgets that
        // already have their layout.
        buildInitialViews(musicService, appWidgetIds);
        loadCurrentArtwork(musicService);
        // Cập nhật tiến trình mỗi 500ms khi đang phát
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (musicService != null) {
                    updateProgress(musicService, null, null, appWidgetIds, true);
                    if (musicService.isPlaying()) {
                        handler.postDelayed(this, 500);
                    }
                }
            }
        };
        // Clearing every pending message first keeps a single loop running, even when state
        // changes arrive faster than 500 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshTask, 500);
    }

    /**
     * Repeats the null and empty checks and stores the ids again, so it can run on its own without
     * onStateChanged's guards.
     */
    private void buildInitialViews(MusicService musicService, int[] appWidgetIds) {
        DebugLog.loge(getWidgetName());
        if (musicService == null) return;
        this.widgetIds = appWidgetIds;
        if (widgetIds == null || widgetIds.length < 1) return;
        RemoteViews initialViews = new RemoteViews(musicService.getPackageName(), getLayoutId(musicService));
        extraUpdate(musicService, initialViews);
        for (int appWidgetID : appWidgetIds) {
            // Tạo bản sao RemoteViews cho từng widget
            RemoteViews views;
            // Above O_MR1 the template is copied through RemoteViewsUtils, with clone() only on
            // O_MR1 and below. Each id gets a separate copy for its own bindings.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                views = RemoteViewsUtils.copy(initialViews);
            } else {
                views = initialViews.clone();
            }
            bindSettingsButton(musicService, views, appWidgetID);
            applyBackground(musicService, views, appWidgetID);
            // The song is read from preferences on each iteration. Progress is drawn into this
            // copy for this single id only when a title or an artist is present.
            Song song = PreferenceHelper.getCurrentSong(musicService);
            if (!TextUtils.isEmpty(song.title) || !TextUtils.isEmpty(song.artistName)) {
                updateProgress(musicService, views, song, new int[]{appWidgetID}, false);
            }
        }
    }

    @Override
    protected void extraUpdate(MusicService service, RemoteViews views) {
        bindControls(service, views);
        Song song = PreferenceHelper.getCurrentSong(service);
        boolean isPlaying = service.isPlaying();
        //Song is loaded => visible controls layout
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            return;
        }
        // Titles are hidden only when both title and artist are empty.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
            views.setViewVisibility(R.id.media_titles, View.GONE);
        } else {
            views.setViewVisibility(R.id.media_titles, View.VISIBLE);
            views.setTextViewText(io.paperdb.R.id.title, song.title);
            views.setTextViewText(io.paperdb.R.id.text, buildSubtitle(song));
            // Toggle icons are refreshed only when titles are shown.
            updateToggleIcons(service, views, song);
        }

        // The play/pause icon reflects isPlaying when the template is built. The progress loop
        // later depends on the same flag.
        views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play);
        views.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
        views.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
    }

    /**
     * The song is captured now for the later comparison. The load is posted because Glide's into()
     * must run on the main thread, and the application context keeps the request off the service's
     * lifecycle.
     */
    private void loadCurrentArtwork(MusicService musicService) {
        Song song = PreferenceHelper.getCurrentSong(musicService);
        Context context = musicService.getApplicationContext();
        musicService.postToMainThread(new ArtworkLoader(this, context, song, musicService));
    }

    /**
     * A snapshot of the widget, context, requested song and service, used to start one artwork
     * request and to judge its result.
     */
    class ArtworkLoader implements Runnable {
        final AppWidget_4x2 widget;
        final Context context;
        final Song song;
        final MusicService service;

        ArtworkLoader(AppWidget_4x2 widget, Context context, Song song, MusicService service) {
            this.widget = widget;
            this.context = context;
            this.song = song;
            this.service = service;
        }

        @Override
        public void run() {
            // The previous request is handed to Glide.clear before the new one replaces it.
            if (widget.artworkRequest != null) {
                Glide.clear(widget.artworkRequest);
            }
            // The size is the outer static imageSize. The target is stored so the next run can
            // cancel it.
            widget.artworkRequest = ImageLoader.ImageRequestBuilder.from(Glide.with(context), song).ignoreMediaStore(true).asBitmap().build().into(new ArtworkTarget(this, imageSize, imageSize));
        }

        class ArtworkTarget extends SimpleTarget<Bitmap> {
            final ArtworkLoader artworkLoader;

            ArtworkTarget(ArtworkLoader artworkLoader, int width, int height) {
                super(width, height);
                this.artworkLoader = artworkLoader;
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                //check if service still loaded the same song.
                if (MusicPlayer.getCurrentSong().equals(artworkLoader.song)) {
                    // null is passed on failure, leaving updateCoverArt to decide what the cover
                    // shows.
                    artworkLoader.widget.updateCoverArt(artworkLoader.service, null);
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                //check if service still loaded the same song.
                if (MusicPlayer.getCurrentSong().equals(artworkLoader.song)) {
                    artworkLoader.widget.updateCoverArt(artworkLoader.service, resource);
                }
            }
        }
    }
}
