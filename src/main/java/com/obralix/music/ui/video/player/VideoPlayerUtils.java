/*
 * Decides whether video playback may go ahead from the video player's playing state, a static flag
 * and the music queue.
 */
package com.obralix.music.ui.video.player;

import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;

import java.util.List;

public final class VideoPlayerUtils {

    /**
     * Process-wide flag set through setVideoFlag and read by canPlayVideo.
     */
    private static boolean videoFlag;

    public static boolean isVideoPlayerActive() {
        return VideoPlayerManager.Companion.getInstance().isPlaying();
    }

    public static boolean canPlayVideo() {
        // True only while the video player is playing and either the flag is set or the music
        // queue exists but is empty; a null queue gives false.
        if (isVideoPlayerActive()) {
            if (videoFlag) {
                return true;
            }
            List<Song> queue = MusicPlayer.getPlayingQueue();
            if (queue != null && queue.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static void setVideoFlag(boolean videoFlag) {
        VideoPlayerUtils.videoFlag = videoFlag;
    }
}
