package com.obralix.music.ui.video;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** A tiny media folder for the video tests: Movies/clip.mp4 (3 s, with clip.srt) and Movies/clip two.mp4. */
public final class VideoMedia {
    private VideoMedia() {
    }

    /** Creates the folder and names it as the device's media folder (-Dmedia.dir) for StartApp.Host. */
    public static File prepare() throws IOException {
        File dir = Files.createTempDirectory("video-media").toFile();
        File movies = new File(dir, "Movies");
        if (!movies.mkdirs()) throw new IOException("cannot create " + movies);
        copy("clip.mp4", new File(movies, "clip.mp4"));
        copy("clip.mp4", new File(movies, "clip two.mp4"));
        copy("clip.srt", new File(movies, "clip.srt"));
        System.setProperty("media.dir", dir.getAbsolutePath());
        return dir;
    }

    private static void copy(String resource, File to) throws IOException {
        try (InputStream in = VideoMedia.class.getResourceAsStream("/video/" + resource)) {
            if (in == null) throw new IOException("missing test resource video/" + resource);
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
