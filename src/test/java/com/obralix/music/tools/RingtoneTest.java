package com.obralix.music.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Set as ringtone from the song menu marks the song's media entry as a ringtone and makes it the phone's ringtone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class RingtoneTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void setsSongAsRingtone() throws Exception {
        host = AudioLibraryFixture.start();
        Steps.tap(host, "Songs");
        Steps.tap(host, "ib_item_song_more");   // the first song: Blue Avenue
        Steps.tap(host, "Set as ringtone");
        Steps.tap(host, "OK");   // a new install may not change system settings: the app explains, its screen asks,
        host.step("allow");      // then the user sets it again
        Steps.tap(host, "ib_item_song_more");
        Steps.tap(host, "Set as ringtone");

        Context c = RuntimeEnvironment.getApplication();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(c, RingtoneManager.TYPE_RINGTONE);
        try (Cursor cur = c.getContentResolver().query(ringtone, new String[]{"_data", "is_ringtone"}, null, null, null)) {
            assertTrue(String.valueOf(ringtone), cur.moveToFirst());
            assertTrue(cur.getString(0).endsWith("/Music/Nightfall/Blue_Avenue.mp3"));
            assertEquals(1, cur.getInt(1));
        }
    }
}
