package com.obralix.music.ui.songs;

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

/** The songs tab lists the library A-Z and plays the tapped song. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class SongsTabTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void listsSongsAndPlaysTappedOne() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        String screen = host.screen();
        assertTrue(screen, AudioLibraryFixture.inOrder(screen, "Blue Avenue", "Morning Light", "Night Drive", "River Song"));
        // one tap, no frames after it: the player it opens turns its cover, and each drawn frame of that runs the
        // clock on (30 s in all), past the 14 s song
        host.step("tap:Night Drive");
        assertTrue(AudioLibraryFixture.playing("Night Drive"));
    }
}
