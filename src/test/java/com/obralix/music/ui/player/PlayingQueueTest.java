/*
 * Opens the player on its queue page from the Songs list and checks the four-song queue order on
 * screen. It then drags the first row onto the third and checks the new order in three places:
 * MusicPlayer's queue, the current song and the screen dump. Only the media scanner is shadowed
 * here.
 */
package com.obralix.music.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.List;

/** The player's queue page lists the playing queue; a drag moves a song in the player's queue. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class PlayingQueueTest {
    /**
     * The running app, closed after each test.
     */
    private StartApp.Host host;

    @After
    public void close() {
        // Still null only when start() threw.
        if (host != null) host.close();
    }

    @Test
    public void queuePageReorders() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "Blue Avenue");
        AudioLibraryFixture.tap(host, "tab_queue");   // the song's tap opens the player
        assertTrue(host.top() instanceof ActivityPlayerNew);
        String screen = host.screen();
        // inOrder checks that the titles appear in the dump in this order.
        assertTrue(screen, AudioLibraryFixture.inOrder(screen, "Blue Avenue", "Morning Light", "Night Drive", "River Song"));

        host.step("drag:Blue Avenue=Night Drive");   // the first row by its handle onto the third

        List<String> titles = new ArrayList<>();
        for (Song s : MusicPlayer.getPlayingQueue()) titles.add(s.getTitle());
        // Moving index 0 to index 2 shifts the next two up: Blue, Morning, Night, River becomes
        // Morning, Night, Blue, River.
        assertEquals(List.of("Morning Light", "Night Drive", "Blue Avenue", "River Song"), titles);
        // The move changes where the song sits in the queue, not which song plays.
        assertEquals("Blue Avenue", MusicPlayer.getCurrentSong().getTitle());
        screen = host.screen();
        // The queue page shows the same new order as the player's queue.
        assertTrue(screen, AudioLibraryFixture.inOrder(screen, "Morning Light", "Night Drive", "Blue Avenue", "River Song"));
    }
}
