package com.obralix.music.ui.video.player;

import android.media.MediaPlayer;

import androidx.lifecycle.Lifecycle;

/**
 * Joins the MediaPlayer listener interfaces with playback controls, so one object can serve as
 * every listener.
 */
public interface VideoPlayerCallback extends MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {
    void playVideoPath(String url);

    void start2();

    void pause();

    void seekTo(int duration);

    void release();

    Lifecycle getLifeCycle();

    @Override
    void onPrepared(MediaPlayer mediaPlayer);

    @Override
    void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);

    void onPlaybackStopped();

    @Override
    void onSeekComplete(MediaPlayer mediaPlayer);

    void onPlaybackReset();

}
