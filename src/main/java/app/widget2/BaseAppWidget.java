/*
 * Base for music app widgets that render the current song and its playback controls from the
 * MusicService into RemoteViews. onStateChanged resolves a shared static cover size and corner
 * radius, builds one base view and fills it through extraUpdate. It then makes a copy for each
 * widget id, so that bindSettingsButton and applyBackground can work on each widget separately.
 * For the 3x1 and classic 4x1 subclasses, it then loads the cover bitmap asynchronously and passes
 * it to updateCoverArt.
 */
package app.widget2;

import app.ui.BaseMusicWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.obralix.music.app_widgets.AppWidget_3x1;
import com.obralix.music.app_widgets.AppWidget_4x1_Classic;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.toh.mp3.music.player.R;
import com.utility.DebugLog;

import com.bumptech.glide.Glide;
import image.ImageLoader;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

public abstract class BaseAppWidget extends BaseMusicWidget {
    protected static int sImageSize = 0;
    protected static float sCardRadius = 0;
    private Target<Bitmap> target;

    @Override
    public void onStateChanged(final MusicService service, int[] appWidgetMgrIds) {
        if (service == null)
            return;

        // Ids are recorded before the empty check, so even a null or empty array replaces the
        // stored widgetIds.
        widgetIds = appWidgetMgrIds;
        if (appWidgetMgrIds == null || appWidgetMgrIds.length < 1) return;

        DebugLog.loge("app_widget");
        // sImageSize is static and shared by every subclass: the 3x1 branch rewrites it on each
        // update, while the others set the classic size only while it is still 0, so they keep any
        // value already stored.
        if (this instanceof AppWidget_3x1) {
            sImageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_3x1_image_size);
        }
        if (sImageSize == 0) {
            sImageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
        }
        if (sCardRadius == 0)
            sCardRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);

        // This one view holds the content that all ids share; each id below gets its own copy, so
        // per-widget settings and background stay out of the other widgets.
        final RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), getLayoutId(service));

        /*update UI*/
        extraUpdate(service, appWidgetView);

        for (int appWidgetId : appWidgetMgrIds) {
            RemoteViews transparentAppWidgetView;
            // Above O_MR1, that is API 28 and later, the copy constructor is used through
            // RemoteViewsUtils; older versions use clone().
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                transparentAppWidgetView = RemoteViewsUtils.copy(appWidgetView);
            } else { transparentAppWidgetView = appWidgetView.clone(); }


            bindSettingsButton(service, transparentAppWidgetView, appWidgetId);
            //Update background
            applyBackground(service, transparentAppWidgetView, appWidgetId);
        }

        if (this instanceof AppWidget_4x1_Classic ||
                this instanceof AppWidget_3x1) {
            loadCurrentSongArt(service);
        }
    }

    @Override
    protected void extraUpdate(final MusicService service, RemoteViews appWidgetView) {
        bindControls(service, appWidgetView);

        final Song song = PreferenceHelper.getCurrentSong(service);
        boolean isPlaying = service.isPlaying();

        // A cursorId of -1 means no song is selected: the message is shown and the controls become
        // INVISIBLE, which keeps their layout space, while any other id hides the message with
        // GONE.
        if (song.cursorId != -1) {
            appWidgetView.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            appWidgetView.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
        } else {
            appWidgetView.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            appWidgetView.setViewVisibility(R.id.rl_control_music, View.INVISIBLE);
        }

        // The titles block is hidden only when both title and artist are empty; one non-empty
        // field is enough to show it.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
            appWidgetView.setViewVisibility(R.id.media_titles, View.GONE);
        } else {
            appWidgetView.setViewVisibility(R.id.media_titles, View.VISIBLE);
            appWidgetView.setViewVisibility(R.id.text, View.VISIBLE);
            appWidgetView.setTextViewText(R.id.title, song.title);
            appWidgetView.setTextViewText(R.id.text, song.artistName);
        }

        updateToggleIcons(service, appWidgetView, song);

        appWidgetView.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ?R.drawable.ic_mini_player_pause :R.drawable.ic_mini_player_play);
        appWidgetView.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
        appWidgetView.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
    }

    @Override
    protected int getCoverWidth() {
        return sImageSize;
    }

    @Override
    protected int getCoverHeight() {
        return sImageSize;
    }

    private void loadCurrentSongArt(final MusicService service) {
        final Song song = PreferenceHelper.getCurrentSong(service);
        final Context applicationContext = service.getApplicationContext();

        // The work is posted to the main thread, so target is read and replaced only there; the
        // previous request is cleared first, so its result no longer reaches updateCoverArt.
        service.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    Glide.clear(target);
                }
                // The application context ties the request to the application's lifecycle rather
                // than the service's, and the bitmap is requested at sImageSize by sImageSize
                // pixels, read when the target is built.
                target = ImageLoader.ImageRequestBuilder.from(Glide.with(applicationContext), song).ignoreMediaStore(true).asBitmap().build().into(new SimpleTarget<Bitmap>(sImageSize, sImageSize) {
                            // Art is only applied while the loaded song is still the current one
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (MusicPlayer.getCurrentSong().equals(song))
                                updateCoverArt(service, bitmap);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // On failure, null is passed in place of a bitmap, but only while
                                // the song is still current; otherwise nothing changes.
                                if (MusicPlayer.getCurrentSong().equals(song))
                                updateCoverArt(service, null);
                            }
                        });
            }
        });
    }
}
