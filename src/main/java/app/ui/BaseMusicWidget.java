/*
 * Renders a home-screen music widget from the current song and player state, and leaves layout,
 * row count, name and state-change handling to subclasses. Lifecycle callbacks (onUpdate,
 * onReceive, onAppWidgetOptionsChanged) store the target widget ids in the widgetIds field and
 * either redraw locally through startRefresh and updateWidgets or send a broadcast to the running
 * MusicService. Each redraw builds shared RemoteViews, copies them per widget id, adds that
 * widget's settings button and background, and pushes the result. The cover image is then loaded
 * asynchronously with Glide and merged in with a partial update. Heights saved by
 * onAppWidgetOptionsChanged decide which sections the hasMinHeight checks allow.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.widget.BaseQueueWidgetProvider;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.google.gson.GsonBuilder;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.local.preference.WidgetStatePreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.WidgetBlur;
import com.obralix.music.evenbus.WidgetActiveStateEvent;
import com.obralix.music.firebase.FirebasePendingLogger;
import com.obralix.music.firebase.events.OpenAppFromEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.shortcut.ReceiveAppShortcutActionActivity;
import com.obralix.music.ui.theme.Theme;
import com.obralix.music.ui.theme.ThemeControl;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;

import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;

import androidx.appcompat.content.res.AppCompatResources;

import io.reactivex.disposables.Disposable;

import image.ImageLoader;

import tabs.LocaleHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import app.media.BlurUtils;

import app.widget2.RemoteViewsUtils;
import app.widget2.WidgetBlurStore;

import locale.LocaleManager;
import io.reactivex.SingleObserver;

public abstract class BaseMusicWidget extends AppWidgetProvider {
  public abstract int getLayoutId(Context context);

  public abstract int getRowCount();

  public abstract String getWidgetName();

  protected abstract Class<?> getWidgetClass();

  public abstract void onStateChanged(MusicService service, int[] widgetIds);

  /**
   * Compares the last max height saved for this row count with a per-row threshold. An unsaved
   * height reads as 1, so the result is false until the first options change. Row counts outside 1
   * to 4 always give false.
   */
  protected boolean hasMinHeightForControls(Context context) {
    if (getRowCount() == 1) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
    } else if (getRowCount() == 2) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
    } else if (getRowCount() == 3) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
    } else if (getRowCount() == 4) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
    } else {
      return false;
    }
  }

  /**
   * Uses the same saved heights with lower thresholds. For example, a two-row widget saved at 250
   * passes here (250 >= 224) but fails hasMinHeightForControls (250 < 270).
   */
  protected boolean hasMinHeightForCover(Context context) {
    if (getRowCount() == 1) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
    } else if (getRowCount() == 2) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
    } else if (getRowCount() == 3) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
    } else if (getRowCount() == 4) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
    } else {
      return false;
    }
  }

  /**
   * Uses the lowest thresholds of the three checks. For one and two rows, a device model prefix
   * check can pass regardless of the saved height.
   */
  protected boolean hasMinHeightForInfo(Context context) {
    String model = Build.MODEL;
    if (getRowCount() == 1) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || model.startsWith("SM-G950F");
    }
    if (getRowCount() == 2) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || model.startsWith("SM-G950F");
    }
    if (getRowCount() == 3) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
    }
    if (getRowCount() == 4) {
      return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
    }
    return false;
  }

  /**
   * Ids targeted by the most recent refresh or update. They are shared by applyCover,
   * updateCoverArt and broadcastUpdate, and are replaced by each lifecycle callback.
   */
  protected int[] widgetIds;
  /**
   * Default cover bitmap built lazily by getDefaultCover and rebuilt if it has been recycled.
   */
  private Bitmap cachedCover;
  /**
   * Pending Glide target for the cover, kept so the next load can cancel it.
   */
  private Target<Bitmap> coverTarget;
  // Set once the shortcut activity has been launched to bring up the player service
  public static boolean shortcutStarted = false;

  /**
   * Requests the current song's cover at getCoverWidth by getCoverHeight (96 by 96 unless
   * overridden). The result is applied only if that song is still current when it arrives, so a
   * slow load after a skip cannot overwrite the newer song's cover.
   */
  private void loadCover(Context context) {
    if (context == null)
      return;

    final Song song = PreferenceHelper.getCurrentSong(context);
    final Context appContext = context.getApplicationContext();

    // Clears the previous request so its callbacks stop firing for an outdated song.
    if (coverTarget != null) {
      Glide.clear(coverTarget);
    }

    final Context finalContext = context;
    coverTarget = ImageLoader.ImageRequestBuilder.from(Glide.with(appContext), song).ignoreMediaStore(true).asBitmap().build().into(new SimpleTarget<Bitmap>(getCoverWidth(), getCoverHeight()) {
          @Override
          public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            if (finalContext != null) {
              Song currentSong = PreferenceHelper.getCurrentSong(finalContext);
              if (currentSong != null && currentSong.equals(song)) {
                applyCover(finalContext, resource);
              }
            }
          }

          @Override
          public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            // On failure the default cover is shown, again only for the song that was requested.
            if (finalContext != null && PreferenceHelper.getCurrentSong(finalContext).equals(song)) {
              applyCover(finalContext, null);
            }
          }
        });
  }

  /**
   * Stores whether the widget reached the cover-height threshold for its row count;
   * onAppWidgetOptionsChanged writes it on every resize.
   */
  public static void setLargeResolution(Context context, boolean isLargeResolution) {
    SharedPreference.setBoolean(context, "LARGE_RESOLUTION", isLargeResolution);
  }

  /**
   * A partial update sets only the image and keeps the rest of the widget's views. A null cover
   * falls back to the cached default bitmap.
   */
  private void applyCover(Context context, Bitmap cover) {
    if (widgetIds == null || context == null)
      return;

    RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
    views.setImageViewBitmap(R.id.image, (cover == null ? getDefaultCover(context) : cover));

      AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetIds, views);

  }

  /**
   * Builds views shared by all widget ids. A song counts as selected only if it is non-null and
   * its cursorId is not -1; otherwise the controls are hidden and the no-selected-song message is
   * shown.
   */
  private RemoteViews buildViews(Context context) {
    Song song = PreferenceHelper.getCurrentSong(context);

    RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));


    if (song != null && song.cursorId != -1) {
      views.setViewVisibility(R.id.position, View.INVISIBLE);
      views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
      views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
      views.setViewVisibility(R.id.media_titles, View.VISIBLE);
      views.setTextViewText(R.id.title, song.title);
      views.setTextViewText(R.id.text, buildSubtitle(song));
      // On API 23 and above the image is reset to the placeholder, and loadCover later replaces it
      // with the real cover.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        views.setImageViewResource(R.id.image, R.drawable.ic_cover_song_default);
      }
    } else {
      views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
      views.setViewVisibility(R.id.rl_control_music, View.GONE);
    }
    return views;
  }

  /**
   * Rasterises the drawable at the cover size so the default cover matches loaded covers. A null
   * drawable gives null.
   */
  private Bitmap drawableToBitmap(Drawable drawable) {
    if (drawable == null) {
      return null;
    }
    Bitmap bitmap = Bitmap.createBitmap(getCoverWidth(), getCoverHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   * Queue widgets, or any widget when no live service exists, are redrawn locally. Whenever the
   * service is alive and ids are known, a broadcast is also sent so the service can redraw. Queue
   * widgets with a live service therefore take both paths.
   */
  private void broadcastUpdate(Context context) {
    if (this instanceof BaseQueueWidgetProvider || MusicPlayer.service == null || MusicPlayer.service.isDestroyed()) {
      startRefresh(context, widgetIds);
    }

    if (MusicPlayer.service != null && !MusicPlayer.service.isDestroyed()) {
      if (widgetIds != null) {
        final Intent intent = new Intent("com.toh.mp3.music.player.appwidgetupdate");
        intent.putExtra("com.toh.mp3.music.playerapp_widget_name", getWidgetName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        // Limited to dynamically registered receivers inside this app's package, so only the
        // running service's receiver gets it.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.setPackage("com.toh.mp3.music.player");
        context.sendBroadcast(intent);
      }
    }

  }

  private void reloadCover(Context context) {
    loadCover(context);
  }

  /**
   * Each per-id copy is finished in a fixed order: extras, then the settings button, then the
   * background. applyBackground pushes the views, so anything set after it would not reach the
   * widget.
   */
  private void updateWidgets(Context context, int[] widgetIds) {
    RemoteViews views = buildViews(context);
    bindControls(context, views);

    for (int id : widgetIds) {
      // Above API 27 RemoteViewsUtils.copy is used, otherwise clone. Each id gets its own copy, so
      // per-widget settings and backgrounds never leak between widgets.
      RemoteViews copy = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ? RemoteViewsUtils.copy(views) : views.clone();
      applyExtras(context, copy, id);
      bindSettingsButton(context, copy, id);
      applyBackground(context, copy, id);
    }

    // Glide requests must start on the main thread, and this method may be running on the worker
    // thread started by startRefresh.
    new Handler(Looper.getMainLooper()).post(() -> reloadCover(context));
  }

  /**
   * Runs on an io thread. An empty-queue action saves the empty song as current, so later renders
   * show the no-song state.
   */
  private void fetchWidgetIds(MusicService service, String action, SingleEmitter<int[]> subscriber) {
    int[] data = getWidgetIds(service);
    if (action.equals("com.toh.mp3.music.player.queuechangedempty")) {
      PreferenceHelper.saveCurrentSongKey(service, new GsonBuilder().create().toJson(Song.EMPTY_SONG));
    }
    subscriber.onSuccess(data);
  }

  /**
   * Reacts only to the eight listed player actions and ignores all others. Widget ids are looked
   * up off the main thread, and onStateChanged is called only if at least one instance exists.
   */
  public void onMusicChanged(final MusicService service, final String action) {
    if ("com.toh.mp3.music.player.themechanged".equals(action) || "com.toh.mp3.music.player.mediastorechanged".equals(action) ||
        "com.toh.mp3.music.player.queuechanged".equals(action) || "com.toh.mp3.music.player.queuechangedempty".equals(action) ||
        "com.toh.mp3.music.player.metachanged".equals(action) || "com.toh.mp3.music.player.playstatechanged".equals(action) ||
        "com.toh.mp3.music.player.shufflemodechanged".equals(action) || "com.toh.mp3.music.player.repeatmodechanged".equals(action)) {

      Single.<int[]>create(subscriber -> fetchWidgetIds(service, action, subscriber))
          .subscribeOn(Schedulers.io())
          .subscribe(new SingleObserver<int[]>() {

            @Override
            public void onSubscribe(Disposable d) {
              if (service != null) {
                // The subscription is registered with the service, so disposing the service's
                // subscriptions cancels a pending lookup.
                service.subscriptions.add(d);
              }
            }

            @Override
            public void onError(Throwable e) {
              DebugLog.loge(e);
            }

            @Override
            public void onSuccess(int[] appWidgetIds) {
              if (appWidgetIds.length > 0) {
                BaseMusicWidget.this.onStateChanged(service, appWidgetIds);
              }
            }
          });
    }
  }

  /**
   * Null ids update every instance of the runtime provider class. Failures from the widget manager
   * are swallowed.
   */
  protected void pushViews(Context context, int[] widgetIds, RemoteViews views) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    try {
      if (widgetIds != null) {
        appWidgetManager.updateAppWidget(widgetIds, views);
      } else {
        appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Builds fresh views with the given bitmap, or the default cover if it is null. Nothing is sent
   * here directly; applyBackground pushes each per-id copy. Does nothing until widgetIds has been
   * set.
   */
  public void updateCoverArt(MusicService service, Bitmap bitmap) {
    if (widgetIds == null)
      return;

    RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service.getApplicationContext()));
    extraUpdate(service, views);

    for (int id : widgetIds) {
      RemoteViews copy = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ? RemoteViewsUtils.copy(views) : views.clone();
      copy.setImageViewBitmap(R.id.image, bitmap == null ? getDefaultCover(service) : bitmap);
      bindSettingsButton(service, copy, id);
      applyBackground(service, copy, id);
    }
  }

  /**
   * Sets the elapsed and total time texts and a 0 to 100 progress value computed by
   * MusicUtils.percentOf. A null song falls back to the stored current song. Pushes a partial
   * update only when updateWidget is true and ids are given.
   */
  protected void updateProgress(MusicService service, RemoteViews remoteViews, Song song, int[] appIds, boolean
      updateWidget) {
    if (service != null) {
      if (remoteViews == null) {
        remoteViews = new RemoteViews(service.getPackageName(), getLayoutId(service));
      }
      song = song == null ? PreferenceHelper.getCurrentSong(service) : song;
      int songCurrentPos = service.getPosition();
      remoteViews.setTextViewText(R.id.endTime, MusicUtils.formatDuration(song.duration));
      remoteViews.setTextViewText(R.id.startTime, MusicUtils.formatDuration(songCurrentPos));
      remoteViews.setProgressBar(R.id.pb_playing_song, 100, MusicUtils.percentOf(songCurrentPos, service.getDuration()), false);
      if (updateWidget && appIds != null) {
          AppWidgetManager.getInstance(service).partiallyUpdateAppWidget(appIds, remoteViews);
      }
    }
  }

  /**
   * Subclass hook applied to views built in updateCoverArt before they are copied per widget.
   */
  protected void extraUpdate(MusicService service, RemoteViews remoteViews) {
  }

  /**
   * Paints the theme gradient for this widget using its saved blur settings, rounds the corners
   * only if the saved settings request it, then pushes the views. Errors are printed and the
   * widget keeps its previous look.
   */
  protected void applyBackground(Context context, RemoteViews views, int widgetId) {
    try {
      WidgetBlur widgetBlur = WidgetBlurStore.getInstance().getWidgetBlur(context, widgetId);
      Object currentTheme = ThemeControl.getInstance().getDefaultId();
      // Uses the default theme id only if it is a Theme instance, otherwise the saved theme.
      Theme theme = currentTheme instanceof Theme ? (Theme) currentTheme : ThemeControl.getSavedTheme();
      GradientDrawable gradientDrawable = MusicUtils.createGradientBackground(context, theme.startColor, theme.endColor);

      if (widgetBlur.isRound) {
        gradientDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getBlurParams()[2]));
      }

      // Opacity is a fraction scaled to 0 to 255, e.g. 0.5 gives round(127.5) = 128.
      gradientDrawable.setAlpha(Math.round(widgetBlur.opacity * 255));
      views.setImageViewBitmap(R.id.iv_background, BlurUtils.drawableToBitmap(context, getBlurParams()[0], getBlurParams()
          [1], gradientDrawable));
      pushViews(context, new int[]{widgetId}, views);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Repeat and shuffle icons come from MusicPlayer's current modes; the song argument is not used
   * here.
   */
  protected void updateToggleIcons(Context context, RemoteViews views, Song song) {
    views.setImageViewResource(R.id.bt_change_repeat_mode, MusicPlayer.getRepeatIcon());
    views.setImageViewResource(R.id.ib_shuffle, MusicPlayer.getShuffleIcon());
  }

  /**
   * Routes a control action through the logging receiver, adding the origin and the component to
   * forward to. All buttons share one request code, but their actions differ, so Android keeps a
   * separate PendingIntent for each.
   */
  protected PendingIntent buildPendingBroadcast(Context context, String action, ComponentName serviceName) {
    Intent intent = new Intent(action);
    intent.setClass(context.getApplicationContext(), FirebasePendingLogger.class);
    intent.putExtra("START_FROM", OpenAppFromEv.WIDGET.getWhere());
    intent.putExtra("FORWARD_TO", serviceName);
    return PendingIntent.getBroadcast(context, 1992, intent, MusicUtils.getPendingIntentFlags());
  }

  /**
   * The forward target is the music service component, not the widget. Taps on the content area
   * and on the no-song message open the main activity.
   */
  protected void bindControls(Context context, RemoteViews views) {
    ComponentName thisWidget = new ComponentName(context, MusicService.class);

    // Build the click intents
    Intent nowPlayingIntent = new Intent(context, LocaleManager.getMainActivityClass());
    nowPlayingIntent.putExtra("START_FROM", OpenAppFromEv.WIDGET.getWhere());
    nowPlayingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    PendingIntent clickIntent = PendingIntent.getActivity(context, 1321, nowPlayingIntent,
        MusicUtils.getPendingIntentFlags());
    views.setOnClickPendingIntent(R.id.fr_content_widget, clickIntent);
    views.setOnClickPendingIntent(R.id.msg_no_selected_song, clickIntent);

    views.setOnClickPendingIntent(R.id.button_prev, buildPendingBroadcast(context,
        "com.toh.mp3.music.player.rewind", thisWidget));
    views.setOnClickPendingIntent(R.id.button_toggle_play_pause, buildPendingBroadcast(context,
        "com.toh.mp3.music.player.togglepause", thisWidget));
    views.setOnClickPendingIntent(R.id.button_next, buildPendingBroadcast(context,
        "com.toh.mp3.music.player.skip", thisWidget));
    views.setOnClickPendingIntent(R.id.ib_shuffle, buildPendingBroadcast(context,
        "com.toh.mp3.music.player.shuffle", thisWidget));
    views.setOnClickPendingIntent(R.id.ib_favorite, buildPendingBroadcast(context,
        "com.toh.mp3.music.player.addremovefav", thisWidget));
    views.setOnClickPendingIntent(R.id.bt_change_repeat_mode, buildPendingBroadcast(context,
        "com.toh.mp3.music.player.repeat", thisWidget));
  }

  /**
   * The widget id is used as the request code because extras alone do not make PendingIntents
   * distinct; without it every widget's settings button would open the same widget's style screen.
   */
  protected void bindSettingsButton(Context context, RemoteViews views, int appWidgetId) {
    Intent updateIntent = new Intent(context, FirebasePendingLogger.class);
    updateIntent.setAction("OPEN_WIDGET_STYLE");
    updateIntent.putExtra("FORWARD_TO", new ComponentName(context.getApplicationContext(), getWidgetClass()));
    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    updateIntent.putExtra("CLICK_SETTING_ON_WIDGET", true);
    updateIntent.putExtra("WIDGET_NAME", getWidgetName());
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent,
        MusicUtils.getPendingIntentFlags());
    views.setOnClickPendingIntent(R.id.iv_setting, pendingIntent);
  }

  /**
   * Stores the ids, then redraws on a new thread. If no service exists, the shortcut activity is
   * launched to start the player. Nothing here clears the static flag, so that launch happens at
   * most once per process.
   */
  @SuppressLint("CheckResult")
  protected void startRefresh(Context context, int[] widgetIds) {
    this.widgetIds = widgetIds;
    if (widgetIds != null && widgetIds.length >= 1) {
      new Thread(() -> updateWidgets(context, widgetIds)).start();
      if (MusicPlayer.service == null && !shortcutStarted) {
        shortcutStarted = true;
        Intent nowPlayingIntent = new Intent(context, ReceiveAppShortcutActionActivity.class);
        nowPlayingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          context.startActivity(nowPlayingIntent);
        } catch (Exception e) {
          DebugLog.loge(e);
        }
      }
    }

  }

  /**
   * Never returns null: a failed or null lookup gives an empty array, so callers can test its
   * length.
   */
  protected int[] getWidgetIds(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] widgetIds = new int[0];
    try {
      widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
    } catch (Exception ignored) {

    }
    return widgetIds == null ? new int[0] : widgetIds;
  }

  protected int getCoverHeight() {
    return 96;
  }

  protected int getCoverWidth() {
    return 96;
  }

  /**
   * If the vector drawable cannot be inflated, the PNG resource is decoded instead.
   */
  protected Bitmap getDefaultCover(Context context) {
    if (cachedCover == null || cachedCover.isRecycled()) {
      try {
        cachedCover = drawableToBitmap(AppCompatResources.getDrawable(context, R.drawable.ic_cover_song_default));
      } catch (Exception e) {
        cachedCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_song_default_png);
      }

    }
    return cachedCover;
  }

  /**
   * Index 2 is the corner radius in dp; indices 0 and 1 are passed to BlurUtils as the background
   * bitmap size.
   */
  protected int[] getBlurParams() {
    return new int[]{200, 50, 4};
  }

  /**
   * Saves the new max height under this row count's key, then redraws only this widget.
   */
  @Override
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    Context mContext = LocaleHelper.applyLocale(context);
    if (newOptions == null) {
      return;
    }

    // Used when the max-height option is missing: a null value fails the unboxing cast, the
    // exception is ignored and 224 is kept.
    int minHeight = 224;
    try {
      minHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
    } catch (Exception e) {
    }

    if (getRowCount() == 1) {
      SharedPreference.setInt(mContext, "APPWIDGET_MAX_HEIGHT_ONE_ROW", minHeight);
      // The large-resolution thresholds equal the hasMinHeightForCover thresholds for each row
      // count.
      setLargeResolution(mContext, minHeight >= 100);
    } else if (getRowCount() == 2) {
      SharedPreference.setInt(mContext, "APPWIDGET_MAX_HEIGHT_TWO_ROW", minHeight);
      setLargeResolution(mContext, minHeight >= 224);
    } else if (getRowCount() == 3) {
      SharedPreference.setInt(mContext, "APPWIDGET_MAX_HEIGHT_THREE_ROW", minHeight);
      setLargeResolution(mContext, minHeight >= 345);
    } else if (getRowCount() == 4) {
      SharedPreference.setInt(mContext, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", minHeight);
      setLargeResolution(mContext, minHeight >= 468);
    }

    startRefresh(mContext, new int[]{appWidgetId});
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    // Drops saved blur settings for removed widgets so they cannot apply to ids the system reuses.
    WidgetBlurStore.getInstance().removeWidgets(context, appWidgetIds);
  }

  @Override
  public void onDisabled(Context context) {
    super.onDisabled(context);
    // Called once the last instance of this provider is removed; marks the widget inactive by
    // name.
    WidgetStatePreferenceHelper.INSTANCE.disableWidget(getWidgetName());
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
    WidgetStatePreferenceHelper.INSTANCE.enableWidget(getWidgetName());
    // The enabled state is saved before the event is posted, so listeners see the updated flag.
    WidgetActiveStateEvent.postEnabled();
  }

  /**
   * Unlike getWidgetIds, this has no guard, so a failing or null lookup throws.
   */
  public boolean hasInstances(Context context) {
    return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass())).length >
        0;
  }

  /**
   * Per-widget subclass hook, run on each copy before the settings button and background.
   */
  protected void applyExtras(Context context, RemoteViews views, int appWidgetId) {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    // Any broadcast carrying a widget id redraws that widget, background included.
    if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
      // Only reached when the extra is present, so the default of 0 is never used. The redraw runs
      // on the thread that delivered the broadcast.
      int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
      this.widgetIds = new int[]{appWidgetId};
      updateWidgets(context, this.widgetIds);
    }
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    if (appWidgetIds != null)
      this.widgetIds = appWidgetIds;
    broadcastUpdate(context);
  }

  /**
   * Joins artist and album with a bullet only when both are non-empty, e.g. "A" and "B" give "A •
   * B", while an empty artist and album "B" gives "B". A null song gives an empty string.
   */
  protected String buildSubtitle(Song song) {
    if (song == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    if (song.artistName != null) {
      sb.append(song.artistName);
    }
    if (!TextUtils.isEmpty(song.artistName) && !TextUtils.isEmpty(song.albumName)) {
      sb.append(" • ");
    }
    if (song.albumName != null) {
      sb.append(song.albumName);
    }
    return sb.toString();
  }
}
