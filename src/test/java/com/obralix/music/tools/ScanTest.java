/*
 * Checks the app's Scan music screen over the fixture library. Each test starts the app, opens the
 * scan settings, picks the duration option (10 s) and turns the size limit off, then runs the scan
 * and reads the #tvTotalItem count from the screen dump. The first test adds two copies of Morning
 * Light after launch, so the media store has not seen them, and the one cut short is expected to
 * be left out. The second test unticks Nightfall in Select folder and expects only Sunrise's songs
 * to be counted.
 */
package com.obralix.music.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.ui.AudioLibraryFixture;
import com.toh.mp3.music.player.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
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
import java.util.Arrays;

import app.di.AppModule;

/**
 * Scan music finds files the media store has not seen; the count leaves out those under the chosen duration, and
 * those in a folder unticked in Select folder.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class ScanTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    /** A copy of Morning Light under a new title, cut to the given number of bytes (0: whole). */
    private static File copy(String name, String title, int bytes) throws Exception {
        // media.dir is set by AudioLibraryFixture.createMediaFolder, so copy only works after
        // start(); the copies land beside the original in Sunrise.
        File dir = new File(System.getProperty("media.dir"), "Music/Sunrise");
        byte[] data = Files.readAllBytes(new File(dir, "Morning_Light.mp3").toPath());
        File f = new File(dir, name);
        // A positive count truncates the silent frames and so the duration: the fixture's frames
        // are 104 bytes of about 26 ms each, so 20_000 bytes keeps roughly 190 frames, about 5 s.
        Files.write(f.toPath(), bytes > 0 ? Arrays.copyOf(data, bytes) : data);
        AudioFile audio = AudioFileIO.read(f);
        audio.getTag().setField(FieldKey.TITLE, title);
        // commit writes the changed tag back into the file, so the scan reads the new title rather
        // than Morning Light.
        audio.commit();
        return f;
    }

    @Test
    public void scanAddsNewSongsAboveDurationLimit() throws Exception {
        host = AudioLibraryFixture.start();
        File added = copy("Evening_Tide.mp3", "Evening Tide", 0);
        copy("Short_Clip.mp3", "Short Clip", 20_000);   // about 5 s
        Steps.tap(host, "bt_scan_music");
        Steps.tap(host, "rb_duration_3");
        // With the size limit off, only duration can drop the 20 KB clip, which is below the
        // fixture's 50 KB default.
        Steps.tap(host, "rb_size_turn_off");
        assertEquals(10_000L, PreferenceHelper.getDurationIgnoreSongWhenScan(RuntimeEnvironment.getApplication()));
        Steps.tap(host, "btnScan");
        // Five counted means the four fixture songs plus Evening Tide; Short Clip, at about 5 s,
        // falls under the 10 s limit.
        String screen = Steps.await(host, "tvTotalItem \"5\"", true);
        assertTrue(screen, screen.contains("#tvTotalItem \"5\""));

        assertNotNull(AppModule.getInstance().getDaoHelper().getSongByPath(added.getPath()));
        // The same button now reads Done and closes the scan screen.
        Steps.tap(host, "btnScan");   // Done
        Steps.tap(host, "Songs");
        screen = host.screen();
        assertTrue(screen, screen.contains("Evening Tide") && !screen.contains("Short Clip"));
    }

    /** Select folder: the folder whose check box is unticked there is left out of the scan. */
    @Test
    public void scanLeavesOutUntickedFolder() throws Exception {
        host = AudioLibraryFixture.start();
        Steps.tap(host, "bt_scan_music");
        Steps.tap(host, "rb_duration_3");
        Steps.tap(host, "rb_size_turn_off");
        Steps.tap(host, "tvSelectFolder");
        Steps.await(host, "Nightfall", true);
        // touchInRow delivers a real touch rather than performClick, since the row's check box may
        // leave taps to its row.
        AudioLibraryFixture.touchInRow(host, "Nightfall", R.id.checkbox);
        // The label is quoted as the screen dump shows view text, with the count 1 joined to the
        // app's own string.
        String one = "\"1 " + Steps.text(R.string.folder_selected) + "\"";
        String screen = Steps.await(host, one, true);
        assertTrue(screen, screen.contains(one));
        Steps.tap(host, "btnConfirm");
        assertEquals(1, PreferenceHelper.getSelectedFolderScan(RuntimeEnvironment.getApplication()).size());
        Steps.tap(host, "btnScan");
        screen = Steps.await(host, "tvTotalItem \"2\"", true);   // the two songs of Sunrise
        assertTrue(screen, screen.contains("#tvTotalItem \"2\""));
    }
}
