package com.obralix.music.ui.photo;

import android.app.Application;
import android.net.Uri;

import com.obralix.music.ui.photo.create_video.choose_music.music_library.MusicLibrary;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's pictures for the photo tests: a temp folder (the media store's -Dmedia.dir) with three
 * tiny PNGs, two taken today in Pictures/Trip and one a year back in DCIM/Camera.
 */
final class PhotoMedia {
    static final long DAY = 24L * 60 * 60 * 1000;

    static File folder() {
        try {
            File root = Files.createTempDirectory("photo-media").toFile();
            long now = java.time.Instant.now().toEpochMilli();   // the machine's date: the device's clock is set when the start begins
            png(new File(root, "Pictures/Trip/beach.png"), Color.BLUE, now - 60_000);
            png(new File(root, "Pictures/Trip/hill.png"), Color.GREEN, now - 120_000);
            png(new File(root, "DCIM/Camera/cat.png"), Color.ORANGE, now - 365 * DAY);
            System.setProperty("media.dir", root.getAbsolutePath());
            return root;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's part for the create-video wizard: the media player knows the length of the six
     * tracks in res/raw (as it does for the media store's files).
     */
    static void deviceForVideo() {
        Application app = RuntimeEnvironment.getApplication();
        for (MusicLibrary track : MusicLibrary.values()) {
            Uri raw = Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + track.getNameResource());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, raw), new ShadowMediaPlayer.MediaInfo(track.getDuration(), 0));
        }
    }

    private static void png(File file, Color color, long modified) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 6; y++) image.setRGB(x, y, color.getRGB());
        }
        ImageIO.write(image, "png", file);
        file.setLastModified(modified);
    }

    private PhotoMedia() {
    }
}
