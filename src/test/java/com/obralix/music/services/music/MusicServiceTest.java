package com.obralix.music.services.music;

import static com.obralix.music.ui.AudioLibraryFixture.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import com.obralix.music.StartApp;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.ui.lockscreen.LockScreenPlayerService;
import com.obralix.music.ui.player.ActivityPlayerNew;
import com.obralix.music.ui.settings.SettingsScreen;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The music service plays the tapped song's list: next/previous, seek, and the next song when one ends; its
 * notification's tap opens the player with the song going on; screen-on
 * shows the lock screen player, with the video while a video plays; its slide and its open area unlock.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceMediaSessions.class}, qualifiers = "w411dp-h891dp")
public class MusicServiceTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void playsQueueWithNextPreviousSeekAndCompletion() throws Exception {
        host = AudioLibraryFixture.start();
        assertFalse(MusicPlayer.isPlayingAudio());   // nothing plays before the user asks
        AudioLibraryFixture.tap(host, "Songs");
        host.step("tap:Morning Light");
        assertTrue(playing("Morning Light"));
        assertTrue(MusicPlayer.isPlayingAudio());
        assertEquals(4, MusicPlayer.getPlayingQueue().size());
        host.step("back");   // the player screen opened on the tap

        // mini player's next and previous
        host.step("tap:iv_playing_next");
        assertTrue(playing("Night Drive"));
        host.step("tap:iv_playing_prev");
        assertTrue(playing("Morning Light"));

        // seek, then the song runs out (14 s) and the next one plays
        MusicPlayer.seekToPosition(12000);
        host.step("wait:100");
        assertTrue(String.valueOf(MusicPlayer.getPosition()), MusicPlayer.getPosition() >= 12000);
        host.step("wait:3000");
        assertTrue(playing("Night Drive"));
        assertTrue(MusicPlayer.isPlayingAudio());
    }

    @Test
    public void notificationTapOpensPlayerWithSongGoingOn() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        host.step("tap:Night Drive");
        host.step("back");   // the player, then the app with Exit
        host.step("back");
        host.step("tap:tv_exit_yes");
        int at = MusicPlayer.getPosition();
        host.step("notify:Night Drive");
        host.step("wait:1000");
        assertTrue(String.valueOf(host.top()), host.top() instanceof ActivityPlayerNew);
        assertTrue(playing("Night Drive"));
        assertTrue(MusicPlayer.getPosition() + " after " + at, MusicPlayer.getPosition() >= at);   // neither rewound nor the previous song
    }

    @Test
    public void mediaKeyPausesThroughTheMusicSession() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        host.step("tap:Morning Light");
        host.step("back");
        int at = MusicPlayer.getPosition();
        host.step("broadcast:android.intent.action.MEDIA_BUTTON;keycode=85");   // play/pause
        host.step("wait:2000");
        assertFalse(MusicPlayer.isPlayingAudio());
        assertTrue(MusicPlayer.getPosition() + " after " + at, MusicPlayer.getPosition() < at + 1000);   // early in the wait
        // the music service's session took it: the video service posted no notification of its own
        assertEquals(1, RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications().length);
    }

    @Test
    public void screenOnShowsLockScreenPlayerWithPlayingSong() throws Exception {
        host = AudioLibraryFixture.start();
        Application app = RuntimeEnvironment.getApplication();
        AudioLibraryFixture.tap(host, "Songs");
        host.step("tap:Morning Light");
        host.step("back");
        for (int i = 0; i < 10 && SettingsScreen.find(host.top().getWindow().getDecorView(), "Player on the lock screen") == null; i++) {
            host.step("tap:tv_tab_more");   // the settings tab
            host.step("wait:1000");
        }
        SettingsScreen.tapRow(host, "Player on the lock screen");
        host.step("tap:Allow");
        host.step("allow");   // the user allows "display over other apps" on the system's screen
        assertTrue(PreferenceHelper.isLockScreenEnabled(app));

        assertEquals("Morning Light", lockScreenTitle(app, "Morning Light"));
        assertTrue(LockScreenPlayerService.isRunning);
        host.step("swipe:right:view_swipe_lock_screen");   // the user slides it away
        assertFalse(host.screen(), host.screen().contains("#view_swipe_lock_screen"));
        assertEquals("Morning Light", lockScreenTitle(app, "Morning Light"));   // the next wake shows it again
        host.step("tap:fr_lock_screen");   // the open area: with the app in front it only unlocks
        assertFalse(host.screen(), host.screen().contains("#view_swipe_lock_screen"));
    }

    @Test
    public void screenOnShowsVideoLockScreenWhileVideoPlays() throws Exception {
        host = AudioLibraryFixture.start();
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(System.getProperty("media.dir"), "Movies/clip.mp4");   // a video comes in too
        clip.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/video/clip.mp4")) {
            Files.copy(in, clip.toPath());
        }
        MediaScannerConnection.scanFile(app, new String[]{clip.getPath()}, null, null);
        AudioLibraryFixture.tap(host, "Songs");
        host.step("tap:Morning Light");   // the music queue is not empty
        host.step("back");
        for (int i = 0; i < 10 && SettingsScreen.find(host.top().getWindow().getDecorView(), "Player on the lock screen") == null; i++) {
            host.step("tap:tv_tab_more");
            host.step("wait:1000");
        }
        SettingsScreen.tapRow(host, "Player on the lock screen");
        host.step("tap:Allow");
        host.step("allow");
        host.step("tap:tv_tab_video");
        host.step("tap:clip");
        host.step("tap:iv_close_guide");   // the first play shows the floating-window guide, paused
        assertTrue(com.obralix.music.ui.video.player.VideoPlayerManager.getInstance().isPlaying());

        assertEquals("clip", lockScreenTitle(app, "clip"));   // the video's lock screen, not the song's
    }

    /** The user wakes the phone: the title the lock screen player shows (it waits up to 25 s for the expected one). */
    private String lockScreenTitle(Application app, String expected) throws InterruptedException {
        host.step("broadcast:android.intent.action.SCREEN_ON");
        String shown = null;
        for (int i = 0; i < 250 && !expected.equals(shown); i++) {
            Thread.sleep(100);
            host.step("wait:50");
            for (View w : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                View lock = w.findViewById(R.id.fr_music_lock_screen);   // the service's window, not the app's
                TextView title = lock == null ? null : lock.findViewById(R.id.tv_song_title);
                if (title != null) shown = title.getText().toString();
            }
        }
        return shown;
    }

    @Test
    public void bootStartsMusicServiceWithPause() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        host.step("tap:Morning Light");
        host.step("back");
        assertTrue(MusicPlayer.isPlayingAudio());

        host.step("broadcast:android.intent.action.BOOT_COMPLETED");   // to the receivers the manifest declares: the service gets "pause"
        for (int i = 0; i < 200 && MusicPlayer.isPlayingAudio(); i++) {
            Thread.sleep(100);
            host.step("wait:50");
        }
        assertFalse(MusicPlayer.isPlayingAudio());   // brought up paused, the queue kept
        assertTrue(playing("Morning Light"));
    }
}
