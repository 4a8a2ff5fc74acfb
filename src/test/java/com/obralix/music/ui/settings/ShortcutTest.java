/*
 * Covers two launcher paths. In the first, settings pins an album through a shadowed
 * ShortcutManager that reports pin support. The test then closes the app, starts a fresh host with
 * the pinned shortcut's intent and polls the album detail. In the second, each of the app's own
 * shortcuts is started only after playback has been paused, and the test waits until audio plays
 * again. Media sessions are shadowed as well.
 */
package com.obralix.music.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.obralix.music.StartApp;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

/**
 * Settings > Add shortcut pins an album on the launcher; the launcher's tap on it opens that album. The app's own
 * shortcuts (its icon's long-press menu) start their actions.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceMediaSessions.class}, qualifiers = "w411dp-h891dp")
public class ShortcutTest {
    // The running app. One test replaces it with a fresh host, and the last one assigned is the
    // one closed.
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void pinnedAlbumShortcutOpensAlbum() throws Exception {
        // The media folder exists before settings opens, so the Add shortcut list can offer the
        // First Steps album.
        AudioLibraryFixture.createMediaFolder();
        ShortcutManager launcher = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        shadowOf(launcher).setIsRequestPinShortcutSupported(true);
        host = SettingsScreen.open();
        SettingsScreen.tapRow(host, "Add shortcut");
        host.step("tap:First Steps");
        List<ShortcutInfo> pinned = launcher.getPinnedShortcuts();
        // Exactly one shortcut is pinned for the one album tapped.
        assertEquals(1, pinned.size());

        // later the user taps the shortcut on the home screen
        host.close();
        // A new host launched with the shortcut's intent stands for the launcher's tap after the
        // app was closed.
        host = new StartApp.Host(true);
        host.launch(pinned.get(0).getIntent());
        String album = "";
        // Polls at most 40 rounds of a 200 ms sleep and a 500 ms step, until the album's last song
        // appears.
        for (int i = 0; i < 40 && !album.contains("\"River Song\""); i++) {
            Thread.sleep(200);
            host.step("wait:500");
            album = AudioLibraryFixture.detail(host.screen());
        }
        // The detail shows the First Steps title and its two songs, and not Night Drive, which is
        // not on that album.
        assertTrue(album, album.contains("[First Steps]") && album.contains("\"Morning Light\"") && album.contains("\"River Song\"")
                && !album.contains("Night Drive"));
    }

    @Test
    public void appShortcutsStartTheirActions() throws Exception {
        host = AudioLibraryFixture.start();
        host.step("notify:Blue Avenue/Close");   // the player's notification is closed ...
        // shade() is the dump of the notification shade.
        assertFalse(host.shade(), host.shade().contains("\"Blue Avenue\""));
        host.step("shortcut:Continue playing");   // ... and comes back with the last song
        assertTrue(host.shade(), host.shade().contains("\"Blue Avenue\""));
        for (String label : new String[]{"Shuffle all", "Recently added", "Most played"}) {
            // Playback is paused first, so each shortcut is seen starting it again.
            if (MusicPlayer.isPlayingAudio()) host.step("broadcast:android.intent.action.MEDIA_BUTTON;keycode=85");   // the headset's play/pause
            host.until(() -> !MusicPlayer.isPlayingAudio());
            assertFalse(label, MusicPlayer.isPlayingAudio());
            host.step("shortcut:" + label);
            host.until(MusicPlayer::isPlayingAudio);
            assertTrue(label, MusicPlayer.isPlayingAudio());
        }
        // Shuffle all left shuffle on after the loop.
        assertTrue(MusicPlayer.isShuffleOn());   // shuffle all turned shuffle on
    }
}
