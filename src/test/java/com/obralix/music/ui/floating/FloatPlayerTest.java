package com.obralix.music.ui.floating;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.obralix.music.StartApp;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.nio.file.Files;

/**
 * Another app opens an mp3 file: the float player shows it and plays it; "open in player" goes on from there; a tap on
 * its notification shows it where it is. A file with no audio in it is unplayable and ends the float player.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class FloatPlayerTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void viewIntentPlaysFileInFloatPlayer() throws Exception {
        AudioLibraryFixture.createMediaFolder();
        host = new StartApp.Host(true);
        host.launch(host.viewIntent("Music/Sunrise/River_Song.mp3"));   // a file manager opens the file: the start's view step
        assertTrue(String.valueOf(host.top()), host.top() instanceof FloatingPlayerActivity);
        host.step("wait:2000");
        String screen = host.screen();
        assertTrue(screen, screen.contains("#tvTitle \"River Song\""));
        assertTrue(screen, screen.contains("#play_elapsed_time \"0:02\""));

        AudioLibraryFixture.tap(host, "play_play");
        assertTrue(host.screen().contains("#play_elapsed_time \"0:02\""));
        host.step("wait:2000");
        assertTrue(host.screen().contains("#play_elapsed_time \"0:02\""));   // paused
        host.step("notify:Playing in the floating player");   // the notification's tap, over the player and after back
        assertTrue(host.screen(), host.screen().contains("#tvTitle \"River Song\""));
        host.step("back");
        host.step("notify:Playing in the floating player");
        screen = host.screen();   // the same song where it was
        assertTrue(screen, screen.contains("#tvTitle \"River Song\"") && screen.contains("#play_elapsed_time \"0:02\""));

        AudioLibraryFixture.tap(host, "action_next_10");
        assertTrue(host.screen().contains("#play_elapsed_time \"0:12\""));
        long opened = SystemClock.uptimeMillis();
        AudioLibraryFixture.tap(host, "tv_open_hint");
        // the main player goes on at 0:12: further than it could have played from 0:00 since the tap
        host.until(() -> AudioLibraryFixture.playing("River Song") && MusicPlayer.getPosition() > SystemClock.uptimeMillis() - opened);
        int position = MusicPlayer.getPosition();
        assertTrue(position + " after " + (SystemClock.uptimeMillis() - opened) + " ms",
                position >= 12000 && position > SystemClock.uptimeMillis() - opened);
    }

    @Test
    public void fileWithoutAudioIsUnplayable() throws Exception {
        Files.write(new File(AudioLibraryFixture.createMediaFolder(), "Music/broken.mp3").toPath(), "not audio".getBytes());
        host = new StartApp.Host(true);
        host.launch(host.viewIntent("Music/broken.mp3"));
        assertTrue(host.screen().contains("toast: " + RuntimeEnvironment.getApplication().getString(R.string.str_unplayable_file)));
        assertTrue(host.shade(), host.shade().equals("(no notifications)\n"));   // the float player's service ended with it
    }
}
