package com.obralix.music.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.obralix.music.StartApp;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.di.AppModule;

/** The song menu's tag editor saves the new title and artist to the app's database and the media store, and a new cover; the list shows them. */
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

    /** Change cover in the tag editor: the cropped picture becomes the song's cover once the tags are saved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the cover is a cropped JPEG
    public void coverChosenInEditorShowsInList() throws Exception {
        host = AudioLibraryFixture.start();
        File picture = new File(System.getProperty("media.dir"), "photo.png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picture);
        Steps.tap(host, "Songs");
        Steps.tap(host, "ib_item_song_more");   // the first song: Blue Avenue
        Steps.tap(host, Steps.text(R.string.str_mi_edit_song_tag));
        Steps.tap(host, "btn_change_cover");
        Steps.tap(host, "tv_use_phone_photo");
        host.step("pick:photo.png");   // the system's picker answers with the picture
        Steps.tap(host, "OK");   // the crop screen
        Steps.tap(host, "btn_ok");
        Steps.await(host, "#title1", false);

        Song song = AppModule.getInstance().getDaoHelper().getSongByPath(System.getProperty("media.dir") + "/Music/Nightfall/Blue_Avenue.mp3");
        assertTrue(song.getCphoto());
        BufferedImage image = ImageIO.read(new File(MusicUtils.getSongCoverPath(song.getCursorId(), song.getId(), song.getPhotoName())));
        assertEquals(512, image.getWidth());
        ImageView avatar = null;   // the song's row in the list shows the picture, not the placeholder
        for (int i = 0; i < 100 && !showsPicture(avatar); i++) {
            avatar = null;
            Thread.sleep(100);   // the list reloads and Glide decodes off the main thread
            host.step("wait:100");
            View list = host.top().findViewById(R.id.rv_songs);
            View row = list == null ? null : com.obralix.music.ui.settings.SettingsScreen.find(list, "Blue Avenue");
            for (View v = row; v != null && v != list && avatar == null; v = (View) v.getParent()) avatar = v.findViewById(R.id.iv_item_song_avatar);
        }
        assertTrue(String.valueOf(avatar), showsPicture(avatar));
    }

    private static boolean showsPicture(ImageView view) {
        return view != null && view.getDrawable() != null && view.getDrawable().getCurrent() instanceof GlideBitmapDrawable;
    }
}
