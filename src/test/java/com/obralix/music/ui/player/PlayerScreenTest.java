/*
 * Drives the player screen of the running app under Robolectric and checks two things: what the
 * screen dump shows and what MusicPlayer reports. The media scanner and media player are replaced
 * by the StartApp shadows. Each test starts the library fixture, opens Songs and taps "Blue
 * Avenue", then one of the player's tabs, so every test begins with Blue Avenue playing in
 * ActivityPlayerNew. Position checks compare MusicPlayer's position with SystemClock uptime taken
 * around host steps.
 */
package com.obralix.music.ui.player;

import static com.obralix.music.ui.AudioLibraryFixture.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.obralix.music.StartApp;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The player screen shows the song and its position; its next, shuffle and repeat buttons act on the queue; its
 * cover shape and its volume and speed dialog apply what is picked.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceMediaPlayer.class}, qualifiers = "w411dp-h891dp")
public class PlayerScreenTest {
    // The running app. Each test assigns it, and close() releases it after the test whether the
    // test passed or failed.
    private StartApp.Host host;

    @After
    public void close() {
        // JUnit makes a new instance for each test, so host is still null here only when the test
        // failed before start() returned.
        if (host != null) host.close();
    }

    @Test
    public void showsSongAndDrivesQueue() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "Blue Avenue");
        AudioLibraryFixture.tap(host, "tab_song");   // the song's tap opens the player, on its lyrics page
        assertTrue(host.top() instanceof ActivityPlayerNew);
        // Waits at most ten one-second steps, stopping as soon as the position reaches 2000 ms, so
        // the time label has moved off zero before it is read.
        for (int i = 0; i < 10 && MusicPlayer.getPosition() < 2000; i++) host.step("wait:1000");
        String screen = host.screen();
        assertTrue(screen, screen.contains("#tv_song_title \"Blue Avenue\""));
        assertTrue(screen, MusicPlayer.getPosition() >= 2000);
        int position = MusicPlayer.getPosition();   // the shown time is refreshed each second
        // Either label is accepted, because the label may lag the player by one refresh. For
        // example, a position of 2400 matches formatDuration(2400) or formatDuration(1400).
        assertTrue(screen, screen.contains("#tv_time_start \"" + MusicUtils.formatDuration(position) + "\"")
                || screen.contains("#tv_time_start \"" + MusicUtils.formatDuration(position - 1000) + "\""));

        AudioLibraryFixture.tap(host, "ib_next");
        // Morning Light is the second song of the queue, after Blue Avenue.
        assertTrue(playing("Morning Light"));
        assertTrue(host.screen().contains("\"Morning Light\""));

        // repeat one: the song starts again when it ends
        for (int i = 0; i < 3 && MusicPlayer.getRepeatModeValue() != 2; i++) AudioLibraryFixture.tap(host, "bt_change_repeat_mode");
        // The loop taps at most three times, so this fails if no tap reached mode 2.
        assertEquals(2, MusicPlayer.getRepeatModeValue());
        // Fifteen seconds is longer than the 14 s song, so it has ended and, under repeat one,
        // started over rather than moving on.
        host.step("wait:15000");
        assertTrue(playing("Morning Light"));

        // shuffle keeps the current song first and plays on through the shuffled list
        AudioLibraryFixture.tap(host, "ib_shuffle");
        assertTrue(MusicPlayer.isShuffleOn());
        // Index 0 of the shuffled queue is still the song that was playing.
        assertEquals("Morning Light", MusicPlayer.getPlayingQueue().get(0).getTitle());
        AudioLibraryFixture.tap(host, "ib_next");
        // After shuffling, next leaves Morning Light for another song of the queue.
        assertNotEquals("Morning Light", MusicPlayer.getCurrentSong().getTitle());
    }

    @Test
    public void coverShapeChangesOnSave() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "Blue Avenue");
        AudioLibraryFixture.tap(host, "tab_song");
        // The dump lists the round avatar view before any shape is saved.
        assertTrue(host.screen(), host.screen().contains("#iv_song_avatar ["));   // round by default
        AudioLibraryFixture.tap(host, "btn_more");
        // The menu entry is found by its string resource, the same text the menu shows.
        AudioLibraryFixture.tap(host, RuntimeEnvironment.getApplication().getString(R.string.str_shape_of_img_txt));
        assertTrue(String.valueOf(host.top()), host.top() instanceof ActivityShapeOfImage);
        AudioLibraryFixture.tap(host, "rd_square");
        AudioLibraryFixture.tap(host, "bt_save");
        assertTrue(host.top() instanceof ActivityPlayerNew);
        // The saved shape is read back from preferences, with the player activity as context.
        assertEquals(PreferenceHelper.shapeTypeOne, PreferenceHelper.getShapeImgPlayer(host.top()));
        String screen = host.screen();
        assertTrue(screen, screen.contains("#iv_song_avatar_square"));
    }

    @Test
    public void volumeAndSpeedQuickChoicesApply() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "Blue Avenue");
        AudioLibraryFixture.tap(host, "tab_song");
        host.step("drag:sb_duration@50,50=0,50");   // back to the start: the 14 s song plays on through the checks
        AudioLibraryFixture.tap(host, "bt_change_speed");
        assertTrue(host.screen().contains("#tv_current_volume_percent \"33%\""));   // the device's music volume (5 of 15)
        // The position and the time are recorded just before the quick choices, so the bound below
        // can allow for play at 1.75x while the taps run.
        int before = MusicPlayer.getPosition();
        long from = SystemClock.uptimeMillis();
        AudioLibraryFixture.tap(host, "1.75x");
        AudioLibraryFixture.tap(host, "150%");
        String screen = host.screen();
        assertTrue(screen, screen.contains("#tv_current_speed \"1.75x\"") && screen.contains("#sb_speed 175/200"));
        assertTrue(screen, screen.contains("#tv_current_volume_percent \"150%\"") && screen.contains("#sb_volume 150/200"));
        AudioLibraryFixture.tap(host, "Confirm");
        // each applied on its own thread; the song then plays 1.75 s a second
        host.until(() -> PreferenceHelper.getIntPref(host.top(), "cache_volume_percent", 0) == 150 && MusicPlayer.getPlaybackSpeed() == 1.75f);
        assertEquals(150, PreferenceHelper.getIntPref(host.top(), "cache_volume_percent", 0));
        int position = MusicPlayer.getPosition();
        long start = SystemClock.uptimeMillis();
        // The bound allows the faster rate for the whole interval plus 50 ms of slack. For
        // example, 1000 ms before and 400 ms elapsed allow at most 1000 + 700 + 50 = 1750.
        assertTrue(position + " after " + before, position <= before + 1.75 * (start - from) + 50);   // the change keeps the position
        host.step("wait:2000");
        // The position should grow by 1.75 times the elapsed time, within 10 ms. A 2000 ms step
        // adds about 3500 ms.
        assertEquals(position + 1.75 * (SystemClock.uptimeMillis() - start), MusicPlayer.getPosition(), 10);
    }
}
