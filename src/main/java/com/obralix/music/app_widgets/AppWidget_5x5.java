/*
 * Drives a large music widget from the playing service. onStateChanged stores the widget ids and
 * measures the cover size once. It then renders every widget from the current song and starts a
 * cover load, and finally restarts a progress loop on the Handler. extraUpdate fills one
 * RemoteViews, and updateWidgets copies it for each id before adding a background and progress.
 * The cover load runs through WidgetCoverLoader and CoverBitmapTarget, which reach pendingRequest
 * and widgetSize through the static accessors. getInstance hands out one shared instance.
 */
package com.obralix.music.app_widgets;

import app.ui.BaseMusicWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import com.obralix.music.services.music.MusicService;
import com.utility.DebugLog;

import com.bumptech.glide.request.target.Target;

public class AppWidget_5x5 extends BaseMusicWidget {
    /**
     * Lazily created by getInstance and then reused for every call.
     */
    private static AppWidget_5x5 instance;
    /**
     * Drives the progress refresh loop; onStateChanged creates a new one if it is ever null.
     */
    private Handler handler = new Handler();
    /**
     * Latest Glide target for the cover; WidgetCoverLoader clears it before storing a new one.
     */
    private Target<Bitmap> pendingRequest;
    /**
     * Replaced on each onStateChanged; the running loop reposts itself through the handler.
     */
    private Runnable refreshTask = null;
    /**
     * Zero means not yet measured; onStateChanged sets it once to the shorter display side, so a
     * 1080 by 2340 display gives 1080, used as both cover width and height.
     */
    private int widgetSize = 0;

    /**
     * Package-level accessors used by WidgetCoverLoader and by the refresh Runnable to reach the
     * private fields.
     */
    static Handler getHandler(AppWidget_5x5 widget) {
        return widget.handler;
    }

    static Target getPendingRequest(AppWidget_5x5 widget) {
        return widget.pendingRequest;
    }

    static int getWidgetSize(AppWidget_5x5 widget) {
        return widget.widgetSize;
    }

    static void setPendingRequest(AppWidget_5x5 widget, Target request) {
        widget.pendingRequest = request;
    }

    @Override
    protected Class<?> getWidgetClass() {
        // Returns the configuration activity paired with this widget rather than the widget class
        // itself.
        return Configure_5x5_Activity.class;
    }

    @Override
    protected int[] getBlurParams() {
        // Same three values as Configure_5x5_Activity.getPreviewSizes.
        return new int[]{350, 550, 4};
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x5";
    }

    @Override
    public int getRowCount() {
        return 5;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x5;
    }

    @Override
    protected void extraUpdate(final MusicService service, RemoteViews views) {
        // Controls are bound before the song check, so they are set even when no song is selected.
        bindControls(service, views);
        boolean isPlaying = service.isPlaying();
        final Song song = PreferenceHelper.getCurrentSong(service);
        // A cursorId of -1 means no song: the message is shown and the control panel hidden
        // instead.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // With both title and artist empty, the text views are hidden and toggle icons are
            // skipped, but the play, next and previous icons below are still set.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(io.paperdb.R.id.title, View.GONE);
                views.setViewVisibility(io.paperdb.R.id.text, View.GONE);
            } else {
                views.setViewVisibility(io.paperdb.R.id.title, View.VISIBLE);
                views.setViewVisibility(io.paperdb.R.id.text, View.VISIBLE);
                views.setTextViewText(io.paperdb.R.id.title, song.title);
                views.setTextViewText(io.paperdb.R.id.text, buildSubtitle(song));
                updateToggleIcons(service, views, song);
            }
            views.setImageViewResource(R.id.button_toggle_play_pause,
                    isPlaying ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play);
            views.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
            views.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
            // Returns so the no-song branch below runs only when cursorId is -1.
            return;
        }
        views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
        views.setViewVisibility(R.id.rl_control_music, View.GONE);
    }

    @Override
    protected int getCoverHeight() {
        // Width and height both return widgetSize, so the cover is always square.
        return this.widgetSize;
    }

    @Override
    protected int getCoverWidth() {
        return this.widgetSize;
    }

    private void loadCover(MusicService service) {
        Song song = PreferenceHelper.getCurrentSong(service);
        Context appContext = service.getApplicationContext();
        // The loader runs on the main thread, where it replaces any pending Glide request.
        service.postToMainThread(new WidgetCoverLoader(this, appContext, song, service));
    }

    private void updateWidgets(MusicService service, int[] widgetIds) {
        // Null ids leave every widget untouched.
        if (widgetIds == null) {
            return;
        }
        // Built and filled once; each id then gets a copy, so per-widget background changes do not
        // leak between ids.
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        extraUpdate(service, views);
        for (int widgetId : widgetIds) {
            // Each widget id gets its own copy of the prepared views
            RemoteViews specificView;
            // Above API 27 (O_MR1) the copy goes through RemoteViewsUtils; older releases use
            // clone.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                specificView = RemoteViewsUtils.copy(views);
            } else {
                specificView = views.clone();
            }
            applyBackground(service, specificView, widgetId);
            // Progress is drawn only when title or artist is non-empty, for one id at a time and
            // with a false final flag, unlike the refresh loop's true.
            Song song = PreferenceHelper.getCurrentSong(service);
            if (!TextUtils.isEmpty(song.title) || !TextUtils.isEmpty(song.artistName)) {
                updateProgress(service, specificView, song, new int[]{widgetId}, false);
            }
        }
    }

    /**
     * Double locking on the class; the first call creates the instance.
     */
    public static synchronized AppWidget_5x5 getInstance() {
        AppWidget_5x5 appWidget_5x5;
        synchronized (AppWidget_5x5.class) {
            if (instance == null) {
                instance = new AppWidget_5x5();
            }
            appWidget_5x5 = instance;
        }
        return appWidget_5x5;
    }

    @Override
    public void onStateChanged(final MusicService service, int[] widgetIds) {
        // A null service is ignored entirely, and the stored ids are left unchanged.
        if (service != null) {
            // Stored before the length check, so a null or empty array still replaces the previous
            // ids.
            this.widgetIds = widgetIds;
            if (widgetIds != null && widgetIds.length >= 1) {
                DebugLog.loge("app_widget_5x5");
                if (handler == null) {
                    handler = new Handler();
                }
                // Measured only while the size is still zero, then kept for the life of the
                // instance.
                if (this.widgetSize == 0) {
                    Point displaySize = DisplaySizeUtils.getDisplaySize(service);
                    this.widgetSize = Math.min(displaySize.x, displaySize.y);
                }
                // Renders the widgets first, then starts the cover load, then schedules the loop.
                updateWidgets(service, widgetIds);
                loadCover(service);
                final int[] targetIds = widgetIds;
                // Refreshes the progress every 500 ms while music is playing
                this.refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        // The loop ends once the service is destroyed or playback stops; each tick
                        // passes null views and song with a true flag.
                        if (!service.isDestroyed()) {
                            AppWidget_5x5.this.updateProgress(service, null, null, targetIds, true);
                            if (service.isPlaying()) {
                                AppWidget_5x5.getHandler(AppWidget_5x5.this).postDelayed(this, 500);
                            }
                        }
                    }
                };
                // Removes everything queued on this handler, including any earlier loop, so only
                // the new chain keeps running.
                this.handler.removeCallbacksAndMessages(null);
                // The first tick comes 500 ms after the render.
                this.handler.postDelayed(this.refreshTask, 500);
            }
        }
    }
}
