/*
 * Tests the greenDAO store reached through AppModule's GreenDAOHelper. The test saves three songs,
 * one flagged as trash, and joins them to a manual-order playlist at positions 0, 1 and 2. It then
 * checks that the listing follows the join positions and leaves out the trashed song. It also
 * checks that the stored playlist still carries all three songs. Removing a song drops it from
 * both the membership check and the listing.
 */
package com.obralix.music.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.di.AppModule;

/** The greenDAO store ("local-music-db") as the app opens it through AppModule: a playlist keeps its songs. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {

    /**
     * Only the cursor id, title and path vary between test songs; all the other fields are fixed.
     */
    private static Song song(int cursorId, String title, String path) {
        return new Song(cursorId, title, 1, 2020, 180_000L, path, 0L, 7L, "Album", 3, "Artist");
    }

    /** The application opens the databases through AppModule on its worker thread at start. */
    static void appStarted() throws InterruptedException {
        // Polls up to 400 times at 25 ms, about 10 seconds, until the photo helper exists; on
        // timeout it returns without failing, and later DAO calls then meet the missing database.
        for (int i = 0; i < 400 && AppModule.getInstance().getPhotoDaoHelper() == null; i++) Thread.sleep(25);
    }

    @Test
    public void playlistKeepsItsSongsInManualOrder() throws Exception {
        appStarted();
        GreenDAOHelper dao = AppModule.getInstance().getDaoHelper();

        Song first = song(11, "Morning", "/music/morning.mp3");
        Song second = song(12, "Evening", "/music/evening.mp3");
        Song trashed = song(13, "Gone", "/music/gone.mp3");
        trashed.setTrash(true);
        dao.saveSong(first);
        dao.saveSong(second);
        dao.saveSong(trashed);

        long now = System.currentTimeMillis();
        // The returned id is the playlist key that the joins and lookups below use.
        long id = dao.savePlayListWithoutFireEvent(
                new Playlist(null, "Road trip", false, now, now, SongSort.MANUAL.getType(), 1, false, 0));
        // Evening is joined at position 0 and Morning at 1, the reverse of the save order, so the
        // expected Evening, Morning order can only come from the join positions.
        dao.saveJoin(new JoinSongWithPlayList(null, second.getId(), id, 0));
        dao.saveJoin(new JoinSongWithPlayList(null, first.getId(), id, 1));
        dao.saveJoin(new JoinSongWithPlayList(null, trashed.getId(), id, 2));

        // With these arguments, the listing leaves out the trashed song, giving 2 of 3.
        List<Song> songs = dao.getSongListOfPlaylist(id, SongSort.MANUAL, true);
        assertEquals("songs in the trash are not listed", 2, songs.size());
        assertEquals("Evening", songs.get(0).getTitle());
        assertEquals("Morning", songs.get(1).getTitle());
        assertTrue(dao.isExistSongInPlayList(first.getId(), id));

        Playlist stored = dao.getPlaylist(id);
        assertEquals("Road trip", stored.getPlaylistName());
        // The playlist's own song list counts all three joins, including the trashed one.
        assertEquals(3, stored.getSongList().size());

        // After Morning is removed, only Evening is listed, and Gone stays excluded.
        dao.removeSongOutPlaylist(first.getId(), id);
        assertFalse(dao.isExistSongInPlayList(first.getId(), id));
        assertEquals(1, dao.getSongListOfPlaylist(id, SongSort.MANUAL, true).size());
    }
}
