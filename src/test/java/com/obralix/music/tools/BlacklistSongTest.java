package com.obralix.music.tools;

import static org.junit.Assert.assertFalse;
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

import app.di.AppModule;

/** A song added to the blacklist from its menu leaves the song lists; taken off the blacklist it is back (the Blacklist screen lists what its own menu adds). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class BlacklistSongTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    private String songsTab() throws InterruptedException {
        Steps.tap(host, "tv_tab_audio");
        Steps.tap(host, "Songs");
        return host.screen();
    }

    private void openBlacklist() throws InterruptedException {
        Steps.tap(host, "tv_tab_more");
        Steps.row(host, "Exclude songs");
    }

    @Test
    public void hidesSongAndShowsItAgain() throws Exception {
        host = AudioLibraryFixture.start();
        String path = System.getProperty("media.dir") + "/Music/Nightfall/Blue_Avenue.mp3";
        Steps.tap(host, "Songs");
        Steps.tap(host, "ib_item_song_more");   // the first song: Blue Avenue
        Steps.tap(host, Steps.text(R.string.str_s_add_to_blacklist));
        String row = "#tv_item_song_title \"Blue Avenue\"";
        String screen = Steps.await(host, row, false);
        assertTrue(screen, screen.contains("Night Drive") && !screen.contains(row));
        assertTrue(AppModule.getInstance().getDaoHelper().getSongByPath(path).getExclude());

        openBlacklist();
        assertTrue(Steps.await(host, "Blue Avenue", true).contains("Blue Avenue"));
        Steps.tap(host, "ib_delete");
        assertFalse(AppModule.getInstance().getDaoHelper().getSongByPath(path).getExclude());
        // added again from the screen's own menu: listed at once, and gone at once when taken off
        Steps.tap(host, "flt_add");
        Steps.tap(host, Steps.text(R.string.menu_blacklist_add_songs));
        Steps.tap(host, "checkbox");   // the first song: Blue Avenue
        Steps.tap(host, "btnAddToBlackList");
        host.step("back");
        screen = Steps.await(host, "Blue Avenue", true);
        assertTrue(screen, screen.contains("#tv_item_song_title \"Blue Avenue\"") && !screen.contains("Nothing here yet"));
        Steps.tap(host, "ib_delete");
        screen = Steps.await(host, "Blue Avenue", false);
        assertTrue(screen, !screen.contains("Blue Avenue") && screen.contains("Nothing here yet"));
        host.step("back");
        assertTrue(songsTab().contains(row));
    }
}
