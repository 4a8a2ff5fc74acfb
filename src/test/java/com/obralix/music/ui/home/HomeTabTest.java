package com.obralix.music.ui.home;

import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The home tab shuffles the whole library from its shuffle button; its More lists open under their names. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class HomeTabTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void shuffleAllPlaysALibrarySong() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Home");
        AudioLibraryFixture.tap(host, "bt_shuffle_all");
        assertTrue(AudioLibraryFixture.playingAnyOf("Morning Light", "River Song", "Night Drive", "Blue Avenue"));
    }

    @Test
    public void moreListsOpenUnderTheirNames() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Home");
        for (String list : new String[]{"Recently played", "Most played", "Recently added"}) {
            AudioLibraryFixture.tapInRow(host, list, R.id.bt_more);
            String screen = AudioLibraryFixture.detail(host.screen());
            assertTrue(screen, screen.contains("#toolbar_layout [" + list + "]")
                    && !screen.contains("Music Player") && !screen.contains("\"Action"));
            host.step("back");
        }
    }
}
