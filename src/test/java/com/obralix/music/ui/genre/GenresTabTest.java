/*
 * A Robolectric test that starts the app with the audio library fixture, opens the Genres tab and
 * checks that both Pop and Rock are listed. It then taps Rock and checks the detail part of the
 * screen. Each assertion passes the screen dump as its message, so a failure prints what was
 * shown.
 */
package com.obralix.music.ui.genre;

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

/** The genres tab lists both genres; a genre opens its songs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class GenresTabTest {
    private StartApp.Host host;

    @After
    public void close() {
        // The host stays null if start() threw, so there is nothing to close.
        if (host != null) host.close();
    }

    @Test
    public void listsGenresAndOpensOne() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Genres");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Pop") && screen.contains("Rock"));
        AudioLibraryFixture.tap(host, "Rock");
        screen = AudioLibraryFixture.detail(host.screen());
        // Morning Light must be absent: it is not a Rock song, so finding it would mean the genre
        // list was not filtered.
        assertTrue(screen, screen.contains("Night Drive") && !screen.contains("Morning Light"));
    }
}
