/*
 * Drives the playback-queue home-screen widgets. A clicked list row either plays the song through
 * the running service or, if the service is gone, opens an activity to handle it. Player events
 * from the service are coalesced: while one refresh is running, non-queue events are counted and
 * replayed as a single metadata refresh. A refresh looks up widget ids on an IO thread, then
 * rebuilds each widget's views, loads the cover with Glide on the main thread, and, except for
 * "app_widget_queue_1", polls playback progress every 500 ms. The static icon size, the stored
 * widget ids and the current cover request are shared across these steps.
 */
package app.widget;

import app.ui.BaseMusicWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.toh.mp3.music.player.R;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue_1;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue_2;
import com.obralix.music.app_widgets.widget_queue.WidgetQueueService;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.shortcut.ReceiveAppShortcutActionActivity;
import com.utility.DebugLog;

import analytics.FirebaseEvents;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;

import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;

import image.ImageLoader;

import app.widget2.RemoteViewsUtils;

import io.reactivex.disposables.Disposable;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

public abstract class BaseQueueWidgetProvider extends BaseMusicWidget {
    /**
     * Cover edge in pixels, static so every instance shares it. It stays 0 until the first state
     * change with at least one widget id, so covers requested before then get a size of 0.
     */
    private static int iconSize = 0;
    String lastAction;
    /**
     * Posts the progress runnable for this provider. onStateChanged recreates it if it is ever
     * null.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable = null;
    /**
     * The in-flight Glide cover load, kept so a newer load can cancel it before starting.
     */
    private Target<Bitmap> coverRequest;

    /**
     * Set while a refresh started by a non-queue event is running.
     */
    private Boolean pendingUpdate = false;
    /**
     * Records that at least one non-queue event arrived while pendingUpdate was set. Any number of
     * such events count as one.
     */
    private boolean missedUpdate = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Row clicks arrive with the song id filled into the shared template intent. The id
        // defaults to 0 if the extra is absent. super.onReceive still runs afterwards for every
        // action, clicks included.
        if (intent.getAction().equals("com.obralix.music.app_widget_queue.CLICK_SONG")) {
            FirebaseEvents.logPopupEvent("app_widget", "item_clicked", "");
            long songId = intent.getLongExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID", 0);
            MusicService musicService = MusicPlayer.service;
            if (musicService == null || musicService.isDestroyed()) {
                startSongActivity(context, songId);
            } else {
                MusicPlayer.playSongFromWidget(songId);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{350, 550, 4};
    }

    private void setupQueueAdapter(Context context, RemoteViews layout, int widgetId) {
        Intent intent = new Intent(context, WidgetQueueService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intents that differ only in extras are treated as equal. Putting the intent's own URI,
        // which includes the widget id, into its data keeps each widget's adapter intent distinct.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        layout.setRemoteAdapter(R.id.listView, intent);
        layout.setEmptyView(R.id.listView, R.id.empty_view);

        Intent templateIntent;
        // Routes row clicks back to the concrete provider that matches this widget's name.
        if (TextUtils.equals(getWidgetName(), "app_widget_queue_1")) {
            templateIntent = new Intent(context, AppWidgetQueue_1.class);
        } else {
            templateIntent = new Intent(context, AppWidgetQueue_2.class);
        }
        templateIntent.setAction("com.obralix.music.app_widget_queue.CLICK_SONG");
        templateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Reuses the adapter intent's URI as data, so each widget gets its own PendingIntent even
        // though every call uses request code 0.
        templateIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // On Android 12 and later the template must be mutable so each row's fill-in intent can
        // add its song id. Older versions use FLAG_UPDATE_CURRENT instead.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, templateIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        layout.setPendingIntentTemplate(R.id.listView, pending);
    }

    @Override
    public synchronized void onMusicChanged(MusicService service, String action) {
        // lastAction is recorded for every action, including those the filter below ignores.
        lastAction = action;
        if ("com.toh.mp3.music.player.themechanged".equals(action)
                || "com.toh.mp3.music.player.mediastorechanged".equals(action)
                || "com.toh.mp3.music.player.queuechanged".equals(action)
                || "com.toh.mp3.music.player.queuechangedempty".equals(action)
                || "com.toh.mp3.music.player.metachanged".equals(action)
                || "com.toh.mp3.music.player.playstatechanged".equals(action)
                || "com.toh.mp3.music.player.shufflemodechanged".equals(action)
                || "com.toh.mp3.music.player.repeatmodechanged".equals(action)
                || "com.toh.mp3.music.player.playingchangedpos".equals(action)) {

            // While a refresh is in flight, other player events wait so bursts of meta or
            // play-state changes collapse into one more refresh after it (which reads the newest
            // song); queue changes always go through because the list must reload.
            if (pendingUpdate && !TextUtils.equals(action, "com.toh.mp3.music.player.queuechanged") && !TextUtils.equals(action, "com.toh.mp3.music.player.queuechangedempty")) {
                missedUpdate = true;
                return;
            }

            // Queue changes never set the flag, so they never block later events; the refresh that
            // set the flag clears it on success or error.
            final boolean ownsFlag = !TextUtils.equals(action, "com.toh.mp3.music.player.queuechanged") && !TextUtils.equals(action, "com.toh.mp3.music.player.queuechangedempty");
            if (ownsFlag) {
                pendingUpdate = true;
            }

            // Widget ids are looked up on the IO scheduler. With no observeOn, the observer
            // callbacks, and so onStateChanged, also run on that IO thread. Under RxJava 2 a null
            // id array makes onSuccess fail, and the error path below is taken instead.
            Single.create((SingleEmitter<int[]> emitter) -> {
                emitQueueIds(service, emitter);
            })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<int[]>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            if (service != null) {
                                // Registers the subscription with the service's subscriptions.
                                service.subscriptions.add(d);
                            }
                        }

                        @Override
                        public void onSuccess(int[] ids) {
                            // An empty id list skips the view update but still releases the flag,
                            // so later events are not blocked.
                            if (ids.length > 0) {
                                onStateChanged(service, ids);
                            }
                            if (ownsFlag) {
                                clearPendingUpdate(service);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            DebugLog.loge(throwable);
                            if (ownsFlag) {
                                clearPendingUpdate(service);
                            }
                        }
                    });
        }
    }

    /**
     * Synchronized with onMusicChanged. The replay re-enters that method on the same lock, which
     * Java allows. Example: meta, play-state and meta arrive during a refresh. They set
     * missedUpdate once, and one metachanged refresh runs afterwards, setting the flag again.
     */
    private synchronized void clearPendingUpdate(MusicService service) {
        pendingUpdate = false;
        if (missedUpdate) {
            missedUpdate = false;
            onMusicChanged(service, "com.toh.mp3.music.player.metachanged");
        }
    }

    /**
     * Any exception thrown by getWidgetIds inside the create lambda reaches the observer's
     * onError.
     */
    private void emitQueueIds(MusicService service, SingleEmitter<int[]> emitter) {
        int[] ids = getWidgetIds(service);
        emitter.onSuccess(ids);
    }

    @Override
    public void onStateChanged(MusicService service, int[] ids) {
        if (service == null) {
            return;
        }
        // Stored before any other step so updateCoverImage can later target the same widgets when
        // the asynchronous cover arrives.
        widgetIds = ids;
        if (ids != null && ids.length >= 1) {
            if (handler == null) {
                handler = new Handler();
            }

            if (iconSize == 0) {
                // Resolved once from a dimension resource and reused for both cover width and
                // height.
                iconSize = service.getResources().getDimensionPixelSize(R.dimen.size_image_song_widget_queue_1);
            }

            // The views are rebuilt synchronously, and the cover follows later through the main
            // thread.
            updateWidgets(service, ids);
            loadCover(service);

            if (TextUtils.equals(getWidgetName(), "app_widget_queue_1")) {
                return;
            }

            // Created on each state change for the current service and ids; it reposts itself
            // every 500 ms while playing and stops once paused or the service is destroyed.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    if (service.isDestroyed()) {
                        return;
                    }
                    updateProgress(service, null, null, ids, true);
                    if (service.isPlaying()) {
                        handler.postDelayed(this, 500);
                    }
                }
            };
            // Drops any earlier progress chain so only one 500 ms loop runs per provider.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(refreshRunnable, 500);
        }
    }

    @Override
    protected void extraUpdate(MusicService service, RemoteViews layout) {
        bindControls(service, layout);
        Song song = PreferenceHelper.getCurrentSong(service);
        // A cursorId of -1 means no current song. The controls are hidden and the "no selected
        // song" message is shown instead.
        if (song.cursorId != -1) {
            layout.setViewVisibility(R.id.msg_no_selected_song, View.INVISIBLE);
            layout.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            /*Song information*/
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                layout.setViewVisibility(R.id.title, View.GONE);
                layout.setViewVisibility(R.id.text, View.GONE);
            } else {
                layout.setViewVisibility(R.id.title, View.VISIBLE);
                layout.setViewVisibility(R.id.text, View.VISIBLE);
                layout.setTextViewText(R.id.title, song.title);
                layout.setTextViewText(R.id.text, buildSubtitle(song));
                layout.setViewVisibility(R.id.position, View.VISIBLE);
                // The position is one-based. Example: queue position 0 with a play order of 12
                // gives "#1/12". The position and toggle icons are only set when the title or
                // artist is non-empty.
                layout.setTextViewText(R.id.position, "#" + (service.getQueuePosition() + 1) + "/" + service.getPlayOrderSize());
                updateToggleIcons(service, layout, song);
            }

            // The button images are set whenever there is a current song, even if both title and
            // artist are empty.
            layout.setImageViewResource(R.id.button_toggle_play_pause, service.isPlaying() ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play);
            layout.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
            layout.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
        } else {
            layout.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            layout.setViewVisibility(R.id.rl_control_music, View.INVISIBLE);
        }
    }

    private void loadCover(MusicService service) {
        Song song = PreferenceHelper.getCurrentSong(service);
        Context context = service.getApplicationContext();
        // The current song is captured now. Glide requests are started on the main thread, so the
        // load is posted there rather than run on the calling IO thread.
        service.postToMainThread(new CoverLoader(this, context, song, service));
    }

    /**
     * Static nested runnable holding the provider, song and service explicitly, so the cover
     * result can be matched against the song it was requested for.
     */
    static class CoverLoader implements Runnable {
        final BaseQueueWidgetProvider provider;
        final Context context;
        final Song song;
        final MusicService service;

        CoverLoader(BaseQueueWidgetProvider provider, Context context, Song song, MusicService service) {
            this.provider = provider;
            this.context = context;
            this.song = song;
            this.service = service;
        }

        @Override
        public void run() {
            if (provider.coverRequest != null) {
                // Cancels the previous target so an older load cannot finish after, and overwrite,
                // this one.
                Glide.clear(provider.coverRequest);
            }
            provider.coverRequest = ImageLoader.ImageRequestBuilder.from(Glide.with(context), song).ignoreMediaStore(true).asBitmap().build().into(new CoverTarget(this, provider.iconSize, provider.iconSize));
        }

        static class CoverTarget extends SimpleTarget<Bitmap> {
            final CoverLoader loader;

            CoverTarget(CoverLoader loader, int width, int height) {
                super(width, height);
                this.loader = loader;
            }

            @Override
            public void onLoadFailed(Exception exception, Drawable drawable) {
                super.onLoadFailed(exception, drawable);
                Song actualSong = MusicPlayer.getCurrentSong();
                // Only applies the result if the song is still current. A failure shows the
                // default cover via a null bitmap.
                if (actualSong != null && actualSong.equals(loader.song)) {
                    loader.provider.updateCoverImage(loader.service, null);
                }
            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                Song actualSong = MusicPlayer.getCurrentSong();
                // A bitmap that arrives after the song has changed is dropped, so a slow load
                // never shows the wrong cover.
                if (actualSong != null && actualSong.equals(loader.song)) {
                    loader.provider.updateCoverImage(loader.service, bitmap);
                }
            }
        }

    }

    private void startSongActivity(Context context, long songId) {
        ContextWrapper c = new ContextWrapper(context);
        Intent intent = new Intent(c, ReceiveAppShortcutActionActivity.class);
        intent.setAction("com.obralix.music.app_widget_queue.CLICK_SONG");
        intent.putExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID", songId);
        // Required because the activity is started from a broadcast receiver context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any start failure is logged and reported to Crashlytics, then swallowed, so the click is
        // lost but the receiver keeps running.
        try {
            c.startActivity(intent);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void updateWidgets(MusicService service, int[] widgetIds) {
        if (service == null) {
            return;
        }

        if (widgetIds == null) {
            return;
        }

        final int layoutId = getLayoutId(service);
        final RemoteViews layout = new RemoteViews(service.getPackageName(), layoutId);
        // The shared parts of the views are built once and then copied per widget.
        extraUpdate(service, layout);

        for (int id : widgetIds) {
            RemoteViews copy;
            // Each widget gets its own copy, so per-widget adapter and background settings do not
            // leak between widgets. API 28 and later use RemoteViewsUtils.copy, and earlier
            // versions use clone().
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                copy = RemoteViewsUtils.copy(layout);
            } else {
                copy = layout.clone();
            }

            // Pushes this widget's views before the progress and background steps below run on the
            // same copy.
            applyExtras(service, copy, id);
            Song song = PreferenceHelper.getCurrentSong(service);
            // Progress is only drawn when the song has a title or artist, matching the visibility
            // rules in extraUpdate.
            if (!TextUtils.isEmpty(song.title) || !TextUtils.isEmpty(song.artistName)) {
                updateProgress(service, copy, song, new int[]{id}, false);
            }

            applyBackground(service,copy, id);

        }
    }

    @Override
    protected int getCoverWidth() {
        return iconSize;
    }

    @Override
    protected int getCoverHeight() {
        return iconSize;
    }

    @Override
    public int getRowCount() {
        return 5;
    }

    /**
     * Binds the queue list, then tells the manager its data changed so WidgetQueueService reloads
     * the rows, and finally pushes the layout to this one widget.
     */
    @Override
    protected void applyExtras(Context context, RemoteViews layout, int widgetId) {
        setupQueueAdapter(context, layout, widgetId);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.listView);
        pushViews(context, new int[]{widgetId}, layout);
    }

    /**
     * Sends a partial update that touches only the cover image, so the rest of each widget's views
     * stay as last pushed. The update goes to every stored widget id at once.
     */
    private void updateCoverImage(MusicService service, Bitmap cover) {
        if (widgetIds == null) {
            return;
        }
        Context context = service.getApplicationContext();
        final int layoutId = getLayoutId(context);
        final RemoteViews views = new RemoteViews(service.getPackageName(), layoutId);
        // A null cover, from a failed load, falls back to the default cover.
        views.setImageViewBitmap(R.id.image, cover == null ? getDefaultCover(service) : cover);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service);
        appWidgetManager.partiallyUpdateAppWidget(widgetIds, views);
    }

}
