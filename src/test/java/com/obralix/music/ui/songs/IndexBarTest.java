/*
 * Drives the songs tab's A-Z bar with a raw touch. Twelve more songs are added so the list no
 * longer fits, and the first screen must show the start of the alphabet but not its end. A touch
 * near the bottom-right corner of the bar's rectangle must then scroll the list so that the end
 * shows instead. The rectangle is read by reflection from the list's indexBar field.
 */
package com.obralix.music.ui.songs;

import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
import org.robolectric.util.ReflectionHelpers;

/** A touch on the songs tab's A-Z bar at its last letter brings that letter's songs to the top. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class IndexBarTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    /** The screen above the mini player (which shows the playing song's title too). */
    private static String list(String screen) {
        // Cuts the dump at the mini player's id; a dump without that id makes indexOf return -1
        // and substring throw.
        return screen.substring(0, screen.indexOf("#fr_player_controls"));
    }

    @Test
    public void lastLetterScrollsToItsSongs() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        for (int i = 1; i <= 12; i++) {
            // Titles Echo 1 to Echo 12 sort between Blue Avenue and River Song, which pushes River
            // Song off the first screen; with the fixture's four songs the total becomes 16.
            AudioLibraryFixture.addSong("Sunrise", "Echo_" + i + ".mp3", "Echo " + i, "Anna Vale", "First Steps", "Pop", "" + (i + 2));
        }
        // Waits until the total reads 16, so the list holds the new files before it is inspected.
        String screen = list(AudioLibraryFixture.waitFor(host, "#tv_total_songs \"16"));
        assertTrue(screen, screen.contains("\"Blue Avenue\"") && !screen.contains("\"River Song\""));
        View list = host.top().findViewById(R.id.rv_songs);
        RectF bar = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "indexBar"), "indexRect");
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The bar's rectangle is in the list's own coordinates, so the list's window offset is
        // added; 2 px in from the right and bottom edges lands inside the bar at its last letter.
        float x = at[0] + bar.right - 2, y = at[1] + bar.bottom - 2;
        long now = SystemClock.uptimeMillis();
        // Sent through the root view, as a real touch would be, so parents that intercept touches
        // see it first; the up follows the down by 50 ms.
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
        screen = list(host.screen());
        assertTrue(screen, screen.contains("\"River Song\"") && !screen.contains("\"Blue Avenue\""));
    }
}
