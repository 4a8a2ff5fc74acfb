package com.obralix.music.ui.music_observer;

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

/** A file added to the device shows up in the songs tab once the media store reports it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class MediaWatcherTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void newFileAppearsInSongs() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.addSong("Sunrise", "Quiet_Hour.mp3", "Quiet Hour", "Anna Vale", "First Steps", "Pop", "3");
        String screen = AudioLibraryFixture.waitFor(host, "Quiet Hour");
        assertTrue(screen, screen.contains("Quiet Hour"));
    }
}
