/*
 * Runs the video playlist and play-history storage on a Room database. Each read binds its
 * arguments into a pooled RoomSQLiteQuery, runs it through DBUtil.query and maps cursor rows into
 * Video or VideoPlaylist objects. Writes go through insert, update and cached-statement helpers
 * built once in the constructor. Every query that returns videos, video ids or video counts leaves
 * out videos whose data path is listed in VideoHiddenEntity, and the video lists sort on sTitle, a
 * title that prefers a VExtension rename. LiveData variants register the tables they read with the
 * invalidation tracker, which re-runs the same bound statement after any change to those tables.
 */
package com.obralix.music.data.local.videos.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obralix.music.data.models.videos.VExtension;
import com.obralix.music.data.models.videos.Video;
import com.obralix.music.data.models.videos.VideoPlaylist;
import com.obralix.music.data.models.videos.VideoPlaylistEntity;
import com.obralix.music.data.models.videos.VideoPlaylistRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete PlaylistDao tied to one RoomDatabase. Each query method builds its own pooled statement
 * per call, while the insert, update and simple delete paths reuse objects created once in the
 * constructor. deletePlaylist and deletePlaylists are the members that call back into PlaylistDao,
 * and each wraps that logic in a transaction.
 */
public final class PlaylistDaoImpl extends PlaylistDao {

    /**
     * Database handle shared by every member. Statements are compiled against it, transactions are
     * opened on it, and its invalidation tracker turns the observable queries into LiveData that
     * re-run when a table changes.
     */
    private final RoomDatabase __db;

    /**
     * Batch inserter for VideoPlaylistRef, used by insertVideoRefs. Its OR IGNORE clause skips a
     * row that breaks a constraint instead of aborting, so the rest of the batch still goes in.
     */
    private final EntityInsertionAdapter<VideoPlaylistRef> __insertionAdapterOfVideoPlaylistRef;

    /**
     * Single-row inserter for VideoPlaylistRef, used by insertVideoRef. Its OR ABORT clause makes
     * a constraint breach throw, so the enclosing transaction is never marked successful and is
     * rolled back.
     */
    private final EntityInsertionAdapter<VideoPlaylistRef> __insertionAdapterOfVideoPlaylistRef_1;

    /**
     * Inserter for VideoPlaylistEntity, used by insertPlaylistEntity. It writes all five stored
     * columns of the playlist row in one statement.
     */
    private final EntityInsertionAdapter<VideoPlaylistEntity> __insertionAdapterOfVideoPlaylistEntity;

    private final EntityDeletionOrUpdateAdapter<VideoPlaylistEntity> __updateAdapterOfVideoPlaylistEntity;

    /**
     * Whole-row updater used by updatePlaylist. OR REPLACE means that if the new values clash with
     * a unique constraint held by another row, SQLite deletes that other row and the update goes
     * ahead instead of failing.
     */
    private final EntityDeletionOrUpdateAdapter<VideoPlaylistEntity> __updateAdapterOfVideoPlaylistEntity_1;

    private final SharedSQLiteStatement __preparedStmtOfDeleteRef;

    /**
     * Cached delete statement keyed on playlistId in VideoPlaylistEntity, taken and given back by
     * deleteRefsByPlaylistId.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeletePlaylist;

    /**
     * Cached rename statement used by updatePlaylistName. It touches only playlistName, so
     * createdAt, position and the photo flag keep their stored values.
     */
    private final SharedSQLiteStatement __preparedStmtOfRenamePlaylist;

    /**
     * Creates every adapter and cached statement up front, but none compiles its SQL here. Each
     * compiles on first acquire and then hands back the same compiled statement while it is free,
     * so the constructor does no database work.
     */
    public PlaylistDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Each anonymous subclass supplies only the SQL text and how to bind one object. The base
        // adapter takes care of acquiring, executing and releasing the statement.
        this.__insertionAdapterOfVideoPlaylistRef = new EntityInsertionAdapter<VideoPlaylistRef>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes the bind indexes below: index 1 is the playlist id and
                // index 2 the video id. Changing one list without the other would store ids in the
                // wrong columns.
                return "INSERT OR IGNORE INTO `VideoPlaylistRef` (`fPlaylistId`,`fVideoId`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoPlaylistRef value) {
                // Both ids are bound with bindLong and have no null branch, so the ref's getters
                // are read as plain numbers.
                statement.bindLong(1, value.getFPlaylistId());
                statement.bindLong(2, value.getFVideoId());
            }
        };
        this.__insertionAdapterOfVideoPlaylistRef_1 = new EntityInsertionAdapter<VideoPlaylistRef>(__db) {
            @Override
            public String createQuery() {
                // Same text and binding as the OR IGNORE inserter above. Only the conflict clause
                // differs, and that alone decides whether a clashing ref is skipped or throws.
                return "INSERT OR ABORT INTO `VideoPlaylistRef` (`fPlaylistId`,`fVideoId`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoPlaylistRef value) {
                statement.bindLong(1, value.getFPlaylistId());
                statement.bindLong(2, value.getFVideoId());
            }
        };
        this.__insertionAdapterOfVideoPlaylistEntity = new EntityInsertionAdapter<VideoPlaylistEntity>(__db) {
            @Override
            public String createQuery() {
                // Five placeholders in declared column order. The binder below must fill indexes 1
                // to 5 in exactly this order.
                return "INSERT OR ABORT INTO `VideoPlaylistEntity` (`playlistId`,`playlistName`,`createdAt`,`position`,`isCustomPhoto`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoPlaylistEntity value) {
                // A null playlistId is bound as SQL NULL rather than a number. What the table then
                // stores is decided by its own key definition, not by this code.
                if (value.getPlaylistId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getPlaylistId());
                }
                // A null name is likewise stored as NULL, and it later reads back as a null
                // playlistName.
                if (value.getPlaylistName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPlaylistName());
                }
                // createdAt and position have no null branch and are always bound as integers.
                statement.bindLong(3, value.getCreatedAt());
                statement.bindLong(4, value.getPosition());
                final int _tmp;
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
                // Every reader in this class turns any non-zero value back into true.
                _tmp = value.isCustomPhoto() ? 1 : 0;
                statement.bindLong(5, _tmp);
            }
        };
        this.__updateAdapterOfVideoPlaylistEntity = new EntityDeletionOrUpdateAdapter<VideoPlaylistEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `VideoPlaylistEntity` SET `playlistId` = ?,`playlistName` = ?,`createdAt` = ?,`position` = ?,`isCustomPhoto` = ? WHERE `playlistId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoPlaylistEntity value) {
                if (value.getPlaylistId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getPlaylistId());
                }
                if (value.getPlaylistName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPlaylistName());
                }
                statement.bindLong(3, value.getCreatedAt());
                statement.bindLong(4, value.getPosition());
                final int _tmp;
                _tmp = value.isCustomPhoto() ? 1 : 0;
                statement.bindLong(5, _tmp);
                if (value.getPlaylistId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, value.getPlaylistId());
                }
            }
        };
        this.__updateAdapterOfVideoPlaylistEntity_1 = new EntityDeletionOrUpdateAdapter<VideoPlaylistEntity>(__db) {
            @Override
            public String createQuery() {
                // Six placeholders: the first five set every column, including playlistId itself,
                // and the sixth selects the row to change.
                return "UPDATE OR REPLACE `VideoPlaylistEntity` SET `playlistId` = ?,`playlistName` = ?,`createdAt` = ?,`position` = ?,`isCustomPhoto` = ? WHERE `playlistId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoPlaylistEntity value) {
                if (value.getPlaylistId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getPlaylistId());
                }
                if (value.getPlaylistName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPlaylistName());
                }
                statement.bindLong(3, value.getCreatedAt());
                statement.bindLong(4, value.getPosition());
                final int _tmp;
                _tmp = value.isCustomPhoto() ? 1 : 0;
                statement.bindLong(5, _tmp);
                // Index 6 repeats the entity's own id for the WHERE clause, so the row updated is
                // the one whose stored playlistId equals it. With a null id the clause becomes
                // playlistId = NULL, which is never true in SQL, so no row changes.
                if (value.getPlaylistId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, value.getPlaylistId());
                }
            }
        };
        this.__preparedStmtOfDeleteRef = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM VideoPlaylistRef WHERE fVideoId = ? AND fPlaylistId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeletePlaylist = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This statement names only VideoPlaylistEntity. Any effect on VideoPlaylistRef
                // rows would have to come from the schema, not from this text.
                final String _query = "DELETE FROM VideoPlaylistEntity WHERE playlistId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfRenamePlaylist = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint breach on the new name throw and undo just this
                // statement. The name is placeholder 1 and the playlistId placeholder comes
                // second.
                final String _query = "UPDATE OR ABORT VideoPlaylistEntity SET playlistName = ? WHERE playlistId = ?";
                return _query;
            }
        };
    }

    /**
     * Observable count of play-history entries whose id is not a hidden video.
     */
    @Override
    public LiveData<Integer> getVideoCountLD() {
        // The subquery collects the ids of videos whose data path is listed in videohiddenentity,
        // and NOT IN drops history rows with those ids. Example: 10 VideoRecent rows, 2 of them
        // for hidden videos, give 8. A history row whose id matches no VideoEntity row is still
        // counted, because only hidden ids are excluded.
        final String _sql = "SELECT COUNT(*) FROM VideoRecent vr WHERE vr.id NOT IN(SELECT v.id FROM videoentity v INNER JOIN videohiddenentity vh ON v.data = vh.hPath)";
        // Zero bind arguments: the SQL has no placeholders, so the statement needs no per-call
        // values.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table array names every table the SQL reads, so logging a play, adding a video or
        // hiding a path triggers a re-run. The false argument means call() is not wrapped in a
        // database transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoRecent", "videoentity", "videohiddenentity"}, false, new Callable<Integer>() {
            @Override
            protected void finalize() {
                // The statement stays bound for every re-run of call(), so it cannot go back to
                // the pool after one use. It is released only when the callable itself is
                // garbage-collected.
                _statement.release();
            }

            @Override
            public Integer call() throws Exception {
                // Each re-run opens a fresh cursor on the same RoomSQLiteQuery. The false argument
                // skips copying the cursor into memory, and null passes no cancellation signal.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    // A bare COUNT(*) with no GROUP BY always produces exactly one row, so the 0
                    // fallback only guards against an empty cursor.
                    if (_cursor.moveToFirst()) {
                        _result = _cursor.getInt(0);
                    } else {
                        _result = 0;
                    }
                    return _result;
                } finally {
                    // The cursor is closed even if reading throws. The statement is left alone
                    // here because the LiveData will call again.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Blocking list of non-hidden play-history videos with lastPlayTime and playCount attached.
     * Room rejects such queries on the main thread unless main-thread queries are allowed, so
     * callers run it on a background thread.
     */
    @Override
    public List<Video> getRecentVideos(int sortType) {
        // sTitle is the sort name. When a VExtension row matched, v.id equals e.videoId and
        // modifiedName is taken; otherwise e.videoId is NULL, the comparison fails and title is
        // used. A matched row with a NULL modifiedName gives a NULL sTitle, with no fallback to
        // title. The left join to VideoHiddenEntity plus IS NULL keeps only videos whose data path
        // has no hidden entry, and a video with a NULL data path never matches, so it is kept.
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    r.lastPlayTime, " +
                "    r.playCount, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoEntity v  " +
                "INNER JOIN VideoRecent r ON v.id = r.id " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath " +
                "WHERE vh.hPath IS NULL " +
                "ORDER BY " +
                "    CASE ? WHEN 0 THEN playCount END ASC, " +
                "    CASE ? WHEN 1 THEN playCount END DESC, " +
                "    sTitle ASC";
        // Two placeholders, both set to sortType below. A CASE with no ELSE gives NULL when its
        // WHEN misses, and an all-NULL key has no effect, so only one ordering applies. 0 sorts by
        // playCount ascending, 1 by playCount descending, and any other value leaves both keys
        // NULL so only sTitle counts. Example: counts 5, 2, 9 with sortType 1 come out 9, 5, 2,
        // and equal counts fall back to sTitle.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        // Indexes follow the order of the ? marks in the text. Both slots must get the same value,
        // otherwise both CASE keys could act at once.
        _statement.bindLong(_argIndex, sortType);
        final int _argIndex_1 = 2;
        _statement.bindLong(_argIndex_1, sortType);
        // Room check that throws if this blocking call is made from inside a suspending,
        // coroutine-based transaction.
        __db.assertNotSuspendingTransaction();
        // The query runs outside any explicit transaction. The cursor is not copied, so it is read
        // fully before being closed below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are resolved once, before the loop. VideoRecent's own id is not
            // selected, so it does not compete with v.id for the name "id". getColumnIndexOrThrow
            // throws IllegalArgumentException if a name disappears from the result set.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
            final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
            final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
            final int _cursorIndexOfLastPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
            final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
            // The list is pre-sized from the cursor's row count, so it does not need to grow
            // during the loop.
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row once. An empty
            // result gives an empty list, never null.
            while (_cursor.moveToNext()) {
                final Video _item;
                final long _tmpId;
                // id has no null check: as the equality key of the inner join with VideoRecent, it
                // is present on every row.
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpTitle;
                // Text columns get an explicit NULL check so that a missing value arrives as Java
                // null.
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpData;
                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }
                final long _tmpSize;
                // size, duration, dateAdded and dateModified are read as primitive longs with no
                // NULL check. An Android cursor returns 0 for a NULL in such a column.
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final long _tmpDateAdded;
                _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final String _tmpAlbum;
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _tmpAlbum = null;
                } else {
                    _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                }
                final String _tmpArtist;
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _tmpArtist = null;
                } else {
                    _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                }
                final String _tmpFolderPath;
                if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                    _tmpFolderPath = null;
                } else {
                    _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                }
                final String _tmpFolderName;
                if (_cursor.isNull(_cursorIndexOfFolderName)) {
                    _tmpFolderName = null;
                } else {
                    _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                }
                final VExtension _tmpVExtension;
                // An extension is built only when the left join supplied something. A video with
                // no VExtension row has both videoId and modifiedName NULL and gets a null
                // extension.
                if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                    _tmpVExtension = null;
                } else {
                    final long _tmpVideoId;
                    // On a matched row videoId equals the video's own id. getLong would read 0
                    // only if videoId were NULL while modifiedName was not, and the join condition
                    // rules that out.
                    _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                    final String _tmpModifiedName;
                    if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                        _tmpModifiedName = null;
                    } else {
                        _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                    }
                    // modifiedName may still be null inside a present extension, which mirrors the
                    // NULL sTitle case in the SQL.
                    _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                }
                // Columns stored in VideoEntity and VExtension go through the constructor. The two
                // play-history values come from another table and are set afterwards.
                _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                final Long _tmpLastPlayTime;
                // VideoRecent is an inner join here, so a NULL lastPlayTime means the stored value
                // itself is NULL, not that the video is missing from history. It is passed on as a
                // null Long.
                if (_cursor.isNull(_cursorIndexOfLastPlayTime)) {
                    _tmpLastPlayTime = null;
                } else {
                    _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
                }
                _item.setLastPlayTime(_tmpLastPlayTime);
                final Integer _tmpPlayCount;
                if (_cursor.isNull(_cursorIndexOfPlayCount)) {
                    _tmpPlayCount = null;
                } else {
                    // playCount is kept as a boxed Integer, so a NULL count stays distinct from 0.
                    _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
                }
                _item.setPlayCount(_tmpPlayCount);
                _result.add(_item);
            }
            // The list keeps the SQL order; no sorting happens in Java.
            return _result;
        } finally {
            // The cursor is closed before the statement is released, both in finally so that a
            // mapping exception still frees them. Releasing returns the statement to Room's shared
            // pool, so nothing may use it afterwards.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Blocking list built from the same joins, hidden filter and row mapping as getRecentVideos;
     * only the ORDER BY key differs.
     */
    @Override
    public List<Video> getMostPlayedVideos(int sortType) {
        // FROM, joins and filter match getRecentVideos, so a video appears here under the same
        // conditions: it has a VideoRecent row and its path has no hidden entry.
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    r.lastPlayTime, " +
                "    r.playCount, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoEntity v " +
                "INNER JOIN VideoRecent r ON v.id = r.id " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath " +
                "WHERE vh.hPath IS NULL " +
                "ORDER BY " +
                "    CASE ? WHEN 0 THEN lastPlayTime END ASC, " +
                "    CASE ? WHEN 1 THEN lastPlayTime END DESC, " +
                "    sTitle ASC";
        // sortType 0 orders by lastPlayTime ascending, 1 by lastPlayTime descending, and any other
        // value by sTitle alone. Example: lastPlayTime 300, 100, 200 with sortType 0 come out 100,
        // 200, 300; with sortType 4 the same rows come out in sTitle order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        // Both placeholders carry sortType. Values other than 0 and 1 are not rejected; they just
        // select the title-only order.
        _statement.bindLong(_argIndex, sortType);
        final int _argIndex_1 = 2;
        _statement.bindLong(_argIndex_1, sortType);
        // The suspending-transaction guard runs before the query is issued, so a misuse fails
        // without touching the database.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
            final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
            final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
            final int _cursorIndexOfLastPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
            final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
            // One Video per joined row: if VideoRecent or VExtension held two rows for the same
            // id, that video would appear once per combination.
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Video _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpData;
                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final long _tmpDateAdded;
                _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final String _tmpAlbum;
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _tmpAlbum = null;
                } else {
                    _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                }
                final String _tmpArtist;
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _tmpArtist = null;
                } else {
                    _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                }
                final String _tmpFolderPath;
                if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                    _tmpFolderPath = null;
                } else {
                    _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                }
                final String _tmpFolderName;
                if (_cursor.isNull(_cursorIndexOfFolderName)) {
                    _tmpFolderName = null;
                } else {
                    _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                }
                final VExtension _tmpVExtension;
                // The extension is null only when both extension columns are NULL, which is
                // exactly the no-match case of the left join.
                if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                    _tmpVExtension = null;
                } else {
                    final long _tmpVideoId;
                    _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                    final String _tmpModifiedName;
                    if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                        _tmpModifiedName = null;
                    } else {
                        _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                    }
                    _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                }
                // The VideoEntity fields go to the constructor in declared order, and the
                // extension is attached at construction, not afterwards.
                _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                final Long _tmpLastPlayTime;
                if (_cursor.isNull(_cursorIndexOfLastPlayTime)) {
                    _tmpLastPlayTime = null;
                } else {
                    _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
                }
                // lastPlayTime may be null here and is passed on unchanged.
                _item.setLastPlayTime(_tmpLastPlayTime);
                final Integer _tmpPlayCount;
                if (_cursor.isNull(_cursorIndexOfPlayCount)) {
                    _tmpPlayCount = null;
                } else {
                    _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
                }
                // playCount keeps a NULL as null here too, rather than turning it into 0.
                _item.setPlayCount(_tmpPlayCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Observable list of non-hidden play-history videos ordered by last play time and capped at
     * limit rows. The row mapping matches getRecentVideos.
     */
    @Override
    public LiveData<List<Video>> getVideosLD(int sortType, int limit) {
        // The joins and filter are those of getMostPlayedVideos, with LIMIT after the ORDER BY.
        // The cap applies after sorting, so the first rows of the sorted list are kept.
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    r.lastPlayTime, " +
                "    r.playCount, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoEntity v " +
                "INNER JOIN VideoRecent r ON v.id = r.id " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath " +
                "WHERE vh.hPath IS NULL " +
                "ORDER BY  " +
                "    CASE ? WHEN 0 THEN lastPlayTime END ASC, " +
                "    CASE ? WHEN 1 THEN lastPlayTime END DESC, " +
                "    sTitle ASC " +
                "LIMIT ?";
        // Three placeholders: sortType twice for the two ORDER BY cases, then limit. SQLite treats
        // a negative LIMIT as no limit, and 0 returns an empty list. Example: sortType 1 and limit
        // 20 give the 20 rows with the largest lastPlayTime.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, sortType);
        final int _argIndex_1 = 2;
        _statement.bindLong(_argIndex_1, sortType);
        final int _argIndex_2 = 3;
        // limit is bound as a long with no range check, so any int value passes through to SQLite.
        _statement.bindLong(_argIndex_2, limit);
        // The four tables named are exactly those in the FROM clause, so a new play, a rename
        // stored in VExtension or a new hidden path refreshes the list.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VideoRecent", "VExtension", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            protected void finalize() {
                // Released only on collection, because the statement with all three bound values
                // is reused by every refresh.
                _statement.release();
            }

            @Override
            public List<Video> call() throws Exception {
                // Each refresh re-executes the bound statement and builds a fresh list; earlier
                // lists are not changed in place.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
                    final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
                    final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
                    final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
                    final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
                    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
                    final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
                    final int _cursorIndexOfLastPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
                    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Video _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final long _tmpDateAdded;
                        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        final String _tmpResolution;
                        if (_cursor.isNull(_cursorIndexOfResolution)) {
                            _tmpResolution = null;
                        } else {
                            _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                        }
                        final String _tmpAlbum;
                        if (_cursor.isNull(_cursorIndexOfAlbum)) {
                            _tmpAlbum = null;
                        } else {
                            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                        }
                        final String _tmpArtist;
                        if (_cursor.isNull(_cursorIndexOfArtist)) {
                            _tmpArtist = null;
                        } else {
                            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        }
                        final String _tmpFolderPath;
                        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                            _tmpFolderPath = null;
                        } else {
                            _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                        }
                        final String _tmpFolderName;
                        if (_cursor.isNull(_cursorIndexOfFolderName)) {
                            _tmpFolderName = null;
                        } else {
                            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                        }
                        final VExtension _tmpVExtension;
                        // A video without a VExtension row gets a null extension, as in the
                        // blocking variants.
                        if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                            _tmpVExtension = null;
                        } else {
                            final long _tmpVideoId;
                            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                            final String _tmpModifiedName;
                            if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                                _tmpModifiedName = null;
                            } else {
                                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                            }
                            _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                        }
                        _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                        final Long _tmpLastPlayTime;
                        if (_cursor.isNull(_cursorIndexOfLastPlayTime)) {
                            _tmpLastPlayTime = null;
                        } else {
                            _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
                        }
                        // Play data comes from the inner-joined VideoRecent row, and a stored NULL
                        // is kept as null.
                        _item.setLastPlayTime(_tmpLastPlayTime);
                        final Integer _tmpPlayCount;
                        if (_cursor.isNull(_cursorIndexOfPlayCount)) {
                            _tmpPlayCount = null;
                        } else {
                            _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
                        }
                        _item.setPlayCount(_tmpPlayCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement outlives each call.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Blocking list of the videos one playlist refers to, minus hidden ones, sorted ascending by a
     * key chosen through sortType. No play-history columns are read, so play fields are not set on
     * the results.
     */
    @Override
    protected List<Video> getVideosInPlaylistByName(long playlistId, int sortType) {
        // The playlist test sits in the INNER JOIN's ON clause. For an inner join that filters
        // exactly as a WHERE would, so only refs of the bound playlist whose video id has a
        // VideoEntity row survive. Hidden videos are then dropped by the left-join anti-join on
        // data path.
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoPlaylistRef ref  " +
                "INNER JOIN VideoEntity v ON ref.fPlaylistId = ? AND ref.fVideoId = v.id " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath " +
                "WHERE vh.hPath IS NULL " +
                "ORDER BY CASE ? " +
                "    WHEN 1 THEN sTitle COLLATE LOCALIZED " +
                "    WHEN 6 THEN size " +
                "    WHEN 2 THEN duration " +
                "    WHEN 3 THEN dateAdded " +
                "    WHEN 5 THEN data " +
                "    WHEN 0 THEN v.id " +
                "    ELSE sTitle COLLATE LOCALIZED " +
                "END ASC";
        // The second placeholder picks one ORDER BY key for every row: 1 sTitle, 6 size, 2
        // duration, 3 dateAdded, 5 data path, 0 video id, and any other value, such as 4 or -1,
        // sTitle again. Example: sortType 2 with durations 90, 30, 60 returns 30, 60, 90. There is
        // no second key, so rows with equal keys come back in no defined order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        // playlistId takes index 1 because its ? comes first, in the JOIN, ahead of the ORDER BY
        // one.
        _statement.bindLong(_argIndex, playlistId);
        final int _argIndex_1 = 2;
        // sortType is compared against the integer WHEN values, so only an exact match picks a
        // specific column.
        _statement.bindLong(_argIndex_1, sortType);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
            final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
            // videoId and modifiedName come from e.*; a video with no VExtension row has both NULL
            // after the left join.
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
            final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
            // A video referenced twice by the same playlist would produce two rows and so two list
            // entries.
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Video _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpData;
                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final long _tmpDateAdded;
                _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final String _tmpAlbum;
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _tmpAlbum = null;
                } else {
                    _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                }
                final String _tmpArtist;
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _tmpArtist = null;
                } else {
                    _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                }
                final String _tmpFolderPath;
                if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                    _tmpFolderPath = null;
                } else {
                    _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                }
                final String _tmpFolderName;
                if (_cursor.isNull(_cursorIndexOfFolderName)) {
                    _tmpFolderName = null;
                } else {
                    _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                }
                final VExtension _tmpVExtension;
                if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                    _tmpVExtension = null;
                } else {
                    final long _tmpVideoId;
                    _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                    final String _tmpModifiedName;
                    if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                        _tmpModifiedName = null;
                    } else {
                        _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                    }
                    _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                }
                // No play-history setters are called here, so lastPlayTime and playCount stay at
                // whatever the Video constructor leaves.
                _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Blocking twin of getVideosInPlaylistByName whose chosen key sorts descending instead of
     * ascending.
     */
    @Override
    protected List<Video> getVideosInPlaylistByTime(long playlistId, int sortType) {
        // Only the final END DESC differs from the ascending version. The joins, the hidden filter
        // and the sortType-to-column mapping are the same.
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoPlaylistRef ref  " +
                "INNER JOIN VideoEntity v ON ref.fPlaylistId = ? AND ref.fVideoId = v.id " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath " +
                "WHERE vh.hPath IS NULL " +
                "ORDER BY CASE ? " +
                "    WHEN 1 THEN sTitle COLLATE LOCALIZED " +
                "    WHEN 6 THEN size " +
                "    WHEN 2 THEN duration " +
                "    WHEN 3 THEN dateAdded " +
                "    WHEN 5 THEN data " +
                "    WHEN 0 THEN v.id " +
                "    ELSE sTitle COLLATE LOCALIZED " +
                "END DESC";
        // Example: sortType 6 with sizes 10, 40, 20 returns 40, 20, 10, and sortType 0 puts the
        // highest video id first. An unmapped value sorts titles from the end of the locale order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        // Binding order is playlist id, then sortType, matching the ? positions in the JOIN and
        // the ORDER BY.
        _statement.bindLong(_argIndex, playlistId);
        final int _argIndex_1 = 2;
        _statement.bindLong(_argIndex_1, sortType);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
            final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
            final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
            // The same fourteen columns are read as in the ascending variant; there are no play
            // columns to look up.
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Video _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpData;
                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final long _tmpDateAdded;
                _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final String _tmpAlbum;
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _tmpAlbum = null;
                } else {
                    _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                }
                final String _tmpArtist;
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _tmpArtist = null;
                } else {
                    _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                }
                final String _tmpFolderPath;
                if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                    _tmpFolderPath = null;
                } else {
                    _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                }
                final String _tmpFolderName;
                if (_cursor.isNull(_cursorIndexOfFolderName)) {
                    _tmpFolderName = null;
                } else {
                    _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                }
                final VExtension _tmpVExtension;
                if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                    _tmpVExtension = null;
                } else {
                    final long _tmpVideoId;
                    _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                    final String _tmpModifiedName;
                    if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                        _tmpModifiedName = null;
                    } else {
                        _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                    }
                    _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                }
                _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Observable form of getVideosInPlaylistByName: same SQL and ascending sort, re-run whenever
     * the playlist's refs, the videos, their extensions or the hidden paths change.
     */
    @Override
    protected LiveData<List<Video>> getVideosInPlaylistByNameLD(long playlistId, int sortType) {
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoPlaylistRef ref  " +
                "INNER JOIN VideoEntity v ON ref.fPlaylistId = ? AND ref.fVideoId = v.id " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath " +
                "WHERE vh.hPath IS NULL " +
                "ORDER BY CASE ? " +
                "    WHEN 1 THEN sTitle COLLATE LOCALIZED " +
                "    WHEN 6 THEN size " +
                "    WHEN 2 THEN duration " +
                "    WHEN 3 THEN dateAdded " +
                "    WHEN 5 THEN data " +
                "    WHEN 0 THEN v.id " +
                "    ELSE sTitle COLLATE LOCALIZED " +
                "END ASC";
        // Both values are bound once here and stay fixed for the life of the returned LiveData. A
        // different playlist or sort needs a new call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        final int _argIndex_1 = 2;
        _statement.bindLong(_argIndex_1, sortType);
        // VideoRecent is not observed because this query does not read it, so a play does not
        // refresh this list.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoPlaylistRef", "VideoEntity", "VExtension", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            protected void finalize() {
                // Returning the statement on collection rather than after call() keeps it bound
                // for later refreshes.
                _statement.release();
            }

            @Override
            public List<Video> call() throws Exception {
                // Each refresh reads the whole result again and produces a complete new list.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
                    final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
                    final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
                    final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
                    final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
                    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
                    final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Video _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final long _tmpDateAdded;
                        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        final String _tmpResolution;
                        if (_cursor.isNull(_cursorIndexOfResolution)) {
                            _tmpResolution = null;
                        } else {
                            _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                        }
                        final String _tmpAlbum;
                        if (_cursor.isNull(_cursorIndexOfAlbum)) {
                            _tmpAlbum = null;
                        } else {
                            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                        }
                        final String _tmpArtist;
                        if (_cursor.isNull(_cursorIndexOfArtist)) {
                            _tmpArtist = null;
                        } else {
                            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        }
                        final String _tmpFolderPath;
                        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                            _tmpFolderPath = null;
                        } else {
                            _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                        }
                        final String _tmpFolderName;
                        if (_cursor.isNull(_cursorIndexOfFolderName)) {
                            _tmpFolderName = null;
                        } else {
                            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                        }
                        final VExtension _tmpVExtension;
                        if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                            _tmpVExtension = null;
                        } else {
                            final long _tmpVideoId;
                            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                            final String _tmpModifiedName;
                            if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                                _tmpModifiedName = null;
                            } else {
                                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                            }
                            _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                        }
                        _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Observable form of getVideosInPlaylistByTime, with the chosen key sorted descending.
     */
    @Override
    protected LiveData<List<Video>> getVideosInPlaylistByTimeLD(long playlistId, int sortType) {
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoPlaylistRef ref  " +
                "INNER JOIN VideoEntity v ON ref.fPlaylistId = ? AND ref.fVideoId = v.id " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath " +
                "WHERE vh.hPath IS NULL " +
                "ORDER BY CASE ? " +
                "    WHEN 1 THEN sTitle COLLATE LOCALIZED " +
                "    WHEN 6 THEN size " +
                "    WHEN 2 THEN duration " +
                "    WHEN 3 THEN dateAdded " +
                "    WHEN 5 THEN data " +
                "    WHEN 0 THEN v.id " +
                "    ELSE sTitle COLLATE LOCALIZED " +
                "END DESC";
        // Example: sortType 3 with dateAdded 5, 9, 7 emits 9, 7, 5. When a ref is added, the
        // tracker re-runs the query and emits the longer list in the same order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        final int _argIndex_1 = 2;
        _statement.bindLong(_argIndex_1, sortType);
        // Same four tables as the ascending variant, so both lists refresh on the same changes.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoPlaylistRef", "VideoEntity", "VExtension", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
                    final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
                    final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
                    final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
                    final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
                    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
                    final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Video _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final long _tmpDateAdded;
                        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        final String _tmpResolution;
                        if (_cursor.isNull(_cursorIndexOfResolution)) {
                            _tmpResolution = null;
                        } else {
                            _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                        }
                        final String _tmpAlbum;
                        if (_cursor.isNull(_cursorIndexOfAlbum)) {
                            _tmpAlbum = null;
                        } else {
                            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                        }
                        final String _tmpArtist;
                        if (_cursor.isNull(_cursorIndexOfArtist)) {
                            _tmpArtist = null;
                        } else {
                            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        }
                        final String _tmpFolderPath;
                        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                            _tmpFolderPath = null;
                        } else {
                            _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                        }
                        final String _tmpFolderName;
                        if (_cursor.isNull(_cursorIndexOfFolderName)) {
                            _tmpFolderName = null;
                        } else {
                            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                        }
                        final VExtension _tmpVExtension;
                        if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                            _tmpVExtension = null;
                        } else {
                            final long _tmpVideoId;
                            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                            final String _tmpModifiedName;
                            if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                                _tmpModifiedName = null;
                            } else {
                                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                            }
                            _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                        }
                        _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Observable list of every non-hidden video that has a VideoRecent row, with play data
     * attached. It is ordered ascending by play count or last play time, with title as the
     * tie-breaker.
     */
    @Override
    protected LiveData<List<Video>> getFavoriteVideosByName(int sortType) {
        // VideoRecent drives the FROM here and VideoEntity is inner-joined, so a history row
        // without a matching video is left out. The row set is the same as in getRecentVideos;
        // only the ordering differs.
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    r.lastPlayTime, " +
                "    r.playCount, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoRecent r " +
                "INNER JOIN VideoEntity v ON r.id = v.id " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath " +
                "WHERE vh.hPath IS NULL " +
                "ORDER BY CASE ? " +
                "    WHEN 8 THEN playCount " +
                "    ELSE lastPlayTime " +
                "END ASC, sTitle COLLATE LOCALIZED";
        // One placeholder: 8 selects playCount and any other value lastPlayTime, both ascending,
        // with sTitle under the LOCALIZED collation as the second key. SQLite puts NULL first in
        // ascending order, so rows with a NULL key lead. Example: sortType 8 with counts 3, 1, 3
        // on titles B, A, C gives A, B, C.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, sortType);
        // VideoRecent is listed, so each new play re-sorts the list.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoRecent", "VideoEntity", "VExtension", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
                    final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
                    final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
                    final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
                    final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
                    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
                    final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
                    // lastPlayTime and playCount are found by their plain names because the SELECT
                    // takes them from r without aliases.
                    final int _cursorIndexOfLastPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
                    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Video _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final long _tmpDateAdded;
                        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        final String _tmpResolution;
                        if (_cursor.isNull(_cursorIndexOfResolution)) {
                            _tmpResolution = null;
                        } else {
                            _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                        }
                        final String _tmpAlbum;
                        if (_cursor.isNull(_cursorIndexOfAlbum)) {
                            _tmpAlbum = null;
                        } else {
                            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                        }
                        final String _tmpArtist;
                        if (_cursor.isNull(_cursorIndexOfArtist)) {
                            _tmpArtist = null;
                        } else {
                            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        }
                        final String _tmpFolderPath;
                        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                            _tmpFolderPath = null;
                        } else {
                            _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                        }
                        final String _tmpFolderName;
                        if (_cursor.isNull(_cursorIndexOfFolderName)) {
                            _tmpFolderName = null;
                        } else {
                            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                        }
                        final VExtension _tmpVExtension;
                        if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                            _tmpVExtension = null;
                        } else {
                            final long _tmpVideoId;
                            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                            final String _tmpModifiedName;
                            if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                                _tmpModifiedName = null;
                            } else {
                                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                            }
                            _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                        }
                        _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                        final Long _tmpLastPlayTime;
                        if (_cursor.isNull(_cursorIndexOfLastPlayTime)) {
                            _tmpLastPlayTime = null;
                        } else {
                            _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
                        }
                        // Both play values are set after construction and may be null if stored as
                        // NULL.
                        _item.setLastPlayTime(_tmpLastPlayTime);
                        final Integer _tmpPlayCount;
                        if (_cursor.isNull(_cursorIndexOfPlayCount)) {
                            _tmpPlayCount = null;
                        } else {
                            _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
                        }
                        _item.setPlayCount(_tmpPlayCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Observable counterpart of getFavoriteVideosByName with the primary key descending; the title
     * tie-break stays ascending.
     */
    @Override
    protected LiveData<List<Video>> getFavoriteVideosByTime(int sortType) {
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    r.lastPlayTime, " +
                "    r.playCount ," +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoRecent r " +
                "INNER JOIN VideoEntity v ON r.id = v.id " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath " +
                "WHERE vh.hPath IS NULL " +
                "ORDER BY CASE ? " +
                "    WHEN 8 THEN playCount " +
                "    ELSE lastPlayTime " +
                "END DESC, sTitle COLLATE LOCALIZED";
        // In descending order SQLite puts NULL last, so rows with a NULL key trail. Example:
        // sortType 5 with lastPlayTime 100, 300, 200 gives 300, 200, 100. sortType 8 with counts
        // 4, 4, 1 gives the two 4s in sTitle order, then the 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, sortType);
        // Same tables as the ascending version, so both refresh together on a play or a hide.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoRecent", "VideoEntity", "VExtension", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
                    final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
                    final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
                    final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
                    final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
                    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
                    final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
                    final int _cursorIndexOfLastPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
                    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Video _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final long _tmpDateAdded;
                        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        final String _tmpResolution;
                        if (_cursor.isNull(_cursorIndexOfResolution)) {
                            _tmpResolution = null;
                        } else {
                            _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                        }
                        final String _tmpAlbum;
                        if (_cursor.isNull(_cursorIndexOfAlbum)) {
                            _tmpAlbum = null;
                        } else {
                            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                        }
                        final String _tmpArtist;
                        if (_cursor.isNull(_cursorIndexOfArtist)) {
                            _tmpArtist = null;
                        } else {
                            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        }
                        final String _tmpFolderPath;
                        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                            _tmpFolderPath = null;
                        } else {
                            _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                        }
                        final String _tmpFolderName;
                        if (_cursor.isNull(_cursorIndexOfFolderName)) {
                            _tmpFolderName = null;
                        } else {
                            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                        }
                        final VExtension _tmpVExtension;
                        if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                            _tmpVExtension = null;
                        } else {
                            final long _tmpVideoId;
                            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                            final String _tmpModifiedName;
                            if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                                _tmpModifiedName = null;
                            } else {
                                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                            }
                            _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                        }
                        _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                        final Long _tmpLastPlayTime;
                        if (_cursor.isNull(_cursorIndexOfLastPlayTime)) {
                            _tmpLastPlayTime = null;
                        } else {
                            _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
                        }
                        _item.setLastPlayTime(_tmpLastPlayTime);
                        final Integer _tmpPlayCount;
                        if (_cursor.isNull(_cursorIndexOfPlayCount)) {
                            _tmpPlayCount = null;
                        } else {
                            _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
                        }
                        _item.setPlayCount(_tmpPlayCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Observable list of non-hidden videos that the given playlist does not refer to, sorted
     * ascending by the sortType key.
     */
    @Override
    protected LiveData<List<Video>> getVideosNotInPlaylistByName(long playlistId, int sortType) {
        // Starting from VideoEntity makes every video a candidate, and the NOT IN subquery removes
        // the ids the playlist already refers to. A video listed twice in the playlist is removed
        // all the same. There is no VideoRecent join, so no play data is read.
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoEntity v " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath " +
                "WHERE vh.hPath IS NULL " +
                "AND v.id NOT IN (" +
                "    SELECT ref.fVideoId " +
                "    FROM VideoPlaylistRef ref " +
                "    WHERE ref.fPlaylistId = ?) " +
                "ORDER BY CASE ?" +
                "    WHEN 1 THEN sTitle COLLATE LOCALIZED " +
                "    WHEN 6 THEN size " +
                "    WHEN 2 THEN duration " +
                "    WHEN 3 THEN dateAdded " +
                "    WHEN 5 THEN data " +
                "    WHEN 0 THEN v.id " +
                "    ELSE sTitle COLLATE LOCALIZED " +
                "END ASC";
        // playlistId takes index 1 because its ? sits in the subquery, before the ORDER BY
        // placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        final int _argIndex_1 = 2;
        _statement.bindLong(_argIndex_1, sortType);
        // VideoPlaylistRef is observed, so adding a video to the playlist drops it from this list
        // on the next refresh.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoHiddenEntity", "VideoPlaylistRef"}, false, new Callable<List<Video>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
                    final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
                    final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
                    final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
                    final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
                    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
                    final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Video _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final long _tmpDateAdded;
                        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        final String _tmpResolution;
                        if (_cursor.isNull(_cursorIndexOfResolution)) {
                            _tmpResolution = null;
                        } else {
                            _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                        }
                        final String _tmpAlbum;
                        if (_cursor.isNull(_cursorIndexOfAlbum)) {
                            _tmpAlbum = null;
                        } else {
                            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                        }
                        final String _tmpArtist;
                        if (_cursor.isNull(_cursorIndexOfArtist)) {
                            _tmpArtist = null;
                        } else {
                            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        }
                        final String _tmpFolderPath;
                        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                            _tmpFolderPath = null;
                        } else {
                            _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                        }
                        final String _tmpFolderName;
                        if (_cursor.isNull(_cursorIndexOfFolderName)) {
                            _tmpFolderName = null;
                        } else {
                            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                        }
                        final VExtension _tmpVExtension;
                        if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                            _tmpVExtension = null;
                        } else {
                            final long _tmpVideoId;
                            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                            final String _tmpModifiedName;
                            if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                                _tmpModifiedName = null;
                            } else {
                                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                            }
                            _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                        }
                        _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Descending twin of getVideosNotInPlaylistByName, with the same candidate set.
     */
    @Override
    protected LiveData<List<Video>> getVideosNotInPlaylistByTime(long playlistId, int sortType) {
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoEntity v " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath " +
                "WHERE vh.hPath IS NULL " +
                "AND v.id NOT IN (" +
                "    SELECT ref.fVideoId " +
                "    FROM VideoPlaylistRef ref " +
                "    WHERE ref.fPlaylistId = ?) " +
                "ORDER BY CASE ?" +
                "    WHEN 1 THEN sTitle COLLATE LOCALIZED " +
                "    WHEN 6 THEN size " +
                "    WHEN 2 THEN duration " +
                "    WHEN 3 THEN dateAdded " +
                "    WHEN 5 THEN data " +
                "    WHEN 0 THEN v.id " +
                "    ELSE sTitle COLLATE LOCALIZED " +
                "END DESC";
        // Example: sortType 3 with dateAdded 5, 9, 7 on three videos outside the playlist gives 9,
        // 7, 5.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        final int _argIndex_1 = 2;
        _statement.bindLong(_argIndex_1, sortType);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoHiddenEntity", "VideoPlaylistRef"}, false, new Callable<List<Video>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
                    final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
                    final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
                    final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
                    final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
                    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
                    final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Video _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final long _tmpDateAdded;
                        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        final String _tmpResolution;
                        if (_cursor.isNull(_cursorIndexOfResolution)) {
                            _tmpResolution = null;
                        } else {
                            _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                        }
                        final String _tmpAlbum;
                        if (_cursor.isNull(_cursorIndexOfAlbum)) {
                            _tmpAlbum = null;
                        } else {
                            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                        }
                        final String _tmpArtist;
                        if (_cursor.isNull(_cursorIndexOfArtist)) {
                            _tmpArtist = null;
                        } else {
                            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        }
                        final String _tmpFolderPath;
                        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                            _tmpFolderPath = null;
                        } else {
                            _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                        }
                        final String _tmpFolderName;
                        if (_cursor.isNull(_cursorIndexOfFolderName)) {
                            _tmpFolderName = null;
                        } else {
                            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                        }
                        final VExtension _tmpVExtension;
                        if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                            _tmpVExtension = null;
                        } else {
                            final long _tmpVideoId;
                            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                            final String _tmpModifiedName;
                            if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                                _tmpModifiedName = null;
                            } else {
                                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                            }
                            _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                        }
                        _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Observable list of one playlist's non-hidden videos with play data, ordered ascending by
     * play count or last play time.
     */
    @Override
    protected LiveData<List<Video>> getVideosInPlaylistByPlayCountLD(long playlistId, int sortType) {
        // VideoRecent is a LEFT JOIN here, so a playlist video with no history row still appears,
        // with NULL lastPlayTime and playCount. Hidden videos are removed with NOT IN over the ids
        // of videos whose path is listed, instead of the left-join anti-join the other playlist
        // queries use. Both exclude the same videos.
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    r.lastPlayTime, " +
                "    r.playCount, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoPlaylistRef ref " +
                "INNER JOIN VideoEntity v ON ref.fPlaylistId = ? AND ref.fVideoId = v.id " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoRecent r ON v.id = r.id " +
                "WHERE ref.fVideoId NOT IN (" +
                "    SELECT v.id " +
                "    FROM VideoEntity v " +
                "    INNER JOIN VideoHiddenEntity vh ON v.data = vh.hPath" +
                ") " +
                "ORDER BY CASE ? " +
                "    WHEN 8 THEN playCount " +
                "    ELSE lastPlayTime " +
                "END ASC, sTitle COLLATE LOCALIZED";
        // 8 selects playCount and anything else lastPlayTime, ascending, then sTitle. Videos
        // without history have NULL keys and so come first. Example: sortType 8 with counts NULL,
        // 2, 5 gives the video without history, then 2, then 5.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        final int _argIndex_1 = 2;
        _statement.bindLong(_argIndex_1, sortType);
        // Five tables are observed, VideoRecent included, so a play of any listed video re-sorts
        // the list.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoPlaylistRef", "VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
                    final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
                    final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
                    final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
                    final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
                    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
                    final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
                    final int _cursorIndexOfLastPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
                    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Video _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final long _tmpDateAdded;
                        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        final String _tmpResolution;
                        if (_cursor.isNull(_cursorIndexOfResolution)) {
                            _tmpResolution = null;
                        } else {
                            _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                        }
                        final String _tmpAlbum;
                        if (_cursor.isNull(_cursorIndexOfAlbum)) {
                            _tmpAlbum = null;
                        } else {
                            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                        }
                        final String _tmpArtist;
                        if (_cursor.isNull(_cursorIndexOfArtist)) {
                            _tmpArtist = null;
                        } else {
                            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        }
                        final String _tmpFolderPath;
                        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                            _tmpFolderPath = null;
                        } else {
                            _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                        }
                        final String _tmpFolderName;
                        if (_cursor.isNull(_cursorIndexOfFolderName)) {
                            _tmpFolderName = null;
                        } else {
                            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                        }
                        final VExtension _tmpVExtension;
                        if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                            _tmpVExtension = null;
                        } else {
                            final long _tmpVideoId;
                            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                            final String _tmpModifiedName;
                            if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                                _tmpModifiedName = null;
                            } else {
                                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                            }
                            _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                        }
                        _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                        final Long _tmpLastPlayTime;
                        if (_cursor.isNull(_cursorIndexOfLastPlayTime)) {
                            _tmpLastPlayTime = null;
                        } else {
                            _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
                        }
                        // Because of the left join, null here also covers a video with no
                        // VideoRecent row at all.
                        _item.setLastPlayTime(_tmpLastPlayTime);
                        final Integer _tmpPlayCount;
                        if (_cursor.isNull(_cursorIndexOfPlayCount)) {
                            _tmpPlayCount = null;
                        } else {
                            _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
                        }
                        _item.setPlayCount(_tmpPlayCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Descending twin of getVideosInPlaylistByPlayCountLD, with the same joins and hidden filter.
     */
    @Override
    protected LiveData<List<Video>> getVideosInPlaylistByPlayCount(long playlistId, int sortType) {
        final String _sql = "SELECT " +
                "    v.*, " +
                "    e.*, " +
                "    r.lastPlayTime, " +
                "    r.playCount, " +
                "    CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle " +
                "FROM VideoPlaylistRef ref " +
                "INNER JOIN VideoEntity v ON ref.fPlaylistId = ? AND ref.fVideoId = v.id " +
                "LEFT JOIN VExtension e ON v.id = e.videoId " +
                "LEFT JOIN VideoRecent r ON v.id = r.id " +
                "WHERE ref.fVideoId NOT IN (" +
                "    SELECT v.id " +
                "    FROM VideoEntity v " +
                "    INNER JOIN VideoHiddenEntity vh ON v.data = vh.hPath" +
                ") " +
                "ORDER BY CASE ? " +
                "    WHEN 8 THEN playCount " +
                "    ELSE lastPlayTime " +
                "END DESC, sTitle COLLATE LOCALIZED";
        // In descending order NULL keys go last, so videos without history trail. Example:
        // sortType 8 with counts NULL, 2, 5 gives 5, 2, then the video without history. Ties on
        // the key fall back to sTitle ascending.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        final int _argIndex_1 = 2;
        _statement.bindLong(_argIndex_1, sortType);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoPlaylistRef", "VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
                    final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
                    final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
                    final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
                    final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
                    final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
                    final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
                    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
                    final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
                    final int _cursorIndexOfLastPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
                    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Video _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final long _tmpDateAdded;
                        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        final String _tmpResolution;
                        if (_cursor.isNull(_cursorIndexOfResolution)) {
                            _tmpResolution = null;
                        } else {
                            _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                        }
                        final String _tmpAlbum;
                        if (_cursor.isNull(_cursorIndexOfAlbum)) {
                            _tmpAlbum = null;
                        } else {
                            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                        }
                        final String _tmpArtist;
                        if (_cursor.isNull(_cursorIndexOfArtist)) {
                            _tmpArtist = null;
                        } else {
                            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                        }
                        final String _tmpFolderPath;
                        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
                            _tmpFolderPath = null;
                        } else {
                            _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                        }
                        final String _tmpFolderName;
                        if (_cursor.isNull(_cursorIndexOfFolderName)) {
                            _tmpFolderName = null;
                        } else {
                            _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                        }
                        final VExtension _tmpVExtension;
                        if (_cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfModifiedName)) {
                            _tmpVExtension = null;
                        } else {
                            final long _tmpVideoId;
                            _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                            final String _tmpModifiedName;
                            if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                                _tmpModifiedName = null;
                            } else {
                                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
                            }
                            _tmpVExtension = new VExtension(_tmpVideoId, _tmpModifiedName);
                        }
                        _item = new Video(_tmpId, _tmpTitle, _tmpData, _tmpSize, _tmpDuration, _tmpDateAdded, _tmpDateModified, _tmpResolution, _tmpAlbum, _tmpArtist, _tmpFolderPath, _tmpFolderName, _tmpVExtension);
                        final Long _tmpLastPlayTime;
                        if (_cursor.isNull(_cursorIndexOfLastPlayTime)) {
                            _tmpLastPlayTime = null;
                        } else {
                            _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
                        }
                        _item.setLastPlayTime(_tmpLastPlayTime);
                        final Integer _tmpPlayCount;
                        if (_cursor.isNull(_cursorIndexOfPlayCount)) {
                            _tmpPlayCount = null;
                        } else {
                            _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
                        }
                        _item.setPlayCount(_tmpPlayCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Runs the inherited deletePlaylist inside one transaction, so every statement it issues
     * commits together.
     */
    @Override
    public void deletePlaylist(long playlistId) {
        // Transactions opened by the methods it calls nest inside this one. With Android's SQLite
        // nesting, only this outer endTransaction commits, and an inner one that ends without
        // success makes the whole transaction roll back.
        __db.beginTransaction();
        try {
            super.deletePlaylist(playlistId);
            // Reached only if the inherited call returns normally. An exception skips it, and
            // endTransaction then rolls back every change made so far.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same transaction wrapping for the inherited bulk delete: either the changes for every listed
     * playlist commit, or none do.
     */
    @Override
    public void deletePlaylists(Collection<VideoPlaylist> playlists) {
        __db.beginTransaction();
        try {
            super.deletePlaylists(playlists);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Observable list of playlists whose name matches a LIKE pattern, each with its count of
     * non-hidden videos, sorted ascending.
     */
    @Override
    protected LiveData<List<VideoPlaylist>> searchPlaylistsLD(int sortType, String searchKey) {
        // videoCount is COUNT(ref.fVideoId) minus COUNT(k.hPath). The left join to k supplies an
        // hPath only for refs to hidden videos, and COUNT skips NULLs. Example: 5 refs, 2 to
        // hidden videos, give 5 - 2 = 3. An empty playlist still yields one row with NULL ref
        // columns, giving 0 - 0 = 0, because both joins are LEFT.
        final String _sql = "SELECT " +
                "    p.*, " +
                "    COUNT(ref.fVideoId) - COUNT(k.hPath) as videoCount " +
                "FROM VideoPlaylistEntity p " +
                "LEFT JOIN VideoPlaylistRef ref ON p.playlistId = ref.fPlaylistId " +
                "LEFT JOIN (" +
                "    SELECT v.id,vh.hPath FROM VideoEntity v " +
                "    INNER JOIN VideoHiddenEntity vh ON v.data = vh.hPath" +
                ") as k ON ref.fVideoId = k.id  " +
                "WHERE playlistName LIKE? " +
                "GROUP BY p.playlistId " +
                "ORDER BY CASE ? " +
                "    WHEN 7 THEN videoCount " +
                "    WHEN 3 THEN createdAt " +
                "    ELSE playlistName COLLATE LOCALIZED " +
                "END ASC";
        // searchKey is the entire pattern, so the caller supplies any % or _ wildcards. "rock"
        // alone matches only a name equal to it, ignoring ASCII case, while "%rock%" matches it
        // anywhere. A null key binds NULL, and LIKE NULL is never true, so no playlist comes back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        if (searchKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, searchKey);
        }
        final int _argIndex_1 = 2;
        // 7 sorts by videoCount, 3 by createdAt, and any other value by playlistName under the
        // LOCALIZED collation. Example: sortType 7 with counts 4, 0, 2 returns 0, 2, 4.
        _statement.bindLong(_argIndex_1, sortType);
        // VideoEntity and VideoHiddenEntity are observed too, because hiding or unhiding a video
        // changes videoCount even when no playlist row changes.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoPlaylistEntity", "VideoPlaylistRef", "VideoEntity", "VideoHiddenEntity"}, false, new Callable<List<VideoPlaylist>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<VideoPlaylist> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // p.* supplies the five stored playlist columns; videoCount is the alias
                    // computed in the SELECT.
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                    final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfIsCustomPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomPhoto");
                    final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCount");
                    final List<VideoPlaylist> _result = new ArrayList<VideoPlaylist>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoPlaylist _item;
                        final String _tmpPlaylistName;
                        final Long _tmpPlaylistId;
                        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                            _tmpPlaylistId = null;
                        } else {
                            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        }
                        if (_cursor.isNull(_cursorIndexOfPlaylistName)) {
                            _tmpPlaylistName = null;
                        } else {
                            _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
                        }
                        // VideoPlaylist takes id and name through its constructor; createdAt,
                        // position, the photo flag and the count are applied through setters.
                        _item = new VideoPlaylist(_tmpPlaylistId, _tmpPlaylistName);
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        _item.setCreatedAt(_tmpCreatedAt);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        final boolean _tmpIsCustomPhoto;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsCustomPhoto);
                        // Any non-zero stored value reads as true, mirroring the 1 or 0 written by
                        // the adapters.
                        _tmpIsCustomPhoto = _tmp != 0;
                        _item.setCustomPhoto(_tmpIsCustomPhoto);
                        final Integer _tmpVideoCount;
                        // videoCount is the difference of two COUNTs, which are never NULL, so the
                        // number branch is the one that runs.
                        if (_cursor.isNull(_cursorIndexOfVideoCount)) {
                            _tmpVideoCount = null;
                        } else {
                            _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                        }
                        _item.setVideoCount(_tmpVideoCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Same as searchPlaylistsLD, but the chosen key sorts descending.
     */
    @Override
    protected LiveData<List<VideoPlaylist>> searchPlaylistsList(int sortType, String searchKey) {
        final String _sql = "SELECT " +
                "    p.*, " +
                "    COUNT(ref.fVideoId) - COUNT(k.hPath) as videoCount " +
                "FROM VideoPlaylistEntity p " +
                "LEFT JOIN VideoPlaylistRef ref ON p.playlistId = ref.fPlaylistId " +
                "LEFT JOIN (" +
                "    SELECT v.id,vh.hPath FROM VideoEntity v " +
                "    INNER JOIN VideoHiddenEntity vh ON v.data = vh.hPath" +
                ") as k ON ref.fVideoId = k.id  " +
                "WHERE playlistName LIKE? " +
                "GROUP BY p.playlistId " +
                "ORDER BY CASE ? " +
                "    WHEN 7 THEN videoCount " +
                "    WHEN 3 THEN createdAt " +
                "    ELSE playlistName COLLATE LOCALIZED " +
                "END DESC";
        // Example: sortType 3 with createdAt 10, 30, 20 returns 30, 20, 10. An unmapped sortType
        // lists names from the end of the locale order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        final int _argIndex = 1;
        if (searchKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            // The key is bound as given. The SQL has no ESCAPE clause, so a % or _ meant literally
            // still acts as a wildcard.
            _statement.bindString(_argIndex, searchKey);
        }
        final int _argIndex_1 = 2;
        _statement.bindLong(_argIndex_1, sortType);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoPlaylistEntity", "VideoPlaylistRef", "VideoEntity", "VideoHiddenEntity"}, false, new Callable<List<VideoPlaylist>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<VideoPlaylist> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                    final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfIsCustomPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomPhoto");
                    final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCount");
                    final List<VideoPlaylist> _result = new ArrayList<VideoPlaylist>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoPlaylist _item;
                        final String _tmpPlaylistName;
                        final Long _tmpPlaylistId;
                        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                            _tmpPlaylistId = null;
                        } else {
                            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        }
                        if (_cursor.isNull(_cursorIndexOfPlaylistName)) {
                            _tmpPlaylistName = null;
                        } else {
                            _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
                        }
                        _item = new VideoPlaylist(_tmpPlaylistId, _tmpPlaylistName);
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        _item.setCreatedAt(_tmpCreatedAt);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        final boolean _tmpIsCustomPhoto;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsCustomPhoto);
                        _tmpIsCustomPhoto = _tmp != 0;
                        _item.setCustomPhoto(_tmpIsCustomPhoto);
                        final Integer _tmpVideoCount;
                        if (_cursor.isNull(_cursorIndexOfVideoCount)) {
                            _tmpVideoCount = null;
                        } else {
                            _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                        }
                        _item.setVideoCount(_tmpVideoCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Deletes every VideoPlaylistRef row whose fPlaylistId is among ids, in one statement inside
     * one transaction. This SQL names no VideoPlaylistEntity row.
     */
    @Override
    protected void deletePlaylistsByIds(Collection<Long> ids) {
        __db.assertNotSuspendingTransaction();
        // One ? is appended per id. Example: ids {4, 9} give "DELETE FROM VideoPlaylistRef WHERE
        // fPlaylistId in (?,?)" with 4 bound at index 1 and 9 at index 2. An empty collection
        // gives "in ()", which SQLite accepts and which deletes nothing.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM VideoPlaylistRef WHERE fPlaylistId in (");
        // size() is read once and must equal the number of elements iterated below, so the
        // collection must not change in between. The placeholder count must also stay within
        // SQLite's limit on parameters per statement.
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled on each call rather than cached, because the text changes with the number of
        // ids.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            // Each Long is unboxed, so a null element throws NullPointerException before the
            // delete runs.
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        // The transaction starts only after binding, so a binding failure leaves no transaction
        // open.
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of deleted rows, but the count is not passed
            // on.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Overwrites every stored column of the playlist row whose id matches the entity's id, using
     * UPDATE OR REPLACE inside a transaction.
     */
    @Override
    public void updatePlaylist(VideoPlaylistEntity videoPlaylistEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the entity and runs the update. The changed-row count it returns is
            // dropped, so an id that matches nothing passes silently.
            __updateAdapterOfVideoPlaylistEntity_1.handle(videoPlaylistEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the VideoPlaylistEntity row with the given playlistId through the cached statement.
     * The SQL names no VideoPlaylistRef rows.
     */
    @Override
    protected void deleteRefsByPlaylistId(long id) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the cached compiled statement, or a fresh one if the cached one is in
        // use. It must be released afterwards so the cache can hand it out again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylist.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The release sits in finally after endTransaction, so the statement is returned even
            // when the delete throws.
            __preparedStmtOfDeletePlaylist.release(_stmt);
        }
    }

    /**
     * Deletes the refs linking one playlist to any of the given videos in a single statement. Refs
     * from other playlists to those videos stay.
     */
    @Override
    protected void removeVideoRefs(long playlistId, Collection<Long> videoIds) {
        __db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Example: playlistId 7 and videoIds {3, 5} give "... WHERE fPlaylistId = ? AND fVideoId
        // IN (?,?)" bound as 7, 3, 5. An empty videoIds yields IN (), so nothing is deleted.
        _stringBuilder.append("DELETE FROM VideoPlaylistRef WHERE fPlaylistId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND fVideoId IN (");
        final int _inputSize = videoIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, playlistId);
        // Video ids start at index 2 because index 1 already holds playlistId. Each id is unboxed,
        // so a null element throws.
        _argIndex = 2;
        for (Long _item : videoIds) {
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the VideoPlaylistEntity rows whose playlistId is among ids. Placeholder building,
     * empty-collection behaviour and null handling match deletePlaylistsByIds.
     */
    @Override
    protected void deleteRefsByPlaylistIds(Collection<Long> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Only this table is named, so this statement leaves VideoPlaylistRef rows untouched.
        _stringBuilder.append("DELETE FROM VideoPlaylistEntity WHERE playlistId IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every stored playlist name that starts with prefix, in no defined order.
     */
    @Override
    protected List<String> queryNamesWithPrefix(String prefix) {
        // ?||'%' appends the wildcard in SQL. Example: prefix "Mix" becomes "Mix%", which matches
        // "Mix", "Mix 2" and, because LIKE ignores ASCII case, "mixtape". A % or _ inside prefix
        // also acts as a wildcard, and a null prefix makes the whole pattern NULL, so nothing
        // matches.
        final String _sql = "SELECT playlistName FROM VideoPlaylistEntity WHERE playlistName LIKE ?||'%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        final int _argIndex = 1;
        if (prefix == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, prefix);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // The single selected column is read at position 0. A NULL name cannot match LIKE,
                // so the null branch is only a guard.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts one playlist row inside a transaction and returns its row id.
     */
    @Override
    protected long insertPlaylistEntity(VideoPlaylistEntity playlist) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId returns the new row's id. With OR ABORT, a constraint breach
            // throws instead, setTransactionSuccessful is skipped and the insert is rolled back.
            final long _result = __insertionAdapterOfVideoPlaylistEntity.insertAndReturnId(playlist);
            __db.setTransactionSuccessful();
            // The value is returned from inside try, but finally still runs endTransaction first,
            // and because success was marked the insert commits.
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts one ref in a transaction. With OR ABORT, a clashing ref throws rather than being
     * skipped as insertVideoRefs would.
     */
    @Override
    protected void insertVideoRef(VideoPlaylistRef ref) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfVideoPlaylistRef_1.insert(ref);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts all refs in one transaction with OR IGNORE and returns one row id per input, in
     * input order.
     */
    @Override
    protected List<Long> insertVideoRefs(List<VideoPlaylistRef> refs) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A row skipped by OR IGNORE reports -1 in its slot, and an empty input gives an empty
            // list. Example: three refs where the second clashes give [id1, -1, id3].
            final List<Long> _result = __insertionAdapterOfVideoPlaylistRef.insertAndReturnIdsList(refs);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Sets playlistName on the row with the given id. An id that matches nothing changes nothing
     * and raises no error.
     */
    @Override
    protected void updatePlaylistName(long playlistId, String name) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfRenamePlaylist.acquire();
        int _argIndex = 1;
        // A null name is bound as SQL NULL and stored as such, unless a constraint on the column
        // aborts the update.
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
        // playlistId takes index 2 because it belongs to the WHERE clause, after the SET value.
        _stmt.bindLong(_argIndex, playlistId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfRenamePlaylist.release(_stmt);
        }
    }

    /**
     * Returns the ids of non-hidden videos referenced under the fixed fPlaylistId value -99999, in
     * no defined order.
     */
    @Override
    public List<Long> getFavoriteVideoIds() {
        // The playlist id is written into the SQL as a literal, so no argument is bound. NOT IN
        // drops refs whose video has a data path listed as hidden.
        final String _sql = "SELECT ref.fVideoId " +
                "FROM VideoPlaylistRef ref " +
                "WHERE ref.fPlaylistId = -99999 " +
                "AND ref.fVideoId NOT IN (" +
                "    SELECT v.id " +
                "    FROM VideoEntity v " +
                "    INNER JOIN VideoHiddenEntity vh ON v.data = vh.hPath)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // getLong has no NULL check, so a NULL fVideoId would arrive as 0. Each value is
                // boxed into a Long.
                _item = _cursor.getLong(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Blocking list of all playlists with their non-hidden video counts, sorted ascending by the
     * sortType key.
     */
    @Override
    protected List<VideoPlaylist> queryPlaylists(int sortType) {
        // Same counting and sort mapping as searchPlaylistsLD but without the name filter. GROUP
        // BY p.playlistId yields one row per playlist id.
        final String _sql = "SELECT " +
                "    p.*, " +
                "    COUNT(ref.fVideoId) - COUNT(k.hPath) as videoCount " +
                "FROM VideoPlaylistEntity p " +
                "LEFT JOIN VideoPlaylistRef ref ON p.playlistId = ref.fPlaylistId " +
                "LEFT JOIN (" +
                "    SELECT v.id,vh.hPath FROM VideoEntity v " +
                "    INNER JOIN VideoHiddenEntity vh ON v.data = vh.hPath" +
                ") as k ON ref.fVideoId = k.id " +
                "GROUP BY p.playlistId " +
                "ORDER BY CASE ? " +
                "    WHEN 7 THEN videoCount " +
                "    WHEN 3 THEN createdAt " +
                "    ELSE playlistName COLLATE LOCALIZED " +
                "END ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        final int _argIndex = 1;
        // Example: sortType 3 with createdAt 30, 10, 20 returns 10, 20, 30, while sortType 7
        // orders by the hidden-adjusted count.
        _statement.bindLong(_argIndex, sortType);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfIsCustomPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomPhoto");
            final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCount");
            final List<VideoPlaylist> _result = new ArrayList<VideoPlaylist>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoPlaylist _item;
                final String _tmpPlaylistName;
                final Long _tmpPlaylistId;
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null;
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                }
                if (_cursor.isNull(_cursorIndexOfPlaylistName)) {
                    _tmpPlaylistName = null;
                } else {
                    _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
                }
                _item = new VideoPlaylist(_tmpPlaylistId, _tmpPlaylistName);
                final long _tmpCreatedAt;
                _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _item.setCreatedAt(_tmpCreatedAt);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final boolean _tmpIsCustomPhoto;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCustomPhoto);
                _tmpIsCustomPhoto = _tmp != 0;
                _item.setCustomPhoto(_tmpIsCustomPhoto);
                final Integer _tmpVideoCount;
                if (_cursor.isNull(_cursorIndexOfVideoCount)) {
                    _tmpVideoCount = null;
                } else {
                    _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                }
                _item.setVideoCount(_tmpVideoCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up a playlist by its exact name and returns null when none matches.
     */
    @Override
    protected VideoPlaylist queryPlaylistByName(String name) {
        // The name is compared with ==, SQLite's equality, so % and _ have no special meaning.
        // videoCount here is COUNT(ref.fVideoId) alone, so refs to hidden videos count too: 5
        // refs, 2 of them hidden, give 5.
        final String _sql = "SELECT v.*, COUNT(ref.fVideoId) as videoCount FROM VideoPlaylistEntity v " +
                "LEFT JOIN VideoPlaylistRef ref ON v.playlistId = ref.fPlaylistId " +
                "WHERE v.playlistName == ? " +
                "GROUP BY v.playlistId " +
                "ORDER BY playlistName  ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        final int _argIndex = 1;
        if (name == null) {
            // A null name binds NULL, and equality with NULL is never true, so the method returns
            // null.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfIsCustomPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomPhoto");
            final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCount");
            final VideoPlaylist _result;
            // Only the first row is read. If several playlists share the name, GROUP BY gives one
            // row each, and which comes first is not fixed because they tie on the sort key.
            if (_cursor.moveToFirst()) {
                final String _tmpPlaylistName;
                final Long _tmpPlaylistId;
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null;
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                }
                if (_cursor.isNull(_cursorIndexOfPlaylistName)) {
                    _tmpPlaylistName = null;
                } else {
                    _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
                }
                _result = new VideoPlaylist(_tmpPlaylistId, _tmpPlaylistName);
                final long _tmpCreatedAt;
                _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _result.setCreatedAt(_tmpCreatedAt);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _result.setPosition(_tmpPosition);
                final boolean _tmpIsCustomPhoto;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCustomPhoto);
                _tmpIsCustomPhoto = _tmp != 0;
                _result.setCustomPhoto(_tmpIsCustomPhoto);
                final Integer _tmpVideoCount;
                if (_cursor.isNull(_cursorIndexOfVideoCount)) {
                    _tmpVideoCount = null;
                } else {
                    _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                }
                _result.setVideoCount(_tmpVideoCount);
            } else {
                // No matching row gives null, not an empty playlist object.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Blocking list of all playlists with the chosen key sorted descending.
     */
    @Override
    protected List<VideoPlaylist> queryAllPlaylists(int sortType) {
        final String _sql = "SELECT " +
                "    p.*, " +
                "    COUNT(ref.fVideoId) - COUNT(k.hPath) as videoCount " +
                "FROM VideoPlaylistEntity p " +
                "LEFT JOIN VideoPlaylistRef ref ON p.playlistId = ref.fPlaylistId " +
                "LEFT JOIN (" +
                "    SELECT v.id,vh.hPath FROM VideoEntity v " +
                "    INNER JOIN VideoHiddenEntity vh ON v.data = vh.hPath" +
                ") as k ON ref.fVideoId = k.id " +
                "GROUP BY p.playlistId " +
                "ORDER BY CASE ? " +
                "    WHEN 7 THEN videoCount " +
                "    WHEN 3 THEN createdAt " +
                "    ELSE playlistName COLLATE LOCALIZED " +
                "END DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        final int _argIndex = 1;
        // Example: sortType 7 with counts 0, 5, 3 gives 5, 3, 0. Any value other than 7 or 3 lists
        // names from the end of the LOCALIZED order.
        _statement.bindLong(_argIndex, sortType);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfIsCustomPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomPhoto");
            final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCount");
            final List<VideoPlaylist> _result = new ArrayList<VideoPlaylist>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoPlaylist _item;
                final String _tmpPlaylistName;
                final Long _tmpPlaylistId;
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null;
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                }
                if (_cursor.isNull(_cursorIndexOfPlaylistName)) {
                    _tmpPlaylistName = null;
                } else {
                    _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
                }
                _item = new VideoPlaylist(_tmpPlaylistId, _tmpPlaylistName);
                final long _tmpCreatedAt;
                _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _item.setCreatedAt(_tmpCreatedAt);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final boolean _tmpIsCustomPhoto;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsCustomPhoto);
                _tmpIsCustomPhoto = _tmp != 0;
                _item.setCustomPhoto(_tmpIsCustomPhoto);
                final Integer _tmpVideoCount;
                if (_cursor.isNull(_cursorIndexOfVideoCount)) {
                    _tmpVideoCount = null;
                } else {
                    _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                }
                _item.setVideoCount(_tmpVideoCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Observable form of queryPlaylists, sorted ascending.
     */
    @Override
    protected LiveData<List<VideoPlaylist>> queryPlaylistsLD(int sortType) {
        // The ORDER BY sits on one line here but maps sortType exactly as queryPlaylists does.
        final String _sql = "SELECT " +
                "    p.*, " +
                "    COUNT(ref.fVideoId) - COUNT(k.hPath) as videoCount " +
                "FROM VideoPlaylistEntity p " +
                "LEFT JOIN VideoPlaylistRef ref ON p.playlistId = ref.fPlaylistId " +
                "LEFT JOIN (" +
                "    SELECT v.id,vh.hPath FROM VideoEntity v " +
                "    INNER JOIN VideoHiddenEntity vh ON v.data = vh.hPath" +
                ") as k ON ref.fVideoId = k.id " +
                "GROUP BY p.playlistId " +
                "ORDER BY CASE ? WHEN 7 THEN videoCount WHEN 3 THEN createdAt ELSE playlistName COLLATE LOCALIZED END ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, sortType);
        // Observing VideoEntity and VideoHiddenEntity as well as the playlist tables keeps each
        // playlist's count current when videos are hidden or removed.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoPlaylistEntity", "VideoPlaylistRef", "VideoEntity", "VideoHiddenEntity"}, false, new Callable<List<VideoPlaylist>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<VideoPlaylist> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                    final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfIsCustomPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomPhoto");
                    final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCount");
                    final List<VideoPlaylist> _result = new ArrayList<VideoPlaylist>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoPlaylist _item;
                        final String _tmpPlaylistName;
                        final Long _tmpPlaylistId;
                        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                            _tmpPlaylistId = null;
                        } else {
                            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        }
                        if (_cursor.isNull(_cursorIndexOfPlaylistName)) {
                            _tmpPlaylistName = null;
                        } else {
                            _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
                        }
                        _item = new VideoPlaylist(_tmpPlaylistId, _tmpPlaylistName);
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        _item.setCreatedAt(_tmpCreatedAt);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        final boolean _tmpIsCustomPhoto;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsCustomPhoto);
                        _tmpIsCustomPhoto = _tmp != 0;
                        _item.setCustomPhoto(_tmpIsCustomPhoto);
                        final Integer _tmpVideoCount;
                        if (_cursor.isNull(_cursorIndexOfVideoCount)) {
                            _tmpVideoCount = null;
                        } else {
                            _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                        }
                        _item.setVideoCount(_tmpVideoCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Observable form of queryAllPlaylists, sorted descending.
     */
    @Override
    protected LiveData<List<VideoPlaylist>> queryAllPlaylistsLD(int sortType) {
        final String _sql = "SELECT " +
                "    p.*, " +
                "    COUNT(ref.fVideoId) - COUNT(k.hPath) as videoCount " +
                "FROM VideoPlaylistEntity p " +
                "LEFT JOIN VideoPlaylistRef ref ON p.playlistId = ref.fPlaylistId " +
                "LEFT JOIN (" +
                "    SELECT v.id,vh.hPath FROM VideoEntity v " +
                "    INNER JOIN VideoHiddenEntity vh ON v.data = vh.hPath" +
                ") as k ON ref.fVideoId = k.id " +
                "GROUP BY p.playlistId " +
                "ORDER BY CASE ? WHEN 7 THEN videoCount WHEN 3 THEN createdAt ELSE playlistName COLLATE LOCALIZED END DESC";
        // Example: sortType 3 with createdAt 10, 40, 20 emits 40, 20, 10, and the list is emitted
        // again after any playlist insert or delete.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, sortType);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoPlaylistEntity", "VideoPlaylistRef", "VideoEntity", "VideoHiddenEntity"}, false, new Callable<List<VideoPlaylist>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<VideoPlaylist> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                    final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfIsCustomPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomPhoto");
                    final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCount");
                    final List<VideoPlaylist> _result = new ArrayList<VideoPlaylist>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoPlaylist _item;
                        final String _tmpPlaylistName;
                        final Long _tmpPlaylistId;
                        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                            _tmpPlaylistId = null;
                        } else {
                            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        }
                        if (_cursor.isNull(_cursorIndexOfPlaylistName)) {
                            _tmpPlaylistName = null;
                        } else {
                            _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
                        }
                        _item = new VideoPlaylist(_tmpPlaylistId, _tmpPlaylistName);
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        _item.setCreatedAt(_tmpCreatedAt);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        final boolean _tmpIsCustomPhoto;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsCustomPhoto);
                        _tmpIsCustomPhoto = _tmp != 0;
                        _item.setCustomPhoto(_tmpIsCustomPhoto);
                        final Integer _tmpVideoCount;
                        if (_cursor.isNull(_cursorIndexOfVideoCount)) {
                            _tmpVideoCount = null;
                        } else {
                            _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                        }
                        _item.setVideoCount(_tmpVideoCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Counts one playlist's refs whose video is not hidden.
     */
    @Override
    public int getPlaylistVideoCount(long playlistId) {
        // Example: 6 refs for the playlist, one of them to a video with a hidden data path, give
        // 5. Refs to ids with no VideoEntity row are still counted, since only hidden ids are
        // excluded.
        final String _sql = "SELECT COUNT(*) " +
                "FROM VideoPlaylistRef ref " +
                "WHERE fPlaylistId = ? " +
                "AND ref.fVideoId NOT IN (" +
                "    SELECT v.id " +
                "    FROM VideoEntity v " +
                "    INNER JOIN VideoHiddenEntity vh ON v.data = vh.hPath" +
                ")";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        final int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // COUNT(*) yields one row even when the playlist has no refs, giving 0.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Blocking version of the count behind getVideoCountLD: play-history rows whose id is not a
     * hidden video.
     */
    @Override
    public int getSpecialVideoCount() {
        // Same SQL as getVideoCountLD, so both report the same number for the same data.
        final String _sql = "SELECT COUNT(*) FROM VideoRecent vr WHERE vr.id NOT IN(SELECT v.id FROM videoentity v INNER JOIN videohiddenentity vh ON v.data = vh.hPath)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the shared immutable empty list; a caller that tries to add to it gets
     * UnsupportedOperationException.
     */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }
}
