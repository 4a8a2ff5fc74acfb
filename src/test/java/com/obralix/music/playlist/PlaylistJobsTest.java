package com.obralix.music.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obralix.music.StartApp;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.videos.daos.PlaylistDao;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.videos.VideoPlaylist;
import com.obralix.music.data.models.videos.VideoPlaylistEntity;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.FragmentNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.di.AppModule;
import com.toh.mp3.music.player.R;

/**
 * The playlist jobs from the start command: the app starts from its manifest, the screens are
 * opened as the app opens them, and the steps are taps and typing on the shown screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class PlaylistJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StartApp.Host host;

    /** Three 40-second WAV tracks in Music/ (long enough not to be skipped as short clips) and a short video in Movies/. */
    @Before
    public void startApp() throws IOException {
        File music = folder.newFolder("Music");
        for (String name : new String[]{"Morning_Light", "Night_Drive", "River_Song"}) wav(new File(music, name + ".wav"), 40);
        try (java.io.InputStream clip = getClass().getResourceAsStream("/video/clip.mp4")) {   // and a video, for the video playlists
            java.nio.file.Files.copy(clip, new File(folder.newFolder("Movies"), "clip.mp4").toPath());
        }
        System.setProperty("media.dir", folder.getRoot().getPath());
        AppModule.getInstance().release();   // a new process: the app opens its own database
        host = new StartApp.Host(true);
        assertNotNull(host.launch(null));
    }

    @After
    public void close() {
        host.close();
    }

    /** Records the dialog events that the app's dialogs post (the lyrics page listens for them). */
    public static class DialogEvents {
        final List<com.obralix.music.evenbus.Event> seen = new ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(com.obralix.music.evenbus.Event event) {
            if (event == com.obralix.music.evenbus.Event.DIALOG_SHOWING || event == com.obralix.music.evenbus.Event.DIALOG_DISMISS) seen.add(event);
        }
    }

    private static void wav(File file, int seconds) throws IOException {
        int rate = 8000, n = rate * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + n));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(n));
            for (int i = 0; i < n; i++) out.write(128 + (int) (40 * Math.sin(i * 2 * Math.PI * 440 / rate)));
        }
    }

    private GreenDAOHelper dao() {
        return AppModule.getInstance().getDaoHelper();
    }

    private BaseActivity top() {
        return (BaseActivity) host.top();
    }

    /** Taps draw the frames that slide a tab's page in; "more:Name" taps the named playlist's more button. */
    private void steps(String... steps) {
        for (String step : steps) {
            if (step.startsWith("more:")) {
                ArrayList<View> hits = new ArrayList<>();
                for (int i = 0; i < 100 && hits.isEmpty(); i++) {   // the list loads off the main thread
                    host.step("wait:100");
                    top().getWindow().getDecorView().findViewsWithText(hits, step.substring(5), View.FIND_VIEWS_WITH_TEXT);
                }
                View row = hits.get(0);
                while (row.findViewById(R.id.iv_album_more) == null) row = (View) row.getParent();
                row.findViewById(R.id.iv_album_more).performClick();
                host.settle();
            } else if (step.startsWith("tap:")) AudioLibraryFixture.tap(host, step.substring(4));
            else host.step(step);
        }
    }

    /** The Playlists tab's more menu; tapped again while the tab's page is still coming in (off the main thread). */
    private void playlistsMenu() {
        steps("tap:Playlists");
        for (int i = 0; i < 5 && !host.screen().contains("\"Manage\""); i++) steps("tap:iv_more", "wait:500");
    }

    private Playlist playlist(String name) {
        return dao().getPlaylistByName(name);
    }

    /** Playlists tab: a new playlist is created from the dialog, then renamed and deleted from its menu. */
    @Test
    public void playlistsTabCreatesRenamesAndDeletes() {
        DialogEvents dialogEvents = new DialogEvents();
        org.greenrobot.eventbus.EventBus.getDefault().register(dialogEvents);
        steps("tap:Playlists", "tap:btn_new_playlist", "tap:Artists");   // the dialog takes a tap outside it: the tabs beneath stay
        assertTrue(host.screen(), host.screen().contains("\"Playlists\" (selected)") && host.screen().contains("-- dialog"));
        steps("type:et_playlist_name=Road trip", "tap:Create", "back");
        org.greenrobot.eventbus.EventBus.getDefault().unregister(dialogEvents);
        assertEquals("the dialog's closing is reported as its opening was", java.util.Arrays.asList(
                com.obralix.music.evenbus.Event.DIALOG_SHOWING, com.obralix.music.evenbus.Event.DIALOG_DISMISS), dialogEvents.seen);
        assertNotNull("created", playlist("Road trip"));
        assertTrue(host.screen(), host.screen().contains("Road trip"));

        steps("more:Road trip", "tap:Rename", "type:android:input=Night ride", "tap:Change");
        assertNull(playlist("Road trip"));
        assertNotNull("renamed", playlist("Night ride"));

        steps("more:Night ride", "tap:Delete", "tap:md_buttonDefaultPositive");
        assertNull("deleted", playlist("Night ride"));
    }

    /** Add songs: the picker opened from a playlist's page adds the ticked songs, which the page lists at once. */
    @Test
    public void songsAreAddedToAPlaylistAndReordered() throws Exception {
        long now = System.currentTimeMillis();
        Playlist trip = new Playlist(null, "Trip", false, now, now, 0, 1, false, 0);
        trip.setId(dao().savePlayListWithoutFireEvent(trip));
        FragmentNavigator.openPlaylistDetails(top(), dao().getPlaylist(trip.getId()));
        host.settle();
        steps("tap:tv_add_songs");
        AudioLibraryFixture.waitFor(host, "Morning_Light");
        steps("wait:1000", "tap:Morning_Light", "tap:River_Song", "tap:iv_save");
        host.until(() -> dao().getAllSongInPlaylistWithoutCheck(trip.getId()).size() == 2);   // saved off the main thread
        assertEquals(2, dao().getAllSongInPlaylistWithoutCheck(trip.getId()).size());

        host.until(() -> AudioLibraryFixture.detail(host.screen()).contains("River_Song"));   // the page, still open, reloads
        String page = AudioLibraryFixture.detail(host.screen());
        assertTrue(page, page.contains("River_Song") && page.contains("Morning_Light") && !page.contains("Night_Drive"));
    }

    /** Manage playlists (Playlists tab, more, Manage): a drag moves the first playlist below the second; the order is saved. */
    @Test
    public void playlistsAreReorderedByDrag() throws Exception {
        long now = System.currentTimeMillis();
        for (String name : new String[]{"Alpha", "Beta"}) dao().savePlayListWithoutFireEvent(new Playlist(null, name, false, now, now, 0, 1, false, 0));
        playlistsMenu();
        steps("tap:Manage");
        androidx.recyclerview.widget.RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.findViewHolderForAdapterPosition(1) == null); i++) {   // the screen loads off the main thread
            host.step("wait:100");
            for (androidx.fragment.app.Fragment f : top().getSupportFragmentManager().getFragments())
                if (f instanceof com.obralix.music.ui.playlist.manage.ManagePlaylistFragment && f.getView() != null) list = f.getView().findViewById(R.id.rv_items);
        }
        List<Playlist> before = ((com.obralix.music.ui.playlist.manage.ItemManagePlaylistAdapter) list.getAdapter()).getAllPlaylists();
        steps("drag:" + before.get(0).getPlaylistName() + "=" + before.get(1).getPlaylistName());   // the first row by its handle onto the next
        for (int i = 0; i < 100 && dao().getPlaylist(before.get(0).getId()).getPos() != 1; i++) {   // saved off the main thread
            Thread.sleep(50);
            host.step("wait:100");
        }
        assertEquals(1, dao().getPlaylist(before.get(0).getId()).getPos());
        assertEquals(0, dao().getPlaylist(before.get(1).getId()).getPos());
    }

    /** Favourites: "Add to favorites" from a playlist's menu fills the favourites playlist. */
    @Test
    public void favouritesFill() throws Exception {
        long now = System.currentTimeMillis();
        Playlist mix = new Playlist(null, "Mix", false, now, now, 0, 1, false, 0);
        mix.setId(dao().savePlayListWithoutFireEvent(mix));
        List<Song> all = dao().getSongList();
        com.obralix.music.utils.MusicUtils.addSongsToPlaylistSync(all, mix);
        steps("tap:Playlists", "more:Mix", "tap:Add to favorites");
        Playlist favorites = dao().getFavoritesPlaylist();
        assertNotNull(favorites);
        host.until(() -> dao().getAllSongInPlaylistWithoutCheck(favorites.getId()).size() == all.size());
        assertEquals(all.size(), dao().getAllSongInPlaylistWithoutCheck(favorites.getId()).size());
    }

    /** Audiobooks tab: a book played again starts where it stopped. */
    @Test
    public void audiobookResumesAtSavedPosition() throws Exception {
        Song song = dao().getSongList().get(0);
        AudioBook book = new AudioBook(song.getCursorId(), 20_000L, 1);
        dao().saveAudioBooks(Collections.singletonList(book));
        MusicPlayer.notifyAudioBooksChanged();
        steps("tap:Audiobooks", "tap:" + song.getTitle(), "wait:500");
        host.until(() -> MusicPlayer.getPosition() >= 20_000);
        assertTrue("playing from " + MusicPlayer.getPosition(), MusicPlayer.getPosition() >= 20_000);
    }

    /** Manage audiobooks (Audiobooks tab, Manage): the book whose check box is ticked is the one removed from the books. */
    @Test
    public void audiobookTickedInManageIsRemoved() throws Exception {
        List<Song> songs = dao().getSongList();
        dao().saveAudioBooks(java.util.Arrays.asList(new AudioBook(songs.get(0).getCursorId(), 0L, 1), new AudioBook(songs.get(1).getCursorId(), 0L, 2)));
        MusicPlayer.notifyAudioBooksChanged();
        steps("tap:Audiobooks", "tap:iv_more_menu");
        AudioLibraryFixture.touchInRow(host, songs.get(0).getTitle(), R.id.checkbox);
        assertTrue(host.screen(), host.screen().contains("\"1 " + top().getString(R.string.audiobooks_selected) + "\""));
        steps("tap:tv_remove_from", "tap:md_buttonDefaultPositive");
        host.until(() -> dao().getAudioBooks().size() == 1);
        assertNull(dao().getAnAudioBook(songs.get(0).getCursorId()));
        assertNotNull(dao().getAnAudioBook(songs.get(1).getCursorId()));
    }

    /**
     * Backup: all playlists go to a zip in the device's Download/MusicPlaylistBackup and come back after deletion, as
     * ticked in the restore list (the favourites' check box unticks them, so no existing playlist is in the way).
     */
    @Test
    public void backupRestoresDeletedPlaylists() throws Exception {
        long now = System.currentTimeMillis();
        Playlist trip = new Playlist(null, "Trip", false, now, now, 0, 1, false, 0);
        trip.setId(dao().savePlayListWithoutFireEvent(trip));
        com.obralix.music.utils.MusicUtils.addSongsToPlaylistSync(dao().getSongList(), trip);
        playlistsMenu();
        steps("tap:Backup all playlists", "tap:Got it", "type:edt_backup_file_name=trip_backup", "tap:Confirm", "tap:Got it");
        File backup = new File(android.os.Environment.getExternalStoragePublicDirectory("Download"), "MusicPlaylistBackup/trip_backup");
        host.until(backup::isFile);
        assertTrue(backup.getPath(), backup.isFile());

        dao().deletePlayLists(Collections.singletonList(dao().getPlaylist(trip.getId())));
        assertNull(playlist("Trip"));
        playlistsMenu();   // Restore playlist: the folder picker answers with the backup folder, then the list shows the file
        steps("tap:Restore playlist", "tap:OK", "pick:" + folder.getRoot().toPath().relativize(backup.getParentFile().toPath()));
        assertTrue(host.screen(), host.screen().contains("\"0 minutes ago\""));   // the backup just made
        steps("tap:trip_backup");
        AudioLibraryFixture.touchInRow(host, top().getString(R.string.str_lbl_favorite_list), R.id.checkbox);
        steps("tap:Restore now");
        host.until(() -> playlist("Trip") != null && dao().getAllSongInPlaylistWithoutCheck(playlist("Trip").getId()).size() == 3);
        Playlist restored = playlist("Trip");
        assertNotNull("restored", restored);
        assertEquals(3, dao().getAllSongInPlaylistWithoutCheck(restored.getId()).size());
    }

    /** Video playlists: backed up from the Video tab's Playlist page, deleted from its menu (the dialog counts videos), and restored from the backup with their videos. */
    @Test
    public void videoBackupRestoresDeletedPlaylist() throws Exception {
        steps("tap:tv_tab_video");   // the tab reads the media store's videos off the main thread
        host.until(() -> !AppModule.getInstance().getVideoDb().getAllVideos().isEmpty());
        PlaylistDao playlists = AppModule.getInstance().getVideoDb().getPlaylistDao();
        long clips = playlists.insertPlaylist(new VideoPlaylistEntity("Clips"));
        playlists.addVideosToPlaylist(clips, AppModule.getInstance().getVideoDb().getAllVideos());
        steps("tap:Playlist", "tap:iv_more", "tap:Backup all playlists", "type:edt_backup_file_name=clips_backup", "tap:Confirm", "tap:Got it");
        File backup = new File(android.os.Environment.getExternalStoragePublicDirectory("Download"), "VideoPlaylistBackup/clips_backup");
        host.until(backup::isFile);
        assertTrue(backup.getPath(), backup.isFile());

        AudioLibraryFixture.touchInRow(host, "Clips", R.id.ib_item_playlist_more);   // deleted from its menu
        steps("tap:Delete");
        assertTrue(host.screen(), host.screen().contains("\"Clips Number of videos: 1\""));
        steps("tap:md_buttonDefaultPositive");
        host.until(() -> playlists.getPlaylists(0, false).isEmpty());
        assertTrue(playlists.getPlaylists(0, false).isEmpty());
        steps("tap:iv_more", "tap:Restore playlist", "tap:OK", "pick:" + folder.getRoot().toPath().relativize(backup.getParentFile().toPath()), "tap:clips_backup");
        AudioLibraryFixture.touchInRow(host, top().getString(R.string.lbl_video_favorites), R.id.checkbox);
        steps("tap:Restore now");
        host.until(() -> playlists.getPlaylists(0, false).size() == 1);
        VideoPlaylist restored = playlists.getPlaylists(0, false).get(0);
        assertEquals("Clips", restored.getDisplayName());
        assertEquals(1, playlists.getVideosInPlaylist(restored.getPlaylistId(), 0, false).size());
    }
}
