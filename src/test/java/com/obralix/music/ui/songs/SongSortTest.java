/*
 * Sorts the songs tab by title, descending, through its sort dialog. It then waits until the four
 * fixture titles appear on screen in reverse alphabetical order.
 */
package com.obralix.music.ui.songs;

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

/** The songs tab's sort dialog reorders the list. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class SongSortTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void descendingTitlesReverseTheList() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "iv_sort");
        AudioLibraryFixture.tap(host, "Descending");
        AudioLibraryFixture.tap(host, "Confirm");
        String[] descending = {"River Song", "Night Drive", "Morning Light", "Blue Avenue"};
        String screen = host.screen();
        // Polls up to 40 times, each round sleeping 200 ms of real time and moving the looper
        // clock 500 ms; after the loop, the last dump is asserted so that a failure shows it.
        for (int i = 0; i < 40 && !AudioLibraryFixture.inOrder(screen, descending); i++) {
            Thread.sleep(200);
            host.step("wait:500");   // the list is sorted again off the main thread
            screen = host.screen();
        }
        assertTrue(screen, AudioLibraryFixture.inOrder(screen, descending));
    }
}
