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

    void stop();

    /**
     * May be null when PlayerCallbackHelper's default is used.
     */
    Lifecycle getLifeCycle();

    /**
     * MediaPlayer also calls this after an error whose onError returned false.
     */
    @Override
    void onCompletion(MediaPlayer mediaPlayer);

    @Override
    boolean onError(MediaPlayer mediaPlayer, int what, int extra);

    @Override
    void onPrepared(MediaPlayer mediaPlayer);

    @Override
    void onSeekComplete(MediaPlayer mediaPlayer);

    void seekTo(int position);
}
