/*
 * Writes an 800x600 PNG into the media folder, picks it from the first song's cover screen and
 * confirms the crop. It then reads the stored cover from the path MusicUtils.getSongCoverPath
 * builds and checks its 512x512 size and the song's Cphoto flag. Revert from the same screen must
 * delete that file and clear the flag. song() queries the DAO again on each call, so every check
 * sees the stored record.
 */
package com.obralix.music.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.obralix.music.StartApp;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.di.AppModule;

/** Change cover from the song menu: a picked picture is cropped to a square cover for the song; revert removes it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the cover screen shows the cropped JPEG
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class CoverTest {
    private StartApp.Host host;

    @After
    public void close() {
        // host is null if start() failed, so nothing is closed then.
        if (host != null) host.close();
    }

    private Song song() {
        return AppModule.getInstance().getDaoHelper().getSongByPath(System.getProperty("media.dir") + "/Music/Nightfall/Blue_Avenue.mp3");
    }

    private void openCoverScreen() throws InterruptedException {
        Steps.tap(host, "ib_item_song_more");   // the first song: Blue Avenue
        Steps.tap(host, Steps.text(R.string.str_ch_cover_img));
    }

    @Test
    public void picksCropsAndRevertsCover() throws Exception {
        host = AudioLibraryFixture.start();
        File picture = new File(System.getProperty("media.dir"), "photo.png");
        // The source is not square, so a 512x512 result shows that it was both cropped and scaled.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picture);
        Steps.tap(host, "Songs");
        openCoverScreen();
        Steps.tap(host, "tv_use_phone_photo");
        host.step("pick:photo.png");   // the system's picker answers with the picture
        Steps.tap(host, "OK");   // the crop screen

        Song song = song();
        // The path is built before revert, so the same file can be checked for deletion
        // afterwards.
        File coverFile = new File(MusicUtils.getSongCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()));
        assertTrue(song.getCphoto());
        BufferedImage image = ImageIO.read(coverFile);
        assertEquals(512, image.getWidth());
        assertEquals(512, image.getHeight());
        assertTrue(host.screen().contains("Blue Avenue"));

        openCoverScreen();
        Steps.tap(host, "Revert to default");
        assertFalse(coverFile.exists());
        // Calls song() again because the Song read earlier still holds the flag from before the
        // revert.
        assertFalse(song().getCphoto());
    }
}
