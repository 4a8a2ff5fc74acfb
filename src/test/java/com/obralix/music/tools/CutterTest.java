package com.obralix.music.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.SeekBar;

import com.obralix.music.StartApp;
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

/** Edit audio from the song menu cuts the second half into a new file, added to the media store and made the ringtone. */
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
}
