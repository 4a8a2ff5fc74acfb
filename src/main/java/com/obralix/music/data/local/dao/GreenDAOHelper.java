/*
 * Wraps one greenDAO DaoSession as the app's data-access layer for songs, folders, playlists and
 * their song links, audio books, play history, played positions, lyrics, search history, the last
 * scan time, and browser bookmarks and history. Most methods fall back to an empty list, null,
 * false or Song.EMPTY_SONG when the session is null. Many methods post an EventEnvelope on the
 * default EventBus after a write so that listeners can reload. Song lists come from greenDAO query
 * builders or raw SQL that filter on the Exclude, Trash and Status columns and on a minimum
 * duration read from MusicUtils or PreferenceHelper. History and audio-book rows join to a song's
 * cursor id, while playlist links join to its database id. Several list methods overwrite the
 * shared ignoreSongDuration field before use, and ExcludeHelper holds the stored excluded folder
 * paths and song ids.
 */
package com.obralix.music.data.local.dao;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import com.obralix.music.ui.browser.models.Bookmark;
import com.obralix.music.ui.browser.models.BrowserHistory;

import com.blankj.utilcode.util.CollectionUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.toh.mp3.music.player.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.AudioBookDao;
import com.obralix.music.data.models.DaoSession;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.FolderDao;
import com.obralix.music.data.models.History;
import com.obralix.music.data.models.HistoryDao;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.JoinSongWithPlayListDao;
import com.obralix.music.data.models.Lyric;
import com.obralix.music.data.models.LyricDao;
import com.obralix.music.data.models.PlayedPosition;
import com.obralix.music.data.models.PlayedPositionDao;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.PlaylistDao;
import com.obralix.music.data.models.Scan;
import com.obralix.music.data.models.ScanDao;
import com.obralix.music.data.models.SearchHistory;
import com.obralix.music.data.models.SearchHistoryDao;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.SongCustomModel;
import com.obralix.music.data.models.SongDao;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.data.models.sorts.TrashSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.browser.models.BookmarkDao;
import com.obralix.music.ui.browser.models.HistoryBrowserDao;
import com.obralix.music.ui.playlist.addsong.popup.ChooseAudioType;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import cursor.CursorHelper;

import app.events.EventEnvelope;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tabs.LocaleHelper;

import media.SongMediaStore;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;

import app.playlist3.PlaylistDefaults;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.functions.Function1;

public class GreenDAOHelper {

    public static final String TAG = "GreenDAOHelper";
    /**
     * Upper bound on what getRecentlyFoldersList returns; it stops reading the cursor as soon as
     * this many folders have been added.
     */
    public static final int RECENT_FOLDER_LIMIT = 20;
    public static final int HISTORY_LIMIT = 200;

    /**
     * Fixed primary key of the single SCAN row: saveScanLastTime always writes id 1, and
     * getScanLastTime reads the first row.
     */
    public static final long SCAN_ID_UNIQUE = 1L;

    /**
     * Chunk size used by removeSongsOutPlaylist, so each IN query over song ids binds at most 990
     * ids plus the playlist id.
     */
    public static int MAX_VARIABLE_NUMBER = 990;

    /**
     * Minimum song duration shared between queries. getBaseQueryBuilderSong and most list methods
     * overwrite it from MusicUtils before use, and the raw-SQL methods paste it into their WHERE
     * text.
     */
    long ignoreSongDuration = 0;
    /**
     * Minimum song size, refreshed from MusicUtils together with the duration threshold.
     */
    long ignoreSize = 0;

    private DaoSession mDaoSession;
    private Context mContext;

    /**
     * When true, the next call to one of the song-list methods returns songFrgList unchanged and
     * clears the flag, so a prepared list is served once without a query.
     */
    private boolean isFirstTime = false;
    /**
     * List handed back by that one-shot path; each query path empties it after loading fresh
     * results.
     */
    private List<Song> songFrgList = new ArrayList<>();

    /**
     * Keeps the context for preferences, strings, album-art lookup and file deletion, and the
     * session that every method reads through; with a null session the methods return their empty
     * fallbacks.
     */
    public GreenDAOHelper(Context context, DaoSession daoSession) {
        this.mContext = context;
        this.mDaoSession = daoSession;
    }

    /**
     * Removes all song links of one playlist in one transaction and posts no event; deletePlayList
     * and deletePlayLists call it after removing the playlist row, so no link points at a missing
     * playlist.
     */
    private void deleteJoinPlayListByPlaylistId(long idPlaylist) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao =
                    mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> listJoins = joinSongWithPlayListDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.PlaylistId
                                                                                                   .eq(idPlaylist))
                    .build()
                    .list();
            if (listJoins != null && !listJoins.isEmpty()) {
                joinSongWithPlayListDao.deleteInTx(listJoins);
            }
        }
    }

    /**
     * Appends folder songs to listFinal, leaving out any song whose cursor id is in
     * excludeCursorSet; with a null or empty set every song is appended. Example: folder songs
     * with cursor ids 4, 7 and 9 and the set {7} append 4 and 9, so a song hidden on its own stays
     * hidden when its folder is shown again.
     */
    private void filterSongsForIncludeFolder(List<Song> listFinal,
            Set<Integer> excludeCursorSet,
            List<Song> listFolderSongs) {
        if (excludeCursorSet == null || excludeCursorSet.isEmpty()) {
            listFinal.addAll(listFolderSongs);
            return;
        }

        for (Song itemSong : listFolderSongs) {
            if (!excludeCursorSet.contains(itemSong.getCursorId())) {
                listFinal.add(itemSong);
            }
        }
    }

    /**
     * Picks from excludeSongs the songs whose cursor id is among excludeIds. When excludeIds is
     * null or empty, the ids stored by ExcludeHelper are used instead. The scan stops once the
     * result holds as many songs as there are ids, so ids [3, 8] over candidates 3, 5, 8, 12
     * return 3 and 8 without looking at 12. Duplicate ids raise that stop count, but the set
     * treats them as one id.
     */
    private List<Song> getFinalExcludeSongList(List<Integer> excludeIds,
            List<Song> excludeSongs) {

        if (CollectionUtils.isEmpty(excludeIds)) {
            excludeIds = new ArrayList<>(ExcludeHelper.getExcludedSongIds(mContext));
        }

        List<Song> finalExcludeSongs = new ArrayList<>();

        int amountExcludeOwnStorageItems = excludeIds.size();
        Set<Integer> setCursorId = getSongExcludedSet(excludeIds);

        for (Song item : excludeSongs) {
            if (setCursorId.contains(item.cursorId)) {

                finalExcludeSongs.add(item);

                if (finalExcludeSongs.size() >= amountExcludeOwnStorageItems) {
                    break;
                }
            }
        }

        return finalExcludeSongs;
    }

    /**
     * Copies the ids into a HashSet so each membership check in the loops is a constant-time
     * lookup, not a list scan.
     */
    private Set<Integer> getSongExcludedSet(Collection<Integer> excludeIds) {
        return new HashSet<>(excludeIds);
    }

    /**
     * Moves audio-book rows to new track ids after a rescan gave songs new cursor ids, using the
     * old-to-new pairs collected by saveSongs. Returns early on an empty map or an empty
     * audio-book table. Changed rows are written in one updateInTx. Example: the entry 15→42 moves
     * every audio book with track 15 to track 42.
     */
    private void updateAudioBookCursorChanged(HashMap<Integer, Integer> hashMapReloadId) {
        if (mDaoSession != null) {
            if (hashMapReloadId == null || hashMapReloadId.size() <= 0) {
                return;
            }
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            if (audioBookDao.count() <= 0) {
                return;
            }
            List<AudioBook> listAllAudioBookUpdate = new ArrayList<>();
            for (Map.Entry<Integer, Integer> entry : hashMapReloadId.entrySet()) {
                List<AudioBook> list = audioBookDao.queryBuilder()
                        .where(AudioBookDao.Properties.TrackId.eq(entry.getKey()))
                        .build()
                        .list();
                if (list != null && list.size() > 0) {
                    for (AudioBook item : list) {
                        item.setTrackId(entry.getValue());
                    }
                    listAllAudioBookUpdate.addAll(list);
                }
            }
            if (listAllAudioBookUpdate.size() > 0) {
                audioBookDao.updateInTx(listAllAudioBookUpdate);
            }
        }
    }

    /**
     * Deletes the audio books whose track id no longer matches any SONG row, one getSongByCursorId
     * query per book. Only a null result counts as missing; the Song.EMPTY_SONG returned after a
     * query error keeps the book.
     */
    private void deleteAudioBooksWithoutSong(List<AudioBook> listAudioBook) {
        List<AudioBook> listMissing = new ArrayList<>();
        for (AudioBook audioBook : listAudioBook) {
            if (getSongByCursorId(audioBook.getTrackId()) == null) {
                listMissing.add(audioBook);
            }
        }
        if (!listMissing.isEmpty()) {
            mDaoSession.getAudioBookDao().deleteInTx(listMissing);
        }
    }

    /**
     * Toggles a bookmark by URL. An existing match is deleted and false is returned; otherwise the
     * model is saved and true is returned. The result is therefore the bookmarked state after the
     * call.
     */
    public boolean addOrRemoveBookmark(Bookmark model) {
        if (mDaoSession != null) {
            Bookmark bookmark = getBookmarkWithUrl(model.getUrl());
            if (bookmark != null) {
                DebugLog.loge("Remove Bookmark:\n" + model.getUrl());
                deleteBookmarkWithUrl(model.getUrl());
                return false;
            } else {
                try {
                    DebugLog.loge("Add Bookmark:\n" + model.getUrl());
                    // Save errors are swallowed, and the method then reports false, meaning "not
                    // added".
                    mDaoSession.getBookmarkDao()
                            .save(model);
                    return true;
                } catch (Exception ignored) {

                }
                return false;
            }
        }
        return false;
    }

    /**
     * Stores where playback of a song finished, but only when the save-position preference is on.
     * Any earlier row for the song is removed first, so at most one position per song is kept.
     */
    public void addSongInPlayedPosition(long songId, long timeFinished) {
        if (PreferenceHelper.isSavePlayedPositionEnabled(mContext)) {
            if (mDaoSession != null) {
                if (isExistSongInPlayedPosition(songId)) {
                    deleteSongInPlayedPosition(songId);
                }
                PlayedPosition item = new PlayedPosition(songId, timeFinished);
                mDaoSession.getPlayedPositionDao()
                        .save(item);
            }
        }
    }

    /**
     * Links a song to the favorites playlist, first creating that playlist when no row has the
     * favorite flag. Nothing is written when the link already exists, so repeated calls add no
     * duplicates. saveJoin then posts PLAYLIST_CHANGED for the favorites id.
     */
    public void addToFavorite(Song song) {
        if (song == null) {
            return;
        }
        Playlist playListFavorite = getFavoritesPlaylist();
        if (playListFavorite == null) {
            saveFavoritesPlaylist();
            playListFavorite = getFavoritesPlaylist(); //get the new favorite playlist created
        }
        if (!isExistSongInPlayList(song.getId(), playListFavorite.getId())) {
            JoinSongWithPlayList joinSongWithPlayList = new JoinSongWithPlayList();
            joinSongWithPlayList.setPlaylistId(playListFavorite.getId());
            joinSongWithPlayList.setSongId(song.getId());
            saveJoin(joinSongWithPlayList);
        }
    }

    /**
     * Deletes the folder rows that no song points at, using one raw DELETE with a NOT IN subquery
     * over the folder ids in SONG; SQL errors are swallowed.
     */
    public void cleanUpFolders() {
        if (mDaoSession == null)
            return;

        String query =
                "DELETE FROM FOLDER WHERE " + FolderDao.Properties.Id.columnName + " NOT IN (" + "SELECT DISTINCT " + SongDao.Properties.FolderId.columnName +
                        " FROM SONG)";

        try {
            mDaoSession.getDatabase()
                    .execSQL(query);
        } catch (Exception ignored) {

        }
    }

    /**
     * Removes every saved played position, whatever the save-position preference says.
     */
    public void clearSongInPlayedPosition() {
        if (mDaoSession != null) {
            mDaoSession.getPlayedPositionDao()
                    .deleteAll();
        }
    }

    /**
     * Deletes every song with this exact album name, audio files included, through deleteSongs.
     * Always returns true, even when the session is null or nothing matched.
     */
    public boolean deleteAlbum(String albumName) {
        if (mDaoSession != null) {
            List<Song> listSong =
                    mDaoSession.getSongDao().queryBuilder().where(SongDao.Properties.AlbumName.eq(albumName)).build().list();
            if ((listSong != null) && !listSong.isEmpty()) {
                deleteSongs(listSong);
            }
        }
        return true;
    }

    public void deleteAllBookmarks() {
        if (mDaoSession != null) {
            mDaoSession.getBookmarkDao().deleteAll();
        }
    }

    /**
     * Empties the folder table without touching songs; their folder ids match no row until folders
     * are saved again.
     */
    public void deleteAllFolders() {
        if (mDaoSession != null) {
            mDaoSession.getFolderDao()
                      .deleteAll();
        }
    }

    /**
     * Type 0 holds favorite entries and type 1 the others; only rows of the chosen type are loaded
     * and then deleted in one transaction.
     */
    public void deleteAllSearchHistory(boolean isFavorite) {
        if (mDaoSession != null) {
            SearchHistoryDao searchHistoryDao = mDaoSession.getSearchHistoryDao();
            QueryBuilder<SearchHistory> queryBuilder = searchHistoryDao.queryBuilder();
            queryBuilder.where(SearchHistoryDao.Properties.Type.eq(isFavorite ? 0 : 1));
            searchHistoryDao.deleteInTx(queryBuilder.list());
        }
    }

    /**
     * Empties only the SONG table. Playlist links, history rows and audio books that refer to
     * those songs stay in place.
     */
    public void deleteAllSongs() {
        if (mDaoSession != null) {
            mDaoSession.getSongDao()
                       .deleteAll();
            EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        }
    }

    /**
     * Same as deleteAlbum, matching on the exact artist name, with audio files deleted and true
     * returned in every case.
     */
    public boolean deleteArtist(String artistName) {
        if (mDaoSession != null) {
            List<Song> listSong =
                    mDaoSession.getSongDao().queryBuilder().where(SongDao.Properties.ArtistName.eq(artistName)).build().list();
            if ((listSong != null) && !listSong.isEmpty()) {
                deleteSongs(listSong);
            }
        }
        return true;
    }

    /**
     * Deletes one audio-book row without posting an event.
     */
    public void deleteAudioBook(AudioBook audioBook) {
        if (mDaoSession != null && audioBook != null) {
            mDaoSession.getAudioBookDao()
                    .delete(audioBook);
        }
    }

    /**
     * Deletes the books one call at a time rather than in one transaction, and posts no event.
     */
    public void deleteAudioBooks(List<AudioBook> listAudioBook) {
        if (mDaoSession != null && listAudioBook != null && !listAudioBook.isEmpty()) {
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            for (AudioBook ab : listAudioBook) {
                audioBookDao.delete(ab);
            }
        }
    }

    /**
     * Deletes every bookmark with exactly this URL in one transaction; returns true only when at
     * least one existed.
     */
    public boolean deleteBookmarkWithUrl(String bookmarkUrl) {
        if (mDaoSession != null) {
            List<Bookmark> list = mDaoSession.getBookmarkDao()
                    .queryBuilder()
                    .where(BookmarkDao.Properties.Url.eq(bookmarkUrl))
                    .build()
                    .list();
            if (UtilsLib.isEmptyList(list)) {
                return false;
            }
            mDaoSession.getBookmarkDao()
                        .deleteInTx(list);
            return true;
        }
        return false;
    }

    /**
     * Deletes the given bookmarks in one transaction; the varargs array is cloned before it is
     * wrapped as a list.
     */
    public void deleteBookmarks(Bookmark... items) {
        if (mDaoSession != null) {
            mDaoSession.getBookmarkDao()
                    .deleteInTx(Arrays.asList(items.clone()));
        }
    }

    public void deleteBrowserAllHistory() {
        if (mDaoSession != null) {
            mDaoSession.getHistoryBrowserDao().deleteAll();
        }
    }

    /**
     * Same as deleteBookmarks for browser history entries.
     */
    public void deleteBrowserHistories(BrowserHistory... items) {
        if (mDaoSession != null) {
            mDaoSession.getHistoryBrowserDao().deleteInTx(Arrays.asList(items.clone()));
        }
    }

    /**
     * Delegates to deleteFolder(long), which deletes the folder's songs and their audio files
     * before the folder row.
     */
    public void deleteFolder(Folder folder) {
        if (mDaoSession == null || folder == null) {
            return;
        }

        deleteFolder(folder.getId());
    }

    /**
     * Same as deleteAlbum, matching on the exact genre name.
     */
    public boolean deleteGenre(String genreName) {
        if (mDaoSession != null) {
            List<Song> listSong = mDaoSession.getSongDao().queryBuilder().where(SongDao.Properties.GenreName.eq(genreName)).build().list();
            if ((listSong != null) && !listSong.isEmpty()) {
                deleteSongs(listSong);
            }
        }
        return true;
    }

    /**
     * Bulk-deletes the folders flagged as inside the store (IsOutStore false). The DELETE goes
     * straight to the database, so the session is cleared afterwards; otherwise cached Folder
     * objects for the deleted rows could still be returned.
     */
    public void deleteInStoreFolders() {
        if (mDaoSession != null) {
            mDaoSession.getFolderDao().queryBuilder().where(FolderDao.Properties.IsOutStore.eq(false)).buildDelete().executeDeleteWithoutDetachingEntities();
            mDaoSession.clear();
        }
    }

    /**
     * Removes a song from every playlist it is in. One PLAYLIST_CHANGED event with a fixed
     * playlist id is posted, and only when at least one link existed.
     */
    public void deleteJoinPlayListBySongId(long idSong) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao =
                    mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> listJoins =
                    joinSongWithPlayListDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId.eq(idSong)).build().list();
            if (listJoins != null && !listJoins.isEmpty()) {
                joinSongWithPlayListDao.deleteInTx(listJoins);
                EventEnvelope eventEnvelope = new EventEnvelope(Event.PLAYLIST_CHANGED);
                eventEnvelope.setPlaylistId(101L);
                EventBus.getDefault().post(eventEnvelope);
            }
        }
    }

    /**
     * Deletes the lyric rows that have no song id; a failure is only logged.
     */
    public void deleteLyricLessVersion94() {
        if (mDaoSession != null) {
            LyricDao lyricDao = mDaoSession.getLyricDao();
            try {
                List<Lyric> listLyric = lyricDao.queryBuilder().where(LyricDao.Properties.SongId.isNull()).build().list();
                mDaoSession.getLyricDao()
                        .deleteInTx(listLyric);
            } catch (Exception e) {
                DebugLog.loge(e.getMessage());
            }
        }
    }

    /**
     * Delegates by id and reports true even when the session or the playlist is null.
     */
    public boolean deletePlayList(Playlist playlist) {
        if (mDaoSession != null) {
            if (playlist != null) {
                deletePlayList(playlist.getId());
            }
        }
        return true;
    }

    /**
     * Deletes the playlist rows in one transaction, posts PLAYLIST_LIST_CHANGED, and then removes
     * each playlist's song links, one playlist at a time. Returns false only for a null session or
     * list.
     */
    public boolean deletePlayLists(List<Playlist> listPlaylist) {
        if (mDaoSession != null) {
            if (listPlaylist != null) {
                PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
                List<Long> listIds = new ArrayList<>();
                for (Playlist item : listPlaylist) {
                    listIds.add(item.getId());
                }
                playlistDao.deleteInTx(listPlaylist);
                EventBus.getDefault()
                        .post(new EventEnvelope(Event.PLAYLIST_LIST_CHANGED));
                for (Long item : listIds) {
                    deleteJoinPlayListByPlaylistId(item);
                }
                return true;
            }
        }
        return false;
    }

    public void deleteSearchHistory(SearchHistory item) {
        if (mDaoSession != null && item != null) {
            mDaoSession.getSearchHistoryDao().delete(item);
        }
    }

    /**
     * Removes only the database row, not the audio file. It then posts SONG_DELETED with the path,
     * album and artist, and finally unlinks the song from every playlist using the id read before
     * deletion.
     */
    public void deleteSong(Song song) {
        if (mDaoSession != null) {
            if (song != null) {
                long idSong = song.getId();
                mDaoSession.getSongDao().deleteByKey(song.getId());
                EventEnvelope eventEnvelope = new EventEnvelope(Event.SONG_DELETED);
                eventEnvelope.setSongPath(song.getData());
                eventEnvelope.setAlbumName(song.getAlbumName());
                eventEnvelope.setArtistName(song.getArtistName());
                EventBus.getDefault().post(eventEnvelope);
                deleteJoinPlayListBySongId(idSong);
            }
        }
    }

    /**
     * Bulk-deletes history rows matching HISTORY.SongId, which the history queries here join to
     * SONG.CursorId, so the argument must be in that id space. The DELETE skips greenDAO's cache,
     * so the session is cleared afterwards.
     */
    public void deleteSongHistory(long songId) {
        if (mDaoSession != null) {
            mDaoSession.queryBuilder(History.class)
                    .where(HistoryDao.Properties.SongId.eq(songId)).buildDelete().executeDeleteWithoutDetachingEntities();
            mDaoSession.clear();
        }
    }

    /**
     * Bulk-deletes the saved position of one song; the session is cleared for the same reason as
     * in deleteSongHistory.
     */
    public void deleteSongInPlayedPosition(long songId) {
        if (mDaoSession != null) {
            mDaoSession.queryBuilder(PlayedPosition.class)
                    .where(PlayedPositionDao.Properties.SongId.eq(songId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            mDaoSession.clear();
        }
    }

    /**
     * Deletes each song's audio file through SongMediaStore and removes the row only when that
     * succeeds, counting the successes. The deleted songs' playlist links are then removed with
     * one query and one delete per link. SONG_LIST_CHANGED is posted for any non-empty input, even
     * when no file was deleted. Example: three songs where one file deletion fails return 2, and
     * that song keeps its row and links.
     */
    public int deleteSongs(List<Song> songs) {
        int deleted = 0;
        if (mDaoSession != null) {
            if (songs != null && !songs.isEmpty()) {
                List<Long> listIds = new ArrayList<>();
                SongDao songDao = mDaoSession.getSongDao();
                for (Song song : songs) {
                    if (SongMediaStore.deleteAudioFile(mContext, song.getData())) {
                        deleted++;
                        listIds.add(song.getId());
                        songDao.delete(song);
                    }
                }
                for (Long id : listIds) {
                    JoinSongWithPlayListDao joinSongWithPlayListDao =
                            mDaoSession.getJoinSongWithPlayListDao();
                    List<JoinSongWithPlayList> listJoins =
                            joinSongWithPlayListDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId.eq(id)).build().list();
                    if (listJoins != null && !listJoins.isEmpty()) {
                        for (JoinSongWithPlayList item : listJoins) {
                            joinSongWithPlayListDao.delete(item);
                        }
                    }
                }
                EventBus.getDefault()
                        .post(new EventEnvelope(Event.SONG_LIST_CHANGED));
            }
        }
        return deleted;
    }

    /**
     * Permanently deletes trashed songs. The player queue is updated with the whole list before
     * any file is touched. Each song's isDeletedSuccess flag records its own outcome. Only songs
     * whose file was removed go on to deleteSongsJustInDBApp, and their count is returned.
     */
    public int deleteSongsInTrash(List<Song> songs) {
        int deleted = 0;
        if (mDaoSession != null) {
            if (songs != null && !songs.isEmpty()) {
                List<Long> listIdDB = new ArrayList<>();
                List<Long> listIdMediaStore = new ArrayList<>();
                SongDao songDao = mDaoSession.getSongDao();
                List<Song> listNeedDel = new ArrayList<>();
                MusicPlayer.updateQueue(songs);
                for (Song song : songs) {
                    if (SongMediaStore.deleteAudioFileChecked(mContext, song.getData())) {
                        deleted++;
                        song.isDeletedSuccess = true;
                        listNeedDel.add(song);
                    } else {
                        song.isDeletedSuccess = false;
                    }
                }

                deleteSongsJustInDBApp(listNeedDel);
            }
        }

        return deleted;
    }

    /**
     * Removes songs from the database without touching their files, together with their playlist
     * links (matched by song id) and audio-book rows (matched by cursor id). Links and audio books
     * are gathered first and deleted in one transaction each, before the songs themselves.
     */
    public void deleteSongsJustInDBApp(List<Song> listNeedDel) {
        if (mDaoSession != null) {
            if (listNeedDel != null && !listNeedDel.isEmpty()) {
                SongDao songDao = mDaoSession.getSongDao();
                JoinSongWithPlayListDao joinSongWithPlayListDao =
                        mDaoSession.getJoinSongWithPlayListDao();
                List<JoinSongWithPlayList> listJoins = new ArrayList<>();
                AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
                List<AudioBook> listAudioBook = new ArrayList<>();
                for (Song item : listNeedDel) {
                    List<JoinSongWithPlayList> list =
                            joinSongWithPlayListDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId
                                                                             .eq(item.getId())).build()
                                    .list();
                    if (list != null && list.size() > 0) {
                        listJoins.addAll(list);
                    }
                    List<AudioBook> listAB =
                            audioBookDao.queryBuilder().where(AudioBookDao.Properties.TrackId.eq(item.cursorId))
                                    .list();
                    if (listAB != null && listAB.size() > 0) {
                        listAudioBook.addAll(listAB);
                    }
                }
                if (!listJoins.isEmpty()) {
                    joinSongWithPlayListDao.deleteInTx(listJoins);
                }
                if (!listAudioBook.isEmpty()) {
                    audioBookDao.deleteInTx(listAudioBook);
                }
                songDao.deleteInTx(listNeedDel);
            }
        }
    }

    /**
     * Sets the Exclude flag on every song of one folder, writes them in one transaction, refreshes
     * the player queue and notifies ExcludeHelper. The event posted here is the bare Event value,
     * not an EventEnvelope, so only subscribers of that type receive it. When including, every
     * song of the folder is shown again, including songs hidden one by one.
     */
    public void excludeFolder(Folder folder, boolean isExclude) {
        if (mDaoSession != null) {
            List<Song> listSong;

            SongDao songDao = mDaoSession.getSongDao();
            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.FolderId.eq(folder.getId()));

            listSong = queryBuilder.build().list();

            for (Song song : listSong) {
                song.setExclude(isExclude);
            }

            songDao.updateInTx(listSong);

            MusicPlayer.updateQueue(listSong);

            EventBus.getDefault().post(Event.HIDDEN_FOLDER_LIST_CHANGED);

            ExcludeHelper.notifyExcludeChanged();

            DebugLog.logi("Exclude folder successfully");
        }
    }

    /**
     * Same database write and queue refresh as excludeFolder, but posts no event and does not
     * notify ExcludeHelper, leaving any refresh to the caller.
     */
    public void excludeFolderWithoutReload(Folder folder, boolean isExclude) {
        if (mDaoSession != null) {
            List<Song> listSong;

            SongDao songDao = mDaoSession.getSongDao();
            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.FolderId.eq(folder.getId()));

            listSong = queryBuilder.build().list();

            for (Song song : listSong) {
                song.setExclude(isExclude);
            }

            songDao.updateInTx(listSong);

            MusicPlayer.updateQueue(listSong);
        }
    }

    /**
     * Sets or clears the Exclude flag for the songs of several folders in one transaction. When
     * including, songs whose cursor ids ExcludeHelper lists as excluded are left out, so they stay
     * hidden. Folders without songs are skipped, and nothing is written or posted when no song
     * qualifies. postSongListChanged chooses between SONG_LIST_CHANGED and
     * HIDDEN_FOLDER_LIST_CHANGED, both wrapped in an EventEnvelope.
     */
    public void excludeFolders(List<Folder> listFolder, boolean isExclude, boolean postSongListChanged) {
        if (mDaoSession == null)
            return;

        SongDao songDao = mDaoSession.getSongDao();
        List<Song> listSong = new ArrayList<>();

        // The stored excluded-id set is read once before the loop and shared by every folder.
        Set<Integer> setCursorId = getSongExcludedSet(ExcludeHelper.getExcludedSongIds(mContext));
        for (Folder folder : listFolder) {
            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.FolderId.eq(folder.getId()));
            List<Song> listFolderSongs = queryBuilder.build().list();

            if (listFolderSongs == null || listFolderSongs.size() <= 0)
                continue;

            if (isExclude) {
                listSong.addAll(listFolderSongs);
            } else {
                filterSongsForIncludeFolder(listSong, setCursorId, listFolderSongs);
            }
        }

        if (listSong.size() <= 0)
            return;

        for (Song song : listSong) {
            song.setExclude(isExclude);
        }

        songDao.updateInTx(listSong);

        if (postSongListChanged) {
            EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        } else {
            EventBus.getDefault().post(new EventEnvelope(Event.HIDDEN_FOLDER_LIST_CHANGED));
        }
    }

    /**
     * Hides the given songs and stores excludeOnlyInSongsList on each. saveInTx inserts the songs
     * that have no id and updates the rest, then the player queue is refreshed and ExcludeHelper
     * notified.
     */
    public void excludeSongs(List<Song> songs, boolean excludeOnlyInSongsList) {
        if (mDaoSession != null) {
            if (songs != null && !songs.isEmpty()) {
                SongDao songDao = mDaoSession.getSongDao();
                for (Song song : songs) {
                    song.setExclude(true);
                    song.setExcludeOnlySongList(excludeOnlyInSongsList);
                }
                songDao.saveInTx(songs);
                MusicPlayer.updateQueue(songs);

                ExcludeHelper.notifyExcludeChanged();
            }
        }
    }

    /**
     * Counts every song with this album name, excluded and trashed ones included, so the result
     * can be true for an album whose songs are all hidden.
     */
    public boolean existAlbum(String albumName) {
        if (mDaoSession != null) {
            return mDaoSession.getSongDao().queryBuilder()
                    .where(SongDao.Properties.AlbumName.eq(albumName))
                    .buildCount()
                    .count() > 0;
        } else {
            return false;
        }
    }

    /**
     * Same count-based check for an artist, hidden and trashed songs included.
     */
    public boolean existArtist(String artistName) {
        if (mDaoSession != null) {
            return mDaoSession.getSongDao().queryBuilder()
                    .where(SongDao.Properties.ArtistName.eq(artistName))
                    .buildCount()
                    .count() > 0;
        } else {
            return false;
        }
    }

    /**
     * True only when a folder with this exact path has IsOutStore false.
     */
    public boolean existFolderPathInStore(String path) {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            List<Folder> folders = folderDao.queryBuilder()
                    .where(FolderDao.Properties.Path.eq(path),
                            FolderDao.Properties.IsOutStore.eq(false))
                    .build()
                    .list();
            if (folders != null && folders.size() >= 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same count-based check for a genre, hidden and trashed songs included.
     */
    public boolean existGenre(String genreName) {
        if (mDaoSession != null) {
            return mDaoSession.getSongDao().queryBuilder()
                    .where(SongDao.Properties.GenreName.eq(genreName))
                    .buildCount()
                    .count() > 0;
        } else {
            return false;
        }
    }

    /**
     * Exact-name match limited to one row; a query error counts as not existing.
     */
    public boolean existPlaylist(String playlistName) {
        if (mDaoSession != null) {
            try {
                List<Playlist> list = mDaoSession.getPlaylistDao()
                        .queryBuilder()
                        .where(PlaylistDao.Properties.PlaylistName.eq(playlistName))
                        .limit(1)
                        .build()
                        .list();
                if (list != null && list.size() > 0) {
                    return true;
                }
            } catch (Exception ignored) {

            }
        }
        return false;
    }

    /**
     * Returns one visible song (not excluded, not trashed, status 0) linked to the playlist, or
     * null. No ordering is set, so SQLite decides which linked song comes back.
     */
    public Song getASongListOfPlaylist(Long playlistId) {
        if (mDaoSession != null) {
            QueryBuilder<Song> queryBuilder = mDaoSession.getSongDao()
                    .queryBuilder()
                    .preferLocalizedStringOrder()
                    .limit(1);

            queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                    SongDao.Properties.Trash.eq(false),
                    SongDao.Properties.Status.eq(0));

            // join(JoinSongWithPlayList.class, SongId) matches the link's SongId against SONG's
            // primary key, so playlist links hold song ids, not cursor ids.
            Join builder = queryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId);
            builder.where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
            return queryBuilder.build().unique();
        }
        return null;
    }

    /**
     * Builds an Album from the first song of the album whose duration is above the minimum from
     * MusicUtils, always with a track count of 1. String.valueOf turns a null album or artist name
     * into the text "null". No match and query errors both return null.
     */
    public Album getAlbumByName(String albumName) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();

            // This local threshold shadows the field, so the shared ignoreSongDuration is left
            // untouched here.
            long ignoreSongDuration = MusicUtils.getMinSongDuration(BaseApplication.appContext);

            try {
                List<Song> listSong = songDao.queryBuilder()
                                                    .where(SongDao.Properties.AlbumName.eq(albumName), SongDao.Properties.Duration
                                                                       .gt(ignoreSongDuration)).build()
                                                    .list();

                if (listSong != null && listSong.size() > 0) {
                    Song song = listSong.get(0);

                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, song.albumId);

                    return new Album(song.albumId,
                            String.valueOf(song.albumName),
                            String.valueOf(song.artistName),
                            1,
                            albumArtUri);

                }
            } catch (Exception ignored) {

            }
        }
        return null;
    }

    /**
     * Loads every playlist row, favorites included, with no ordering.
     */
    public List<Playlist> getAllPlaylists() {
        if (mDaoSession != null) {
            return mDaoSession.getPlaylistDao()
                    .loadAll();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the 20 newest entries of one type: type 0 when isFavorite is set, type 1 otherwise.
     */
    public List<SearchHistory> getAllSearchHistory(boolean isFavorite) {
        if (mDaoSession != null) {
            return mDaoSession.getSearchHistoryDao()
                    .queryBuilder()
                    .where(SearchHistoryDao.Properties.Type.eq(isFavorite ? 0 : 1))
                    .limit(20)
                    .orderDesc(SearchHistoryDao.Properties.Timestamp)
                    .build()
                    .list();
        }
        return new ArrayList<>();
    }

    /**
     * Runs one raw query over non-excluded, non-trashed songs longer than the duration preference.
     * It left-joins playlist links by song id and history by cursor id, so a song appears once per
     * playlist it is in, multiplied by its history rows. A song in no playlist appears once with a
     * null playlist id. Rows come back in cursor-id order.
     */
    public List<SongCustomModel> getAllSongCustom() {
        List<SongCustomModel> listSongCustom = new ArrayList<>();

        if (mDaoSession == null) return listSongCustom;

        String query;
        query = "SELECT s." + SongDao.Properties.Data.columnName;
        query += ",s." + SongDao.Properties.CursorId.columnName;
        query += ",s." + SongDao.Properties.AlbumId.columnName;
        query += ",s." + SongDao.Properties.AlbumName.columnName;
        query += ",s." + SongDao.Properties.ArtistName.columnName;
        query += ",s." + SongDao.Properties.GenreName.columnName;
        query += ",p." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName;
        query += ",s." + SongDao.Properties.FolderId.columnName;
        query += ",h." + HistoryDao.Properties.PlayCount.columnName;
        query += " FROM SONG s";
        query += " LEFT JOIN JOIN_SONG_WITH_PLAY_LIST p ON s." + SongDao.Properties.Id.columnName + " = " + "p." +
                JoinSongWithPlayListDao.Properties.SongId.columnName;
        query += " LEFT JOIN HISTORY h ON s." + SongDao.Properties.CursorId.columnName + " = " + "h." +
                HistoryDao.Properties.SongId.columnName;
        query += " WHERE s." + SongDao.Properties.Exclude.columnName + " = 0";

        // Ignore song duration
        long ignoreSongDuration = 0;
        // The threshold stays 0 when the preference is off; because the filter below uses a strict
        // greater-than, songs with duration 0 are still dropped.
        if (PreferenceHelper.isIgnoreSongDurationEnabled(mContext)) {
            ignoreSongDuration = PreferenceHelper.getIgnoreSongDuration(mContext);
        }
        query += " AND s." + SongDao.Properties.Duration.columnName + " > " + ignoreSongDuration;

        query += " AND s." + SongDao.Properties.Trash.columnName + " = 0";

        query += " ORDER BY s." + SongDao.Properties.CursorId.columnName;

        Cursor c = null;

        // Any failure is printed, and the rows read up to that point are returned.
        try {
            c = mDaoSession.getDatabase()
                    .rawQuery(query, null);

            if (c != null) {
                while (c.moveToNext()) {
                    // Column 8 is h.PlayCount, which is null when the song has no history row;
                    // null becomes 0 in the model.
                    Integer playCount = CursorHelper.getIntOrNull(c, 8);
                    SongCustomModel songCustomModel = new SongCustomModel(c.getString(0),// data
                            c.getInt(1), // cursor id
                            CursorHelper.getLongOrNull(c, 2), // album id
                            CursorHelper.getStringOrNull(c, 3), // album name
                            CursorHelper.getStringOrNull(c, 4), // artist name
                            CursorHelper.getStringOrNull(c, 5), // genre name
                            CursorHelper.getLongOrNull(c, 6), // playlist id
                            CursorHelper.getLongOrNull(c, 7), // folder id
                            playCount == null ? 0 : playCount.intValue());
                    listSongCustom.add(songCustomModel);
                }
                c.close();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        return listSongCustom;
    }

    /**
     * Returns non-trashed songs whose path starts with any of the given prefixes, and, when
     * ignoreSongDuration is positive, whose duration is at least that value. Exclude and Status
     * are not checked. A query error returns an empty list.
     */
    public List<Song> getAllSongInFolder(List<String> listPath, long ignoreSongDuration) {
        if (mDaoSession != null && listPath != null && !listPath.isEmpty()) {
            List<Song> listSong = new ArrayList<>();
            SongDao songDao = mDaoSession.getSongDao();
            try {
                QueryBuilder<Song> songQueryBuilder = songDao.queryBuilder();
                // whereOr needs two conditions before its varargs, so the first two paths are
                // passed on their own and paths from the third onward go into the array. Example:
                // ["/a", "/b", "/c"] becomes Data LIKE '/a%' OR LIKE '/b%' OR LIKE '/c%'. A single
                // path uses a plain where.
                if (listPath.size() > 2) {
                    List<WhereCondition> listQueryPath = new ArrayList<>();
                    for (int i = 2; i < listPath.size(); i++) {
                        listQueryPath.add(SongDao.Properties.Data.like(listPath.get(i) + "%"));
                    }
                    songQueryBuilder.whereOr(SongDao.Properties.Data.like(listPath.get(0) + "%"),
                            SongDao.Properties.Data.like(listPath.get(1) + "%"),
                            listQueryPath.toArray(new WhereCondition[0]));
                } else if (listPath.size() == 2) {
                    songQueryBuilder.whereOr(SongDao.Properties.Data.like(listPath.get(0) + "%"),
                            SongDao.Properties.Data.like(listPath.get(1) + "%"));
                } else {
                    songQueryBuilder.where(SongDao.Properties.Data.like(listPath.get(0) + "%"));
                }
                if (ignoreSongDuration > 0) {
                    songQueryBuilder.where(SongDao.Properties.Duration.ge(ignoreSongDuration));
                }
                songQueryBuilder.where(SongDao.Properties.Trash.eq(false));
                listSong.addAll(songQueryBuilder.build()
                        .list());
            } catch (Exception ignored) {

            }
            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns every song linked to the playlist, with no visibility, duration or status filter and
     * no ORDER BY.
     */
    public List<Song> getAllSongInPlaylistWithoutCheck(Long playlistId) {
        if (mDaoSession != null) {
            QueryBuilder<Song> queryBuilder = mDaoSession.getSongDao()
                    .queryBuilder()
                    .preferLocalizedStringOrder();
            Join builder = queryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId);
            builder.where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
            return queryBuilder.build()
                    .list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Every SONG row, including excluded, trashed and nonzero-status songs.
     */
    public List<Song> getAllSongInSongTable() {
        if (mDaoSession != null) {
            return mDaoSession.getSongDao()
                    .queryBuilder()
                    .build()
                    .list();
        } else {
            return new ArrayList<>();
        }
    }

    public List<Song> getAllSongWithoutTrash() {
        if (mDaoSession != null) {
            return mDaoSession.getSongDao()
                    .queryBuilder()
                    .where(SongDao.Properties.Trash.eq(false))
                    .build()
                    .list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Lists the songs that are audio books, by joining SONG.CursorId to AUDIO_BOOK.TrackId. The
     * songs are filtered by visibility and the duration preference and sorted by a song column or,
     * for MANUAL, by the audio book's Order column. As a side effect, audio-book rows whose track
     * has no SONG row are deleted. Songs with nonzero status are dropped, and each returned song
     * carries its book's Order in posInPlaylist and the audio-book flag.
     */
    public List<Song> getAllSongsInAudioBook(SongSort songSort, boolean isAscending) {
        if (mDaoSession != null) {
            Property order = null;

            // A null sort means NAME; sorts without a branch below, such as MANUAL, leave order
            // null.
            if (songSort == null) {
                songSort = SongSort.NAME;
            }

            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            List<AudioBook> listAudioBook = getAudioBooks();

            if (listAudioBook == null || listAudioBook.isEmpty()) {
                return new ArrayList<>();
            }

            SongDao songDao = mDaoSession.getSongDao();

            long ignoreSongDuration = 0;
            if (PreferenceHelper.isIgnoreSongDurationEnabled(mContext)) {
                ignoreSongDuration = PreferenceHelper.getIgnoreSongDuration(mContext);
            }

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false));

            if (ignoreSongDuration > 0) {
                queryBuilder.where(SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            // The join keeps only songs that have an audio-book row. Its table prefix is needed
            // further down to order by a column of the joined table.
            final Join builder = queryBuilder.join(SongDao.Properties.CursorId, AudioBook.class, AudioBookDao.Properties.TrackId);

            if (songSort != SongSort.MANUAL) {
                if (order != null) {
                    if (isAscending) {
                        // A Title sort orders by TitleNum first and Title second, both in the
                        // requested direction.
                        if (order == SongDao.Properties.Title) {
                            queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(order);
                        } else
                            queryBuilder.orderAsc(order);
                    } else {
                        if (order == SongDao.Properties.Title) {
                            queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(order);
                        } else
                            queryBuilder.orderDesc(order);
                    }
                }
            } else {
                // greenDAO gives the joined table an alias, so the raw ORDER BY is built from the
                // join's prefix and the quoted Order column, giving <prefix>."<Order column>" ASC
                // or DESC.
                String tablename = builder.getTablePrefix();
                String orderByString = tablename + ".\"" + AudioBookDao.Properties.Order.columnName + "\" ";
                orderByString += isAscending ? "ASC" : "DESC";
                queryBuilder.orderRaw(orderByString);
            }

            List<Song> listSong = queryBuilder.build()
                    .list();

            if (listSong != null && listSong.size() > 0) {

                AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
                List<AudioBook> listSongNoExists = new ArrayList<>();

                // Audio-book rows whose track id matches no song returned above are left out of
                // the result. Only rows whose track has no SONG row at all are deleted from the
                // database. The nested loop costs audio books × songs comparisons.
                for (AudioBook audioBook : listAudioBook) {
                    boolean isContain = false;
                    for (Song item : listSong) {
                        if (audioBook.getTrackId() == item.cursorId) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        listSongNoExists.add(audioBook);
                    }
                }

                if (listSongNoExists.size() > 0) {
                    listAudioBook.removeAll(listSongNoExists);
                    deleteAudioBooksWithoutSong(listSongNoExists);
                }


                // Maps each track id to its audio book, so every song finds its order with one
                // lookup; if two books share a track id, the later one in listAudioBook wins.
                HashMap<Integer, AudioBook> hashMapAudioBook = new HashMap<>();
                for (AudioBook audioBook : listAudioBook) {
                    hashMapAudioBook.put(audioBook.getTrackId(), audioBook);
                }

                List<Song> finalList = new ArrayList<>();
                for (Song item : listSong) {
                    // Only status 0 songs are returned; the others keep their audio-book rows and
                    // are simply left out.
                    if (item.getStatus() == 0) {
                        AudioBook audioBook = hashMapAudioBook.get(item.getCursorId());
                        if (audioBook != null) {
                            item.setPosInPlaylist(audioBook.getOrder());
                        } else {
                            item.setPosInPlaylist(0);
                        }
                        item.setFromAudioBook(true);
                        finalList.add(item);
                    }
                }
                return finalList;
            } else {
                // When the filtered query returns no songs, only rows whose track has no SONG row
                // are deleted.
                deleteAudioBooksWithoutSong(listAudioBook);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Same flow as the preference-driven overload, but the caller passes the duration threshold; 0
     * or less disables the filter.
     */
    public List<Song> getAllSongsInAudioBook(SongSort songSort, boolean isAscending, long ignoreSongDuration) {
        if (mDaoSession != null) {
            Property order = null;
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            List<AudioBook> listAudioBook = getAudioBooks();
            if ((listAudioBook == null) || listAudioBook.isEmpty()) {
                return new ArrayList<>();
            }

            SongDao songDao = mDaoSession.getSongDao();
            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false));
            if (ignoreSongDuration > 0) {
                queryBuilder.where(SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            final Join builder = queryBuilder.join(SongDao.Properties.CursorId, AudioBook.class, AudioBookDao.Properties.TrackId);

            if (songSort != SongSort.MANUAL) {
                if (order != null) {
                    if (isAscending) {
                        if (order == SongDao.Properties.Title) {
                            queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(order);
                        } else {
                            queryBuilder.orderAsc(order);
                        }
                    } else {
                        if (order == SongDao.Properties.Title) {
                            queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(order);
                        } else {
                            queryBuilder.orderDesc(order);
                        }
                    }
                }
            } else {
                String tablename = builder.getTablePrefix();
                String orderByString = tablename + ".\"" + AudioBookDao.Properties.Order.columnName + "\" ";
                orderByString += isAscending ? "ASC" : "DESC";
                queryBuilder.orderRaw(orderByString);
            }
            List<Song> listSong = queryBuilder.build()
                    .list();
            if ((listSong != null) && (listSong.size() > 0)) {

                AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
                List<AudioBook> listSongNoExists = new ArrayList<>();

                // Same pruning as the preference-driven overload, with the duration threshold
                // passed in by the caller.
                for (AudioBook audioBook : listAudioBook) {
                    boolean isContain = false;
                    for (Song item : listSong) {
                        if (audioBook.getTrackId() == item.cursorId) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        listSongNoExists.add(audioBook);
                    }
                }

                if (listSongNoExists.size() > 0) {
                    listAudioBook.removeAll(listSongNoExists);
                    deleteAudioBooksWithoutSong(listSongNoExists);
                }

                HashMap<Integer, AudioBook> hashMapAudioBook = new HashMap<>();
                for (AudioBook audioBook : listAudioBook) {
                    hashMapAudioBook.put(audioBook.getTrackId(), audioBook);
                }

                List<Song> finalList = new ArrayList<>();
                for (Song item : listSong) {
                    if (item.getStatus() == 0) {
                        AudioBook audioBook = hashMapAudioBook.get(item.getCursorId());
                        if (audioBook != null) {
                            item.setPosInPlaylist(audioBook.getOrder());
                        } else {
                            item.setPosInPlaylist(0);
                        }
                        item.setFromAudioBook(true);
                        finalList.add(item);
                    }
                }
                return finalList;
            } else {
                // No matching songs deletes only rows whose track has no SONG row.
                deleteAudioBooksWithoutSong(listAudioBook);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns the first audio book with this track id, or null when none exists or there is no
     * session.
     */
    public AudioBook getAnAudioBook(long trackId) {
        if (mDaoSession != null) {
            return mDaoSession.getAudioBookDao().queryBuilder().limit(1).where(AudioBookDao.Properties.TrackId.eq(trackId))
                    .build()
                    .unique();
        }
        return null;
    }

    /**
     * All audio books in ascending Order. The overloads of getAllSongsInAudioBook remove entries
     * from this list in memory while pruning.
     */
    public List<AudioBook> getAudioBooks() {
        if (mDaoSession != null) {
            return mDaoSession.getAudioBookDao()
                    .queryBuilder()
                    .orderAsc(AudioBookDao.Properties.Order)
                    .list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Builds the base query for the plain song lists: status 0, not excluded, not trashed, and at
     * least ignoreSongDuration long when that is positive. It refreshes the shared duration and
     * size fields first. With no session it returns null, so callers check the session before
     * chaining. Callers add their own ordering and limits.
     */
    public QueryBuilder<Song> getBaseQueryBuilderSong() {
        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();
        ignoreSize = MusicUtils.getIgnoreSongSize();

        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            List<WhereCondition> listCondition = new ArrayList<>();
            listCondition.add(SongDao.Properties.Exclude.eq(false));
            listCondition.add(SongDao.Properties.Trash.eq(false));

            if (ignoreSongDuration > 0) {
                listCondition.add(SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            return queryBuilder.where(SongDao.Properties.Status.eq((int) 0),
                    listCondition.toArray(new WhereCondition[listCondition.size()]));
        }
        return null;
    }

    /**
     * Returns the first bookmark with exactly this URL, or null.
     */
    public Bookmark getBookmarkWithUrl(String url) {
        if (mDaoSession != null) {
            List<Bookmark> list = mDaoSession.getBookmarkDao()
                    .queryBuilder()
                    .where(BookmarkDao.Properties.Url.eq(url))
                    .build()
                    .list();
            if (UtilsLib.isEmptyList(list)) {
                return null;
            } else {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * Bookmarks, newest Time first.
     */
    public List<Bookmark> getBookmarks() {
        if (mDaoSession != null) {
            return mDaoSession.getBookmarkDao()
                    .queryBuilder()
                    .orderDesc(BookmarkDao.Properties.Time)
                    .build()
                    .list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Browser history entries, newest Time first.
     */
    public List<BrowserHistory> getBrowserHistories() {
        if (mDaoSession != null) {
            return mDaoSession.getHistoryBrowserDao()
                    .queryBuilder()
                    .orderDesc(HistoryBrowserDao.Properties.Time)
                    .build()
                    .list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Folders holding at least one excluded, non-trashed song, each listed once through
     * distinct(). A folder with both hidden and visible songs also appears in getIncludeFolder.
     */
    public List<Folder> getExcludeFolder() {
        if (mDaoSession != null) {
            QueryBuilder<Folder> queryBuilder = mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
            final Join builder =
                    queryBuilder.join(Song.class, SongDao.Properties.FolderId);
            builder.where(SongDao.Properties.Exclude.eq(true),
                    SongDao.Properties.Trash.eq(false));
            return queryBuilder.distinct().list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Loads the folders whose paths ExcludeHelper stores as excluded, sorted by name ascending. A
     * DaoException is logged and an empty list is returned.
     */
    public List<Folder> getExcludeFolderNameASC() {
        if (mDaoSession != null) {
            List<Folder> excludeFolders = new ArrayList<>();
            FolderDao folderDao = mDaoSession.getFolderDao();
            List<String> excludePaths = ExcludeHelper.getExcludedFolders(mContext);
            try {
                return folderDao.queryBuilder()
                        .orderAsc(FolderDao.Properties.Name)
                        .where(FolderDao.Properties.Path.in(excludePaths))
                        .build()
                        .list();
            } catch (DaoException e) {
                DebugLog.loge(e);
            }
            return excludeFolders;
        }
        return new ArrayList<>();
    }

    /**
     * Applies the final narrowing to the suggested ids, or to the stored ids when none are
     * suggested.
     */
    public List<Song> getExcludeSongList(List<Integer> suggestExcludedIds, SongSort songSort, boolean isAscending) {
        return getExcludeSongList(suggestExcludedIds, songSort, isAscending, true);
    }

    /**
     * Passes no suggested ids, so when isFinalExclude is set the ids stored by ExcludeHelper are
     * used.
     */
    public List<Song> getExcludeSongList(final SongSort songSort, final boolean isAscending,
            final boolean isFinalExclude) {
        return getExcludeSongList(null, songSort, isAscending, isFinalExclude);
    }

    /**
     * Loads every excluded, non-trashed song in the chosen order and, when isFinalExclude is set,
     * narrows the result to songs whose cursor ids are among the suggested or stored excluded ids.
     * Unlike the visible lists, no duration filter applies and a Title sort is not preceded by
     * TitleNum.
     */
    public List<Song> getExcludeSongList(List<Integer> suggestExcludedIds, SongSort songSort, final boolean isAscending,
            final boolean isFinalExclude) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            Property order = null;

            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder()
                    .where(SongDao.Properties.Exclude.eq(true), SongDao.Properties.Trash.eq(false));
            if (isAscending) {
                queryBuilder.orderAsc(order);
            } else {
                queryBuilder.orderDesc(order);
            }
            List<Song> finalList = queryBuilder.build()
                    .list();

            if (isFinalExclude) {
                return getFinalExcludeSongList(suggestExcludedIds, finalList);
            } else {
                return finalList;
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The favorites playlist is the first row with the Favorite flag; the method returns null when
     * no such row exists or the query fails.
     */
    public Playlist getFavoritesPlaylist() {
        if (mDaoSession != null) {
            PlaylistDao exDao = mDaoSession.getPlaylistDao();
            try {
                return exDao.queryBuilder()
                        .limit(1)
                        .where(PlaylistDao.Properties.Favorite.eq(true))
                        .build()
                        .unique();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the favorites playlist and creates it without posting an event when it is missing.
     * The new row gets the localized favorites title followed by the current time in milliseconds,
     * manual sort and ascending order, and is then read back through getFavoritesPlaylist.
     */
    public Playlist getFavoritesPlaylistWithoutFireEvent() {
        Playlist playlist = getFavoritesPlaylist();
        if (playlist == null) {
            if (mDaoSession != null) {
                PlaylistDao exDao = mDaoSession.getPlaylistDao();
                Playlist playListFavorite = new Playlist();
                playListFavorite.setFavorite(true);
                playListFavorite.setPlaylistName(mContext.getString(R.string.str_tab_favorite_title) + System.currentTimeMillis());
                playListFavorite.setSortType(SongSort.MANUAL.getType());
                playListFavorite.setIsSortAsc(1);

                exDao.save(playListFavorite);
                playlist = getFavoritesPlaylist();
            }
        }
        return playlist;
    }

    /**
     * Loads a folder by primary key; null when it is missing or there is no session.
     */
    public Folder getFolder(long id) {
        if (mDaoSession != null) {
            return mDaoSession.getFolderDao()
                    .load(id);
        } else {
            return null;
        }
    }

    /**
     * Exact-path lookup. A null or empty path, no match or a query error all return null.
     */
    public Folder getFolderByPath(String path) {
        if (mDaoSession != null) {
            if (path != null && !path.isEmpty()) {
                FolderDao folderDao = mDaoSession.getFolderDao();
                try {
                    return folderDao.queryBuilder()
                            .limit(1)
                            .where(FolderDao.Properties.Path.eq(path))
                            .build()
                            .unique();
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the folder at this path only when it holds at least one non-excluded, non-trashed
     * song longer than the duration preference; otherwise it returns null.
     */
    public Folder getFolderByPathInclude(String path) {
        if (mDaoSession != null) {
            if (path != null && !path.isEmpty()) {
                QueryBuilder<Folder> queryBuilder = mDaoSession.getFolderDao().queryBuilder();

                final Join builder = queryBuilder.join(Song.class, SongDao.Properties.FolderId);

                long duration = 0L;
                if (PreferenceHelper.isIgnoreSongDurationEnabled(mContext)) {
                    duration = PreferenceHelper.getIgnoreSongDuration(BaseApplication.getInstance());
                }

                builder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Duration.gt(duration));

                try {
                    return queryBuilder.limit(1)
                            .where(FolderDao.Properties.Path.eq(path))
                            .build()
                            .unique();
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Folders holding at least one non-trashed, status 0 song, including folders whose songs are
     * all excluded, sorted by name. Errors give an empty list.
     */
    public List<Folder> getFolderNameASCWithOutBlackList() {
        if (mDaoSession != null) {
            try {
                QueryBuilder<Folder> folderQueryBuilder = mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
                final Join builder =
                        folderQueryBuilder.join(Song.class, SongDao.Properties.FolderId);
                builder.where(SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0));
                return folderQueryBuilder
                        .orderAsc(FolderDao.Properties.Name)
                        .distinct()
                        .list();
            } catch (Exception ignored) {

            }
        }
        return new ArrayList<>();
    }

    /**
     * Every folder row, sorted by name with locale-aware ordering.
     */
    public List<Folder> getFoldersList() {
        if (mDaoSession != null) {
            return mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder().orderAsc(FolderDao.Properties.Name).build().list();
        }
        return new ArrayList<>();
    }

    /**
     * Folders holding at least one visible, non-trashed song, each listed once.
     */
    public List<Folder> getIncludeFolder() {
        if (mDaoSession != null) {
            QueryBuilder<Folder> queryBuilder = mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
            final Join builder =
                    queryBuilder.join(Song.class, SongDao.Properties.FolderId);
            builder.where(SongDao.Properties.Exclude.eq(false),
                    SongDao.Properties.Trash.eq(false));
            return queryBuilder.distinct().list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Same as getIncludeFolder, additionally requiring status 0 songs and sorting by name.
     */
    public List<Folder> getIncludeFolderNameASC() {
        if (mDaoSession != null) {
            QueryBuilder<Folder> queryBuilder = mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
            final Join builder =
                    queryBuilder.join(Song.class, SongDao.Properties.FolderId);
            builder.where(SongDao.Properties.Exclude.eq(false),
                    SongDao.Properties.Trash.eq(false),
                    SongDao.Properties.Status.eq(0));
            return queryBuilder.orderAsc(FolderDao.Properties.Name)
                    .distinct()
                    .list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Visible status 0 songs whose DateAdded is at or after addedDate, newest first. addedDate
     * must use the same units as the DateAdded column. The duration condition is added only when
     * the refreshed threshold is nonzero.
     */
    public List<Song> getLastAddedSongList(long addedDate) {
        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();
        ignoreSize = MusicUtils.getIgnoreSongSize();

        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();

            if (ignoreSongDuration == 0) {
                return songDao.queryBuilder()
                        .preferLocalizedStringOrder()
                        .where(SongDao.Properties.DateAdded.ge(addedDate),
                                SongDao.Properties.Exclude.eq(false),
                                SongDao.Properties.Trash.eq(false),
                                SongDao.Properties.Status.eq(0))
                        .orderDesc(SongDao.Properties.DateAdded)
                        .build()
                        .list();
            } else {
                return songDao.queryBuilder()
                        .preferLocalizedStringOrder()
                        .where(SongDao.Properties.Duration.ge(ignoreSongDuration),
                                SongDao.Properties.DateAdded.ge(addedDate),
                                SongDao.Properties.Exclude.eq(false),
                                SongDao.Properties.Trash.eq(false),
                                SongDao.Properties.Status.eq(0))
                        .orderDesc(SongDao.Properties.DateAdded)
                        .build()
                        .list();
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Resolves folder paths to folder ids; paths without a folder row are skipped, and the result
     * is in query order, not input order.
     */
    public List<Long> getListFolderIdByPaths(List<String> addFolderPaths) {
        if (mDaoSession != null) {
            List<Folder> folders =
                    mDaoSession.getFolderDao().queryBuilder().where(FolderDao.Properties.Path.in(addFolderPaths)).build().list();
            if (CollectionUtils.isNotEmpty(folders)) {
                ArrayList<Long> longs = new ArrayList<>();
                for (Folder folder : folders) {
                    longs.add(folder.getId());
                }
                return longs;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Set form of the same lookup, for fast membership checks.
     */
    public HashSet<Long> getListFolderIdByPathsMap(List<String> addFolderPaths) {
        List<Long> ids = getListFolderIdByPaths(addFolderPaths);
        if (CollectionUtils.isNotEmpty(ids)) {
            return new HashSet<>(ids);
        }
        return new HashSet<Long>();
    }

    /**
     * Lists status 0, non-excluded, non-trashed songs in the chosen order, sorting Title sorts by
     * TitleNum first. The status condition is passed twice in the WHERE clause, which yields the
     * same rows as passing it once.
     */
    public List<Song> getSongListIgnoreSongDuration(SongSort songSort,
            final boolean isAscending) {
        // One-shot shortcut: when isFirstTime is set, the prepared songFrgList is returned without
        // a query and the flag is cleared.
        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        long startTime = System.currentTimeMillis();
        if (mDaoSession != null) {
            List<Song> listSong;

            Property order = null;

            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }


            List<WhereCondition> listCondition = new ArrayList<>();
            listCondition.add(SongDao.Properties.Exclude.eq(false));
            listCondition.add(SongDao.Properties.Trash.eq(false));
            listCondition.add(SongDao.Properties.Status.eq((int) 0));
            QueryBuilder<Song> queryBuilder = mDaoSession.getSongDao().queryBuilder()
                    .preferLocalizedStringOrder()
                    .where(SongDao.Properties.Status.eq((int) 0),
                            listCondition.toArray(new WhereCondition[listCondition.size()]));
            if (ignoreSongDuration > 0) {
                listCondition.add(SongDao.Properties.Duration.ge(ignoreSongDuration));
            }
            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(order);
                } else
                    queryBuilder.orderAsc(order);
            } else {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(order);
                } else
                    queryBuilder.orderDesc(order);
            }
            listSong = queryBuilder.build()
                    .list();
            Log.d(TAG, "getSongList(songSort) time: " + (System.currentTimeMillis() - startTime));

            // Once a real query has run, the prepared list is emptied so it is not served again.
            if (songFrgList != null && songFrgList.size() > 0) {
                songFrgList.clear();
            }

            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Looks up a lyric by key alone and never returns null. A missing session, a null key, no
     * matching row or a query error all give Lyric.EMPTY_LYRIC.
     */
    public Lyric getLyricBySong(String songKey) {

        Lyric item = Lyric.EMPTY_LYRIC;

        if (mDaoSession == null) {
            return item;
        }

        if (songKey == null) {
            return item;
        }

        LyricDao lyricDao = mDaoSession.getLyricDao();

        try {
            item = lyricDao.queryBuilder()
                    .limit(1)
                    .where(LyricDao.Properties.Key.eq(songKey))
                    .build()
                    .unique();
        } catch (Exception e) {
            DebugLog.loge(e.getMessage());
        }

        if (item == null) {
            item = Lyric.EMPTY_LYRIC;
        }

        return item;
    }

    /**
     * Same lookup, also requiring the song id; saveLyric and updateLyricsInfoWhenEditTags use it
     * to find the row to overwrite.
     */
    public Lyric getLyricBySong(String songKey, String songId) {

        Lyric item = Lyric.EMPTY_LYRIC;

        if (mDaoSession == null) {
            return item;
        }

        if (songKey == null) {
            return item;
        }

        LyricDao lyricDao = mDaoSession.getLyricDao();

        try {
            item = lyricDao.queryBuilder()
                    .limit(1)
                    .where(LyricDao.Properties.Key.eq(songKey), LyricDao.Properties.SongId.eq(songId))
                    .build()
                    .unique();
        } catch (Exception e) {
            DebugLog.loge(e.getMessage());
        }

        if (item == null) {
            item = Lyric.EMPTY_LYRIC;
        }

        return item;
    }

    /**
     * Highest audio-book Order, or 0 when there are no rows. All rows are loaded in descending
     * order and the first one is read.
     */
    public int getMaxPosOfAudioBook() {
        List<AudioBook> list = mDaoSession.getAudioBookDao().queryBuilder().orderDesc(AudioBookDao.Properties.Order).list();
        if (list != null && list.size() > 0) {
            return list.get(0).getOrder();
        } else {
            return 0;
        }

    }

    /**
     * Reads MAX(pos) over the playlist's links with a raw query; a playlist with no links still
     * returns one row, whose value is SQL NULL.
     */
    public int getMaxPosOfPlaylist(long playlistId) {
        if (mDaoSession != null) {
            String sql = "select max(" + JoinSongWithPlayListDao.Properties.Pos.columnName + ") from JOIN_SONG_WITH_PLAY_LIST where "
                    + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + "=" + playlistId;
            Cursor cursor = mDaoSession.getDatabase().rawQuery(sql, null);
            int maxPos = 0;
            if (cursor.moveToNext()) {
                maxPos = cursor.getInt(0);
            }
            cursor.close();
            return maxPos;
        } else {
            return 0;
        }
    }

    /**
     * Largest song id, found by sorting on id descending with limit 1; 0 when the table is empty.
     */
    public long getMaxSongId() {
        if (mDaoSession != null) {
            List<Song> list =
                    mDaoSession.getSongDao().queryBuilder().orderDesc(SongDao.Properties.Id).limit(1).build().list();
            if (list != null && list.size() >= 1) {
                Song maxSong = list.get(0);
                return maxSong.getId();
            }
        }
        return 0;
    }

    /**
     * Returns the visible song with the highest play count, joined to HISTORY by cursor id and
     * ordered by the joined PlayCount. Returns Song.EMPTY_SONG when no song has been played or the
     * query fails.
     */
    public Song getMostPlayedSong() {
        if (mDaoSession != null) {
            try {
                QueryBuilder<Song> queryBuilder = mDaoSession.getSongDao()
                        .queryBuilder()
                        .preferLocalizedStringOrder();

                queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0));

                Join builder = queryBuilder.join(SongDao.Properties.CursorId, History.class, HistoryDao.Properties.SongId);
                builder.where(HistoryDao.Properties.PlayCount.gt(0));

                String tablename = builder.getTablePrefix();
                String orderByString = tablename + ".\"" + HistoryDao.Properties.PlayCount.columnName + "\" DESC";
                queryBuilder.orderRaw(orderByString);

                Song song = queryBuilder.limit(1).build().unique();
                if (song != null) {
                    return song;
                } else {
                    return Song.EMPTY_SONG;
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
        return Song.EMPTY_SONG;
    }

    /**
     * Maps each history song id, narrowed to int, to its play count, for rows with a positive
     * count; getSongListMostPlayed looks songs up in it by cursor id.
     */
    public Map<Integer, Long> getPlayCountMap() {
        Map<Integer, Long> historyMap = new HashMap<>();

        if (mDaoSession != null) {
            List<History> historyList = mDaoSession.getHistoryDao()
                    .queryBuilder()
                    .where(HistoryDao.Properties.PlayCount
                            .gt(0))
                    .build()
                    .list();

            for (History item : historyList) {
                historyMap.put((int) item.getSongId(), item.getPlayCount());
            }
        }

        return historyMap;
    }

    /**
     * Returns the saved finish position for the song, or 0 when none exists or the lookup fails.
     */
    public long getPlayedPosition(long songId) {
        if (mDaoSession != null) {
            try {
                PlayedPosition playedPosition = mDaoSession.getPlayedPositionDao()
                        .queryBuilder()
                        .limit(1)
                        .where(PlayedPositionDao.Properties.SongId.eq(songId))
                        .unique();
                if (playedPosition != null) {
                    return playedPosition.getTimeFinished();
                }
            } catch (Exception ignored) {

            }
        }
        return 0;
    }

    /**
     * Negative ids name the built-in virtual playlists, which PlaylistDefaults builds on demand;
     * any other negative id gives null. Non-negative ids load the stored row, or null if it is
     * missing.
     */
    public Playlist getPlaylist(long id) {
        if (id < 0) {
            if (id == PlaylistDefaults.ID_MOST_PLAYED) {
                return PlaylistDefaults.getMostPlayedPlaylist(mContext);
            } else if (id == PlaylistDefaults.ID_RECENTLY_PLAYED) {
                return PlaylistDefaults.getRecentlyPlayedPlaylist(mContext);
            } else if (id == PlaylistDefaults.ID_RECENTLY_ADDED) {
                return PlaylistDefaults.getRecentlyAddedPlaylist(mContext);
            }
            return null;
        }

        if (mDaoSession != null) {
            return mDaoSession.getPlaylistDao()
                    .load(id);
        } else {
            return null;
        }
    }

    /**
     * Finds a playlist by exact name. When none matches and the name equals the localized
     * favorites title, the favorites playlist is returned instead, since its stored name has the
     * creation time appended.
     */
    public Playlist getPlaylistByName(String playListName) {
        if (mDaoSession != null) {
            PlaylistDao pDao = mDaoSession.getPlaylistDao();
            Playlist pl;
            try {
                pl = pDao.queryBuilder()
                        .limit(1)
                        .where(PlaylistDao.Properties.PlaylistName.eq(playListName))
                        .build()
                        .unique();
                if (pl != null) {
                    return pl;
                }
            } catch (Exception ignored) {
            }
            // Kiem tra xem co phai playlist Favoite khong
            String strFav = LocaleHelper.getLocalizedContext(mContext).getString(R.string.str_tab_favorite_title);
            if (strFav.equals(playListName)) {
                return getFavoritesPlaylist();
            }
        }
        return null;
    }

    /**
     * User playlists without favorites, ordered by the chosen column. MANUAL always sorts
     * ascending by Pos, whatever isAscending says.
     */
    public List<Playlist> getPlaylistList(PlaylistSort playlistSort, boolean isAscending,
            boolean isHide) {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            Property order = null;
            if (playlistSort == null) {
                playlistSort = PlaylistSort.NAME;
            }
            if (playlistSort == PlaylistSort.NAME) {
                order = PlaylistDao.Properties.PlaylistName;
            } else if (playlistSort == PlaylistSort.DATE_ADDED) {
                order = PlaylistDao.Properties.Created;
            } else if (playlistSort == PlaylistSort.DATE_MODIFIED) {
                order = PlaylistDao.Properties.Modified;
            } else if (playlistSort == PlaylistSort.MANUAL) {
                order = PlaylistDao.Properties.Pos;
                isAscending = true;
            }
            List<Playlist> list = null;
            QueryBuilder<Playlist> queryBuilder = playlistDao.queryBuilder()
                    .preferLocalizedStringOrder();
            queryBuilder.where(PlaylistDao.Properties.Favorite.notEq(true));
            if (isAscending) {
                queryBuilder.orderAsc(order);
            } else {
                queryBuilder.orderDesc(order);
            }
            list = queryBuilder.build()
                    .list();
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * All playlists in table order, favorites included, with no sorting.
     */
    public List<Playlist> getPlaylistQuickly() {
        if (mDaoSession != null) {
            return mDaoSession.getPlaylistDao()
                    .queryBuilder()
                    .list();
        }
        return new ArrayList<>();
    }

    /**
     * Works like getPlaylist; for a stored playlist it also loads the songs with the user's
     * playlist sort preference, sets the first song as the avatar and sets the track count. The
     * count covers only songs that pass the visibility, status and duration filters of
     * getSongListOfPlaylist.
     */
    public Playlist getPlaylistWithSongAvatar(long id) {
        if (id < 0) {
            if (id == PlaylistDefaults.ID_MOST_PLAYED) {
                return PlaylistDefaults.getMostPlayedPlaylist(mContext);
            } else if (id == PlaylistDefaults.ID_RECENTLY_PLAYED) {
                return PlaylistDefaults.getRecentlyPlayedPlaylist(mContext);
            } else if (id == PlaylistDefaults.ID_RECENTLY_ADDED) {
                return PlaylistDefaults.getRecentlyAddedPlaylist(mContext);
            }
            return null;
        }

        if (mDaoSession != null) {
            Playlist playlist = mDaoSession.getPlaylistDao().load(id);
            if (playlist != null) {
                List<Song> songs = getSongListOfPlaylist(id, PreferenceHelper.getPlaylistSongSort(mContext),
                        PreferenceHelper.isPlaylistSongSortAscending(mContext));
                if (!songs.isEmpty()) {
                    final Song song = songs.get(0);
                    playlist.setSongAvatar(song);
                }
                playlist.setNoOfTracks(songs.size());
                return playlist;
            }
        }
        return null;
    }

    /**
     * Same query as getPlaylistList; the favorites playlist, when it exists, is then put in front
     * whatever the sort.
     */
    public List<Playlist> getPlaylistsWFavorite(PlaylistSort playlistSort, boolean isAscending) {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            Property order = null;
            if (playlistSort == null) {
                playlistSort = PlaylistSort.NAME;
            }
            if (playlistSort == PlaylistSort.NAME) {
                order = PlaylistDao.Properties.PlaylistName;
            } else if (playlistSort == PlaylistSort.DATE_ADDED) {
                order = PlaylistDao.Properties.Created;
            } else if (playlistSort == PlaylistSort.DATE_MODIFIED) {
                order = PlaylistDao.Properties.Modified;
            } else if (playlistSort == PlaylistSort.MANUAL) {
                order = PlaylistDao.Properties.Pos;
                isAscending = true;
            }
            List<Playlist> list = null;
            QueryBuilder<Playlist> queryBuilder = playlistDao.queryBuilder()
                    .preferLocalizedStringOrder();
            queryBuilder.where(PlaylistDao.Properties.Favorite.notEq(true));
            if (isAscending) {
                queryBuilder.orderAsc(order);
            } else {
                queryBuilder.orderDesc(order);
            }
            list = queryBuilder.build()
                    .list();

            if (list == null) {
                list = new ArrayList<>();
            }

            Playlist itemFavorite = getFavoritesPlaylist();
            if (itemFavorite != null) {
                // Favorites goes first whatever the sort.
                list.add(0, itemFavorite);
            }
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns every playlist, favorites included, as a greenDAO LazyList that loads entities from
     * an open cursor as they are read; the caller must close it. No ORDER BY is set, and the
     * result is null without a session.
     */
    public LazyList<Playlist> getPlaylistsWFavoriteFast() {
        if (mDaoSession != null) {
            final LazyList<Playlist> list =
                    mDaoSession.getPlaylistDao().queryBuilder().preferLocalizedStringOrder().build().listLazy();
            return list;
        }
        return null;
    }

    /**
     * Lists folders by the latest play of any of their visible songs, newest first, capped at
     * RECENT_FOLDER_LIMIT. The raw query joins FOLDER to SONG by folder id and SONG to HISTORY by
     * cursor id, groups by the four folder columns and orders by MAX(TimePlayed). Errors return
     * the folders read so far.
     */
    public List<Folder> getRecentlyFoldersList() {
        if (mDaoSession != null) {
            List<Folder> listFolder = new ArrayList<>();

            String idField = "FOLDER." + FolderDao.Properties.Id.columnName;
            String nameField = "FOLDER." + FolderDao.Properties.Name.columnName;
            String pathFieldField = "FOLDER." + FolderDao.Properties.Path.columnName;
            String createdFieldField = "FOLDER." + FolderDao.Properties.Created.columnName;
            String tableStr = "(( FOLDER INNER JOIN SONG on " + idField + " = SONG." + SongDao.Properties.FolderId.columnName + " )";
            tableStr += " INNER JOIN HISTORY on SONG." + SongDao.Properties.CursorId.columnName + " = HISTORY." + HistoryDao.Properties.SongId.columnName + " ) ";
            String whereStr = " where SONG." + SongDao.Properties.Status.columnName + "=0";
            whereStr += " and SONG." + SongDao.Properties.Trash.columnName + "=0";
            whereStr += " and SONG." + SongDao.Properties.Exclude.columnName + "=0";
            String groupStr = " GROUP BY " + idField + ", " + nameField + ", " + pathFieldField + ", " + createdFieldField;
            String orderBy = " ORDER BY " + "MAX(HISTORY." + HistoryDao.Properties.TimePlayed.columnName + ") DESC";
            String sql = "select " + idField + ", " + nameField + ", " + pathFieldField + ", " + createdFieldField + " from" +
                    tableStr + whereStr + groupStr + orderBy;
            Cursor cursor = null;
            try {
                cursor = mDaoSession.getDatabase()
                        .rawQuery(sql, null);
                int recentFolderCount = 0;
                while (cursor.moveToNext()) {
                    // Folders are rebuilt from columns 0 to 3 of the select list, with false
                    // passed as the last constructor argument.
                    Folder folder = new Folder(
                            cursor.getLong(0), // id
                            cursor.getString(1), // name
                            cursor.getString(2), // path
                            cursor.getLong(3), // created
                            false
                    );
                    listFolder.add(folder);
                    recentFolderCount++;
                    if (recentFolderCount >= RECENT_FOLDER_LIMIT) {
                        break;
                    }
                }
            } catch (Exception ignored) {

            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {

                    }
                }
            }

            return listFolder;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Time stored in the first SCAN row, or 0 when none exists; saveScanLastTime keeps it as the
     * single row with id 1.
     */
    public long getScanLastTime() {
        if (mDaoSession != null) {
            List<Scan> list = mDaoSession.getScanDao()
                    .queryBuilder()
                    .list();
            if (list != null && list.size() >= 1) {
                Scan scan = list.get(0);
                return scan.getTime();
            }
        }
        return 0;
    }

    /**
     * Loads a song by primary key. A missing row gives null, but a null session gives
     * Song.EMPTY_SONG.
     */
    public Song getSong(long id) {
        if (mDaoSession != null) {
            return mDaoSession.getSongDao()
                    .load(id);
        } else {
            return Song.EMPTY_SONG;
        }
    }

    /**
     * First song with this cursor id. No match gives null and a query error gives Song.EMPTY_SONG;
     * deleteAudioBooksWithoutSong treats only null as missing.
     */
    public Song getSongByCursorId(int cursorId) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            try {
                return songDao.queryBuilder()
                        .limit(1)
                        .where(SongDao.Properties.CursorId.eq(cursorId))
                        .build()
                        .unique();
            } catch (Exception e) {
                return Song.EMPTY_SONG;
            }
        }
        return Song.EMPTY_SONG;
    }

    /**
     * Exact-path lookup used by saveSongs to match rescanned files. No match gives null, while a
     * null or empty path, a query error or no session give Song.EMPTY_SONG.
     */
    public Song getSongByPath(String path) {
        if (mDaoSession != null) {
            if (path != null && !path.isEmpty()) {
                SongDao songDao = mDaoSession.getSongDao();
                try {
                    return songDao.queryBuilder()
                            .limit(1)
                            .where(SongDao.Properties.Data.eq(path))
                            .build()
                            .unique();
                } catch (Exception e) {
                    return Song.EMPTY_SONG;
                }
            }
            return Song.EMPTY_SONG;
        }
        return Song.EMPTY_SONG;
    }

    /**
     * Counts the history list, so the result never exceeds that query's 200-row limit.
     */
    public long getSongCountInHistory() {
        List<Song> list = getSongListInHistory(SongSort.NAME, false);
        return list == null ? 0 : list.size();
    }

    /**
     * Counts the most-played list, which is also capped at 200 rows.
     */
    public long getSongCountMostPlayed() {
        List<Song> listSong = getSongListMostPlayed();
        return listSong == null ? 0 : listSong.size();
    }

    /**
     * Default visible song list from the base builder, with no sorting or limit; saveSongs calls
     * it before and after saving to compare counts.
     */
    public List<Song> getSongList() {
        long t = System.currentTimeMillis();
        List<Song> listSong;
        if (mDaoSession != null) {
            listSong = getBaseQueryBuilderSong().build().list();

            Log.d(TAG, "getSongList ms: " + (System.currentTimeMillis() - t));

            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Base-builder song list capped at limit rows, without explicit ordering.
     */
    public List<Song> getSongList(int limit) {
        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            return getBaseQueryBuilderSong().limit(limit).build().list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Visible song list in a chosen order, built on getBaseQueryBuilderSong, with the same
     * one-shot isFirstTime path as the other song-list methods.
     */
    public List<Song> getSongList(SongSort songSort, final boolean isAscending) {
        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        long startTime = System.currentTimeMillis();
        if (mDaoSession != null) {
            List<Song> listSong;

            Property order = null;
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> baseQuery = getBaseQueryBuilderSong();
            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    baseQuery.orderAsc(SongDao.Properties.TitleNum).orderAsc(order);
                } else
                    baseQuery.orderAsc(order);
            } else {
                if (order == SongDao.Properties.Title) {
                    baseQuery.orderDesc(SongDao.Properties.TitleNum).orderDesc(order);
                } else
                    baseQuery.orderDesc(order);
            }
            listSong = baseQuery.build()
                    .list();

            Log.d(TAG, "getSongList(songSort) time: " + (System.currentTimeMillis() - startTime));

            if (songFrgList != null && songFrgList.size() > 0) {
                songFrgList.clear();
            }
            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Visible status 0 songs of one album. An ALBUM sort is replaced by NAME, since every row
     * shares the album, and ORDER_IN_ALBUM sorts by track number. The duration condition is added
     * only when the refreshed threshold is nonzero.
     */
    public List<Song> getSongListInAlbum(final String albumName, SongSort songSort,
            final boolean isAscending) {
        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();
            Property order = null;
            if (songSort == null || songSort == SongSort.ALBUM) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                order = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            if (ignoreSongDuration == 0) {
                queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0),
                        SongDao.Properties.AlbumName.eq(albumName));
            } else {
                queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0),
                        SongDao.Properties.AlbumName.eq(albumName),
                        SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(order);
                } else
                    queryBuilder.orderAsc(order);
            } else {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(order);
                } else
                    queryBuilder.orderDesc(order);
            }
            listSong = queryBuilder.build()
                    .list();
            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * All songs with this album name, regardless of exclusion, trash, status or duration, with no
     * ORDER BY.
     */
    public List<Song> getSongListInAlbumWithoutSort(String albumName) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.AlbumName.eq(albumName));
            return queryBuilder.build().list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * All songs with this artist name, regardless of exclusion, trash, status or duration, with no
     * ORDER BY.
     */
    public List<Song> getSongListInArtistWithoutSort(String artistName) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.ArtistName.eq(artistName));
            return queryBuilder.build().list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Non-excluded, non-trashed songs of one folder; status is not checked. detachAll first
     * empties the song identity cache, so the list is read fresh instead of reusing cached Song
     * objects that other code may have changed in memory.
     */
    public List<Song> getSongListInFolder(final Long folderId, SongSort songSort,
            final boolean isAscending) {
        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();
            songDao.detachAll();
            Property order = null;
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                order = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

            if (ignoreSongDuration == 0) {
                queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.FolderId.eq(folderId));
            } else {
                queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.FolderId.eq(folderId),
                        SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(order);
                } else
                    queryBuilder.orderAsc(order);
            } else {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(order);
                } else
                    queryBuilder.orderDesc(order);
            }
            listSong = queryBuilder.build()
                    .list();
            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Same as getSongListInFolder, but excluded songs are kept, and a Title sort does not go
     * through TitleNum.
     */
    public List<Song> getSongListInFolderIgnoreExcluded(final Long folderId, SongSort songSort,
            final boolean isAscending) {
        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();
            songDao.detachAll();
            Property order = null;
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                order = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

            if (ignoreSongDuration == 0) {
                queryBuilder.where(SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.FolderId.eq(folderId));
            } else {
                queryBuilder.where(SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.FolderId.eq(folderId),
                        SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            if (isAscending) {
                queryBuilder.orderAsc(order);
            } else {
                queryBuilder.orderDesc(order);
            }
            listSong = queryBuilder.build()
                    .list();
            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * All non-trashed songs of the folder, with no exclusion, status or duration filter and no
     * refresh of the shared threshold.
     */
    public List<Song> getSongListInFolderWhenScan(final Long folderId, SongSort songSort,
            final boolean isAscending) {
        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();
            songDao.detachAll();
            Property order = null;
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                order = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder =
                    songDao.queryBuilder()
                            .preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.Trash.eq(false),
                    SongDao.Properties.FolderId.eq(folderId));
            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(order);
                } else
                    queryBuilder.orderAsc(order);
            } else {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(order);
                } else
                    queryBuilder.orderDesc(order);
            }
            listSong = queryBuilder.build()
                    .list();
            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Visible songs of one folder that are not audio books, read with raw SQL. queryRaw appends
     * this text to greenDAO's own SELECT over SONG aliased T, which is why song columns carry the
     * T prefix. The LEFT OUTER JOIN to AUDIO_BOOK with TrackId IS NULL keeps only songs without an
     * audio-book row. Duration must be strictly greater than the threshold, so with 30000 a song
     * of exactly 30000 is dropped.
     */
    public List<Song> getSongListInFolderWithOutAudioBook(final Long folderId,
            SongSort songSort,
            final boolean isAscending) {
        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();

            // The TitleNum default remains only for sorts the chain below does not map, such as
            // MANUAL.
            Property order = SongDao.Properties.TitleNum;

            if (songSort == null) {
                songSort = SongSort.NAME;
            }

            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                order = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            // Rows are ordered by folder id first, then by the chosen column under Android's
            // locale-aware LOCALIZED collation. Example: NAME ascending gives ORDER BY <folder id>
            // ASC, <TitleNum> COLLATE LOCALIZED ASC, <Title> COLLATE LOCALIZED ASC.
            String orderByString = " ORDER BY " + SongDao.Properties.FolderId.columnName + " ASC, ";

            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    orderByString +=
                            SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED ASC , " + order.columnName + " COLLATE LOCALIZED ASC";
                } else {
                    orderByString += order.columnName + " COLLATE LOCALIZED ASC";
                }
            } else {
                if (order == SongDao.Properties.Title) {
                    orderByString +=
                            SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED DESC , " + order.columnName + " COLLATE LOCALIZED DESC";
                } else {
                    orderByString += order.columnName + " COLLATE LOCALIZED DESC";
                }
            }

            String query = "LEFT OUTER JOIN AUDIO_BOOK ON " + SongDao.Properties.CursorId.columnName
                    + " = " + AudioBookDao.Properties.TrackId.columnName + " WHERE " + AudioBookDao.Properties.TrackId.columnName + " IS NULL" +
                    " AND " + "T." + SongDao.Properties.FolderId.columnName + " = " + folderId + " AND " + "T." +
                    SongDao.Properties.Exclude.columnName + " = 0 AND " + "T." + SongDao.Properties.Trash.columnName + " = 0 AND " + "T." +
                    SongDao.Properties.Status.columnName + " = 0" + " AND " + "T." + SongDao.Properties.Duration.columnName + " > " + ignoreSongDuration + orderByString;

            DebugLog.loge("query::: " + query);

            listSong = songDao.queryRaw(query, null);

            if (songFrgList != null && songFrgList.size() > 0) {
                songFrgList.clear();
            }
            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Non-trashed songs of one folder, minus the songs whose cursor ids ExcludeHelper lists as
     * excluded. The Exclude flag and status are not checked.
     */
    public List<Song> getSongListInFolderWithOutBlackList(final Long folderId,
            SongSort songSort,
            final boolean isAscending) {
        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();
            songDao.detachAll();
            Property order = null;
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                order = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            queryBuilder.where(SongDao.Properties.Trash.eq(false),
                    SongDao.Properties.FolderId.eq(folderId));

            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(order);
                } else
                    queryBuilder.orderAsc(order);
            } else {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(order);
                } else
                    queryBuilder.orderDesc(order);
            }

            listSong = queryBuilder.build()
                    .list();

            HashSet<Integer> blacklist = ExcludeHelper.getExcludedSongIds(mContext);
            if (blacklist.isEmpty()) return listSong;
            // capacity counts how many blacklisted songs may still turn up; once it reaches zero
            // the remaining songs are added without lookups. Example: blacklist {5, 9} over songs
            // 5, 2, 9, 7 skips 5, adds 2, skips 9, then adds 7 directly.
            int capacity = blacklist.size();
            List<Song> list = new ArrayList<>();
            for (Song song : listSong) {
                if (capacity <= 0) {
                    list.add(song);
                    continue;
                }
                if (blacklist.contains(song.getCursorId())) {
                    capacity--;
                } else {
                    list.add(song);
                }
            }
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Visible songs of one folder that are not yet in the given playlist. The playlist id sits in
     * the LEFT OUTER JOIN's ON clause, so a song already in that playlist joins a row with that id
     * and fails the WHERE, while other songs join nothing and pass on IS NULL.
     */
    public List<Song> getSongListInFolderWithOutPlaylist(ChooseAudioType chooseAudioType,
            final Playlist playlist,
            final Long folderId,
            SongSort songSort,
            final boolean isAscending) {
        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();

            Property order = SongDao.Properties.TitleNum;

            if (songSort == null) {
                songSort = SongSort.NAME;
            }

            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                order = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            String orderByString = " ORDER BY ";

            // chooseAudioType adds a leading ascending sort by artist, album or folder id; any
            // other type leaves the plain ORDER BY in front of the chosen column.
            switch (chooseAudioType) {
                case ARTIST:
                    orderByString = " ORDER BY " + SongDao.Properties.ArtistName.columnName + " ASC, ";
                    break;

                case ALBUM:
                    orderByString = " ORDER BY " + SongDao.Properties.AlbumName.columnName + " ASC, ";
                    break;

                case FOLDER_MEDIA:
                    orderByString = " ORDER BY " + SongDao.Properties.FolderId.columnName + " ASC, ";
                    break;
                default:
                    break;
            }

            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    orderByString +=
                            SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED ASC , " + order.columnName + " COLLATE LOCALIZED ASC";
                } else {
                    orderByString += order.columnName + " COLLATE LOCALIZED ASC";
                }
            } else {
                if (order == SongDao.Properties.Title) {
                    orderByString +=
                            SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED DESC , " + order.columnName + " COLLATE LOCALIZED DESC";
                } else {
                    orderByString += order.columnName + " COLLATE LOCALIZED DESC";
                }
            }

            String query =
                    "LEFT OUTER JOIN JOIN_SONG_WITH_PLAY_LIST P ON T." + SongDao.Properties.Id.columnName + " = P." +
                            JoinSongWithPlayListDao.Properties.SongId.columnName + " AND P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + " = " +
                            playlist.getId() + " WHERE ( P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + " != " + playlist.getId() +
                            " OR P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + " IS NULL" + " ) AND " + "T." +
                            SongDao.Properties.FolderId.columnName + " = " + folderId + " AND " + "T." + SongDao.Properties.Exclude.columnName + " = 0 AND " +
                            "T." + SongDao.Properties.Trash.columnName + " = 0 AND " + "T." + SongDao.Properties.Status.columnName + " = 0" + " AND " + "T." +
                            SongDao.Properties.Duration.columnName + " > " + ignoreSongDuration + orderByString;

            DebugLog.loge("query::: " + query);

            listSong = songDao.queryRaw(query, null);

            if (songFrgList != null && songFrgList.size() > 0) {
                songFrgList.clear();
            }
            return listSong;
        }
        return new ArrayList<>();
    }

    /**
     * Up to 200 visible songs with a positive play count, most recently played first, ordered by
     * the joined TimePlayed column. saveSongHistory inserts rows with count 0, so a song shows
     * here only after increasePlayCountSongHistory has raised its count. Errors return an empty
     * list.
     */
    public List<Song> getSongListInHistory(SongSort songSort, boolean isAscending) {
        if (mDaoSession != null) {
            try {
                // Check songs in History, skip the excluded songs
                QueryBuilder<Song> queryBuilder = mDaoSession.getSongDao()
                        .queryBuilder()
                        .preferLocalizedStringOrder();

                queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0));

                // HISTORY.SongId is joined to SONG.CursorId, so history rows are keyed by cursor
                // id.
                Join builder = queryBuilder.join(SongDao.Properties.CursorId, History.class, HistoryDao.Properties.SongId);
                builder.where(HistoryDao.Properties.PlayCount.gt(0));

                String tablename = builder.getTablePrefix();
                int limit = 200;
                String orderByString = tablename + ".\"" + HistoryDao.Properties.TimePlayed.columnName + "\" ";
                orderByString += "DESC";
                queryBuilder.orderRaw(orderByString);
                List<Song> listTemp = queryBuilder.limit(limit).build().list();

                MusicUtils.prepareSongList(listTemp);

                return listTemp;
            } catch (Exception ignored) {

            }
        }
        return new ArrayList<>();
    }

    /**
     * Up to 200 visible songs ordered by play count, each then given its count from
     * getPlayCountMap. Errors are logged and an empty list is returned.
     */
    public List<Song> getSongListMostPlayed() {
        if (this.mDaoSession != null) {
            try {
                // Check songs in History, skip the excluded songs
                QueryBuilder<Song> queryBuilder = mDaoSession.getSongDao()
                        .queryBuilder()
                        .preferLocalizedStringOrder();

                queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0));

                Join builder = queryBuilder.join(SongDao.Properties.CursorId, History.class, HistoryDao.Properties.SongId);
                builder.where(HistoryDao.Properties.PlayCount.gt(0));

                String tablename = builder.getTablePrefix();
                int limit = 200;
                String orderByString = tablename + ".\"" + HistoryDao.Properties.PlayCount.columnName + "\" ";
                orderByString += "DESC";
                queryBuilder.orderRaw(orderByString);
                List<Song> listTemp = queryBuilder.limit(limit).build().list();

                MusicUtils.prepareSongList(listTemp);

                Map<Integer, Long> hitMap = getPlayCountMap();

                // playCountLeft starts at the map size and drops by one with each matched song, so
                // the loop stops once every counted song in the map has been filled in. Example: 3
                // counted songs among 200 rows stop the loop at the third match.
                int playCountLeft = hitMap.size();
                if (playCountLeft > 0) {
                    for (Song item : listTemp) {
                        int itemCursorId = item.getCursorId();

                        if (hitMap.containsKey(itemCursorId) && hitMap.get(itemCursorId) != null) {
                            item.setPlayCount(hitMap.get(itemCursorId));
                            playCountLeft--;

                            if (playCountLeft <= 0) {
                                break;
                            }
                        }
                    }
                }

                return listTemp;
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }

        return new ArrayList<>();
    }

    /**
     * Visible status 0 songs of one artist. An ARTIST sort becomes NAME, since every row shares
     * the artist, and an ALBUM sort adds track number as an ascending tiebreak within each album.
     */
    public List<Song> getSongListOfArtist(final String artistName, SongSort songSort,
            final boolean isAscending) {
        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();
            Property order = null;
            if (songSort == null || songSort == SongSort.ARTIST) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                order = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            if (ignoreSongDuration == 0) {
                queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0),
                        SongDao.Properties.ArtistName.eq(artistName));
            } else {
                queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0),
                        SongDao.Properties.ArtistName.eq(artistName),
                        SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(order);
                } else
                    queryBuilder.orderAsc(order);
            } else {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(order);
                } else
                    queryBuilder.orderDesc(order);
            }
            if (songSort == SongSort.ALBUM) {
                queryBuilder.orderAsc(SongDao.Properties.TrackNumber);
            }
            listSong = queryBuilder.build()
                    .list();
            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Visible status 0 songs of one genre; an ALBUM sort adds track number as an ascending
     * tiebreak within each album.
     */
    public List<Song> getSongListOfGenre(final String genreName, SongSort songSort,
            final boolean isAscending) {
        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();
            Property order = null;
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                order = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            if (ignoreSongDuration == 0) {
                queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0),
                        SongDao.Properties.GenreName.eq(genreName));
            } else {
                queryBuilder.where(SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0),
                        SongDao.Properties.GenreName.eq(genreName),
                        SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(order);
                } else
                    queryBuilder.orderAsc(order);
            } else {
                if (order == SongDao.Properties.Title) {
                    queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(order);
                } else
                    queryBuilder.orderDesc(order);
            }
            if (songSort == SongSort.ALBUM) {
                queryBuilder.orderAsc(SongDao.Properties.TrackNumber);
            }
            listSong = queryBuilder.build()
                    .list();
            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Visible status 0 songs linked to the playlist, filtered by the refreshed duration threshold.
     * Sorts other than MANUAL order by a song column and return right away. MANUAL orders by the
     * link's Pos column, copies each song's Pos into posInPlaylist through a song-id map (0 when
     * no link is found), and runs prepareSongList, which only this path does.
     */
    public List<Song> getSongListOfPlaylist(final Long playlistId, SongSort songSort,
            final boolean isAscending) {
        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();
            Property order = null;
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }
            QueryBuilder<Song> queryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            List<WhereCondition> listCondition = new ArrayList<>();
            listCondition.add(SongDao.Properties.Exclude.eq(false));
            listCondition.add(SongDao.Properties.Trash.eq(false));
            ignoreSongDuration = MusicUtils.getIgnoreSongDuration();
            if (ignoreSongDuration > 0) {
                listCondition.add(SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            queryBuilder.where(SongDao.Properties.Status.eq((int) 0),
                    listCondition.toArray(new WhereCondition[listCondition.size()]));

            Join builder = queryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId);
            builder.where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
            if (songSort != SongSort.MANUAL) {
                if (order != null) {
                    if (isAscending) {
                        if (order == SongDao.Properties.Title) {
                            queryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(order);
                        } else
                            queryBuilder.orderAsc(order);
                    } else {
                        if (order == SongDao.Properties.Title) {
                            queryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(order);
                        } else
                            queryBuilder.orderDesc(order);
                    }
                }
            } else {
                // The raw ORDER BY uses the join's alias and the quoted Pos column, since Pos
                // belongs to the link table rather than SONG.
                String tablename = builder.getTablePrefix();
                String orderByString =
                        tablename + ".\"" + JoinSongWithPlayListDao.Properties.Pos.columnName + "\" ";
                orderByString += isAscending ? "ASC" : "DESC";
                queryBuilder.orderRaw(orderByString);
            }
            listSong = queryBuilder.build()
                    .list();
            if (songSort != SongSort.MANUAL) {
                return listSong;
            }
            JoinSongWithPlayListDao exDaoJ = mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> listJoins =
                    exDaoJ.queryBuilder().where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId)).list();
            HashMap<Long, JoinSongWithPlayList> hashMapJoins = new HashMap<>();
            for (JoinSongWithPlayList item : listJoins) {
                hashMapJoins.put(item.getSongId(), item);
            }
            for (Song item : listSong) {
                JoinSongWithPlayList join = hashMapJoins.get(item.getId());
                if (join != null) {
                    item.setPosInPlaylist(join.getPos());
                } else {
                    item.setPosInPlaylist(0);
                }
            }
            MusicUtils.prepareSongList(listSong);
            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Trashed, non-excluded, status 0 songs ordered by the trash sort. putSongsToTrash stores
     * TimeGoTrash in seconds, so afterTimeGoTrash must be in seconds too; 0 or less means no time
     * limit. Example: afterTimeGoTrash 1000 keeps songs trashed at second 1000 or later.
     */
    public List<Song> getSongListOfTrash(TrashSort trashSort, boolean isAscending, long afterTimeGoTrash) {
        long startTime = System.currentTimeMillis();
        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            Property order = null;
            if (trashSort == TrashSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (trashSort == TrashSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (trashSort == TrashSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (trashSort == TrashSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (trashSort == TrashSort.TIME_DELETION) {
                order = SongDao.Properties.TimeGoTrash;
            }

            List<WhereCondition> listCondition = new ArrayList<>();
            listCondition.add(SongDao.Properties.Exclude.eq(false));
            listCondition.add(SongDao.Properties.Trash.eq(true));
            if (ignoreSongDuration > 0) {
                listCondition.add(SongDao.Properties.Duration.ge(ignoreSongDuration));
            }
            if (afterTimeGoTrash > 0) {
                listCondition.add(SongDao.Properties.TimeGoTrash.ge(afterTimeGoTrash));
            }

            QueryBuilder<Song> queryBuilder = songDao.queryBuilder()
                    .preferLocalizedStringOrder()
                    .where(SongDao.Properties.Status.eq((int) 0),
                            listCondition.toArray(new WhereCondition[listCondition.size()]));
            if (isAscending) {
                queryBuilder.orderAsc(order);
            } else {
                queryBuilder.orderDesc(order);
            }
            List<Song> listSong = queryBuilder.build()
                    .list();
            Log.d(TAG, "getSongList(songSort) time: " + (System.currentTimeMillis() - startTime));
            return listSong;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Visible songs across all folders that have no audio-book row, using the same anti-join as
     * the folder variant, with an optional leading artist, album or folder sort chosen by type.
     */
    public List<Song> getSongListWithOutInAudioBook(ChooseAudioType type, SongSort songSort,
            final boolean isAscending) {
        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();

            Property order = SongDao.Properties.TitleNum;

            if (songSort == null) {
                songSort = SongSort.NAME;
            }

            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                order = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            String orderByString = " ORDER BY ";

            switch (type) {
                case ARTIST:
                    orderByString = " ORDER BY " + SongDao.Properties.ArtistName.columnName + " ASC, ";
                    break;

                case ALBUM:
                    orderByString = " ORDER BY " + SongDao.Properties.AlbumName.columnName + " ASC, ";
                    break;

                case FOLDER_MEDIA:
                    orderByString = " ORDER BY " + SongDao.Properties.FolderId.columnName + " ASC, ";
                    break;
                default:
                    break;
            }

            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    orderByString += SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED ASC";
                    orderByString += " , " + order.columnName + " COLLATE LOCALIZED ASC";
                } else {
                    orderByString += order.columnName + " COLLATE LOCALIZED ASC";
                }
            } else {
                if (order == SongDao.Properties.Title) {
                    orderByString +=
                            SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED DESC , " + order.columnName + " COLLATE LOCALIZED DESC";
                } else {
                    orderByString += order.columnName + " COLLATE LOCALIZED DESC";
                }
            }

            String query =
                    "LEFT OUTER JOIN AUDIO_BOOK ON " + SongDao.Properties.CursorId.columnName + " = " + AudioBookDao.Properties.TrackId.columnName +
                            " WHERE " + AudioBookDao.Properties.TrackId.columnName + " IS NULL AND " + SongDao.Properties.Exclude.columnName + " = 0 AND " +
                            SongDao.Properties.Trash.columnName + " = 0 AND " + "T." + SongDao.Properties.Status.columnName + " = 0 AND " +
                            SongDao.Properties.Duration.columnName + " > " + ignoreSongDuration + orderByString;

            DebugLog.loge("query::: " + query);

            listSong = songDao.queryRaw(query, null);

            if (songFrgList != null && songFrgList.size() > 0) {
                songFrgList.clear();
            }
            return listSong;
        }
        return new ArrayList<>();
    }

    /**
     * Same playlist-exclusion join as the folder variant, applied over every folder.
     */
    public List<Song> getSongListWithOutPlaylist(ChooseAudioType chooseAudioType,
            final Playlist playlist,
            SongSort songSort,
            final boolean isAscending) {
        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            SongDao songDao;
            List<Song> listSong;

            songDao = mDaoSession.getSongDao();

            Property order = SongDao.Properties.TitleNum;

            if (songSort == null) {
                songSort = SongSort.NAME;
            }

            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                order = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                order = SongDao.Properties.DateModified;
            }

            String orderByString = " ORDER BY ";
            switch (chooseAudioType) {
                case ARTIST:
                    orderByString = " ORDER BY " + SongDao.Properties.ArtistName.columnName + " ASC, ";
                    break;

                case ALBUM:
                    orderByString = " ORDER BY " + SongDao.Properties.AlbumName.columnName + " ASC, ";
                    break;

                case FOLDER_MEDIA:
                    orderByString = " ORDER BY " + SongDao.Properties.FolderId.columnName + " ASC, ";
                    break;
                default:
                    break;
            }

            if (isAscending) {
                if (order == SongDao.Properties.Title) {
                    orderByString +=
                            SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED ASC" + ", " + order.columnName + " COLLATE LOCALIZED ASC";
                } else {
                    orderByString += order.columnName + " COLLATE LOCALIZED ASC";
                }
            } else {
                if (order == SongDao.Properties.Title) {
                    orderByString +=
                            SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED DESC , " + order.columnName + " COLLATE LOCALIZED DESC";
                } else {
                    orderByString += order.columnName + " COLLATE LOCALIZED DESC";
                }
            }

            String query =
                    "LEFT OUTER JOIN JOIN_SONG_WITH_PLAY_LIST P ON T." + SongDao.Properties.Id.columnName + " = P." +
                            JoinSongWithPlayListDao.Properties.SongId.columnName + " AND P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + " = " +
                            playlist.getId() + " WHERE ( P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + " != " + playlist.getId() +
                            " OR P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + " IS NULL" + " ) AND " + "T." + SongDao.Properties.Exclude.columnName +
                            " = 0 AND " + "T." + SongDao.Properties.Trash.columnName + " = 0 AND " + "T." + SongDao.Properties.Status.columnName + " = 0 AND " +
                            "T." + SongDao.Properties.Duration.columnName + " > " + ignoreSongDuration + orderByString;

            listSong = songDao.queryRaw(query, null);

            if (songFrgList != null && songFrgList.size() > 0) {
                songFrgList.clear();
            }
            return listSong;
        }
        return new ArrayList<>();
    }

    /**
     * Ranks played, non-trashed, non-excluded songs by a score computed in raw SQL and returns at
     * most 200. Songs with no history row are not returned, and status is not checked.
     */
    public List<Song> getSongsMostPlayedNotRecent() {
        int limit = 200;
        List<Song> listTemp = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        String songCursorId = SongDao.Properties.CursorId.columnName;
        String historySongId = HistoryDao.Properties.SongId.columnName;
        String trash = SongDao.Properties.Trash.columnName;
        String exclude = SongDao.Properties.Exclude.columnName;
        String duration = SongDao.Properties.Duration.columnName;
        String condition = "";

        // The duration condition is added only when the duration preference is on.
        if (PreferenceHelper.isIgnoreSongDurationEnabled(mContext)) {
            condition = " AND " + duration + " > " +
                    PreferenceHelper.getIgnoreSongDuration(mContext);
        }
        // Score: days since last played plus twice the play count
        String orderBy =
                "(" + currentTime + " - h." + HistoryDao.Properties.TimePlayed.columnName + ")" + "/86400000" + " + 2*h." +
                        HistoryDao.Properties.PlayCount.columnName + " DESC";

        if (mDaoSession == null) {
            return listTemp;
        }

        SongDao songDao = mDaoSession.getSongDao();

        // Arrays.toString of the DAO's columns gives "[A, B, ...]"; the regex strips the brackets,
        // leaving a column list in the order readEntity expects at offset 0.
        String sql = "SELECT " +
                Arrays.toString(songDao.getAllColumns()).replaceAll("[]\\[]", "") +
                " FROM SONG as s" +
                " JOIN HISTORY as h" +
                " ON s." + songCursorId + "= h." + historySongId +
                " WHERE " + trash + "= 0" + " AND " + exclude + "= 0" + condition +
                " ORDER BY " + orderBy + " LIMIT " + limit;
        String[] params = new String[0];

        Cursor cursor = mDaoSession.getDatabase()
                .rawQuery(sql, params);

        try {
            listTemp = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                listTemp.add(songDao.readEntity(cursor, 0));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
        return listTemp;
    }

    /**
     * Builds the fixed playlists shown first, creating favorites when missing. Each add at index 0
     * pushes the earlier ones down, so the final order is favorites, recently added, recently
     * played, most played.
     */
    public List<Playlist> getSysPlaylistList() {
        List<Playlist> listPlaylists = new ArrayList<>();
        if (getFavoritesPlaylist() == null) {
            saveFavoritesPlaylist();
        }
        Playlist exFavorite = getFavoritesPlaylist();
        listPlaylists.add(0, PlaylistDefaults.getMostPlayedPlaylist(mContext));
        listPlaylists.add(0, PlaylistDefaults.getRecentlyPlayedPlaylist(mContext));
        listPlaylists.add(0, PlaylistDefaults.getRecentlyAddedPlaylist(mContext));
        if (exFavorite != null) {
            listPlaylists.add(0, exFavorite);
        }
        return listPlaylists;
    }

    /**
     * Finds the stored folder of the song's parent directory; returns null when that directory no
     * longer exists on disk or has no folder row.
     */
    public Folder getTheFolderOfSong(Song song) {
        if (mDaoSession != null && song != null) {
            File songFile = new File(song.data);
            File songParentPath = songFile.getParentFile();

            if (songParentPath.exists()) {
                return getFolderByPath(songParentPath.getPath());
            }
        }

        return null;
    }

    /**
     * Shows songs again by cursor id. The ids are first removed from ExcludeHelper's store. Then
     * the excluded, non-trashed songs outside folders that ExcludeHelper still marks excluded are
     * loaded and narrowed to the given ids, and includeSongs clears their flag. The callback gets
     * true when no song needed changing or the update ran, and false for an empty id list or no
     * session.
     */
    public void includeSongByIds(List<Integer> excludeIds, Function1<Boolean, Void> callback) {
        if (mDaoSession != null) {

            if (excludeIds.size() > 0) {
                ExcludeHelper.unexcludeSongIds(mContext, excludeIds);

                List<String> pathList = ExcludeHelper.getExcludedFolders(mContext);
                List<Long> listFolderIds = getListFolderIdByPaths(pathList);

                QueryBuilder<Song> songQueryBuilder = mDaoSession.getSongDao().queryBuilder();
                List<Song> songListMustExclude =
                        songQueryBuilder.where(SongDao.Properties.Exclude.eq(true), SongDao.Properties.Trash.eq(false),
                                SongDao.Properties.FolderId.notIn(listFolderIds)).build().list();

                // When no such song exists, listeners are still notified and the call counts as a
                // success.
                if(CollectionUtils.isEmpty(songListMustExclude)) {
                    ExcludeHelper.notifyExcludeChanged();
                    if (callback != null) {
                        callback.invoke(true);
                    }
                    return;
                }

                List<Song> finalIncludeSongs = getFinalExcludeSongList(excludeIds, songListMustExclude);
                boolean result = includeSongs(finalIncludeSongs);
                if (callback != null) {
                    callback.invoke(result);
                }
            } else if (callback != null) {
                callback.invoke(false);
            }
        } else if (callback != null) {
            callback.invoke(false);
        }
    }

    /**
     * Clears Exclude and sets ExcludeOnlySongList on each song, writes them in one transaction and
     * notifies ExcludeHelper. The notification also fires on the false path; the result tells
     * whether anything was written.
     */
    public boolean includeSongs(List<Song> audioDataList) {
        if (mDaoSession != null && audioDataList != null && !audioDataList.isEmpty()) {
            for (Song item : audioDataList) {
                item.setExclude(false);
                item.setExcludeOnlySongList(true);
            }
            mDaoSession.getSongDao().updateInTx(audioDataList);

            ExcludeHelper.notifyExcludeChanged();

            return true;
        }

        DebugLog.logi("Dao session or songs is null");
        ExcludeHelper.notifyExcludeChanged();
        return false;
    }

    /**
     * Adds one play to a song's history. A new row starts with the current time and count 1; an
     * existing row is raised with a raw UPDATE, so count 4 becomes 5. MOSTPLAYED_LIST_UPDATED is
     * posted after either write. The raw UPDATE does not go through the DAO, so History objects
     * already loaded keep their old count. On any failure the History cache is detached.
     */
    public void increasePlayCountSongHistory(long songId) {
        if (mDaoSession != null) {
            try {
                HistoryDao historyDao = mDaoSession.getHistoryDao();
                List<History> listSongs = historyDao.queryBuilder()
                        .limit(1)
                        .where(HistoryDao.Properties.SongId.eq(songId))
                        .build()
                        .list();
                History item = null;
                if (listSongs != null && listSongs.size() > 0) {
                    item = listSongs.get(0);
                }
                if (item == null) {
                    historyDao.insert(new History(songId, System.currentTimeMillis(), 1L));
                } else {
                    long playCount = item.getPlayCount() + 1;
                    String sql = "update HISTORY set " + HistoryDao.Properties.PlayCount.columnName + "=?" + " where " +
                            HistoryDao.Properties.SongId.columnName + "=?";
                    mDaoSession.getDatabase()
                            .execSQL(sql, new Object[]{playCount, songId});
                }
                EventBus.getDefault().post(new EventEnvelope(Event.MOSTPLAYED_LIST_UPDATED));
            } catch (Throwable ignored) {
                if (mDaoSession.getHistoryDao() != null) {
                    mDaoSession.getHistoryDao().detachAll();
                }
            }
        }
    }

    /**
     * Links the song to the folder of its parent directory, creating and saving a folder row when
     * none exists, then inserts or replaces the song and posts SONG_LIST_CHANGED. When the
     * directory no longer exists, the song's folder id is left as it was.
     */
    public void insertOrReplaceSong(Song song) {
        if (mDaoSession != null && song != null) {
            File songFile = new File(song.data);
            File songParentPath = songFile.getParentFile();

            if (songParentPath.exists()) {
                Folder itemFolder = getFolderByPath(songParentPath.getPath());
                if (itemFolder == null) {
                    itemFolder = new Folder(songParentPath.getName(), songParentPath.getPath(), songParentPath.lastModified());
                    saveFolder(itemFolder);
                }
                // saveFolder assigns the folder its row id, so the id is valid here for a new
                // folder as well as an existing one.
                song.setFolderId(itemFolder.getId());
            }

            SongDao songDao = mDaoSession.getSongDao();
            // All cached songs are detached first, so no cached Song object stands in for the
            // replaced row.
            songDao.detachAll();
            songDao.insertOrReplace(song);
            EventBus.getDefault()
                    .post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        }
    }

    /**
     * True when the folder holds at least one excluded, non-trashed song; the extra folder-id
     * condition on the join narrows it to that one folder.
     */
    public boolean isExcludeFolder(long folderId) {
        if (mDaoSession != null) {
            QueryBuilder<Folder> queryBuilder = mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
            final Join builder =
                    queryBuilder.join(Song.class, SongDao.Properties.FolderId);
            builder.where(SongDao.Properties.Exclude.eq(true),
                    SongDao.Properties.Trash.eq(false),
                    SongDao.Properties.FolderId.eq(folderId));
            List<Folder> listFolder = queryBuilder.distinct().list();

            if (listFolder.size() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True when a folder has this exact path, and also true when there is no session.
     */
    public boolean isExistFolder(String folderPath) {
        if (mDaoSession != null) {
            Folder folder =
                    mDaoSession.getFolderDao().queryBuilder().limit(1).where(FolderDao.Properties.Path.eq(folderPath)).build().unique();
            return folder != null;
        } else {
            return true;
        }
    }

    /**
     * Checks for a link to the favorites playlist; false when no favorites playlist exists. On a
     * query error the link cache is detached and false is returned.
     */
    public boolean isExistSongInFavorites(long songId) {
        if (mDaoSession != null) {
            try {
                Playlist exFavorite = getFavoritesPlaylist();
                if (exFavorite == null)
                    return false;
                List<JoinSongWithPlayList> list = mDaoSession.getJoinSongWithPlayListDao()
                        .queryBuilder()
                        .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                                JoinSongWithPlayListDao.Properties.PlaylistId.eq(exFavorite.getId()))
                        .build()
                        .list();
                if (list != null && list.size() > 0) {
                    return true;
                }
            } catch (Exception ex) {
                mDaoSession.getJoinSongWithPlayListDao()
                        .detachAll();
            }
        }
        return false;
    }

    /**
     * True when the song has a history row, whatever its play count.
     */
    public boolean isExistSongInHistory(long songId) {
        if (mDaoSession != null) {
            History item =
                    mDaoSession.getHistoryDao().queryBuilder().limit(1).where(HistoryDao.Properties.SongId.eq(songId)).build().unique();
            if (item != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the song is linked to the playlist, and also true when there is no session.
     */
    public boolean isExistSongInPlayList(long idSong, long idPlaylist) {
        if (mDaoSession != null) {
            List<JoinSongWithPlayList> list = mDaoSession.getJoinSongWithPlayListDao()
                    .queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(idSong),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(idPlaylist))
                    .build()
                    .list();
            if (list != null && list.size() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public boolean isExistSongInPlayedPosition(long songId) {
        if (mDaoSession != null) {
            PlayedPosition item = mDaoSession.getPlayedPositionDao()
                    .queryBuilder()
                    .limit(1)
                    .where(PlayedPositionDao.Properties.SongId.eq(songId))
                    .build()
                    .unique();
            if (item != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact title match over all songs, hidden and trashed included; true when there is no
     * session.
     */
    public boolean isExistSongName(String title) {
        if (mDaoSession != null) {
            Song s = mDaoSession.getSongDao()
                    .queryBuilder()
                    .limit(1)
                    .where(SongDao.Properties.Title.eq(title))
                    .build()
                    .unique();
            return s != null;
        } else {
            return true;
        }
    }

    /**
     * True only when the folder table has no rows; false when there is no session.
     */
    public boolean isFolderTableEmpty() {
        if (mDaoSession != null) {
            long countFolderAll = mDaoSession.getFolderDao().count();
            return countFolderAll == 0;
        } else {
            return false;
        }
    }

    /**
     * True when the base visible-song query counts no rows; false when there is no session.
     */
    public boolean isNoSongs() {
        ignoreSongDuration = MusicUtils.getIgnoreSongDuration();

        if (mDaoSession != null) {
            return getBaseQueryBuilderSong().count() <= 0;
        } else {
            return false;
        }
    }

    /**
     * Counts every row, hidden and trashed included; true when there is no session.
     */
    public boolean isSongTableEmpty() {
        if (mDaoSession != null) {
            long count = mDaoSession.getSongDao().count();
            return count <= 0;
        } else {
            return true;
        }
    }

    /**
     * Marks the songs as trashed with the current time in seconds (milliseconds divided by 1000)
     * and writes them in one transaction, posting no event.
     */
    public void putSongsToTrash(List<Song> songs) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                song.setTrash(true);
                song.setTimeGoTrash(System.currentTimeMillis() / 1000);
            }
            songDao.updateInTx(songs);
        }
    }

    /**
     * Deletes the first audio book with this track id and posts AUDIO_BOOK_LIST_CHANGED only when
     * one was found.
     */
    public void removeSongInAudioBook(long trackId) {
        if (mDaoSession != null) {
            AudioBook ab = getAnAudioBook(trackId);
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            if (audioBookDao != null && ab != null) {
                audioBookDao.delete(ab);
                EventBus.getDefault()
                        .post(new EventEnvelope(Event.AUDIO_BOOK_LIST_CHANGED));
            }
        }
    }

    /**
     * Collects audio-book rows by each song's cursor id with one query per song, deletes them
     * together, and posts one event if any existed.
     */
    public void removeSongListFromAudioBook(List<Song> listSong) {
        if (mDaoSession != null) {
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            List<AudioBook> listJoinDel = new ArrayList<>();
            for (Song item : listSong) {
                List<AudioBook> list =
                        audioBookDao.queryBuilder().where(AudioBookDao.Properties.TrackId.eq(item.getCursorId())).build().list();
                if (list != null && list.size() > 0) {
                    listJoinDel.addAll(list);
                }
            }
            if (listJoinDel.size() > 0) {
                audioBookDao.deleteInTx(listJoinDel);
                EventBus.getDefault()
                        .post(new EventEnvelope(Event.AUDIO_BOOK_LIST_CHANGED));
            }
        }
    }

    /**
     * Removes the songs' links to one playlist with one lookup per song, and posts
     * PLAYLIST_CHANGED for that playlist only when a link was deleted.
     */
    public void removeSongListFromPlaylist(List<Song> listSong, long playlistId) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao =
                    mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> listJoinDel = new ArrayList<>();
            for (Song item : listSong) {
                List<JoinSongWithPlayList> list =
                        joinSongWithPlayListDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId
                                        .eq(item.getId()), JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                                .build().list();
                if (list != null && list.size() > 0) {
                    listJoinDel.addAll(list);
                }
            }
            if (listJoinDel.size() > 0) {
                joinSongWithPlayListDao.deleteInTx(listJoinDel);
                EventEnvelope eventEnvelope = new EventEnvelope(Event.PLAYLIST_CHANGED);
                eventEnvelope.setPlaylistId(playlistId);
                EventBus.getDefault()
                        .post(eventEnvelope);
            }
        }
    }

    /**
     * Unlinks the song from favorites, deleting the matching links one by one; nothing happens
     * when no favorites playlist exists.
     */
    public void removeSongOutFavorite(long songId) {
        if (mDaoSession != null) {
            Playlist playlistFavorite = getFavoritesPlaylist();
            if (playlistFavorite == null) {
                return;
            }
            JoinSongWithPlayListDao joinSongWithPlayListDao =
                    mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> list = joinSongWithPlayListDao.queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistFavorite.getId()))
                    .build()
                    .list();
            if (list != null && list.size() > 0) {
                for (JoinSongWithPlayList item : list) {
                    joinSongWithPlayListDao.delete(item);
                }
                EventEnvelope eventEnvelope = new EventEnvelope(Event.PLAYLIST_CHANGED);
                eventEnvelope.setPlaylistId(playlistFavorite.getId());
                EventBus.getDefault()
                        .post(eventEnvelope);
            }
        }
    }

    /**
     * Removes one song's links to one playlist in a transaction and posts PLAYLIST_CHANGED only
     * when a link existed.
     */
    public void removeSongOutPlaylist(long songId, long playlistId) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao =
                    mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> list = joinSongWithPlayListDao.queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                    .build()
                    .list();
            if (list != null && list.size() > 0) {
                joinSongWithPlayListDao.deleteInTx(list);
                EventEnvelope event = new EventEnvelope(Event.PLAYLIST_CHANGED);
                event.setPlaylistId(playlistId);
                EventBus.getDefault()
                        .post(event);
            }
        }
    }

    /**
     * Batch form of playlist removal. Songs are split into chunks of MAX_VARIABLE_NUMBER so each
     * IN query binds a bounded number of ids, and null songs or null ids are skipped. All found
     * links are deleted in one transaction with one event. Example: 2000 songs make chunks of 990,
     * 990 and 20.
     */
    public void removeSongsOutPlaylist(List<Song> list, long playlistId) {
        List<List<Song>> splitList = MusicUtils.splitList(list, MAX_VARIABLE_NUMBER);

        List<JoinSongWithPlayList> listJoin = new ArrayList<>();
        JoinSongWithPlayListDao joinSongWithPlayListDao =
                mDaoSession.getJoinSongWithPlayListDao();

        for (List<Song> item : splitList) {
            if (mDaoSession != null) {
                List<Long> listIds = new ArrayList<>();
                for (Song lib : item) {
                    if (lib == null || lib.getId() == null)
                        continue;
                    listIds.add(lib.getId());
                }
                List<JoinSongWithPlayList> listJoinTemp = joinSongWithPlayListDao.queryBuilder()
                        .where(JoinSongWithPlayListDao.Properties.SongId.in(listIds),
                                JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                        .build()
                        .list();
                listJoin.addAll(listJoinTemp);
            }
        }

        if (listJoin.size() > 0) {
            joinSongWithPlayListDao.deleteInTx(listJoin);
            EventEnvelope event = new EventEnvelope(Event.PLAYLIST_CHANGED);
            event.setPlaylistId(playlistId);
            EventBus.getDefault()
                    .post(event);
        }
    }

    /**
     * Clears the trash flag and time, writes the songs in one transaction, and posts
     * TRASH_RESTORE_SUCCESS before SONG_LIST_CHANGED.
     */
    public void restoreSongsOutTrash(List<Song> listSong) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : listSong) {
                song.setTrash(false);
                song.setTimeGoTrash(0L);
            }
            songDao.updateInTx(listSong);
            EventBus.getDefault()
                    .post(new EventEnvelope(Event.TRASH_RESTORE_SUCCESS));
            EventBus.getDefault()
                    .post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        }
    }

    /**
     * Inserts or updates one audio book by id, posting no event.
     */
    public void saveAudioBook(AudioBook audioBook) {
        if (mDaoSession != null && audioBook != null) {
            mDaoSession.getAudioBookDao()
                    .save(audioBook);
        }
    }

    /**
     * Saves the books in one transaction and posts AUDIO_BOOK_LIST_CHANGED even when the list was
     * null or empty; exceptions are printed and swallowed.
     */
    public void saveAudioBooks(List<AudioBook> list) {
        try {
            if (mDaoSession != null && list != null && !list.isEmpty()) {
                mDaoSession.getAudioBookDao()
                        .saveInTx(list);
            }
            EventBus.getDefault()
                    .post(new EventEnvelope(Event.AUDIO_BOOK_LIST_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on an RxJava io thread, so the method returns before the write happens. Earlier entries
     * with the same URL are deleted so the URL appears only once; the new entry is then saved and
     * BROWSER_HISTORY_CHANGED posted.
     */
    public void saveBrowserHistory(final BrowserHistory history) {
        if (mDaoSession != null) {
            Completable.create(emitter -> {
                List<BrowserHistory> listOld = mDaoSession.getHistoryBrowserDao().queryBuilder().where(HistoryBrowserDao.Properties.Url
                        .eq(history.getUrl())).list();
                if (!listOld.isEmpty()) {
                    mDaoSession.getHistoryBrowserDao().deleteInTx(listOld);
                }
                mDaoSession.getHistoryBrowserDao().save(history);
                EventBus.getDefault().post(com.obralix.music.ui.browser.event.Event.BROWSER_HISTORY_CHANGED);
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    /**
     * Always inserts a new favorites row without checking for an existing one, then posts
     * PLAYLIST_LIST_CHANGED. addToFavorite and getSysPlaylistList call it only after
     * getFavoritesPlaylist returns null.
     */
    public Playlist saveFavoritesPlaylist() {
        if (mDaoSession != null) {
            PlaylistDao exDao = mDaoSession.getPlaylistDao();
            Playlist playListFavorite = new Playlist();
            playListFavorite.setFavorite(true);
            playListFavorite.setPlaylistName(mContext.getString(R.string.str_tab_favorite_title) + System.currentTimeMillis());
            playListFavorite.setSortType(SongSort.MANUAL.getType());
            playListFavorite.setIsSortAsc(1);
            exDao.save(playListFavorite);
            EventBus.getDefault()
                    .post(new EventEnvelope(Event.PLAYLIST_LIST_CHANGED));
            return playListFavorite;
        } else {
            return null;
        }
    }

    /**
     * Upserts a folder by path. When a folder with the same path exists, its id is copied onto the
     * argument, so save updates that row instead of inserting a duplicate. After the call the
     * argument carries the row id. Errors are printed.
     */
    public void saveFolder(Folder folder) {
        if (mDaoSession != null) {
            if (folder != null) {
                FolderDao folderDao = mDaoSession.getFolderDao();
                try {
                    List<Folder> list = folderDao.queryBuilder().where(FolderDao.Properties.Path.eq(folder.getPath())).list();
                    Folder existFolder = null;
                    if (list != null && list.size() >= 1) {
                        existFolder = list.get(0);
                    }
                    if (existFolder != null) {
                        folder.setId(existFolder.getId());
                    }
                    folderDao.save(folder);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts or updates one link and posts PLAYLIST_CHANGED for the link's own playlist.
     */
    public void saveJoin(JoinSongWithPlayList join) {
        if (mDaoSession != null) {
            if (join != null) {
                mDaoSession.getJoinSongWithPlayListDao()
                        .save(join);
                EventEnvelope eventEnvelope = new EventEnvelope(Event.PLAYLIST_CHANGED);
                eventEnvelope.setPlaylistId(join.getPlaylistId());
                EventBus.getDefault()
                        .post(eventEnvelope);
            }
        }
    }

    /**
     * Saves links that may belong to different playlists in one transaction, and posts a single
     * PLAYLIST_CHANGED with a fixed playlist id rather than the links' own ids.
     */
    public void saveJoins(List<JoinSongWithPlayList> list) {
        if (mDaoSession != null) {
            if (list != null && !list.isEmpty()) {
                mDaoSession.getJoinSongWithPlayListDao()
                        .saveInTx(list);
                EventEnvelope eventEnvelope = new EventEnvelope(Event.PLAYLIST_CHANGED);
                eventEnvelope.setPlaylistId(101L);
                EventBus.getDefault()
                        .post(eventEnvelope);
            }
        }
    }

    /**
     * Precondition: every link belongs to the same playlist, because the event takes its id from
     * the first one.
     */
    public void saveJoinsForOnePlaylist(List<JoinSongWithPlayList> list) {
        if (mDaoSession != null) {
            if (list != null && !list.isEmpty()) {
                mDaoSession.getJoinSongWithPlayListDao()
                        .saveInTx(list);
                EventEnvelope eventEnvelope = new EventEnvelope(Event.PLAYLIST_CHANGED);
                eventEnvelope.setPlaylistId(list.get(0)
                        .getPlaylistId());
                EventBus.getDefault()
                        .post(eventEnvelope);
            }
        }
    }

    /**
     * Same transactional save with no event.
     */
    public void saveJoinsWithoutFireEvent(List<JoinSongWithPlayList> list) {
        if (mDaoSession != null) {
            if (list != null && !list.isEmpty()) {
                mDaoSession.getJoinSongWithPlayListDao()
                        .saveInTx(list);
            }
        }
    }

    /**
     * Clears each id so save inserts a fresh row, which also changes the ids on the caller's
     * objects. Entries are saved one by one, without the duplicate removal done by
     * saveSearchHistory.
     */
    public void saveListSearchHistory(List<SearchHistory> list) {
        if (mDaoSession != null) {
            if (list != null && !list.isEmpty()) {
                SearchHistoryDao historyDao = mDaoSession.getSearchHistoryDao();
                for (SearchHistory item : list) {
                    item.setId(null);
                    historyDao.save(item);
                }
            }
        }
    }

    /**
     * Saves and posts EDIT_LYRICS_TAG_SUCCESS.
     */
    public void saveLyric(Lyric lyric) {
        saveLyric(lyric, true);
    }

    /**
     * Upserts by key and song id: an existing row with a positive id gives its id to lyricItem, so
     * save overwrites that row. An empty lyric text adds the song id, parsed with Long.valueOf, to
     * the preference list of songs without lyrics. The event is posted only when isPostNotify is
     * set.
     */
    public void saveLyric(Lyric lyricItem, boolean isPostNotify) {
        if (mDaoSession == null) {
            return;
        }

        if (lyricItem != null) {
            LyricDao lyricDao = mDaoSession.getLyricDao();
            Lyric itemExist = getLyricBySong(lyricItem.getKey(), lyricItem.getSongId());
            if (itemExist.getId() > 0) {
                lyricItem.setId(itemExist.getId());
            }

            lyricDao.save(lyricItem);
            if (TextUtils.isEmpty(lyricItem.getLyric())) {
                BaseApplication itemApp = BaseApplication.instance;
                if (itemApp != null) {
                    PreferenceHelper.addSongIdWithoutLyric(itemApp, Long.valueOf(lyricItem.getSongId()));
                }
            }
            if (isPostNotify) {
                EventBus.getDefault()
                        .post(new EventEnvelope(Event.EDIT_LYRICS_TAG_SUCCESS));
            }
        }
    }

    /**
     * Stores each playlist's list index as its Pos, so [C, A, B] gives C 0, A 1 and B 2. The
     * playlists are written in one transaction, and the playlist sort preference is switched to
     * MANUAL so that order is the one shown.
     */
    public void saveOrderInPlaylistTable(List<Playlist> listPlaylist) {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            HashMap<Long, Integer> hashMapOrder = new HashMap<>();
            for (int i = 0; i < listPlaylist.size(); i++) {
                hashMapOrder.put(listPlaylist.get(i)
                        .getId(), i);
            }
            for (Playlist item : listPlaylist) {
                Integer index = hashMapOrder.get(item.getId());
                if (index != null) {
                    item.setPos(index);
                }
            }
            playlistDao.updateInTx(listPlaylist);
            PreferenceHelper.setPlaylistSort(mContext, PlaylistSort.MANUAL);
        }
    }

    /**
     * Inserts or updates the playlist and posts PLAYLIST_LIST_CHANGED.
     */
    public void savePlayList(Playlist playlist) {
        if (mDaoSession != null) {
            if (playlist != null) {
                mDaoSession.getPlaylistDao()
                        .save(playlist);
                EventBus.getDefault()
                        .post(new EventEnvelope(Event.PLAYLIST_LIST_CHANGED));
            }
        }
    }

    /**
     * Saves without an event and returns the id found by looking the name up again, or -1 with no
     * session or playlist. The lookup returns the first playlist with that name, which may be
     * another row with the same name.
     */
    public long savePlayListWithoutFireEvent(Playlist playlist) {
        long id = -1;
        if (mDaoSession != null) {
            if (playlist != null) {
                mDaoSession.getPlaylistDao()
                        .save(playlist);
                id = getPlaylistByName(playlist.getPlaylistName()).getId();
            }
        }
        return id;
    }

    /**
     * Keeps one SCAN row with id 1: it is updated when present and inserted otherwise.
     */
    public void saveScanLastTime(long scanTimeNew) {
        if (mDaoSession != null) {
            ScanDao scanDao = mDaoSession.getScanDao();
            Scan scanLast = new Scan(SCAN_ID_UNIQUE, scanTimeNew);
            List<Scan> list = scanDao.queryBuilder().where(ScanDao.Properties.Id.eq(SCAN_ID_UNIQUE)).list();
            Scan scanOld = null;
            if (list != null && list.size() >= 1) {
                scanOld = list.get(0);
            }
            if (scanOld != null) {
                scanDao.update(scanLast);
            } else {
                scanDao.insert(scanLast);
            }
        }
    }

    /**
     * Deletes earlier rows with the same text and type, then saves the new one, so a repeated
     * search appears once, with its new timestamp, in the list ordered by Timestamp.
     */
    public void saveSearchHistory(SearchHistory searchHistory) {
        if (mDaoSession != null && searchHistory != null) {
            SearchHistoryDao historyDao = mDaoSession.getSearchHistoryDao();
            QueryBuilder<SearchHistory> queryBuilder = historyDao.queryBuilder();

            queryBuilder.where(SearchHistoryDao.Properties.Text.eq(searchHistory.getText()),
                    SearchHistoryDao.Properties.Type.eq(searchHistory.getType()));

            historyDao.deleteInTx(queryBuilder.list());

            historyDao.save(searchHistory);
        }
    }

    /**
     * Inserts a song without an id, otherwise updates it; no event is posted.
     */
    public void saveSong(Song song) {
        if (mDaoSession != null) {
            if (song != null) {
                mDaoSession.getSongDao()
                        .save(song);
            }
        }
    }

    /**
     * Stamps a song's last play time. An existing row gets the current time through a raw UPDATE;
     * a new row is inserted with play count 0, and the event is marked as a song added. The play
     * count is left to increasePlayCountSongHistory. Errors are printed.
     */
    public void saveSongHistory(long songId) {
        try {
            if (mDaoSession != null) {
                HistoryDao historyDao = mDaoSession.getHistoryDao();
                List<History> listSongs = historyDao.queryBuilder()
                        .limit(1)
                        .where(HistoryDao.Properties.SongId.eq(songId))
                        .build()
                        .list();
                History item = null;
                if (listSongs != null && listSongs.size() > 0) {
                    item = listSongs.get(0);
                }
                EventEnvelope eventEnvelope = new EventEnvelope(Event.RECENT_PLAYED_LIST_CHANGED);
                if (item != null) {
                    String sql = "update HISTORY set " + HistoryDao.Properties.TimePlayed.columnName + "=?" + " where " +
                            HistoryDao.Properties.SongId.columnName + "=?";
                    mDaoSession.getDatabase()
                            .execSQL(sql, new Object[]{System.currentTimeMillis(), songId});
                } else {
                    historyDao.insert(new History(songId, System.currentTimeMillis(), 0L));
                    eventEnvelope.markSongAdded();
                }
                EventBus.getDefault()
                        .post(eventEnvelope);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each audio book's Order to the index of its song in listSong, matched by cursor id;
     * books whose track is not in the list keep their old Order. The sort preference is switched
     * to MANUAL before the update, and AUDIO_BOOK_SORT is posted.
     */
    public void saveSongOrderInAudioSong(List<Song> listSong) {
        if (mDaoSession != null) {
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            List<AudioBook> listAudioBook = audioBookDao.queryBuilder().list();
            if (listAudioBook == null || listAudioBook.isEmpty()) {
                return;
            }
            HashMap<Integer, Integer> hashMapOrder = new HashMap<>();
            for (int i = 0; i < listSong.size(); i++) {
                hashMapOrder.put(listSong.get(i)
                        .getCursorId(), i);
            }
            for (AudioBook item : listAudioBook) {
                Integer index = hashMapOrder.get(item.getTrackId());
                if (index != null) {
                    item.setOrder(index);
                }
            }
            PreferenceHelper.setAudioBookSongSort(mContext, SongSort.MANUAL);
            audioBookDao.updateInTx(listAudioBook);
            EventBus.getDefault()
                    .post(new EventEnvelope(Event.AUDIO_BOOK_SORT));
        }
    }

    /**
     * Stores positions by song id for one playlist: [S7, S3] gives S7 pos 0 and S3 pos 1. Links of
     * songs missing from listSong keep their Pos, and no event is posted.
     */
    public void saveSongOrderInPlaylist(List<Song> listSong, long playlistId) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinDao = mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> listJoins =
                    joinDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId)).list();
            if (listJoins == null || listJoins.isEmpty()) {
                return;
            }
            HashMap<Long, Integer> hashMapOrder = new HashMap<>();
            for (int i = 0; i < listSong.size(); i++) {
                hashMapOrder.put(listSong.get(i)
                        .getId(), i);
            }
            for (JoinSongWithPlayList item : listJoins) {
                Integer index = hashMapOrder.get(item.getSongId());
                if (index != null) {
                    item.setPos(index);
                }
            }
            joinDao.updateInTx(listJoins);
        }
    }

    /**
     * Saves rescanned songs while keeping edits stored in the database. When the table already has
     * rows, each incoming song is matched to its stored row by path. It takes over that row's id,
     * exclusion, trash state, album, artist, photo, title, title number, year and track number,
     * and its genre when that is non-empty. prepareSong then recomputes the derived fields.
     */
    public void saveSongs(List<Song> listSong) {
        if (mDaoSession != null) {
            if (listSong != null && !listSong.isEmpty()) {
                SongDao songDao = mDaoSession.getSongDao();
                // With an empty table nothing can match, so the per-song path lookups are skipped.
                boolean isTableEmpty = songDao.count() == 0;
                int countAll = getSongList()
                        .size();
                HashMap<Integer, Integer> hashMapReloadId = new HashMap<>();
                if (!isTableEmpty) {
                    for (Song item : listSong) {
                        if (item == null)
                            continue;
                        try {
                            Song exSong = getSongByPath(item.getData());
                            if (exSong != null) {
                                item.setExcludeOnlySongList(exSong.getExcludeOnlySongList());
                                item.setExclude(exSong.getExclude());
                                item.setAlbumName(exSong.getAlbumName());
                                item.setArtistName(exSong.getArtistName());
                                item.setId(exSong.getId());
                                item.setCphoto(exSong.getCphoto());
                                item.setPhotoName(exSong.getPhotoName());
                                item.setTitle(exSong.getTitle());
                                item.setTitleNum(exSong.getTitleNum());
                                item.setYear(exSong.getYear());
                                item.setTrackNumber(exSong.getTrackNumber());
                                if (exSong.getGenreName() != null && !exSong.getGenreName()
                                        .isEmpty()) {
                                    item.setGenreName(exSong.getGenreName());
                                }
                                item.setTrash(exSong.isTrash());
                                item.setTimeGoTrash(exSong.getTimeGoTrash());
                                MusicUtils.prepareSong(item);
                                // A changed cursor id is remembered as old→new, e.g. stored 15 and
                                // rescanned 42 records 15→42, and updateAudioBookCursorChanged
                                // applies it after the transaction.
                                if (item.getCursorId() != exSong.getCursorId()) {
                                    hashMapReloadId.put(exSong.getCursorId(), item.getCursorId());
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.loge(e);
                        }
                    }
                }
                songDao.saveInTx(listSong);
                updateAudioBookCursorChanged(hashMapReloadId);
                // SONG_LIST_CHANGED is posted only when the visible song count differs from the
                // count taken before the save, so a rescan that only updates rows stays silent.
                if (getSongList().size() != countAll) {
                    EventBus.getDefault()
                            .post(new EventEnvelope(Event.SONG_LIST_CHANGED));
                }
            }
        }
    }

    /**
     * Saves songs in one transaction with no merging of stored values and no event.
     */
    public void saveSongsWithoutCheck(List<Song> listSong) {
        if (mDaoSession != null) {
            if (listSong != null && !listSong.isEmpty()) {
                mDaoSession.getSongDao()
                        .saveInTx(listSong);
            }
        }
    }

    /**
     * Deletes the rows of songs whose file no longer exists, checking one File per song over the
     * whole table, and returns the deleted songs. Playlist links, history and audio books are left
     * as they are, and no event is posted.
     */
    public List<Song> scanAndDeleteSongsDoestNotExist() {
        long startTime = System.currentTimeMillis();
        List<Song> listSongDeleted = new ArrayList<>();
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            List<Song> listSongAll = getAllSongInSongTable();
            if (listSongAll != null && !listSongAll.isEmpty()) {
                for (Song song : listSongAll) {
                    File file = new File(song.getData());
                    if (!file.exists()) {
                        DebugLog.logd("Delete song: " + song.getData());
                        listSongDeleted.add(song);
                        songDao.delete(song);
                    }
                }
            }
        }
        DebugLog.logi("time ms loadMusic scanAndDeleteSongs: " + (System.currentTimeMillis() - startTime));
        return listSongDeleted;
    }

    /**
     * Updates an existing audio-book row, posting no event.
     */
    public void updateAudioBook(AudioBook audioBook) {
        if (mDaoSession != null && audioBook != null) {
            mDaoSession.getAudioBookDao()
                    .update(audioBook);
        }
    }

    /**
     * Updates an existing bookmark row.
     */
    public void updateBookmark(Bookmark item) {
        if (mDaoSession != null) {
            mDaoSession.getBookmarkDao()
                    .update(item);
        }
    }

    /**
     * Updates the custom photo only when the stored song still has the expected cursor id, and
     * stamps the change time before posting SONG_LIST_CHANGED. A missing song is replaced by
     * Song.EMPTY_SONG for that check. The song is returned whether or not it was updated.
     */
    public Song updateCphotoSong(long songId, int cursorId, boolean cphoto, String photoName) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            Song song = getSong(songId);
            if (song == null) {
                song = Song.EMPTY_SONG;
            }
            if (song.getCursorId() == cursorId) {
                song.setCphoto(cphoto);
                song.setPhotoName(photoName);
                song.setCustomPhotoLastModified(System.currentTimeMillis());
                songDao.update(song);
                EventBus.getDefault()
                        .post(new EventEnvelope(Event.SONG_LIST_CHANGED));
            }
            return song;
        } else {
            return Song.EMPTY_SONG;
        }
    }

    /**
     * Updates an existing folder row and posts FOLDER_CHANGED.
     */
    public void updateFolder(Folder folder) {
        if (mDaoSession != null) {
            if (folder != null) {
                mDaoSession.getFolderDao()
                        .update(folder);
                EventBus.getDefault()
                        .post(new EventEnvelope(Event.FOLDER_CHANGED));
            }
        }
    }

    /**
     * After a tag edit, finds the lyric by the old key and the song id and moves it to the song's
     * new key mapping. EMPTY_LYRIC means no row was found, so nothing is written.
     */
    public void updateLyricsInfoWhenEditTags(Song songUpdated, String songKey) {
        if (mDaoSession == null) return;
        if (songKey == null) return;

        Lyric item = getLyricBySong(songKey, String.valueOf(songUpdated.getId()));
        if (item != null && item != Lyric.EMPTY_LYRIC) {
            item.setKey(songUpdated.getKeyMapping());
            mDaoSession.getLyricDao()
                    .update(item);
        }
    }

    /**
     * Updates the playlist and posts PLAYLIST_CHANGED for its id; returns true even when nothing
     * was updated.
     */
    public boolean updatePlayList(Playlist playlist) {
        if (mDaoSession != null) {
            if (playlist != null) {
                mDaoSession.getPlaylistDao()
                        .update(playlist);
                EventEnvelope eventEnvelope = new EventEnvelope(Event.PLAYLIST_CHANGED);
                eventEnvelope.setPlaylistId(playlist.getId());
                EventBus.getDefault()
                        .post(eventEnvelope);
            }
        }
        return true;
    }

    /**
     * Recomputes TitleNum from the title before the update, so Title sorts, which order by
     * TitleNum first, stay consistent with the new title.
     */
    public void updateSong(Song song) {
        if (mDaoSession != null && song != null) {
            SongDao songDao = mDaoSession.getSongDao();
            song.setTitleNum(MusicUtils.getTitleNum(song.title));
            songDao.update(song);
            EventBus.getDefault()
                    .post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        }
    }

    /**
     * Updates an audio-book row, posting no event.
     */
    public void updateSongInAudioBook(AudioBook ab) {
        if (mDaoSession != null) {
            mDaoSession.getAudioBookDao()
                    .update(ab);
        }
    }

    /**
     * Stores a seek position on the audio book whose track id equals songId, then posts
     * AUDIO_BOOK_ITEM_PAUSED_UPDATE; when no such row exists nothing is written or posted.
     */
    public void updateSongInAudioBookPosition(long songId, long position) {
        if (mDaoSession != null) {
            AudioBook ab = getAnAudioBook(songId);
            if (ab != null) {
                ab.setSeekPos(position);
                mDaoSession.getAudioBookDao()
                        .update(ab);
                EventBus.getDefault()
                        .post(new EventEnvelope(Event.AUDIO_BOOK_ITEM_PAUSED_UPDATE));
            }
        }
    }

    /**
     * Updates songs one by one after prepareSong. A failing song is reported to Crashlytics and
     * skipped, and SONG_LIST_CHANGED is posted once at the end.
     */
    public void updateSongs(List<Song> listSong) {
        if (mDaoSession != null) {
            if (listSong != null && !listSong.isEmpty()) {
                SongDao songDao = mDaoSession.getSongDao();
                for (Song item : listSong) {
                    try {
                        MusicUtils.prepareSong(item);

                        songDao.update(item);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                EventBus.getDefault()
                        .post(new EventEnvelope(Event.SONG_LIST_CHANGED));
            }
        }
    }

    /**
     * Updates the songs in one transaction, without prepareSong and without events.
     */
    public void updateSongsNoEvt(List<Song> listSong) {
        if (mDaoSession != null) {
            if (listSong != null && !listSong.isEmpty()) {
                mDaoSession.getSongDao()
                        .updateInTx(listSong);
            }
        }
    }

    /**
     * List form of deleteBookmarks, in one transaction.
     */
    public void deleteBookmarks(List<Bookmark> items) {
        if (mDaoSession != null) {
            mDaoSession.getBookmarkDao()
                    .deleteInTx(items);
        }
    }

    /**
     * List form of deleteBrowserHistories, in one transaction.
     */
    public void deleteBrowserHistories(List<BrowserHistory> items) {
        if (mDaoSession != null) {
            mDaoSession.getHistoryBrowserDao().deleteInTx(items);
        }
    }

    /**
     * Deletes the folder's songs through deleteSongs, which removes their audio files and then
     * their rows. It then deletes the folder row and posts FOLDER_LIST_CHANGED. The folder row is
     * deleted even when some songs keep their rows because their file deletion failed.
     */
    public void deleteFolder(long id) {
        if (mDaoSession != null) {
            FolderDao exDao = mDaoSession.getFolderDao();
            if (exDao != null) {
                Folder folder = exDao.load(id);
                List<Song> listSong = folder.getSongList();
                deleteSongs(listSong);
                exDao.deleteByKey(id);
                EventBus.getDefault()
                        .post(new EventEnvelope(Event.FOLDER_LIST_CHANGED));
            }
        }
    }

    /**
     * Deletes the playlist row, posts PLAYLIST_LIST_CHANGED, and then removes the playlist's song
     * links.
     */
    public void deletePlayList(long playlistId) {
        if (mDaoSession != null) {
            mDaoSession.getPlaylistDao()
                    .deleteByKey(playlistId);
            EventBus.getDefault()
                    .post(new EventEnvelope(Event.PLAYLIST_LIST_CHANGED));
            deleteJoinPlayListByPlaylistId(playlistId);
        }
    }
}
