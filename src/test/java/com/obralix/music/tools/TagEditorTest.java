package com.obralix.music.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import com.obralix.music.StartApp;
import com.obralix.music.data.models.Song;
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

import app.di.AppModule;

/** The song menu's tag editor saves the new title and artist to the app's database and the media store; the list shows them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class TagEditorTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void editsTagsOfSong() throws Exception {
        host = AudioLibraryFixture.start();
        Steps.tap(host, "Songs");
        Steps.tap(host, "ib_item_song_more");   // the first song: Blue Avenue
        Steps.tap(host, Steps.text(R.string.str_mi_edit_song_tag));
        host.step("type:title1=Blue Boulevard");
        host.step("type:artist=New Band");
        Steps.tap(host, "btn_ok");
        String screen = Steps.await(host, "Blue Boulevard", true);
        assertTrue(screen, screen.contains("Blue Boulevard") && screen.contains("New Band") && !screen.contains("Blue Avenue"));

        String path = System.getProperty("media.dir") + "/Music/Nightfall/Blue_Avenue.mp3";
        Song song = AppModule.getInstance().getDaoHelper().getSongByPath(path);
        assertEquals("Blue Boulevard", song.getTitle());
        assertEquals("New Band", song.getArtistName());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, "_data=?", new String[]{path}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Blue Boulevard", c.getString(0));
        }
    }
}
