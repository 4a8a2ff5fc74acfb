/*
 * Supplies the static bodies that the default methods of PlayerController forward to, each taking
 * the controller as its first argument. All the void methods do nothing. Only two methods return a
 * value: getLifeCycle returns null and onError returns true.
 */
package com.obralix.music.ui.photo.create_video.player;

import android.media.MediaPlayer;

import androidx.lifecycle.Lifecycle;

/**
 * Default implementations for {@link PlayerController} methods.
 */
public final class PlayerCallbackHelper {

    public static void onPlayStateChanged(PlayerController controller) {
    }

    public static void onPlaybackProgress(PlayerController controller, int position) {
    }

    public static Lifecycle getLifeCycle(PlayerController controller) {
        // Any controller that does not override getLifeCycle receives null from it.
        return null;
    }

    public static void onPrepared(PlayerController controller, MediaPlayer mediaPlayer) {

    }

    public static void onCompletion(PlayerController controller, MediaPlayer mediaPlayer) {

    }

    public static void onSeekComplete(PlayerController controller, MediaPlayer mediaPlayer) {

    }

    /**
     * Always reports the error as handled.
     */
    public static boolean onError(PlayerController controller, MediaPlayer mediaPlayer, int what, int extra) {
        // With MediaPlayer, an error listener that returns true stops the completion listener from
        // being called after the error.
        return true;
    }

}
