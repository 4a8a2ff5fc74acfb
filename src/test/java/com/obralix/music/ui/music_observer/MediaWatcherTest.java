package com.obralix.music.ui.music_observer;

import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;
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

import java.io.File;
import java.nio.file.Files;

/**
 * A file added to the device shows up in the songs tab once the media store reports it (the app in front: with the
 * new-songs toast); files that arrive while the app runs bring the new-media notification with their count.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class MediaWatcherTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void newFileAppearsInSongs() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        String toast = "toast: " + RuntimeEnvironment.getApplication().getString(R.string.msg_new_audio_files);
        host.until(() -> host.screen().contains(toast));   // the start's own
        AudioLibraryFixture.addSong("Sunrise", "Quiet_Hour.mp3", "Quiet Hour", "Anna Vale", "First Steps", "Pop", "3");
        // the app is in front, so the scan's news shows at once: the new-songs toast as the list refreshes
        String[] screen = {""};
        boolean[] toasted = {false};
        host.until(() -> (toasted[0] |= (screen[0] = host.screen()).contains(toast)) && screen[0].contains("Quiet Hour"));
        assertTrue(screen[0], screen[0].contains("Quiet Hour") && toasted[0]);
    }

    @Test
    public void arrivingFilesBringNewMediaNotification() throws Exception {
        File media = AudioLibraryFixture.createMediaFolder();
        host = SettingsScreen.open();
        SettingsScreen.tapRow(host, "Notify about new media");
        host.step("tap:Allow");   // the app explains, then the system asks to post notifications
        host.step("allow");
        File downloads = Files.createTempDirectory("downloads").toFile();
        for (String name : new String[]{"Evening_Walk.mp3", "Quiet_Hour.mp3"}) {   // downloaded elsewhere, then copied in
            Files.copy(new File(media, "Music/Sunrise/Morning_Light.mp3").toPath(), new File(downloads, name).toPath());
            host.step("copy:" + new File(downloads, name) + "=Download");
        }
        host.until(() -> host.shade().contains("2 new songs added"));
        assertTrue(host.shade(), host.shade().contains("\"2 new songs added\" / \"Quiet_Hour.mp3, Evening_Walk.mp3\""));
    }
}
