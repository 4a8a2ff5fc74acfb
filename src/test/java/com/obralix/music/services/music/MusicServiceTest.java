package com.obralix.music.services.music;

import static com.obralix.music.ui.AudioLibraryFixture.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The music service plays the tapped song's list: next/previous, seek, and the next song when one ends. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class MusicServiceTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void playsQueueWithNextPreviousSeekAndCompletion() throws Exception {
        host = AudioLibraryFixture.start();
        assertFalse(MusicPlayer.isPlayingAudio());   // nothing plays before the user asks
        AudioLibraryFixture.tap(host, "Songs");
        host.step("tap:Morning Light");
        assertTrue(playing("Morning Light"));
        assertTrue(MusicPlayer.isPlayingAudio());
        assertEquals(4, MusicPlayer.getOriginalQueue().size());
        host.step("back");   // the player screen opened on the tap

        // mini player's next and previous
        host.step("tap:iv_playing_next");
        assertTrue(playing("Night Drive"));
        host.step("tap:iv_playing_prev");
        assertTrue(playing("Morning Light"));

        // seek, then the song runs out (14 s) and the next one plays
        MusicPlayer.seekToPosition(12000);
        host.step("wait:100");
        assertTrue(String.valueOf(MusicPlayer.getNextIndex()), MusicPlayer.getNextIndex() >= 12000);
        host.step("wait:3000");
        assertTrue(playing("Night Drive"));
        assertTrue(MusicPlayer.isPlayingAudio());
    }
}
