/*
 * Turns one broadcast into one analytics event and, when asked, first forwards the same intent to
 * a component inside this app. Forwarding runs first, inside a try block, so a failure there is
 * only reported to Crashlytics and the event is still logged. The screen label comes from the
 * START_FROM extra, defaulting to the widget, and the button label comes from the intent action.
 * Several button labels are chosen from player or favourite state read when the broadcast arrives,
 * with video favourites checked through isCurrentVideoFavorite.
 */
package com.obralix.music.firebase;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import analytics.FirebaseEvents;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.data.models.videos.VideoEntity;
import com.obralix.music.firebase.events.OpenAppFromEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.utils.SongQueryKt;

import app.di.AppModule;

import java.util.List;

public class FirebasePendingLogger extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // FORWARD_TO names the component that should handle the intent; a missing extra gives
            // null and skips forwarding.
            ComponentName componentName = SongQueryKt.readParcelableExtra(intent, "FORWARD_TO", ComponentName.class);
            // Forwarding happens only when the target's package equals this app's package name, so
            // no component outside the app is started from here.
            if (componentName != null && context.getPackageName().equals(componentName.getPackageName())) {
                intent.setComponent(componentName);
                // The routing extra is removed so the target receives the intent without it.
                intent.removeExtra("FORWARD_TO");
                // Clears all four URI grant flags, so the forwarded intent passes on no read,
                // write, persistable or prefix URI permission grant.
                intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

                // The target class is loaded by name to decide how to start it; a class that is
                // neither a Service nor an Activity is not started, and a class that cannot be
                // loaded lands in the catch.
                Class<?> forwardTo = Class.forName(componentName.getClassName());
                if (Service.class.isAssignableFrom(forwardTo)) {
                    ContextCompat.startForegroundService(context, intent);
                } else if (Activity.class.isAssignableFrom(forwardTo)) {
                    // A receiver's Context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        } catch (Throwable e) {
            // Errors are only recorded here; control falls through so the analytics event below is
            // still logged.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        String screenName = null;
        String buttonName = null;
        // popupName is always empty in this method, while screenName and buttonName stay null when
        // no case below matches.
        String popupName = "";

        // With no START_FROM extra the event is attributed to the widget; a value that
        // OpenAppFromEv.from maps to any other constant leaves screenName null.
        OpenAppFromEv openAppFrom = OpenAppFromEv.WIDGET;
        String openFromUnResolve = intent.getStringExtra("START_FROM");
        if (openFromUnResolve != null) {
            openAppFrom = OpenAppFromEv.from(openFromUnResolve);
        }

        switch (openAppFrom) {
            case WIDGET:
                screenName = "app_widget";
                break;
            case VIDEO_NOTIFICATION:
                screenName = "video_notification";
                break;
            case NOTIFICATION:
                screenName = "app_notification";
                break;
            default:
                break;
        }

        // Audio and video variants of an action share one label; a null or unrecognised action
        // leaves buttonName null.
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.toh.mp3.music.player.skip":
                case "com.toh.mp3.music.player.Video.skip":
                    buttonName = "next";
                    break;
                case "com.toh.mp3.music.player.rewind":
                    buttonName = "previous";
                    break;
                case "com.toh.mp3.music.player.togglepause":
                case "com.toh.mp3.music.player.Video.togglepause":
                    // The label follows the audio state when the broadcast arrives: if audio is
                    // playing, the label is "pause".
                    buttonName = MusicPlayer.isPlayingAudio() ? "pause" : "play";
                    break;
                case "com.toh.mp3.music.player.pre10s":
                case "com.toh.mp3.music.player.Video.pre10s":
                    buttonName = "forward_10s";
                    break;
                case "com.toh.mp3.music.player.repeat":
                case "com.toh.mp3.music.player.Video.repeat":
                    // Repeat mode value 0 gives repeat_all, 1 gives repeat_one, and any other
                    // value gives repeat_off.
                    int repeatModeVal = MusicPlayer.getRepeatModeValue();
                    switch (repeatModeVal) {
                        case 0:
                            buttonName = "repeat_all";
                            break;
                        case 1:
                            buttonName = "repeat_one";
                            break;
                        default:
                            buttonName = "repeat_off";
                            break;
                    }
                    break;
                case "com.toh.mp3.music.player.favorites":
                case "com.toh.mp3.music.player.addremovefav":
                    buttonName = "favourite";
                    // Audio favourite state comes from MusicPlayer, while the video favourite
                    // actions below use isCurrentVideoFavorite.
                    if (MusicPlayer.isCurrentSongFavorite()) {
                        buttonName = "un_favourite";
                    }
                    break;
                case "com.toh.mp3.music.player.quitorpause":
                case "com.toh.mp3.music.player.Video.quitorpause":
                case "com.toh.mp3.music.player.quitservice":
                case "com.toh.mp3.music.player.Video.quitservice":
                    buttonName = "close";
                    break;
                case "OPEN_WIDGET_STYLE":
                    buttonName = "widget_theme";
                    break;
                case "com.toh.mp3.music.player.Video.favorites":
                case "com.toh.mp3.music.player.Video.addremovefav":
                    buttonName = "favourite";
                    if (isCurrentVideoFavorite()) {
                        buttonName = "un_favourite";
                    }
                    break;
                case "com.toh.mp3.music.player.shuffle":
                case "com.toh.mp3.music.player.Video.shuffle":
                    buttonName = "shuffle_on";
                    if (MusicPlayer.isShuffleOn()) {
                        buttonName = "shuffle_off";
                    }
                    break;
                default:
                    break;
            }
        }

        // Reached for every broadcast, even when forwarding failed or both labels are null.
        FirebaseEvents.logEvent(screenName, buttonName, popupName);
    }

    /**
     * Returns true only when the favourite-id list and the current video both exist and the
     * list contains the video's id. If either is missing, it returns false.
     */
    boolean isCurrentVideoFavorite() {
        // Reads the favourite ids from the video database and the current video from the player's
        // queue on every call.
        List<Long> favoriteVideos = AppModule.getInstance().getVideoDb().getPlaylistDao().getFavoriteVideoIds();
        VideoEntity currentVideo = VideoPlayerManager.Companion.getInstance().getQueueManager().getCurrentVideo();
        if (favoriteVideos != null && currentVideo != null) {
            return favoriteVideos.contains(currentVideo.getId());
        }
        return false;
    }
}
