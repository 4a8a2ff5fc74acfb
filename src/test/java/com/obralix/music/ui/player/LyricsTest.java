package com.obralix.music.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.ui.tageditor.WebSearchLyricActivity_2;
import com.obralix.music.utils.MusicUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The lyrics page of a song with no lyrics shows no search-form or retry buttons; its search label opens the lyrics
 * search and its guide (not again once "Don't show this again" is ticked); lyrics typed through its edit label are
 * saved for the song and shown again when the player opens later.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class LyricsTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void lyricsSaveAndReload() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "River Song");   // opens the player
        AudioLibraryFixture.tap(host, "tab_lyrics");
        String page = host.screen();   // no lyrics yet: the web search form's buttons and the retry button stay hidden
        assertFalse(page, page.contains("#btn_save_lyrics") || page.contains("#btn_try_other") || page.contains("#bt_reconnecting"));
        AudioLibraryFixture.tap(host, "tv_search_lyric_manual");
        assertTrue(String.valueOf(host.top()), host.top() instanceof WebSearchLyricActivity_2);
        String guide = AudioLibraryFixture.waitFor(host, "The app then offers");   // the guide tells how to bring lyrics in, with no fields of its own
        assertTrue(guide, guide.contains("copy them. The app then offers to save them") && !guide.contains("#et_artist"));
        for (int i = 0; i < 3 && !(host.top() instanceof ActivityPlayerNew); i++) host.step("back");   // its sheet, then the search
        AudioLibraryFixture.tap(host, "tv_edit_lyric");
        host.step("type:ed_lyric_content=Down by the river");
        AudioLibraryFixture.tap(host, "tv_save");
        assertEquals("Down by the river", MusicUtils.getLyricForSong(MusicPlayer.getCurrentSong()));

        host.step("back");
        AudioLibraryFixture.tap(host, "iv_song_title_author");
        AudioLibraryFixture.tap(host, "tab_lyrics");
        String screen = host.screen();
        assertTrue(screen, screen.contains("\"Down by the river\""));
    }

    @Test
    public void guideTickedDoesNotShowAgain() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "River Song");
        AudioLibraryFixture.tap(host, "tab_lyrics");
        AudioLibraryFixture.tap(host, "tv_search_lyric_manual");
        AudioLibraryFixture.waitFor(host, "The app then offers");
        AudioLibraryFixture.tap(host, "checkbox");   // "Don't show this again", then OK
        AudioLibraryFixture.tap(host, "OK");
        host.step("back");
        AudioLibraryFixture.tap(host, "tv_search_lyric_manual");   // the next search comes without the guide
        ((androidx.appcompat.app.AppCompatActivity) host.top()).getSupportFragmentManager().executePendingTransactions();
        assertTrue(String.valueOf(host.top()), host.top() instanceof WebSearchLyricActivity_2);
        assertFalse(host.screen(), host.screen().contains("The app then offers"));
    }

    @Test
    public void guideShowsWhenCollectorRunsBeforeItOpens() throws Exception {
        host = AudioLibraryFixture.start();
        LyricDialogs.createIntroDialog((androidx.appcompat.app.AppCompatActivity) host.top());
        System.gc();   // the menu's options are kept until its dialog reads them
        String guide = AudioLibraryFixture.waitFor(host, "The app then offers");
        assertTrue(guide, guide.contains("copy them. The app then offers to save them"));
    }
}
