/*
 * Coordinates one MediaPlayer with the VideosManager queue and fans player events out to
 * registered VideoPlayerCallbacks. The singleton's constructor hands its PlayerHelper to
 * VideosManager and listens for queue changes. Those changes become onQueueChanged events and,
 * when the queue is cleared, a false playing state. PlayerHelper runs through load, prepare, play,
 * pause and complete or error: loadCurrentVideo drops the old player and builds a new one,
 * onPrepared starts it when a play was requested, onCompletion moves along the queue by repeat
 * mode, and onError retries once. Each listener method ignores events from any player other than
 * the current one.
 */
package com.obralix.music.ui.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.videos.Video;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.di.AppModule;

/**
 * Process-wide video player: one android.media.MediaPlayer for the current entry of the
 * VideosManager queue, shared by the player screen, the mini player, the floating window, the
 * lock screen and VideoService. Every registered VideoPlayerCallback hears each state change on
 * the main thread.
 */
public final class VideoPlayerManager implements ValueChangeListener {

    /**
     * Lets callers write VideoPlayerManager.Companion.getInstance(), which returns the same
     * singleton as getInstance().
     */
    public static final Companion Companion = new Companion();

    private static VideoPlayerManager instance;

    /**
     * Copy-on-write, so a callback that adds or removes listeners during dispatch does not disturb
     * the loop in progress.
     */
    private final List<VideoPlayerCallback> listeners = new CopyOnWriteArrayList<>();
    private final MutableLiveData<Boolean> playingState = new MutableLiveData<>(false);
    /**
     * Main-thread handler for the progress ticker and for events dispatched from other threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Initialised before the constructor body runs, so VideosManager receives a built helper.
     */
    private final PlayerHelper playerHelper = new PlayerHelper();
    private boolean playInBackground;

    private VideoPlayerManager() {
        VideosManager.INSTANCE.setPlayerHelper(playerHelper);
        VideosManager.INSTANCE.addListener(this);
    }

    /**
     * Synchronized, so two threads calling at once cannot build two managers that both register
     * with VideosManager.
     */
    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public static final class Companion {
        public VideoPlayerManager getInstance() {
            return VideoPlayerManager.getInstance();
        }
    }

    public VideoQueue getQueueManager() {
        return VideosManager.INSTANCE;
    }

    public PlayerHelper getPlayerHelper() {
        return playerHelper;
    }

    /**
     * True from the start of playback until the queue is cleared or VideoService ends.
     */
    public LiveData<Boolean> getPlayingState() {
        return playingState;
    }

    public boolean isPlaying() {
        return Boolean.TRUE.equals(playingState.getValue());
    }

    public void postPlayingState(boolean playing) {
        // setValue needs the main thread; postValue from elsewhere delivers later, and several
        // posts before delivery keep only the last value.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            playingState.setValue(playing);
        } else {
            playingState.postValue(playing);
        }
    }

    public boolean isPlayInBackground() {
        return playInBackground;
    }

    public void setPlayInBackground(boolean playInBackground) {
        this.playInBackground = playInBackground;
    }

    /**
     * True while nothing plays, so only a later play request could start a video; quitting the
     * app may then stop VideoService.
     */
    public boolean isNotPlaying() {
        // This reads the helper's own flag, not playingState, which pause does not reset; after a
        // pause isPlaying() can still be true while isNotPlaying() is true as well.
        return !playerHelper.isPlaying();
    }

    public void addListener(VideoPlayerCallback callback) {
        // A callback added twice still hears each event once.
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeListener(VideoPlayerCallback callback) {
        listeners.remove(callback);
    }

    /**
     * SubtitleHelper reaches the callbacks through this, as the player helper's dispatcher.
     */
    public void setSubtitleText(String text) {
        dispatch(callback -> callback.onSubtitleChanged(text));
    }

    /**
     * Queue flags from VideosManager: 2 list changed, 4 queue cleared.
     */
    @Override
    public void onChange(int key, Object oldValue) {
        // Other keys are ignored; key 4 sends onQueueChanged first and then sets the playing state
        // to false.
        if (key == 2 || key == 4) {
            dispatch(VideoPlayerCallback::onQueueChanged);
        }
        if (key == 4) {
            postPlayingState(false);
        }
    }

    private interface Event {
        void send(VideoPlayerCallback callback);
    }

    private void dispatch(Event event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // From a worker thread the whole dispatch is reposted and runs later on the main
            // thread, against the listener list as it is at that time.
            handler.post(() -> dispatch(event));
            return;
        }
        for (VideoPlayerCallback callback : listeners) {
            event.send(callback);
        }
    }

    /**
     * Drives the MediaPlayer of the current queue entry. Seek and progress values are in
     * milliseconds; pause(true) is a user pause, which resumeIfNeeded never undoes.
     */
    public final class PlayerHelper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

        /**
         * Null between releasePlayer and the next loadCurrentVideo; listener methods compare
         * against it to drop events from released players.
         */
        private MediaPlayer mediaPlayer;
        /**
         * The video this player was built for; play compares its id with the queue's current video
         * to decide whether to reload.
         */
        private Video loadedVideo;
        /**
         * Kept so that a player built later is attached to the surface already shown.
         */
        private Surface surface;
        private boolean prepared;
        private boolean playing;
        /**
         * Set by onCompletion; the next play seeks to 0 before starting.
         */
        private boolean completed;
        /**
         * A play asked for before preparation ends; onPrepared starts playback when it is set.
         */
        private boolean playWhenReady;
        private boolean resumeOnReturn;
        private boolean muted;
        private boolean subtitleVisible = true;
        private boolean backgroundMode;
        private boolean nextOrPrevRequested;
        /**
         * Milliseconds; taken on pause, set by seeks, and used as the start point when the player
         * becomes prepared.
         */
        private int savedPosition;
        private int scaleType;
        /**
         * Counts errors since the last successful prepare; loadCurrentVideo does not reset it.
         */
        private int retryCount;
        private float speed = 1f;
        private AudioHelper audioHelper;

        private final Runnable progressTicker = new Runnable() {
            @Override
            public void run() {
                // Removing any pending copy first keeps a single ticker loop, so two play() calls
                // in a row still tick once every 500 ms.
                handler.removeCallbacks(this);
                if (playing) {
                    int position = getCurrentPosition();
                    dispatch(callback -> callback.onPlaybackProgress(position));
                    // The ticker stops rescheduling itself once playing is false.
                    handler.postDelayed(this, 500);
                }
            }
        };

        private Context context() {
            return BaseApplication.getInstance();
        }

        /**
         * Opens the queue's current video from the start; it plays once prepared when play is set.
         */
        public void loadCurrentVideo(boolean play) {
            Video video = VideosManager.INSTANCE.getCurrentVideo();
            // The old player goes first, so events it may still send fail the identity check
            // against mediaPlayer.
            releasePlayer();
            // With an empty queue no player is built and only the play button is refreshed.
            if (video == null) {
                dispatch(VideoPlayerCallback::updatePlayButton);
                return;
            }
            loadedVideo = video;
            playWhenReady = play;
            // A newly loaded video starts at 0, which keeps onPrepared from seeking into it.
            savedPosition = 0;
            SubtitleHelper.getInstance().release();
            dispatch(VideoPlayerCallback::showLoading);
            dispatch(VideoPlayerCallback::onPlaybackReset);
            MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            // Listeners are set before prepareAsync, so the prepared or error callback cannot be
            // missed.
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnVideoSizeChangedListener(this);
            try {
                player.setDataSource(video.getData());
                if (surface != null) {
                    player.setSurface(surface);
                }
                // The mute state carries over to each new player.
                float volume = muted ? 0f : 1f;
                player.setVolume(volume, volume);
                player.prepareAsync();
            } catch (Exception e) {
                // A throw from setDataSource or prepareAsync goes through onError like a playback
                // error, so one more load is tried and a second failure stops.
                onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            // Subtitles and the recent entry are handled only after preparation has been started.
            loadDefaultSubtitle(video);
            new Thread(() -> {
                try {
                    // VideoDaoHelper.addRecent stores the recently-played row (VideoDao.addRecent).
                    AppModule.getInstance().getVideoDb().addRecent(video.getId());
                } catch (Exception ignored) {
                }
            }).start();
        }

        private void loadDefaultSubtitle(Video video) {
            Context context = context();
            if (context == null || !PreferenceHelper.isSubtitleEnabled(context)) return;
            // A path saved for this video id wins; the video's own subtitle path is used only when
            // auto-load is on.
            String path = SubtitleHelper.getInstance().getSubtitlePath(video.getId());
            if (path == null && PreferenceHelper.isAutoLoadSubtitle(context)) {
                path = video.getSubtitlePath();
            }
            if (path != null) {
                loadSubtitle(path);
            }
        }

        private void releasePlayer() {
            handler.removeCallbacks(progressTicker);
            MediaPlayer player = mediaPlayer;
            // The field is cleared before release, so callbacks from the released player are
            // ignored.
            mediaPlayer = null;
            prepared = false;
            completed = false;
            boolean wasPlaying = playing;
            playing = false;
            if (player != null) {
                try {
                    player.release();
                } catch (Exception ignored) {
                }
                // onPlayerReleased goes out only when the dropped player was playing.
                if (wasPlaying) {
                    dispatch(VideoPlayerCallback::onPlayerReleased);
                }
            }
        }

        public void play() {
            play(false);
        }

        public void play(boolean fromUser) {
            Video current = VideosManager.INSTANCE.getCurrentVideo();
            // A missing player, or a queue that has moved to a different id, causes a reload: if
            // video 5 is loaded and the queue now points at 7, video 7 is loaded and played.
            if (mediaPlayer == null || current == null || loadedVideo == null || current.getId() != loadedVideo.getId()) {
                loadCurrentVideo(true);
                return;
            }
            // An unprepared player only records the request; onPrepared calls play again.
            if (!prepared) {
                playWhenReady = true;
                return;
            }
            if (completed) {
                completed = false;
                mediaPlayer.seekTo(0);
            }
            // Built on the first play, which also registers the noisy receiver once.
            if (audioHelper == null) {
                audioHelper = new AudioHelper();
                audioHelper.setPlayerHelper(this);
                audioHelper.registerNoisyReceiver();
            }
            // Focus is requested on every start, resumes included.
            audioHelper.getAudioFocusHelper().requestFocus();
            try {
                mediaPlayer.start();
                applySpeed();
            } catch (Exception e) {
                // A failed start returns with playing still false and sends no callbacks.
                return;
            }
            playing = true;
            resumeOnReturn = false;
            VideoPlayerUtils.setVideoFlag(true);
            postPlayingState(true);
            handler.post(progressTicker);
            SubtitleHelper.getInstance().startUpdating();
            dispatch(VideoPlayerCallback::onPlaybackStarted);
            dispatch(VideoPlayerCallback::updatePlayButton);
        }

        public void pause() {
            pause(false);
        }

        public void pause(boolean fromUser) {
            // Cleared first, so a load that is still preparing does not start on its own.
            playWhenReady = false;
            if (playing && mediaPlayer != null) {
                try {
                    mediaPlayer.pause();
                    savedPosition = mediaPlayer.getCurrentPosition();
                } catch (Exception ignored) {
                }
                playing = false;
                // pause() leaves the position marked for resumeIfNeeded, while pause(true) does
                // not.
                resumeOnReturn = !fromUser;
            } else if (fromUser) {
                // A user pause while nothing plays still cancels a pending auto-resume.
                resumeOnReturn = false;
            }
            handler.removeCallbacks(progressTicker);
            // These callbacks go out even when nothing was playing.
            dispatch(VideoPlayerCallback::onPlaybackPaused);
            dispatch(VideoPlayerCallback::updatePlayButton);
        }

        /**
         * Plays again after a pause that the user did not ask for (screen left, focus lost).
         */
        public void resumeIfNeeded() {
            if (resumeOnReturn) {
                // Cleared before play, so a failing start is not retried by a later call.
                resumeOnReturn = false;
                play();
            }
        }

        public boolean shouldResume() {
            return resumeOnReturn;
        }

        public void nextVideo() {
            // Any repeat mode other than 0 lets a manual skip wrap around the queue; a null result
            // means no move, and the current player is left as it is.
            if (VideosManager.INSTANCE.playNext(getRepeatMode() != 0) != null) {
                nextOrPrevRequested = true;
                loadCurrentVideo(true);
            }
        }

        public void previousVideo() {
            if (VideosManager.INSTANCE.playPrevious(getRepeatMode() != 0) != null) {
                nextOrPrevRequested = true;
                loadCurrentVideo(true);
            }
        }

        private int getRepeatMode() {
            Context context = context();
            // With no application context the mode counts as 0, so skips and completions do not
            // wrap.
            return context == null ? 0 : PreferenceHelper.getVideoRepeatMode(context);
        }

        public void seekTo(int position) {
            seekTo(position, false);
        }

        public void seekTo(int position, Boolean fromUser) {
            Integer duration = getDuration();
            // Clamped to the duration and to 0: with a 60000 ms video, 75000 becomes 60000 and
            // -500 becomes 0. Before preparation the duration is null, so only the lower bound
            // applies.
            if (duration != null && position > duration) {
                position = duration;
            }
            savedPosition = Math.max(position, 0);
            // Before preparation the value is only stored, and onPrepared seeks there once the
            // player is ready.
            if (prepared && mediaPlayer != null) {
                completed = false;
                mediaPlayer.seekTo(savedPosition);
            }
            int progress = savedPosition;
            // The new position is sent at once, before the seek completes, so progress views move
            // immediately.
            dispatch(callback -> callback.onPlaybackProgress(progress));
        }

        /**
         * Seeks to where the last pause left off, which redraws the frame on a new surface.
         */
        public void seekToSavedPosition() {
            if (prepared && mediaPlayer != null) {
                // The saved position is not clamped here.
                mediaPlayer.seekTo(savedPosition);
            }
        }

        public int getCurrentPosition() {
            if (prepared && mediaPlayer != null) {
                try {
                    return mediaPlayer.getCurrentPosition();
                } catch (Exception ignored) {
                }
            }
            // While the player is unprepared or throws, the last saved position is returned.
            return savedPosition;
        }

        /**
         * Null until the player is prepared.
         */
        public Integer getDuration() {
            if (prepared && mediaPlayer != null) {
                try {
                    int duration = mediaPlayer.getDuration();
                    // A non-positive duration counts as unknown.
                    return duration > 0 ? duration : null;
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        public boolean isPlaying() {
            return playing;
        }

        public boolean isPrepared() {
            return prepared;
        }

        public boolean isCompleted() {
            return completed;
        }

        public float getSpeed() {
            return speed;
        }

        /**
         * Kept for paused players and applied when playback starts, since a non-zero speed starts a
         * paused MediaPlayer.
         */
        public void setPlaybackSpeed(float speed) {
            this.speed = speed;
            if (playing) {
                applySpeed();
            }
        }

        private void applySpeed() {
            // Below API 23 there is no setPlaybackParams, so the speed is kept but not applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mediaPlayer != null) {
                try {
                    mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
                } catch (Exception ignored) {
                }
            }
        }

        public int getScaleType() {
            return scaleType;
        }

        public void setScaleType(int scaleType) {
            this.scaleType = scaleType;
        }

        public boolean isMuted() {
            return muted;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
            // With no player, the flag waits for the next load, which applies it.
            if (mediaPlayer != null) {
                float volume = muted ? 0f : 1f;
                mediaPlayer.setVolume(volume, volume);
            }
            dispatch(VideoPlayerCallback::onMuteChanged);
        }

        public boolean isShowingSubtitle() {
            // Both the visibility flag and SubtitleHelper reporting subtitles are needed.
            return subtitleVisible && SubtitleHelper.getInstance().hasSubtitles();
        }

        public void setSubtitleVisible(boolean visible) {
            subtitleVisible = visible;
        }

        public void loadSubtitle(String path) {
            loadSubtitle(path, false);
        }

        /**
         * Reads an .srt file path or content uri off the main thread; save keeps it as this video's
         * subtitle for later plays.
         */
        public void loadSubtitle(String path, boolean save) {
            // The video is captured now, so a load started meanwhile cannot change which id the
            // path is saved under.
            Video video = loadedVideo;
            new Thread(() -> {
                SubtitleHelper subtitleHelper = SubtitleHelper.getInstance();
                subtitleHelper.setPlayerHelper(this);
                kotlin.jvm.functions.Function1<Integer, kotlin.Unit> callback = result -> {
                    // Only a result of 1 saves the path and starts updating; other results do
                    // nothing here.
                    if (result == 1) {
                        // Content uris are not saved here, only plain file paths.
                        if (save && video != null && !path.startsWith("content:")) {
                            subtitleHelper.saveSubtitlePath(video.getId(), path);
                        }
                        // startUpdating is posted to the main thread from this worker thread.
                        handler.post(subtitleHelper::startUpdating);
                    }
                    return kotlin.Unit.INSTANCE;
                };
                if (path.startsWith("content:")) {
                    try {
                        // If the uri cannot be opened, the error is swallowed and the callback
                        // does not run.
                        InputStream stream = context().getContentResolver().openInputStream(Uri.parse(path));
                        if (stream != null) {
                            subtitleHelper.loadSubtitles(stream, path, callback);
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    subtitleHelper.loadFile(path, callback);
                }
            }).start();
        }

        public MediaPlayer getMediaPlayer() {
            return mediaPlayer;
        }

        public VideoPlayerManager getListenerDispatcher() {
            // Returns the outer manager, so SubtitleHelper's events reach the same callbacks as
            // the player's.
            return VideoPlayerManager.this;
        }

        public void setSurface(Surface surface) {
            setSurface(surface, null);
        }

        /**
         * Shows the video on the given surface (null for none); onAttached runs once it is set.
         */
        public void setSurface(Surface surface, Runnable onAttached) {
            this.surface = surface;
            if (surface != null) {
                // Any non-null surface ends background mode.
                backgroundMode = false;
            }
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.setSurface(surface);
                } catch (Exception ignored) {
                }
            }
            if (onAttached != null) {
                // onAttached runs at once on the calling thread, even when no player exists yet.
                onAttached.run();
            }
        }

        /**
         * Detaches the surface only while it is the one shown, so an older screen cannot take the
         * video from a newer one.
         */
        public void releaseSurface(Surface surface) {
            // Compared by identity: if screen A hands over surface S1 and screen B then sets S2, A
            // releasing S1 leaves S2 in place.
            if (surface != null && surface == this.surface) {
                setSurface(null);
            }
        }

        /**
         * Playback goes on with sound only, for VideoService.
         */
        public void prepareBackgroundPlayback() {
            backgroundMode = true;
        }

        public boolean isBackgroundMode() {
            return backgroundMode;
        }

        public void setNextOrPrevRequested(boolean requested) {
            nextOrPrevRequested = requested;
        }

        public void resetRetryCount() {
            retryCount = 0;
        }

        /**
         * True unless the prepared video reports tracks and none of them is audio.
         */
        public boolean hasAudioTrack() {
            if (!prepared || mediaPlayer == null) return true;
            try {
                MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
                if (tracks == null || tracks.length == 0) return true;
                for (MediaPlayer.TrackInfo track : tracks) {
                    if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) return true;
                }
                return false;
            } catch (Exception e) {
                return true;
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp != mediaPlayer) return;
            prepared = true;
            retryCount = 0;
            // A position seeked to before preparation is applied now; a fresh load has
            // savedPosition 0 and skips this.
            if (savedPosition > 0) {
                mp.seekTo(savedPosition);
            }
            dispatch(VideoPlayerCallback::hideLoading);
            dispatch(callback -> callback.onPrepared(mp));
            if (playWhenReady) {
                playWhenReady = false;
                // play() checks the queue again, so if the queue moved during preparation it loads
                // the newer video instead.
                play();
            } else {
                dispatch(VideoPlayerCallback::updatePlayButton);
            }
        }

        /**
         * Repeat one replays the video; otherwise the queue moves on (wrapping with repeat all)
         * and stops at its end.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != mediaPlayer) return;
            playing = false;
            // completed makes the next play() rewind, which is how repeat mode 2 replays below.
            completed = true;
            savedPosition = 0;
            handler.removeCallbacks(progressTicker);
            dispatch(callback -> callback.onCompletion(mp));
            int repeatMode = getRepeatMode();
            if (repeatMode == 2) {
                play();
                return;
            }
            nextOrPrevRequested = false;
            // Only repeat mode 1 wraps here; at the end of the queue the player stays on the
            // finished video and only its button is refreshed.
            if (VideosManager.INSTANCE.playNext(repeatMode == 1) != null) {
                loadCurrentVideo(true);
            } else {
                dispatch(VideoPlayerCallback::updatePlayButton);
            }
        }

        /**
         * One retry of the same video, then the player stays stopped on it.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp != mediaPlayer) return true;
            // The play intent is read before releasePlayer clears playing.
            boolean play = playWhenReady || playing;
            // Listeners get the error while mp is still the current player.
            dispatch(callback -> callback.onError(mp, what, extra));
            releasePlayer();
            dispatch(VideoPlayerCallback::hideLoading);
            // The first error (count 0) reloads the same queue entry and the second (count 1)
            // stops, until a prepare or resetRetryCount sets the count back to 0.
            if (retryCount++ < 1) {
                loadCurrentVideo(play);
            } else {
                dispatch(VideoPlayerCallback::updatePlayButton);
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mp != mediaPlayer) return;
            dispatch(callback -> callback.onSeekComplete(mp));
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (mp != mediaPlayer) return;
            dispatch(callback -> callback.onVideoSizeChanged(mp, width, height));
        }
    }
}
