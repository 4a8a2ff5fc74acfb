/*
 * Drives the app by taps through the Steps helpers: it adds the first folder from the blacklist
 * screen's folder picker, then checks the screen stack, the listed name, the DAO's exclude-folder
 * list and the Songs tab. It then deletes the entry and checks the DAO and the Songs tab again.
 * Each test starts its own Host, which close() shuts down.
 */
package com.obralix.music.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.ui.base.ScreenStack;
import com.obralix.music.ui.exclude.item.exclude.ExcludeFragment;
import com.obralix.music.ui.AudioLibraryFixture;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.di.AppModule;

/** The blacklist hides a folder's songs from the song lists, and taking the folder off shows them again. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class BlacklistTest {
    private StartApp.Host host;

    @After
    public void close() {
        // host stays null when AudioLibraryFixture.start() throws, so the guard keeps a
        // NullPointerException here from hiding that failure.
        if (host != null) host.close();
    }

    /**
     * Goes through the Audio tab and then Songs, and returns the screen dump so the test can check
     * song titles as text.
     */
    private String songsTab() throws InterruptedException {
        Steps.tap(host, "tv_tab_audio");
        Steps.tap(host, "Songs");
        return host.screen();
    }

    /**
     * Starts from the More tab, so it can be called from any tab the test reaches after a back
     * step.
     */
    private void openBlacklist() throws InterruptedException {
        Steps.tap(host, "tv_tab_more");
        Steps.row(host, "Exclude songs");
    }

    @Test
    public void hidesFolderAndShowsItAgain() throws Exception {
        host = AudioLibraryFixture.start();
        openBlacklist();
        Steps.tap(host, "flt_add");
        Steps.tap(host, Steps.text(R.string.menu_blacklist_add_folders));
        Steps.tap(host, "ib_item_add");   // the first folder: Nightfall
        host.step("back");
        // After back, the top screen must be the blacklist fragment itself, not the folder picker.
        assertTrue("the closed folder picker leaves the screen stack", ((ScreenStack) host.top()).peek() instanceof ExcludeFragment);
        String screen = host.screen();
        assertTrue(screen, screen.contains("\"Nightfall\""));
        // get(0) is the folder just added; an empty list would throw here instead of failing the
        // assertion.
        assertEquals("Nightfall", AppModule.getInstance().getDaoHelper().getExcludeFolder().get(0).getName());
        host.step("back");
        screen = songsTab();
        // Night Drive and Blue Avenue are expected to vanish with Nightfall, while Morning Light
        // stays.
        assertTrue(screen, screen.contains("Morning Light") && !screen.contains("Night Drive") && !screen.contains("Blue Avenue"));

        openBlacklist();
        // Only one folder is listed, so this delete hits the Nightfall row.
        Steps.tap(host, "ib_delete");
        assertTrue(AppModule.getInstance().getDaoHelper().getExcludeFolder().isEmpty());
        host.step("back");
        screen = songsTab();
        assertTrue(screen, screen.contains("Night Drive") && screen.contains("Blue Avenue"));
    }
}
