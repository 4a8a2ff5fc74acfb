/*
 * Combines four MediaPlayer listener interfaces with a play-state hook, a progress hook and a
 * lifecycle getter. Every method has a default that forwards this and its arguments to
 * PlayerCallbackHelper. As a result, an implementer overrides only the methods it needs. The rest
 * do nothing, except that errors are reported as handled and the lifecycle comes back null.
 */
package com.obralix.music.ui.photo.create_video.player;

import android.media.MediaPlayer;

import androidx.lifecycle.Lifecycle;

/**
 * Controller interface for media playback, receiving the {@link MediaPlayer} callbacks.
 */
public interface PlayerController extends MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    default void onPlayStateChanged() {
        PlayerCallbackHelper.onPlayStateChanged(this);
    }

    default Lifecycle getLifeCycle() {
        return PlayerCallbackHelper.getLifeCycle(this);
    }

    @Override
    default void onCompletion(MediaPlayer mediaPlayer) {
        PlayerCallbackHelper.onCompletion(this, mediaPlayer);
    }

    @Override
    default boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Because this default returns true, an implementer that keeps it will not get
        // onCompletion after a playback error.
        return PlayerCallbackHelper.onError(this, mediaPlayer, what, extra);
    }

    @Override
    default void onPrepared(MediaPlayer mediaPlayer) {
        PlayerCallbackHelper.onPrepared(this, mediaPlayer);
    }

    @Override
    default void onSeekComplete(MediaPlayer mediaPlayer) {
        PlayerCallbackHelper.onSeekComplete(this, mediaPlayer);
    }

    default void onPlaybackProgress(int position) {
        PlayerCallbackHelper.onPlaybackProgress(this, position);
    }
}
