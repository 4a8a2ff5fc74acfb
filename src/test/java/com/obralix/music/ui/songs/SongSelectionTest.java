/*
 * Enters multi-select on the songs tab, checks two songs by tapping their titles and plays them.
 * It then compares the player's original queue with exactly those two titles, in the order the
 * list shows them. The queue is turned into a list of titles so that a failure prints the whole
 * queue.
 */
package com.obralix.music.ui.songs;

import static org.junit.Assert.assertEquals;

import com.obralix.music.StartApp;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.List;

/** Multi-select in the songs tab: the checked songs are played as the new queue. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class SongSelectionTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void playsTheCheckedSongs() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        // Turns on selection mode, so the next taps on titles check rows instead of playing them.
        AudioLibraryFixture.tap(host, "iv_selection");
        AudioLibraryFixture.tapInRow(host, "Morning Light", R.id.tv_item_song_title);
        AudioLibraryFixture.tapInRow(host, "Night Drive", R.id.tv_item_song_title);
        host.step("tap:tv_play");
        List<String> queue = new ArrayList<>();
        for (Song s : MusicPlayer.getOriginalQueue()) queue.add(s.getTitle());
        // List.toString gives the bracketed, comma-separated form, so only these two songs in this
        // order pass.
        assertEquals("[Morning Light, Night Drive]", queue.toString());
    }
}
