/*
 * Each test starts on the songs tab of the fixture library and uses one item of a song row's
 * overflow menu. It then checks the effect: the player's queue for Play next and Add to queue, the
 * detail screen for Go to album, the info dialog's file path and album, and the list for Delete.
 * The menu helper opens the row's more button by title and then taps the item by its label.
 */
package com.obralix.music.ui.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

/** The song row's menu in the songs tab: play next, add to queue, go to album, info, delete. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class SongMenuTest {
    private StartApp.Host host;

    @Before
    public void open() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
    }

    @After
    public void close() {
        if (host != null) host.close();
    }

    /**
     * The row is found by its title; the item must be on screen once the more button has been
     * tapped.
     */
    private void menu(String title, String item) {
        AudioLibraryFixture.tapInRow(host, title, R.id.ib_item_song_more);
        AudioLibraryFixture.tap(host, item);
    }

    @Test
    public void playNextIsPlayedAfterTheCurrentSong() {
        // Two songs are queued to play next, and the later one goes straight after the current
        // song, so one skip reaches Morning Light and not Blue Avenue.
        menu("Blue Avenue", "Play next");
        menu("Morning Light", "Play next");
        host.step("tap:iv_playing_next");
        // The message shows what is playing when it is not Morning Light.
        assertTrue(MusicPlayer.getCurrentSong().getTitle(), AudioLibraryFixture.playing("Morning Light"));
    }

    @Test
    public void addToQueueAppendsTheSong() {
        menu("Morning Light", "Add to queue");
        List<Song> queue = MusicPlayer.getOriginalQueue();
        // The added song must be the last entry of the original queue.
        assertEquals("Morning Light", queue.get(queue.size() - 1).getTitle());
    }

    @Test
    public void goToAlbumOpensTheSongsAlbum() throws Exception {
        menu("Night Drive", "Go to album, artist or folder");
        // Night Drive's album, City Lights, also holds Blue Avenue but not Morning Light, which is
        // what the check below relies on.
        AudioLibraryFixture.tap(host, "Jump to album");
        host.until(() -> AudioLibraryFixture.detail(host.screen()).contains("Blue Avenue"));   // the album's songs load off the main thread
        String screen = AudioLibraryFixture.detail(host.screen());
        assertTrue(screen, screen.contains("City Lights") && screen.contains("Blue Avenue") && !screen.contains("Morning Light"));
    }

    @Test
    public void infoShowsTheSongsFile() throws Exception {
        AudioLibraryFixture.tapInRow(host, "Night Drive", R.id.ib_item_song_more);
        // The info button is tapped by its view id, not through the menu helper.
        AudioLibraryFixture.tap(host, "bt_btd_info");
        // Waits for the file name before reading the dialog.
        String screen = AudioLibraryFixture.waitFor(host, "Night_Drive.mp3\"");
        assertTrue(screen, screen.contains("Music/Nightfall/Night_Drive.mp3\"") && screen.contains("#tv_album_name \"City Lights\""));
    }

    @Test
    public void deleteTakesTheSongOffTheList() {
        menu("Night Drive", "Delete");
        // Confirms the deletion; without this tap the song stays listed.
        AudioLibraryFixture.tap(host, "Ok");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Blue Avenue") && !screen.contains("Night Drive"));
    }
}
