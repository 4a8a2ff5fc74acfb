package com.obralix.music.ui.folder;

import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.ui.main.v2.MainActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The folders tab lists both folders; a folder opens its songs; the directory browser enters folders and plays. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class FoldersTabTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void listsFoldersAndOpensOne() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Folders");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Sunrise") && screen.contains("Nightfall"));
        AudioLibraryFixture.tap(host, "Sunrise");
        screen = AudioLibraryFixture.detail(host.screen());
        assertTrue(screen, screen.contains("Morning Light") && screen.contains("River Song") && !screen.contains("Blue Avenue"));
    }

    /** The directory browser's part of the screen dump, less its mini player. */
    private static String browser(String screen) {
        int from = screen.indexOf("#root_container"), to = screen.indexOf("#fr_mini_player_container");
        return from < 0 || to < from ? "" : screen.substring(from, to);
    }

    /** The tab's Sunrise row lies under the browser's list, below its two rows: the list takes that touch, a tap on Sunrise is the browser's. */
    @Test
    public void directoryBrowserEntersFoldersAndPlays() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.addSong("Nightfall/Drums", "Drum_Roll.mp3", "Drum Roll", "The Lanterns", "City Lights", "Rock", "3");
        host.step("tap:Folders");
        host.until(() -> host.screen().contains("\"Drums\""));   // the tab lists Drums, Nightfall, Sunrise
        host.step("tap:iv_more");
        host.step("tap:Directory");
        host.step("tap:Music");
        host.until(() -> browser(host.screen()).contains("Sunrise"));   // the folder's list loads off the main thread
        host.step("tap:Sunrise");
        host.until(() -> browser(host.screen()).contains("River Song"));
        assertTrue(host.screen(), browser(host.screen()).contains("#tv_title \"Sunrise\""));
        host.step("tap:River Song");
        host.until(() -> AudioLibraryFixture.playing("River Song"));
        assertTrue(browser(host.screen()), AudioLibraryFixture.playing("River Song"));
        if (!(host.top() instanceof MainActivity2)) host.step("back");   // the player, where it opened
        host.step("back");
        host.until(() -> browser(host.screen()).contains("Nightfall"));
        String screen = browser(host.screen());
        assertTrue(screen, screen.contains("#tv_title \"Music\"") && screen.contains("Nightfall") && !screen.contains("River Song"));
    }
}
