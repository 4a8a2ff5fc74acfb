package com.obralix.music.ui.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.services.video.VideoService;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.ui.video.player.VideoPlayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The playing video moves to background play (VideoService), or to the floating window. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceMediaPlayer.class}, qualifiers = "w411dp-h891dp")
public class VideoBackgroundTest {
    @Test
    public void playingVideoGoesToBackground() throws Exception {
        StartApp.Host host = openPlayer();
        // background play: the player screen closes, VideoService keeps the video playing
        host.step("tap:iv_more");
        host.step("wait:100");
        int position = VideoPlayerManager.getInstance().getPlayerHelper().getCurrentPosition();
        host.step("tap:Play as audio");
        host.until(() -> !(host.top() instanceof VideoPlayingActivity) && VideoPlayerManager.getInstance().getPlayerHelper().isPlaying());
        // the sound goes on from where the video was
        assertTrue(VideoPlayerManager.getInstance().getPlayerHelper().getCurrentPosition() >= position);
        assertFalse(host.top() instanceof VideoPlayingActivity);
        assertTrue(VideoService.Companion.isServiceRunning());
        assertTrue(VideoPlayerManager.getInstance().getPlayerHelper().isPlaying());
        assertTrue(VideoPlayerManager.getInstance().getPlayerHelper().isBackgroundMode());
        host.close();
    }

    @Test
    public void playingVideoGoesToFloatingWindow() throws Exception {
        StartApp.Host host = openPlayer();
        host.step("tap:iv_more");
        host.step("wait:100");
        host.step("tap:Floating video window");
        host.step("tap:Allow");   // the player asks for "display over other apps"
        host.step("allow");   // the user allows it on the system's screen
        host.until(() -> host.screen().contains("-- window"));
        String screen = host.screen();
        assertTrue(screen, screen.contains("-- window"));
        assertFalse(host.top() instanceof VideoPlayingActivity);
        assertTrue(VideoPlayerManager.getInstance().getPlayerHelper().isPlaying());
        // its notification opens the full player: the floating window and its notification go, the video plays on there
        host.step("notify:A video is playing in a floating window");
        host.until(() -> host.top() instanceof VideoPlayingActivity && VideoPlayerManager.getInstance().getPlayerHelper().isPlaying());
        screen = host.screen() + host.shade();
        assertFalse(screen, screen.contains("-- window") || screen.contains("A video is playing in a floating window"));
        assertTrue(host.top() instanceof VideoPlayingActivity);
        assertTrue(VideoPlayerManager.getInstance().getPlayerHelper().isPlaying());
        host.close();
    }

    private static StartApp.Host openPlayer() throws Exception {
        VideoMedia.prepare();
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        host.step("tap:tv_tab_video");
        host.step("tap:clip");
        host.step("wait:100");
        host.step("tap:iv_close_guide");   // the first play shows the floating-window guide, paused
        assertTrue(host.top() instanceof VideoPlayingActivity);
        host.until(() -> VideoPlayerManager.getInstance().getPlayerHelper().isPlaying());
        return host;
    }
}
