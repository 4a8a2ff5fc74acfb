package com.obralix.music.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.AudioLibraryFixture;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import com.obralix.music.data.local.videos.databse.VideoDaoHelperImpl;
import com.obralix.music.ui.video.VideoMedia;
import com.obralix.music.ui.video.VideoObserver;

import java.io.File;

import app.di.AppModule;

/**
 * A song deleted from its menu goes to the trash; restored from the trash screen it is back in the songs list.
 * The age filter hides songs trashed before the chosen days; delete removes the file for good. The same for videos:
 * one deleted for good (the system's delete request allowed) leaves the video trash at once.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class TrashTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    private boolean inTrash(String path) {
        return AppModule.getInstance().getDaoHelper().getSongByPath(path).getTrash();
    }

    @Test
    public void deletedSongIsRestored() throws Exception {
        host = AudioLibraryFixture.start();
        String path = System.getProperty("media.dir") + "/Music/Nightfall/Blue_Avenue.mp3";
        Steps.tap(host, "Songs");
        Steps.tap(host, "ib_item_song_more");   // the first song: Blue Avenue
        Steps.tap(host, Steps.text(R.string.str_mi_delete));
        Steps.tap(host, "md_buttonDefaultPositive");
        assertTrue(inTrash(path));
        assertFalse(host.screen().contains("Blue Avenue"));

        Steps.tap(host, "tv_tab_more");
        Steps.row(host, "Manage trash");
        String screen = Steps.await(host, "Blue Avenue", true);
        assertTrue(screen, screen.contains("Blue Avenue") && !screen.contains("Night Drive"));
        Steps.tap(host, "Blue Avenue");
        Steps.tap(host, "ll_restore");
        Steps.tap(host, "md_buttonDefaultPositive");
        assertFalse(inTrash(path));
        assertFalse(host.screen().contains("Blue Avenue"));

        host.step("back");
        Steps.tap(host, "tv_tab_audio");
        Steps.tap(host, "Songs");
        assertTrue(host.screen().contains("Blue Avenue"));
    }

    @Test
    public void ageFilterAndDeleteForGood() throws Exception {
        host = AudioLibraryFixture.start();
        String dir = System.getProperty("media.dir") + "/Music/Nightfall/";
        long now = System.currentTimeMillis() / 1000;
        for (String[] s : new String[][]{{"Blue_Avenue.mp3", "0"}, {"Night_Drive.mp3", "3"}}) {   // trashed now, three days ago
            Song song = AppModule.getInstance().getDaoHelper().getSongByPath(dir + s[0]);
            song.setTrash(true);
            song.setTimeGoTrash(now - Long.parseLong(s[1]) * 86_400);
            AppModule.getInstance().getDaoHelper().updateSong(song);
        }
        Steps.tap(host, "tv_tab_more");
        Steps.row(host, "Manage trash");
        String screen = Steps.await(host, "Night Drive", true);
        assertTrue(screen, screen.contains("Blue Avenue") && screen.contains("Night Drive"));
        Steps.tap(host, "iv_sort");
        Steps.tap(host, "ll_2_days");
        Steps.tap(host, "Confirm");
        screen = Steps.await(host, "Night Drive", false);
        assertTrue(screen, screen.contains("Blue Avenue") && !screen.contains("Night Drive"));

        Steps.tap(host, "Blue Avenue");
        Steps.tap(host, "ll_delete");
        Steps.tap(host, "md_buttonDefaultPositive");
        assertFalse(new File(dir + "Blue_Avenue.mp3").exists());
        assertNull(AppModule.getInstance().getDaoHelper().getSongByPath(dir + "Blue_Avenue.mp3"));
        assertTrue(new File(dir + "Night_Drive.mp3").exists());
    }

    @Test
    public void videoTrashAgeFilterAndDeleteForGood() throws Exception {
        VideoMedia.prepare();
        host = new StartApp.Host(true);
        host.launch(null);
        VideoDaoHelperImpl videoDb = (VideoDaoHelperImpl) AppModule.getInstance().getVideoDb();
        host.until(videoDb::isInitialized);   // the app opens its video database on a thread of its own
        // the videos as an earlier session left them in the app's database: this session goes to the trash without
        // opening the Video tab, so nothing watches the media store for it
        VideoObserver.Companion.getInstance().loadVideos(loaded -> kotlin.Unit.INSTANCE);
        videoDb.addToTrash(videoDb.getAllVideos());
        videoDb.getVideoDatabase().getOpenHelper().getWritableDatabase().execSQL("UPDATE VideoHiddenEntity SET timeGoTrash = ? WHERE hPath LIKE ?",
                new Object[]{System.currentTimeMillis() / 1000 - 3 * 86_400, "%clip two.mp4"});   // trashed three days ago
        Steps.tap(host, "tv_tab_more");
        Steps.row(host, "Manage trash");
        Steps.tap(host, Steps.text(R.string.lbl_tools_trash_video));
        String screen = Steps.await(host, "clip two", true);
        assertTrue(screen, screen.contains("\"clip\"") && screen.contains("clip two"));
        Steps.tap(host, "iv_sort");
        Steps.tap(host, "ll_2_days");
        Steps.tap(host, "Confirm");
        screen = Steps.await(host, "clip two", false);
        assertTrue(screen, screen.contains("\"clip\"") && !screen.contains("clip two"));

        Steps.tap(host, "clip");   // deleted for good: the system asks, the file goes, the row leaves the trash
        Steps.tap(host, "ll_delete");
        Steps.tap(host, "md_buttonDefaultPositive");
        host.step("allow");
        File clip = new File(System.getProperty("media.dir"), "Movies/clip.mp4");
        host.until(() -> !clip.exists() && !host.screen().contains("\"clip\""));
        screen = host.screen();
        assertFalse(clip.exists());
        assertFalse(screen, screen.contains("\"clip\""));
    }
    /** A video deleted from its menu goes to the trash; restored from there it is back in the Video tab's list. */
    @Test
    public void trashedVideoIsRestored() throws Exception {
        VideoMedia.prepare();
        host = new StartApp.Host(true);
        host.launch(null);
        Steps.tap(host, "tv_tab_video");
        Steps.await(host, "2 Videos", true);
        Steps.tap(host, "ib_item_video_more");   // the first video: clip
        Steps.tap(host, Steps.text(R.string.str_mi_delete));
        Steps.tap(host, "md_buttonDefaultPositive");
        Steps.await(host, "1 Video", true);
        Steps.tap(host, "tv_tab_more");
        Steps.row(host, "Manage trash");
        Steps.tap(host, Steps.text(R.string.lbl_tools_trash_video));
        Steps.await(host, "\"clip\"", true);
        Steps.tap(host, "clip");
        Steps.tap(host, "ll_restore");
        Steps.tap(host, "md_buttonDefaultPositive");
        String screen = Steps.await(host, "\"clip\"", false);
        assertFalse(screen, screen.contains("\"clip\""));
        host.step("back");
        Steps.tap(host, "tv_tab_video");
        screen = Steps.await(host, "2 Videos", true);
        assertTrue(screen, screen.contains("2 Videos") && screen.contains("\"clip\""));
    }
}
