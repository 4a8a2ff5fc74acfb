/*
 * Each test prepares the video media, launches the app and opens the Video tab's selection screen,
 * then works on it. One selects all videos and adds them to favourites. One opens the Add to
 * playlist picker before and after the activity is recreated. One deletes a video for good and
 * then copies its file back. Each test makes its own host and closes it at its end.
 */
package com.obralix.music.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obralix.music.StartApp;
import com.obralix.music.ui.video.select_video.SelectVideoActivity;
import com.toh.mp3.music.player.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.di.AppModule;

/** Videos are selected on the selection screen and added to the favourites. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class SelectVideoTest {
    @Test
    public void selectedVideosGoToFavourites() throws Exception {
        StartApp.Host host = openSelection();
        host.step("tap:iv_check_all");
        String screen = host.screen();
        // Select-all covers the two prepared videos.
        assertTrue(screen, screen.contains("2 videos selected"));
        // Remove and unfavourite belong to other modes and must not show here.
        assertFalse("only this mode's actions: " + screen, screen.contains("#tv_remove_from") || screen.contains("#tv_unfavorite"));
        View list = host.top().findViewById(R.id.rv_videos);
        // Taller than half the window means the list fills the screen rather than collapsing.
        assertTrue("the list fills the screen", list.getHeight() > host.top().getWindow().getDecorView().getHeight() / 2);
        host.step("tap:tv_favorites");
        // Both selected videos are now among the favourite ids in the video database.
        assertEquals(2, AppModule.getInstance().getVideoDb().getPlaylistDao().getFavoriteVideoIds().size());
        host.close();
    }

    /** After the device turns, Add to opens the playlist picker on the rebuilt selection screen. */
    @Test
    public void addToPicksAPlaylistAfterTheScreenTurns() throws Exception {
        StartApp.Host host = openSelection();
        host.step("tap:iv_check_all");
        host.step("tap:tv_add_to");
        host.step("wait:200");   // the picker opens 150 ms after the tap
        assertTrue(host.screen(), host.screen().contains("#ll_create_new_playlist"));
        // Closes the picker before the activity is rebuilt.
        host.step("back");
        // recreate rebuilds the activity as a rotation would; the 500 ms wait lets the new one
        // come up.
        host.top().recreate();
        host.step("wait:500");
        host.step("tap:iv_check_all");   // the rebuilt screen starts with no selection
        host.step("tap:tv_add_to");
        host.step("wait:200");
        assertTrue(host.screen(), host.screen().contains("#ll_create_new_playlist"));
        host.close();
    }

    /** A video deleted for good shows again once its file is copied back to the device. */
    @Test
    public void videoDeletedForGoodComesBackWithItsFile() throws Exception {
        StartApp.Host host = openSelection();
        // The file is copied aside first, because the permanent delete below removes it from the
        // media folder.
        File copy = new File(Files.createTempDirectory("download").toFile(), "clip two.mp4");
        Files.copy(new File(System.getProperty("media.dir"), "Movies/clip two.mp4").toPath(), copy.toPath());
        // Opens the video, deletes it permanently, confirms, grants the system's request and goes
        // back.
        for (String step : new String[]{"tap:clip two", "tap:tv_delete", "tap:Delete permanently", "tap:Delete", "allow", "back"}) host.step(step);
        assertFalse(host.screen(), host.screen().contains("\"clip two\""));
        // Puts the saved file back under Movies; the test then polls until the title is listed
        // again.
        host.step("copy:" + copy + "=Movies");
        host.until(() -> host.screen().contains("\"clip two\""));
        assertTrue(host.screen(), host.screen().contains("\"clip two\""));
        host.close();
    }

    /** The app started over the videos, the Video tab's selection screen opened. */
    private static StartApp.Host openSelection() throws Exception {
        // The media is prepared before the host is made and launched.
        VideoMedia.prepare();
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        host.step("tap:tv_tab_video");
        host.step("tap:iv_selection");
        // Fails early if the selection icon opened some other screen.
        assertTrue(host.top() instanceof SelectVideoActivity);
        return host;
    }
}
