/*
 * Robolectric tests that drive the app through a StartApp.Host with step strings and read text
 * dumps of the screen. They cover the home tab's shuffle button, its song sections with their More
 * lists, and its add-widget card. Each test starts its own host, and close() releases it after the
 * test. The device launcher shadow lets the widget pin be placed.
 */
package com.obralix.music.ui.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obralix.music.data.local.preference.PreferenceHelper;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The home tab shuffles the whole library from its shuffle button; its sections show songs; its More lists open under their names; its add-widget card's buttons answer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceLauncher.class}, qualifiers = "w411dp-h891dp")
public class HomeTabTest {
    private StartApp.Host host;

    @After
    public void close() {
        // The host stays null if start() threw before assigning it.
        if (host != null) host.close();
    }

    @Test
    public void shuffleAllPlaysALibrarySong() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Home");
        AudioLibraryFixture.tap(host, "bt_shuffle_all");
        // Any of the four library songs passes, because shuffle picks no fixed song.
        assertTrue(AudioLibraryFixture.playingAnyOf("Morning Light", "River Song", "Night Drive", "Blue Avenue"));
    }

    /** The first screen shows Featured and Recently added; a played song shows in Recently played and Most played; no section is a bare header. */
    @Test
    public void sectionsShowSongsAndMoreListsOpenUnderTheirNames() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Home");
        // waitFor hands back the dump that holds the Featured header, so the first screen's
        // sections are built before they are checked.
        String screen = AudioLibraryFixture.waitFor(host, "#tv_header \"Featured\"");
        assertTrue(screen, screen.contains("#tv_header \"Recently added\"") && everySectionHasSongs(screen));
        AudioLibraryFixture.tap(host, "Songs");
        // Playing Morning Light gives the app a played song, so the Recently played and Most
        // played sections have something to show.
        host.step("tap:Morning Light");
        host.step("wait:3000");
        host.step("back");
        AudioLibraryFixture.tap(host, "Home");
        screen = AudioLibraryFixture.waitFor(host, "#tv_header \"Most played\"");
        assertTrue(screen, screen.contains("#tv_header \"Recently played\"") && everySectionHasSongs(screen));
        for (String list : new String[]{"Recently played", "Most played", "Recently added"}) {
            // Taps the bt_more button in the row headed by this list's name.
            AudioLibraryFixture.tapInRow(host, list, R.id.bt_more);
            screen = AudioLibraryFixture.detail(host.screen());
            // The opened list must show its own name in the toolbar, and neither Music Player nor
            // any text that begins with "Action.
            assertTrue(screen, screen.contains("#toolbar_layout [" + list + "]")
                    && !screen.contains("Music Player") && !screen.contains("\"Action"));
            host.step("back");
        }
    }

    // Keeps the dump before #fragment_main_container and splits it at each #tv_header. Part 0 is
    // the text before the first header, so the loop starts at 1, and each later part, which is one
    // section, must hold a song cover. For example, "a #tv_header X #iv_song_cover #tv_header Y"
    // splits into three parts, and Y has no cover, so the result is false.
    private static boolean everySectionHasSongs(String screen) {
        String[] sections = screen.substring(0, screen.indexOf("#fragment_main_container")).split("#tv_header");
        for (int i = 1; i < sections.length; i++) {
            if (!sections[i].contains("#iv_song_cover")) return false;
        }
        return true;
    }

    /** Add widget: the launcher accepts the pin and places the widget, which shows the playing song; the remove icon asks, then takes the card away. */
    @Test
    public void widgetCardButtonsAnswer() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        // Plays Morning Light first, so the placed widget has a current song to show.
        host.step("tap:Morning Light");
        host.step("back");
        AudioLibraryFixture.tap(host, "Home");
        AudioLibraryFixture.waitFor(host, "#tvAddWidget");
        AudioLibraryFixture.tap(host, "tvAddWidget");
        String screen = host.screen();
        // The title is searched only after the widget marker, so a Morning Light row elsewhere on
        // the screen cannot satisfy the check.
        assertTrue(screen, screen.contains("== widget AppWidget_4x1_Classic") && screen.substring(screen.indexOf("== widget")).contains("#title \"Morning Light\""));
        AudioLibraryFixture.tap(host, "ivRemove");
        // Ok answers the confirmation that the remove icon brings up.
        AudioLibraryFixture.tap(host, "Ok");
        screen = host.screen();
        assertFalse(screen, screen.contains("#ivRemove") || screen.contains("#tvAddWidget"));
        // The removal must also be stored: the preference for the home tab's widgets section must
        // now read false.
        assertFalse(PreferenceHelper.getShowSectionWidgetsTabHome(RuntimeEnvironment.getApplication()));
    }
}
