package playback;

import audio.equalizer.EqualizerController;

/**
 * What MusicService and FloatPlayerService use of app.player.MusicPlayer, the two-player engine.
 */
public interface PlaybackEngine {

    EqualizerController getEqualizer();

    EqualizerController peekEqualizer();

    boolean setDataSource(String path);

    void setNextDataSource(String path);

    boolean start();

    boolean pause();

    void startFadeOut();

    boolean setVolume(float vol);

    float getSpeed();

    int seekTo(int whereto);

    boolean isPlaying();

    boolean isInitialized();

    int getPosition();

    int getAudioSessionId();

    int getDuration();

    void release();

    void setListener(PlayerListener listener);

    void setPlaybackSpeed(float speed);

    /**
     * Told when playback fails (retry: try the song again), when the preloaded next player has
     * taken over, and when a song ended with none preloaded.
     */
    interface PlayerListener {

        void onPlaybackError(boolean retry);

        void onNextStarted();

        void onNoNextPlayer();
    }
}
