/*
 * Keeps a music service's playback notification under ID 1, moving the service into and out of the
 * foreground. setMusicService must run before most other methods, which reach through musicService
 * and notificationManager. updateNotification takes a built notification and starts or stops the
 * foreground depending on playback and showNotification; refreshNotification is left to
 * subclasses. Control buttons are broadcast PendingIntents. Favourite flags per song are cached in
 * favoriteStates after a database lookup off the main thread.
 */
package app.music.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.FirebasePendingLogger;
import com.obralix.music.firebase.events.OpenAppFromEv;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.utils.MusicUtils;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import app.di.AppModule;
import locale.LocaleManager;
import app.notification.NotificationBuilders;
import app.notification.NotificationChannelHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class MusicNotificationManager {
  protected MusicService musicService;
  private NotificationManager notificationManager;
  private int notificationId = 0;
  /**
   * Lets one updateNotification call keep the foreground while paused; updateNotification sets it
   * back to true on every path that does not stop the service.
   */
  private boolean showNotification = true;

  private Notification notification;
  private boolean foregroundStarted = false;
  boolean cancelled;
  public Map<Long, Boolean> favoriteStates = new HashMap<>();

  /** Setup notification **/
  public static void createPlayingChannel(Context context, NotificationManager notificationManager) {
    // Creates the low-importance, silent, badge-free channel only when it is missing.
    // NotificationChannel needs API 26, so callers must be on Android O or later.
    if(notificationManager.getNotificationChannel("playing_notification") == null) {
      NotificationChannel notificationChannel = new NotificationChannel("playing_notification", "Playing notification controller", NotificationManager.IMPORTANCE_LOW);
      notificationChannel.setDescription(context.getString(R.string.str_playing_notification_description));
      notificationChannel.enableLights(false);
      notificationChannel.enableVibration(false);
      notificationChannel.setShowBadge(false);
      notificationManager.createNotificationChannel(notificationChannel);
    }
  }

  private void createChannel() {
    createPlayingChannel(musicService, notificationManager);
  }

  /**
   * Runs on the I/O scheduler for loadFavoriteStatus; the isDisposed check keeps a disposed
   * subscription from receiving a result.
   */
  private static void queryFavoriteStatus(long songId, SingleEmitter<Boolean> emitter) {
    boolean isFavorite = AppModule.getInstance().getDaoHelper().isExistSongInFavorites(songId);
    if (!emitter.isDisposed())
      emitter.onSuccess(isFavorite);
  }

  private void startForegroundNotification(Notification notification) {
    // On Android Q and later, the foreground start declares the media-playback service type. ID 1
    // is the same slot that postNotification and cancelNotification use.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
      musicService.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    } else {
      musicService.startForeground(1, notification);
    }
  }

  /**
   * Fallback when startForeground throws: posts the stored notification under ID 1, and does
   * nothing if either field is null.
   */
  private void postNotification() {
    try {
      if (notification != null && notificationManager != null) {
        notificationManager.notify(1, notification);
      }
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      e.printStackTrace();
    }
  }

  protected PendingIntent getTogglePausePendingIntent() {
    return createBroadcastIntent("com.toh.mp3.music.player.togglepause", 1);
  }

  /**
   * Shares request code 5 with getQuitServicePendingIntent, but the actions differ, so the two
   * PendingIntents stay distinct.
   */
  protected PendingIntent getQuitOrPausePendingIntent() {
    return createBroadcastIntent("com.toh.mp3.music.player.quitorpause", 5);
  }

  protected PendingIntent getRewindPendingIntent() {
    return createBroadcastIntent("com.toh.mp3.music.player.rewind", 2);
  }

  protected PendingIntent getSkipPendingIntent() {
    return createBroadcastIntent("com.toh.mp3.music.player.skip", 3);
  }

  protected PendingIntent getPre10sPendingIntent() {
    return createBroadcastIntent("com.toh.mp3.music.player.pre10s", 6);
  }

  protected PendingIntent getFavoritesPendingIntent() {
    return createBroadcastIntent("com.toh.mp3.music.player.favorites", 7);
  }

  protected PendingIntent getQuitServicePendingIntent() {
    return createBroadcastIntent("com.toh.mp3.music.player.quitservice", 5);
  }

  protected PendingIntent getAddRemoveFavAction() {
    return createBroadcastIntent("com.toh.mp3.music.player.addremovefav", 4);
  }

  protected String getSongCountText() {
    // The queue position is zero-based, so position 0 in a 12-song order reads "• 1/12".
    return "\u2022 " + (musicService.getQueuePosition() + 1) + "/" + musicService.getPlayOrderSize();
  }

  /**
   * Must run before any method that uses musicService or notificationManager; the channel is
   * created only on Android O and later.
   */
  public synchronized void setMusicService(MusicService service) {
    musicService = service;
    notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      createChannel();
  }

  public boolean isSongFavoriteEnabled(Song song) {
    // True only when a stored value exists and is true, so an unknown song counts as not
    // favourite.
    return song != null && song.getId() != null && favoriteStates.containsKey(song.getId()) && favoriteStates.get(song.getId()) != null && favoriteStates.get(song.getId());
  }

  void updateNotification(Notification n) {
    try{
      notification = n;
      // For example, when paused with showNotification false, the service leaves the foreground,
      // the flag stays false and the method returns early. While playing, the foreground starts
      // regardless of the flag.
      if(musicService.isPlaying() || showNotification) {
        startForegroundNotification(notification);
      } else {
        musicService.stopForeground(true);
        foregroundStarted = false;
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e);
      postNotification();
    }
    // Reached after success or after a caught exception, so foregroundStarted becomes true in both
    // cases.
    foregroundStarted = true;
    showNotification = true;
  }

  public void setShowNotification(boolean showNotification) {
    this.showNotification = showNotification;
  }

  public void stopForegroundNotification() {
    musicService.stopForeground(true);
    foregroundStarted = false;
  }

  public synchronized void cancelNotification() {
    // Besides leaving the foreground, also cancels ID 1, which removes a copy posted by
    // postNotification while the service was not in the foreground.
    cancelled = true;
    musicService.stopForeground(true);
    notificationManager.cancel(1);
    foregroundStarted = false;
  }

  /**
   * Builds an explicit broadcast to FirebasePendingLogger, carrying the MusicService component
   * under FORWARD_TO, the notification origin under START_FROM, and false under
   * KEY_CALL_START_FORGROUNDSERVICE.
   */
  protected PendingIntent createBroadcastIntent(String action, int requestCode) {
    ComponentName loggerComponent = new ComponentName(musicService, FirebasePendingLogger.class);
    Intent intent = new Intent(action);
    intent.setComponent(loggerComponent);
    intent.putExtra("FORWARD_TO", new ComponentName(musicService, MusicService.class));
    intent.putExtra("START_FROM", OpenAppFromEv.NOTIFICATION.getWhere());
    intent.putExtra("KEY_CALL_START_FORGROUNDSERVICE", false);
    return PendingIntent.getBroadcast(musicService, requestCode, intent, MusicUtils.getPendingIntentFlags());
  }

  public abstract void refreshNotification();

  public void clearForeground() {
    // Acts only when no notification has been stored, for example after showDefaultNotification
    // put up its placeholder, which is never saved in the notification field.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification == null) {
      musicService.stopForeground(true);
    }
  }

  public void loadFavoriteStatus(Song doc) {
    // Songs without an ID are ignored; otherwise the lookup runs on an I/O thread and the result
    // arrives on the main thread.
    if (doc == null || doc.getId() == null) return;
    long songId= doc.getId();

    Single.create((SingleEmitter<Boolean> emitter) -> queryFavoriteStatus(songId, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<Boolean>() {
          @Override
          public void onSubscribe(Disposable d) {
            if (musicService != null){
              // Hands the disposable to the service's subscriptions; with no service attached, it
              // is not tracked.
              musicService.subscriptions.add(d);
            }
          }

          @Override
          public void onSuccess(Boolean isFavorite) {
            // Stores the result, then asks the subclass to rebuild the notification and the
            // service to update its playback state.
            favoriteStates.put(songId, isFavorite);
            refreshNotification();
            if(musicService != null) musicService.updatePlaybackState();
          }

          @Override
          public void onError(Throwable e) {
          }
        });
  }

  public void setFavorite(Song doc, boolean favorite) {
    if (doc != null && doc.getId() != null)
      favoriteStates.put(doc.getId(), favorite);
  }

  public boolean isFavorite(Song song) {
    // Reports whether any state, true or false, is recorded for the song, and returns true for a
    // null song or ID.
    if(song == null || song.getId() == null) return true;
    return favoriteStates.containsKey(song.getId());
  }

  public void showDefaultNotification(Context context){
    // Does nothing below Android O. With no stored notification, it builds a placeholder on its
    // own channel; otherwise it re-enters the foreground with the stored notification.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if(notification == null) {
        if(notificationManager == null) notificationManager = (NotificationManager) musicService.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager.getNotificationChannel("default_music_notification") == null){
          NotificationChannel notificationChannel = new NotificationChannel("default_music_notification", "Default Music Player", NotificationManager.IMPORTANCE_DEFAULT);
          notificationChannel.setSound(null, null);
          notificationChannel.enableVibration(false);
          notificationChannel.enableLights(false);
          notificationChannel.setShowBadge(false);
          notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationChannelHelper.ensureForegroundChannel();

        Notification.Builder builder = NotificationBuilders.newBuilder(musicService, "default_music_notification");

        Intent openIntent = new Intent(context, LocaleManager.getMainActivityClass());
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent openPendingIntent = PendingIntent.getActivity(context, 28356, openIntent, MusicUtils.getPendingIntentFlags());
        builder.setContentIntent(openPendingIntent);
        builder.setContentText(context.getText(R.string.msg_default_notification));
        builder.setSmallIcon(R.drawable.ic_notification);
        // On Android S and later, this asks the system to show the notification right away instead
        // of deferring it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        // The placeholder is not saved to notification. A failure here is only recorded: there is
        // no fallback post, and foregroundStarted is left unchanged.
        try {
          startForegroundNotification(builder.build());
        } catch (Exception e) {
          FirebaseCrashlytics.getInstance().recordException(e);
        }
      } else {
        try {
          startForegroundNotification(notification);
        } catch (Exception e) {
          FirebaseCrashlytics.getInstance().recordException(e);
          postNotification();
          e.printStackTrace();
        }
        foregroundStarted = true;
      }
    }
  }
}
