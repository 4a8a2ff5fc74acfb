/*
 * Starts the app on the fixture's audio library through a StartApp host, switches to the Albums
 * tab and checks that the screen dump names both albums. It then opens City Lights and checks that
 * the detail holds that album's songs and not River Song. The After hook closes the host once the
 * test is done.
 */
package com.obralix.music.ui.album;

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

/** The albums tab lists both albums; an album opens its songs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class AlbumsTabTest {
    private StartApp.Host host;

    @After
    public void close() {
        // The host is still null if start threw before it was assigned, so the hook skips closing
        // it.
        if (host != null) host.close();
    }

    @Test
    public void listsAlbumsAndOpensOne() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Albums");
        String screen = host.screen();
        assertTrue(screen, screen.contains("City Lights") && screen.contains("First Steps"));
        AudioLibraryFixture.tap(host, "City Lights");
        screen = AudioLibraryFixture.detail(host.screen());
        // River Song is in the library but is not one of these songs, so its absence shows the
        // detail lists only the opened album.
        assertTrue(screen, screen.contains("Blue Avenue") && screen.contains("Night Drive") && !screen.contains("River Song"));
    }
}
