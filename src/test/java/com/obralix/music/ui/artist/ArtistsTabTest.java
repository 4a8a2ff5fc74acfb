/*
 * Starts the app on the fixture's audio library, opens the Artists tab and checks that both
 * artists are listed. It then opens Anna Vale and checks that the detail shows her album First
 * Steps and her song Morning Light. The After hook closes the host after the test.
 */
package com.obralix.music.ui.artist;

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

/** The artists tab lists both artists; an artist opens its albums and songs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class ArtistsTabTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void listsArtistsAndOpensOne() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Artists");
        String screen = host.screen();
        // The dump is passed as the failure message, so a failed check prints the whole screen.
        assertTrue(screen, screen.contains("Anna Vale") && screen.contains("The Lanterns"));
        AudioLibraryFixture.tap(host, "Anna Vale");
        screen = AudioLibraryFixture.detail(host.screen());
        // Night Drive is on City Lights, another artist's album, so its absence shows the detail
        // is limited to this artist.
        assertTrue(screen, screen.contains("First Steps") && screen.contains("Morning Light") && !screen.contains("Night Drive"));
    }
}
