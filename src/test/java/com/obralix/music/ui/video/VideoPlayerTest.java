package com.obralix.music.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.ui.video.player.SubtitleHelper;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.ui.video.player.VideoPlayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** A video from the tab plays in the player with its queue, speed and subtitles; the Local page then lists it under "Recently played". */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceMediaPlayer.class}, qualifiers = "w411dp-h891dp")
public class VideoPlayerTest {
    @Test
    public void videoPlaysWithQueueSpeedAndSubtitles() throws Exception {
        VideoMedia.prepare();
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        host.step("tap:tv_tab_video");
        host.step("tap:clip");
        host.step("wait:100");
        host.step("tap:iv_close_guide");   // the first play shows the floating-window guide, paused
        assertTrue(host.top() instanceof VideoPlayingActivity);
        VideoPlayerManager.PlayerHelper player = VideoPlayerManager.getInstance().getPlayerHelper();
        assertTrue("playing", player.isPlaying());
        assertEquals(2, VideoPlayerManager.getInstance().getQueueManager().getVideoList().size());
        assertEquals("clip", VideoPlayerManager.getInstance().getQueueManager().getCurrentVideo().getDisplayName());

        // the queue sheet shows both videos; the next one plays
        host.step("tap:iv_open_queue");
        String queue = host.screen();
        assertTrue(queue, queue.contains("\"clip two\""));
        host.step("tap:clip two");
        assertEquals("clip two", VideoPlayerManager.getInstance().getQueueManager().getCurrentVideo().getDisplayName());
        host.step("tap:root_container");   // the queue sheet hid the controls
        host.step("tap:prev");
        assertEquals("clip", VideoPlayerManager.getInstance().getQueueManager().getCurrentVideo().getDisplayName());

        // clip.srt beside clip.mp4 loads once auto-load is turned on (the 3 s clip is still playing)
        host.step("tap:iv_open_subtitle");
        host.step("tap:Load subtitles automatically");
        for (int i = 0; i < 100 && !SubtitleHelper.getInstance().hasSubtitles(); i++) Thread.sleep(100);   // the file is read on its own thread
        host.step("wait:100");
        assertTrue("subtitle loaded", SubtitleHelper.getInstance().hasSubtitles());

        // speed 1.5x
        host.step("tap:iv_speed");
        host.step("tap:1.5x");
        host.step("tap:Confirm");
        host.step("wait:200");
        assertEquals(1.5f, player.getSpeed(), 0.01f);
        assertEquals(1.5f, player.getMediaPlayer().getPlaybackParams().getSpeed(), 0.01f);   // the device plays at it

        // back to 1x while paused: playing again runs at 1x
        host.step("tap:play");
        assertTrue("paused", !player.isPlaying());
        host.step("tap:iv_speed");
        host.step("tap:1x");
        host.step("tap:Confirm");
        host.step("wait:200");
        host.step("tap:play");
        assertTrue("playing", player.isPlaying());
        assertEquals(1f, player.getMediaPlayer().getPlaybackParams().getSpeed(), 0.01f);

        assertNotNull(host.screen());

        // back on the Local page, the played videos show under "Recently played"
        host.step("back");
        host.until(() -> recent(host.screen()));
        assertTrue(host.screen(), recent(host.screen()));
        host.close();
    }

    private static boolean recent(String screen) {
        int row = screen.indexOf("#rv_recently_watched");
        return row > 0 && screen.indexOf("#iv_video_avatar", row) > 0 && screen.indexOf("#iv_video_avatar", row) < screen.indexOf("#rv_videos", row);
    }
}
