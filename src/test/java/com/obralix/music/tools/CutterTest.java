package com.obralix.music.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.SeekBar;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.ui.editor.ActivityEditAudio;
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

import java.io.File;
import java.nio.file.Files;

/** Edit audio from the song menu cuts the second half into a new file, added to the media store and made the ringtone (the phone's, once write-settings is granted, or a contact's). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class CutterTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void cutsSecondHalfAsRingtone() throws Exception {
        host = AudioLibraryFixture.start();
        File source = new File(System.getProperty("media.dir"), "Music/Nightfall/Blue_Avenue.mp3");
        Steps.tap(host, "Songs");
        Steps.tap(host, "ib_item_song_more");   // the first song: Blue Avenue
        Steps.tap(host, "Edit audio");
        Steps.await(host, "#sb_cut_start", true);
        ((SeekBar) host.top().findViewById(R.id.sb_cut_start)).setProgress(500);   // the user drags the start bar
        assertTrue(host.screen(), host.screen().contains("Start 0:07"));
        Steps.tap(host, "btn_cut_save");
        Steps.tap(host, "save");
        Steps.tap(host, "Default ringtone");
        host.step("allow");   // a fresh install may not modify system settings: the user allows it

        File cut = new File(source.getParentFile(), "Blue_Avenue_cut.mp3");
        assertTrue(cut.length() > source.length() / 3 && cut.length() < source.length() * 2 / 3);
        Context c = RuntimeEnvironment.getApplication();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(c, RingtoneManager.TYPE_RINGTONE);
        try (Cursor cur = c.getContentResolver().query(ringtone, new String[]{"_data", "is_ringtone"}, null, null, null)) {
            assertTrue(String.valueOf(ringtone), cur.moveToFirst());
            assertEquals(cut.getPath(), cur.getString(0));
            assertEquals(1, cur.getInt(1));
        }
    }

    /** A cut saved as music is listed and opens in the Cutter with its length (the device's codecs read the new file); a name whose file exists is refused. */
    @Test
    public void cutAsMusicOpensWithItsLength() throws Exception {
        host = AudioLibraryFixture.start();
        Steps.tap(host, "Songs");
        Steps.tap(host, "ib_item_song_more");   // the first song: Blue Avenue
        Steps.tap(host, "Edit audio");
        Steps.await(host, "#sb_cut_start", true);
        ((SeekBar) host.top().findViewById(R.id.sb_cut_start)).setProgress(200);   // 11 s: the list hides songs under 10 s
        File source = new File(System.getProperty("media.dir"), "Music/Nightfall/Blue_Avenue.mp3");
        long size = source.length();
        Steps.tap(host, "btn_cut_save");
        host.step("type:filename=Blue_Avenue");   // the song's own name is refused, its file left as it was
        Steps.tap(host, "save");
        String screen = host.screen();
        assertTrue(screen, screen.contains("toast: " + Steps.text(R.string.str_error_file_already_exist)) && host.top() instanceof ActivityEditAudio);
        assertEquals(size, source.length());
        Steps.tap(host, "btn_cut_save");
        Steps.tap(host, "ringtone_type");
        Steps.tap(host, "Music");
        Steps.tap(host, "save");
        Steps.await(host, "Blue_Avenue_cut", true);   // the list reloads off the main thread
        AudioLibraryFixture.tapInRow(host, "Blue_Avenue_cut", R.id.ib_item_song_more);
        Steps.tap(host, "Edit audio");
        assertTrue(host.screen(), Steps.await(host, "End 0:11", true).contains("End 0:11"));
    }

    /** Without the write-settings permission the system's settings screen opens; once it is granted there, the cut becomes the ringtone. */
    @Test
    public void cutBecomesRingtoneOnceWriteSettingsGranted() throws Exception {
        host = AudioLibraryFixture.start();
        Context c = RuntimeEnvironment.getApplication();
        assertFalse(MusicUtils.canWriteSettings(c));
        Steps.tap(host, "Songs");
        Steps.tap(host, "ib_item_song_more");   // the first song: Blue Avenue
        Steps.tap(host, "Edit audio");
        Steps.tap(host, "btn_cut_save");
        Steps.tap(host, "save");
        Steps.tap(host, "Default ringtone");
        Activity cutter = host.top();
        assertTrue(String.valueOf(cutter), cutter instanceof ActivityEditAudio && !cutter.isFinishing());

        assertTrue(host.screen(), host.screen().contains("system screen: Modify system settings"));
        host.step("allow");   // the user allows it on the settings screen and comes back
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(c, RingtoneManager.TYPE_RINGTONE);
        try (Cursor cur = c.getContentResolver().query(ringtone, new String[]{"_data"}, null, null, null)) {
            assertTrue(String.valueOf(ringtone), cur.moveToFirst());
            assertTrue(cur.getString(0), cur.getString(0).endsWith("/Music/Nightfall/Blue_Avenue_cut.mp3"));
        }
        assertTrue(cutter.isFinishing() || cutter.isDestroyed());
    }

    @Test
    public void cutBecomesContactsRingtone() throws Exception {
        host = AudioLibraryFixture.start();
        Files.write(new File(System.getProperty("media.dir"), "contacts.txt").toPath(), "Ada Lane\nBen Ross\n".getBytes());   // the phone's contacts
        Steps.tap(host, "Songs");
        Steps.tap(host, "ib_item_song_more");   // the first song: Blue Avenue
        Steps.tap(host, "Edit audio");
        Steps.tap(host, "btn_cut_save");
        Steps.tap(host, "save");
        Steps.tap(host, Steps.text(R.string.lbl_tools_ringtone_contact));
        host.step("allow");   // reading the contacts
        assertTrue(host.screen(), AudioLibraryFixture.inOrder(host.screen(), "Ada Lane", "Ben Ross") && !host.screen().contains("#row_ringtone"));
        Steps.tap(host, "Ben Ross");

        Context c = RuntimeEnvironment.getApplication();
        try (Cursor contact = c.getContentResolver().query(Uri.parse("content://com.android.contacts/contacts"),
                new String[]{"custom_ringtone"}, "display_name=?", new String[]{"Ben Ross"}, null);
             Cursor cut = c.getContentResolver().query(Uri.parse(contact.moveToFirst() ? contact.getString(0) : "content://none"),
                     new String[]{"_data"}, null, null, null)) {
            assertTrue(cut != null && cut.moveToFirst());
            assertTrue(cut.getString(0), cut.getString(0).endsWith("/Music/Nightfall/Blue_Avenue_cut.mp3"));
        }
        Steps.tap(host, "ib_item_song_more");   // once more: the list marks Ben's row only
        Steps.tap(host, "Edit audio");
        Steps.tap(host, "btn_cut_save");
        host.step("type:filename=Blue_Avenue_cut2");   // Blue_Avenue_cut.mp3 exists now
        Steps.tap(host, "save");
        Steps.tap(host, Steps.text(R.string.lbl_tools_ringtone_contact));
        String rows = host.screen();
        assertTrue(rows, rows.indexOf("#row_ringtone") > rows.indexOf("Ben Ross") && rows.indexOf("#row_ringtone") == rows.lastIndexOf("#row_ringtone"));
    }
}
