/*
 * A card-style one-row music widget. onStateChanged builds one RemoteViews template through
 * extraUpdate, then copies it for each widget id and binds that id's settings button and
 * background. It then posts an artwork load to the main thread. ArtworkLoader cancels the previous
 * Glide request and starts a new square one. Its ArtworkTarget pushes the bitmap, or null on
 * failure, through updateCoverArt only if the player still holds the song that was requested, so a
 * late result for an older song is dropped.
 */
package com.obralix.music.app_widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

public class AppWidget_4x1_Card extends BaseMusicWidget {
    private static AppWidget_4x1_Card instance = null;

    public static synchronized AppWidget_4x1_Card getInstance() {
        if(instance == null) {
            instance = new AppWidget_4x1_Card();
        }
        return instance;
    }

    @Override protected Class<?> getWidgetClass() {
        return Configure_4x1_Card_Activity.class;
    }

    /**
     * Zero means not yet read. It is filled from a dimension resource on the first onStateChanged
     * that has a service and widget ids, so the cover getters return 0 until then.
     */
    private static int imageSize = 0;
    /**
     * Read once from resources, with the same zero-means-unread rule as imageSize.
     */
    private static float cornerRadius = 0;
    /**
     * Holds the latest artwork request; the previous one is handed to Glide.clear before being
     * replaced.
     */
    private Target<Bitmap> artworkRequest;

    /**
     * Width and height both return imageSize, so the requested cover is square.
     */
    @Override
    protected int getCoverWidth() {
        return imageSize;
    }

    @Override
    protected int getCoverHeight() {
        return imageSize;
    }


    @Override
    public void onStateChanged(MusicService service, int[] appWidgetIds) {
        // A null service leaves widgetIds untouched. An empty or null id array is still stored
        // before the early return.
        if (service == null) return;
        this.widgetIds = appWidgetIds;
        if (widgetIds == null || widgetIds.length < 1) return;
        DebugLog.loge(getWidgetName());
        // A dimension that resolves to 0 is read again on every call, because 0 also marks it as
        // unread.
        if (imageSize == 0) {
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_card_image_size);
        }
        if (cornerRadius == 0) {
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }
        // The layout depends on which height thresholds getLayoutId finds met, and one template is
        // shared by every id.
        RemoteViews initialViews = new RemoteViews(service.getPackageName(), getLayoutId(service));
        extraUpdate(service, initialViews);
        for (int appWidgetID : appWidgetIds) {
            // Tạo bản sao RemoteViews cho từng widget
            RemoteViews views;
            // Above O_MR1 the template is copied through RemoteViewsUtils. clone() is used only on
            // O_MR1 and below. Each id gets its own copy, so per-id bindings do not leak between
            // widgets.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                views = RemoteViewsUtils.copy(initialViews);
            } else {
                views = initialViews.clone();
            }
            bindSettingsButton(service, views, appWidgetID);
            applyBackground(service, views, appWidgetID);
        }
        // Artwork is requested once per call, after all ids are handled, whatever the number of
        // widgets.
        loadCurrentArtwork(service);
    }

    @Override
    protected void extraUpdate(MusicService service, RemoteViews views) {
        // Controls are bound first. The current song is then read from preferences, not from the
        // player.
        bindControls(service, views);
        boolean isPlaying = service.isPlaying();
        Song currentSong = PreferenceHelper.getCurrentSong(service);

        //Song is loaded => visible controls layout
        if (currentSong.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
        }

        // Titles are hidden only when both title and artist are empty. A song with just an artist
        // still shows the titles block.
        if(TextUtils.isEmpty(currentSong.title) && TextUtils.isEmpty(currentSong.artistName)){
            views.setViewVisibility(R.id.media_titles, View.GONE);
        } else {
            views.setViewVisibility(R.id.media_titles, View.VISIBLE);
            views.setTextViewText(io.paperdb.R.id.title, currentSong.title);
            views.setTextViewText(io.paperdb.R.id.text, buildSubtitle(currentSong));
        }

        // Set and change images for state
        views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play);
        views.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
        views.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
    }

    @Override
    public int getLayoutId(Context context) {
        // Thresholds are tested in order: controls, then cover, then info, and the first one met
        // wins. For example, a height that meets the cover threshold but not the controls
        // threshold gets app_widget_card_s8; meeting none gives app_widget_card.
        return hasMinHeightForControls(context) ? R.layout.app_widget_card_note8 :
                hasMinHeightForCover(context) ? R.layout.app_widget_card_s8 :
                        hasMinHeightForInfo(context) ? R.layout.app_widget_card_lager :
                                R.layout.app_widget_card;
    }

    @Override public String getWidgetName() {
        return "app_widget_4x1_card";
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{350, 80, 4};
    }

    /**
     * The song is captured now, and the callbacks compare it later against the player. The
     * application context ties the Glide request to the application lifecycle rather than to the
     * service. Glide's into() must run on the main thread, hence the post.
     */
    private void loadCurrentArtwork(MusicService musicService) {
        Song song = PreferenceHelper.getCurrentSong(musicService);
        Context context = musicService.getApplicationContext();
        musicService.postToMainThread(new ArtworkLoader(this, context, song, musicService));
    }

    /**
     * A snapshot of the card, context, requested song and service, used to start one artwork
     * request and to judge its result.
     */
    class ArtworkLoader implements Runnable {
        final AppWidget_4x1_Card card;
        final Context context;
        final Song song;
        final MusicService service;

        ArtworkLoader(AppWidget_4x1_Card card, Context context, Song song, MusicService service) {
            this.card = card;
            this.context = context;
            this.song = song;
            this.service = service;
        }

        @Override
        public void run() {
            // Clearing cancels the earlier request, so its target gets no further callbacks and
            // only the newest load can reach the widget.
            if (card.artworkRequest != null) {
                Glide.clear(card.artworkRequest);
            }
            // The size is the outer class's static imageSize. The returned target is kept so the
            // next run can clear it.
            card.artworkRequest = ImageLoader.ImageRequestBuilder.from(Glide.with(context), song).ignoreMediaStore(true).asBitmap().build().into(new ArtworkTarget(this, imageSize, imageSize));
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
                    artworkLoader.card.updateCoverArt(artworkLoader.service, null);
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                //check if service still loaded the same song.
                if (MusicPlayer.getCurrentSong().equals(artworkLoader.song)) {
                    artworkLoader.card.updateCoverArt(artworkLoader.service, resource);
                }
            }
        }
    }
}
