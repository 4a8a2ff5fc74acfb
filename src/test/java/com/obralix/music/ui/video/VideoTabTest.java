package com.obralix.music.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.videos.Video;
import com.obralix.music.data.models.videos.VideoPlaylist;
import com.toh.mp3.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import app.di.AppModule;

/**
 * Video tab from the start: the Local page lists the folder's videos, sorts, searches, and a playlist is made and
 * filled (one video from its menu, the rest from the playlist's page with the select-all box).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class VideoTabTest {
    @Test
    public void videoTabListsSortsSearchesAndFillsAPlaylist() throws Exception {
        VideoMedia.prepare();
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        host.step("tap:tv_tab_video");
        String local = host.screen();
        assertTrue(local, local.contains("\"clip\"") && local.contains("\"clip two\""));

        // sort by name, descending: "clip two" comes first
        host.step("tap:iv_sort");
        host.step("tap:Descending");
        host.step("tap:Confirm");
        assertEquals(1, PreferenceHelper.getVideoSortBy(RuntimeEnvironment.getApplication()));
        host.until(() -> host.screen().indexOf("\"clip two\"") < host.screen().indexOf("\"clip\""));   // the list reloads off the main thread
        String sorted = host.screen();
        assertTrue(sorted, sorted.indexOf("\"clip two\"") < sorted.indexOf("\"clip\""));

        // search
        host.step("tap:iv_search");
        host.step("type:et_search=two");
        host.step("wait:1000");   // the typed text reaches the search after a 300 ms pause of typing
        assertTrue(host.screen(), found(host.screen()));
        host.step("back");

        // a new playlist from a video's menu
        host.step("tap:ib_item_video_more");
        host.step("tap:Add to playlist");
        host.step("wait:200");   // the picker opens 150 ms after the menu closes
        host.step("tap:ll_create_new_playlist");
        host.step("tap:Create");
        host.until(() -> AppModule.getInstance().getVideoDb().getPlaylistDao().getPlaylists(0, false).size() == 1);
        List<VideoPlaylist> playlists = AppModule.getInstance().getVideoDb().getPlaylistDao().getPlaylists(0, false);
        assertEquals(1, playlists.size());
        host.until(() -> !AppModule.getInstance().getVideoDb().getPlaylistDao()   // the video is added after the playlist is made
                .getVideosInPlaylist(playlists.get(0).getPlaylistId(), 0, false).isEmpty());
        List<Video> inPlaylist = AppModule.getInstance().getVideoDb().getPlaylistDao()
                .getVideosInPlaylist(playlists.get(0).getPlaylistId(), 0, false);
        assertEquals(1, inPlaylist.size());

        // the playlist's page adds the other video: the select-all box selects it, the bottom actions stay hidden
        host.step("tap:Playlist");
        host.step("tap:" + playlists.get(0).getDisplayName());
        host.step("tap:iv_add");   // the page's add icon (the tab's own lies under the page)
        host.settle();
        host.step("tap:checkbox");
        String adding = host.screen();
        assertTrue(adding, adding.contains("1 video selected"));
        assertFalse(adding, adding.contains("#tv_play") || adding.contains("#tv_delete"));
        host.step("tap:iv_save");
        long id = playlists.get(0).getPlaylistId();
        host.until(() -> AppModule.getInstance().getVideoDb().getPlaylistDao().getVideosInPlaylist(id, 0, false).size() == 2);
        assertEquals(2, AppModule.getInstance().getVideoDb().getPlaylistDao().getVideosInPlaylist(id, 0, false).size());

        // the playlist's page is closed: the tab's current screen is the Playlist page again
        host.step("back");
        VideoFragment video = videoFragment(((androidx.fragment.app.FragmentActivity) host.top()).getSupportFragmentManager());
        assertTrue(host.screen(), video.peek() instanceof com.obralix.music.ui.video.play_list.PlayListFragment);
        host.close();
    }

    /** Sorting by size, descending, puts a video over 2 GB (a sparse 3 GB copy of the clip) first. */
    @Test
    public void sortBySizeDescendingPutsAVideoOver2GbFirst() throws Exception {
        File big = new File(VideoMedia.prepare(), "Movies/clip big.mp4");
        Files.copy(new File(big.getParentFile(), "clip.mp4").toPath(), big.toPath());
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(3L << 30);   // sparse: costs no disk; the media store reports it as _size
        }
        StartApp.Host host = new StartApp.Host(true);
        try {
            host.launch(null);
            host.step("tap:tv_tab_video");
            host.until(() -> host.screen().contains("\"clip big\""));
            host.step("tap:iv_sort");
            host.step("tap:Size");
            host.step("tap:Descending");
            host.step("tap:Confirm");
            assertEquals(6, PreferenceHelper.getVideoSortBy(RuntimeEnvironment.getApplication()));
            host.until(() -> bigFirst(host.screen()));   // the list reloads off the main thread
            assertTrue(host.screen(), bigFirst(host.screen()));
        } finally {
            host.close();
            Files.deleteIfExists(big.toPath());
        }
    }

    private static boolean bigFirst(String screen) {
        int big = screen.indexOf("\"clip big\""), clip = screen.indexOf("\"clip\"");
        return big >= 0 && clip >= 0 && big < clip;
    }

    private static VideoFragment videoFragment(androidx.fragment.app.FragmentManager manager) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            VideoFragment found = fragment instanceof VideoFragment ? (VideoFragment) fragment
                    : fragment.isAdded() ? videoFragment(fragment.getChildFragmentManager()) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static boolean found(String screen) {
        return screen.contains("#rv_items") && screen.indexOf("\"clip two\"", screen.indexOf("#rv_items")) > 0;
    }
}
