/*
 * Combines five MediaPlayer listener interfaces with playback, queue and UI hooks, every one a
 * default method, so an implementer overrides only the events it needs.
 */
package com.obralix.music.ui.video.player;

import android.media.MediaPlayer;

import androidx.lifecycle.Lifecycle;

public interface VideoPlayerCallback extends MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {
    default void playVideoPath(String url) {
    }

    default void onPlaybackStarted() {
    }

    default void onPlaybackPaused() {
    }

    default void onPlaybackProgress(int duration) {
    }

    default void onPlayerReleased() {
    }

    /**
     * Null by default, so callers must handle a callback that has no lifecycle.
     */
    default Lifecycle getLifeCycle() {
        return null;
    }

    @Override
    default void onPrepared(MediaPlayer mediaPlayer) {
    }

    @Override
    default void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
    }

    default void onPlaybackStopped() {
    }

    @Override
    default void onSeekComplete(MediaPlayer mediaPlayer) {
    }

    default void onPlaybackReset() {
    }

    @Override
    default void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    default boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return true;
    }

    default void onSubtitleChanged(String text) {
    }

    default void onQueueChanged() {
    }

    default void onMuteChanged() {
    }

    default void updatePlayButton() {
    }

    default void showLoading() {
    }

    default void hideLoading() {
    }

}
