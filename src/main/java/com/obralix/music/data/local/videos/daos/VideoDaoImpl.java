/*
 * Implements the abstract VideoDao on a RoomDatabase. Writes go through insertion adapters, one
 * shared UPDATE statement or statements compiled per call, and each runs in its own transaction.
 * Reads LEFT JOIN VideoEntity to VExtension and VideoRecent by id, and to VideoHiddenEntity by
 * file path. Every video row passes through __entityCursorConverter_Video and every folder row
 * through __entityCursorConverter_VideoFolder, so the SELECT lists and those converters must stay
 * in step. Blocking methods read once on the calling thread; LiveData methods give a bound query
 * to the invalidation tracker, which re-runs it after writes to any of the four tables. Because
 * trash membership is joined by path, deleteVideoHidden must run before deleteVideosByIds for the
 * same ids.
 */
package com.obralix.music.data.local.videos.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obralix.music.data.models.videos.VExtension;
import com.obralix.music.data.models.videos.Video;
import com.obralix.music.data.models.videos.VideoEntity;
import com.obralix.music.data.models.videos.VideoFolder;
import com.obralix.music.data.models.videos.VideoHiddenEntity;
import com.obralix.music.data.models.videos.VideoRecent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO over the video database, in the form Room generates for VideoDao. Every list joins a
 * video with its renamed title (VExtension) and play history (VideoRecent); lists leave out the
 * videos whose path is in VideoHiddenEntity (the trash). Sort codes are those of SortConstantsKt:
 * 1 title, 2 duration, 3 date added, 4 resolution, 5 location, 6 size, 7 count (folders), 8 most
 * played, 9 recently played, anything else the id.
 */
public final class VideoDaoImpl extends VideoDao {

    /**
     * The one database shared by every method: its transactions wrap all writes, and its
     * invalidation tracker drives all LiveData results.
     */
    private final RoomDatabase __db;

    /**
     * Writes VideoEntity rows with INSERT OR REPLACE. A row that conflicts with an existing one on
     * a unique constraint replaces it rather than failing, so the batch insert in updateVideoList
     * can rewrite rows that are already stored.
     */
    private final EntityInsertionAdapter<VideoEntity> __insertionAdapterOfVideoEntity;

    /**
     * Creates a video's VideoRecent row, while __preparedStmtOfUpdateRecentTime changes one that
     * already exists. The two together keep one history row per video.
     */
    private final EntityInsertionAdapter<VideoRecent> __insertionAdapterOfVideoRecent;

    /**
     * Writes VExtension rows with INSERT OR REPLACE, so a conflicting row is overwritten instead
     * of raising an error.
     */
    private final EntityInsertionAdapter<VExtension> __insertionAdapterOfVExtension;

    /**
     * Writes trash rows with INSERT OR REPLACE. It is shared by insertHidden, insertHiddenIds and
     * insertHiddenCount, which differ only in what they return.
     */
    private final EntityInsertionAdapter<VideoHiddenEntity> __insertionAdapterOfVideoHiddenEntity;

    /**
     * A reusable UPDATE that Room compiles once and hands out through acquire. Each acquire must
     * be matched by release, or the next caller gets a fresh compiled copy instead of the shared
     * one.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateRecentTime;

    /**
     * Only builds the adapter and statement objects. Room compiles each one's SQL when it is first
     * acquired, so this constructor does no database work and may run before the database is open.
     */
    public VideoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVideoEntity = new EntityInsertionAdapter<VideoEntity>(__db) {
            @Override
            public String createQuery() {
                // The twelve column names here must stay in the same order as the bind indexes 1
                // to 12 below. Reordering one without the other writes values into the wrong
                // columns.
                return "INSERT OR REPLACE INTO `VideoEntity` (`id`,`title`,`data`,`size`,`duration`,`dateAdded`,`dateModified`,`resolution`,`album`,`artist`,`folderPath`,`folderName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoEntity value) {
                // The primitive fields are bound directly. Each String field is checked first and
                // bound with bindNull when absent, so a missing title or path is stored as SQL
                // NULL rather than as text.
                statement.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }
                if (value.getData() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getData());
                }
                // Size, duration and both dates come from primitive getters here, so they can
                // never be NULL and need no null branch.
                statement.bindLong(4, value.getSize());
                statement.bindLong(5, value.getDuration());
                statement.bindLong(6, value.getDateAdded());
                statement.bindLong(7, value.getDateModified());
                if (value.getResolution() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getResolution());
                }
                if (value.getAlbum() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getAlbum());
                }
                if (value.getArtist() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getArtist());
                }
                if (value.getFolderPath() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getFolderPath());
                }
                if (value.getFolderName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getFolderName());
                }
            }
        };
        // OR ABORT: a second play of the same video fails here and VideoDao.addRecent then
        // updates the row instead.
        this.__insertionAdapterOfVideoRecent = new EntityInsertionAdapter<VideoRecent>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `VideoRecent` (`id`,`lastPlayTime`,`playCount`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoRecent value) {
                // The play count is taken from the entity as given, so the first history row
                // starts at whatever count the caller set. Later plays add one in SQL through
                // __preparedStmtOfUpdateRecentTime.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getLastPlayTime());
                statement.bindLong(3, value.getPlayCount());
            }
        };
        this.__insertionAdapterOfVExtension = new EntityInsertionAdapter<VExtension>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `VExtension` (`videoId`,`modifiedName`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VExtension value) {
                // videoId is a primitive long. Only the user-given name can be NULL.
                statement.bindLong(1, value.getVideoId());
                if (value.getModifiedName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getModifiedName());
                }
            }
        };
        this.__insertionAdapterOfVideoHiddenEntity = new EntityInsertionAdapter<VideoHiddenEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `VideoHiddenEntity` (`hPath`,`hType`,`timeGoTrash`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoHiddenEntity value) {
                // The path is the join key against VideoEntity.data. A row whose path matches no
                // video still sits in the table, but the list queries never return it.
                if (value.getHPath() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getHPath());
                }
                statement.bindLong(2, value.getHType());
                // A missing trash time is stored as NULL. listTrashVideos reads NULL as 0 through
                // IFNULL, and listVideosOnTask puts such rows last.
                if (value.getTimeGoTrash() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getTimeGoTrash());
                }
            }
        };
        this.__preparedStmtOfUpdateRecentTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The increment happens inside SQLite, so no read is needed first. A row with
                // playCount 3 becomes 4, and its lastPlayTime takes the bound time.
                final String _query = "UPDATE VideoRecent SET lastPlayTime = ?, playCount = playCount + 1 WHERE id = ?";
                return _query;
            }
        };
    }

    /**
     * Adds or replaces one video row.
     */
    @Override
    public void insertVideo(VideoEntity video) {
        // Room's guard that throws when this blocking method is called on a thread running a
        // coroutine-based transaction, which such a call could block.
        __db.assertNotSuspendingTransaction();
        // begin, then setTransactionSuccessful, then endTransaction in finally: the commit happens
        // only if the insert returned normally. If it throws, endTransaction rolls back and the
        // exception reaches the caller.
        __db.beginTransaction();
        try {
            __insertionAdapterOfVideoEntity.insert(video);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Adds or replaces the scanned videos in one transaction.
     */
    @Override
    protected void updateVideoList(List<? extends VideoEntity> videos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All elements go in under the one transaction, so a failure on any element rolls back
            // the ones already inserted. An empty list writes nothing and commits an empty
            // transaction.
            __insertionAdapterOfVideoEntity.insert(videos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Throws SQLiteConstraintException when the video already has a history row.
     */
    @Override
    protected void insertRecent(VideoRecent videoRecent) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // On a duplicate id the exception leaves this line before setTransactionSuccessful, so
            // the finally block rolls back and the exception propagates to the caller.
            __insertionAdapterOfVideoRecent.insert(videoRecent);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * A repeated play: the time is refreshed and the play is counted.
     */
    @Override
    protected void updateRecentTime(long id, long time) {
        __db.assertNotSuspendingTransaction();
        // The acquired statement belongs to this call until it is released below. Its two
        // placeholders are bound in SQL order: the new time first, then the id in the WHERE
        // clause.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecentTime.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, time);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            // The count of updated rows is discarded. An id with no history row updates nothing,
            // and no error is raised.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction and inside finally, so the shared statement goes back
            // for reuse even when the update throws.
            __preparedStmtOfUpdateRecentTime.release(_stmt);
        }
    }

    /**
     * Stores the name the user gave the video.
     */
    @Override
    protected void insertExtension(VExtension vExtension) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A conflicting row for the same video is replaced by the replace rule on this
            // adapter, not added beside it.
            __insertionAdapterOfVExtension.insert(vExtension);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Puts one path into the trash.
     */
    @Override
    public void insertHidden(VideoHiddenEntity videos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Goes through the same replacing adapter as the list versions, so putting a path in
            // the trash a second time overwrites its type and time.
            __insertionAdapterOfVideoHiddenEntity.insert(videos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Puts the paths into the trash; the row ids of the new rows.
     */
    @Override
    protected long[] insertHiddenIds(List<VideoHiddenEntity> videos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // One SQLite row id per element, in the list's iteration order. The array is built
            // before the commit and returned only if the commit path was reached.
            final long[] _result = __insertionAdapterOfVideoHiddenEntity.insertAndReturnIdsArray(videos);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Puts the paths into the trash; the number of rows written.
     */
    @Override
    protected int insertHiddenCount(Collection<VideoHiddenEntity> hidden) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Every element yields one id, so when nothing throws this equals hidden.size(). An
            // empty collection gives 0, and no rows are written.
            final int _result = __insertionAdapterOfVideoHiddenEntity.insertAndReturnIdsList(hidden).size();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes the video rows themselves.
     */
    @Override
    protected void deleteVideosByIds(Collection<Long> ids) {
        // One placeholder per id makes up the IN list, so three ids give "IN (?,?,?)". The SQL
        // text depends on the size, so it is compiled anew on each call rather than held in a
        // shared statement.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM VideoEntity WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        __db.assertNotSuspendingTransaction();
        // Compiling and binding happen outside the transaction; only the execution below runs
        // inside it.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            // A null element is bound as NULL. In SQL, NULL never equals an id, so that slot
            // matches no row and the other ids still work.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // A single DELETE removes every matching row atomically, and ids with no row are skipped.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes the play history of the videos.
     */
    @Override
    protected void deleteVideoRecents(Collection<Long> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // VideoRecent is keyed by the same id as VideoEntity, so this removes the history of
        // exactly the videos passed in.
        _stringBuilder.append("DELETE FROM VideoRecent WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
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
     * Removes the user-given names of the videos.
     */
    @Override
    protected void deleteVideoExtensions(Collection<Long> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The name rows are found by their videoId column, which holds the VideoEntity id.
        _stringBuilder.append("DELETE FROM VExtension WHERE videoId IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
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
     * Takes the videos' paths out of the trash, while their rows still exist.
     */
    @Override
    public void deleteVideoHidden(Collection<Long> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The subquery turns ids into paths by reading VideoEntity.data. If the video rows were
        // deleted first, it finds no paths and the trash rows stay behind.
        _stringBuilder.append("DELETE FROM VideoHiddenEntity WHERE hPath IN (SELECT data FROM VideoEntity WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // Two closing parentheses: one ends the IN list of ids and one ends the subquery.
        _stringBuilder.append("))");
        final String _sql = _stringBuilder.toString();
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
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
     * Takes the paths out of the trash.
     */
    @Override
    protected void deleteVideoHiddenByPaths(Collection<String> paths) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM VideoHiddenEntity WHERE hPath IN (");
        // Each path is bound as text in iteration order, one placeholder per path. An empty
        // collection gives an empty IN list and matches nothing.
        StringUtil.appendPlaceholders(_stringBuilder, paths.size());
        _stringBuilder.append(")");
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (String _item : paths) {
            _stmt.bindString(_argIndex, _item);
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
     * Every stored video id, trashed ones included.
     */
    @Override
    protected List<Long> listVideoIds() {
        // Reads VideoEntity alone, so trashed videos are included, and the ids come back in the
        // order SQLite returns them.
        final String _sql = "SELECT id FROM VideoEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The isNull check keeps a NULL id as null in the list instead of reading it as 0.
                _result.add(_cursor.isNull(0) ? null : _cursor.getLong(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Ids of the videos in the trash.
     */
    @Override
    public List<Long> listHiddenIds() {
        // The INNER JOIN keeps only trash rows whose path matches a stored video. If two video
        // rows share one path, both ids are returned.
        final String _sql = "SELECT v.id FROM VideoEntity v INNER JOIN VideoHiddenEntity vh ON v.data = vh.hPath";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.isNull(0) ? null : _cursor.getLong(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The video with this id, in the trash or not; null when there is none.
     */
    @Override
    public Video getVideoById(long id) {
        // sTitle is the user-given name when a VExtension row exists and the scanned title
        // otherwise. With no extension row, e.videoId is NULL, so the CASE falls to ELSE. Video 7
        // with extension (7, "Clip") gives "Clip"; a video without one keeps its title. The trash
        // join is present but not filtered, so trashed videos are found too.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE v.id = ?";
        // The query object comes from Room's pool with room for one argument and goes back to the
        // pool in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Video _result;
            // Only the first row is converted. An empty cursor yields null, and any further rows
            // are ignored.
            if (_cursor.moveToFirst()) {
                _result = __entityCursorConverter_Video(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The video stored under this file path; null when there is none.
     */
    @Override
    public Video getVideoByPath(String path) {
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE v.data = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null path is bound as NULL, and "v.data = NULL" is never true, so a null path always
        // gives a null result.
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Video _result;
            if (_cursor.moveToFirst()) {
                _result = __entityCursorConverter_Video(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Every video not in the trash.
     */
    @Override
    public List<Video> listVideosAll() {
        // After the LEFT JOIN, a video with no trash row has vh.hPath NULL. This condition
        // therefore keeps exactly the videos that are not in the trash.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL ORDER BY v.id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_Video(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The played videos, last played first.
     */
    @Override
    public List<Video> listVideosOrdered() {
        // r.id IS NOT NULL turns the history join into a filter: a video that has never been
        // recorded as played has no VideoRecent row and is left out.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND r.id IS NOT NULL ORDER BY r.lastPlayTime DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_Video(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The videos in the trash, last trashed first.
     */
    @Override
    public List<Video> listVideosOnTask() {
        // SQLite orders NULL below every value, so trash rows whose time is NULL come after all
        // dated rows in this descending order.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NOT NULL ORDER BY vh.timeGoTrash DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_Video(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Videos whose title matches the LIKE pattern, ascending.
     */
    @Override
    public LiveData<List<Video>> listVideosByPath(int type, String path) {
        // The pattern comes from the caller as given, and no wildcards are added, so "%trip%"
        // matches "Road Trip" and "trip" matches only that exact title. ESCAPE lets a backslash
        // match a literal % or _. By default SQLite's LIKE ignores case for ASCII letters only.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND sTitle LIKE ? ESCAPE '\\' ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END ASC, lower(sTitle) ASC";
        // Two arguments, bound in SQL order: the LIKE pattern comes first, then the sort code read
        // by the CASE in ORDER BY.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        _statement.bindLong(2, type);
        // The listed tables are the ones whose writes trigger a re-run. The false argument means
        // the query is not wrapped in a transaction, and the callable runs again each time the
        // tracker reports a change while the LiveData is active.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                // Each run reads from the same bound statement, so the pattern and sort code are
                // fixed for the life of this LiveData. A new sort needs a new call.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The statement must outlive this run because
                    // later invalidations run it again.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement goes back to the pool only when the garbage collector
                // finalizes this callable, that is, after the LiveData is no longer referenced.
                _statement.release();
            }
        });
    }

    /**
     * Videos whose title matches the LIKE pattern, descending.
     */
    @Override
    public LiveData<List<Video>> listVideosByPathOrder(int type, String path) {
        // Same rows as listVideosByPath, with the chosen key sorted descending and the title
        // tie-break still ascending. With code 8, unplayed videos have a NULL playCount; they come
        // last here and first in the ascending form.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND sTitle LIKE ? ESCAPE '\\' ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END DESC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Folders whose name matches the LIKE pattern.
     */
    @Override
    public LiveData<List<VideoFolder>> listVideoFoldersByPath(int type, String path) {
        // GROUP BY folderPath gives one row per folder, and COUNT(v.id) counts only the videos not
        // in the trash. folderName is not aggregated, so SQLite takes it from one row of the
        // group. The LIKE pattern is matched against that name, not the path. Code 5 sorts by
        // path, code 7 by the count alias, and any other code by lower-case name.
        final String _sql = "SELECT v.folderPath, v.folderName, COUNT(v.id) AS count FROM VideoEntity v LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND v.folderName LIKE ? ESCAPE '\\' GROUP BY v.folderPath ORDER BY CASE ? WHEN 5 THEN v.folderPath WHEN 7 THEN count ELSE lower(v.folderName) END ASC, lower(v.folderName) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        _statement.bindLong(2, type);
        // VExtension and VideoRecent are observed although this query does not read them. A rename
        // or a play therefore also re-runs the folder list.
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<VideoFolder>>() {
            @Override
            public List<VideoFolder> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<VideoFolder> _result = new ArrayList<VideoFolder>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_VideoFolder(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement bound with the pattern and code is released only when this
                // callable is finalized.
                _statement.release();
            }
        });
    }

    /**
     * Folders with their video counts, descending.
     */
    @Override
    protected LiveData<List<VideoFolder>> listVideoFoldersByType(int type) {
        // Sorts the key descending, then breaks ties by ascending lower-case name. With code 7,
        // folders A, B and C holding 12, 3 and 3 videos come out as A, then B, then C.
        final String _sql = "SELECT v.folderPath, v.folderName, COUNT(v.id) AS count FROM VideoEntity v LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL GROUP BY v.folderPath ORDER BY CASE ? WHEN 5 THEN v.folderPath WHEN 7 THEN count ELSE lower(v.folderName) END DESC, lower(v.folderName) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<VideoFolder>>() {
            @Override
            public List<VideoFolder> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<VideoFolder> _result = new ArrayList<VideoFolder>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_VideoFolder(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Folders with their video counts, ascending.
     */
    @Override
    protected LiveData<List<VideoFolder>> listVideoFoldersByOrder(int order) {
        // The same folder query sorted ascending, so with code 7 the smallest folders come first.
        // Any code other than 5 or 7 sorts by name A to Z.
        final String _sql = "SELECT v.folderPath, v.folderName, COUNT(v.id) AS count FROM VideoEntity v LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL GROUP BY v.folderPath ORDER BY CASE ? WHEN 5 THEN v.folderPath WHEN 7 THEN count ELSE lower(v.folderName) END ASC, lower(v.folderName) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, order);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<VideoFolder>>() {
            @Override
            public List<VideoFolder> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<VideoFolder> _result = new ArrayList<VideoFolder>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_VideoFolder(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * All videos, ascending.
     */
    @Override
    protected LiveData<List<Video>> listVideosByType(int type) {
        // The CASE picks one column for every row from the bound code. Code 2 sorts by duration,
        // with equal durations ordered by title. Code 4 compares resolution as text, character by
        // character, so a value starting with '1' sorts before one starting with '7' whatever its
        // length. Any code without a branch, 7 included, sorts by v.id.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END ASC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * All videos, descending.
     */
    @Override
    protected LiveData<List<Video>> listVideosByOrder(int order) {
        // Same SELECT as listVideosByType with the chosen key sorted DESC, so with code 3 the
        // newest dateAdded comes first. Ties still fall back to ascending lower(sTitle).
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END DESC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, order);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * All videos by play count or last play, ascending.
     */
    @Override
    protected LiveData<List<Video>> listVideosByTypeDesc(int type) {
        // The ORDER BY accepts every code from 1 to 9 and sorts the chosen key ascending, the same
        // clause as listVideosByType, so codes 8 and 9 put unplayed videos first.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END ASC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * All videos by play count or last play, descending.
     */
    @Override
    protected LiveData<List<Video>> listVideosByOrderDesc(int order) {
        // The chosen key is sorted descending here. For codes 8 and 9 the most played or most
        // recently played video comes first, and videos never played, whose values are NULL, come
        // last.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END DESC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, order);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * All videos but one, descending.
     */
    @Override
    protected LiveData<List<Video>> listVideosExcludingByOrder(int order, long id) {
        // The id placeholder comes before the sort code in the SQL text, which is why the id is
        // bound at 1 and the order at 2. An id that matches no video leaves the list complete.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND v.id != ? ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END DESC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, id);
        _statement.bindLong(2, order);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * All videos but one, ascending.
     */
    @Override
    protected LiveData<List<Video>> listVideosExcludingByType(int type, long id) {
        // Ascending counterpart of listVideosExcludingByOrder, with the same argument order: the
        // excluded id first, then the sort code.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND v.id != ? ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END ASC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, id);
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * The videos of one folder, descending.
     */
    @Override
    protected List<Video> listVideosInFolderByType(String path, int type) {
        // Keeps only videos whose folderPath equals the path exactly, with no LIKE matching. A
        // null path binds NULL and returns an empty list.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND v.folderPath = ? ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END DESC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        _statement.bindLong(2, type);
        // This one reads once on the calling thread and returns a plain List, so it carries the
        // blocking guard that the LiveData methods leave to their callable.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_Video(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The videos of one folder, ascending.
     */
    @Override
    protected List<Video> listVideosInFolderByOrder(String path, int type) {
        // The blocking folder list, sorted ascending by the chosen key, with the same argument
        // order as listVideosInFolderByType: the path first, then the code.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND v.folderPath = ? ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END ASC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        _statement.bindLong(2, type);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_Video(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The videos of one folder, descending.
     */
    @Override
    protected LiveData<List<Video>> listVideosInFolderLiveDataByType(String path, int type) {
        // A LiveData version of listVideosInFolderByType. The folder path and the code stay bound
        // for as long as the LiveData lives, and a write to any of the four tables refreshes the
        // list.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND v.folderPath = ? ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END DESC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * The videos of one folder, ascending.
     */
    @Override
    protected LiveData<List<Video>> listVideosInFolderLiveDataByOrder(String path, int type) {
        // A LiveData version of listVideosInFolderByOrder, ascending. Observers get a fresh list
        // each time a video, name, play record or trash row changes.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND v.folderPath = ? ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END ASC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * The videos of one folder by play count or last play, descending.
     */
    @Override
    protected LiveData<List<Video>> listVideosInFolderByTypeDesc(String path, int type) {
        // Same SQL as listVideosInFolderLiveDataByType: the chosen key sorts descending for every
        // code, not only codes 8 and 9.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND v.folderPath = ? ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END DESC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * The videos of one folder by play count or last play, ascending.
     */
    @Override
    protected LiveData<List<Video>> listVideosInFolderByOrderDesc(String path, int type) {
        // The chosen key sorts ascending here for every code. With code 9, videos never played,
        // with a NULL lastPlayTime, come before all played ones.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND v.folderPath = ? ORDER BY CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 4 THEN v.resolution WHEN 5 THEN v.folderPath WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 9 THEN r.lastPlayTime ELSE v.id END ASC, lower(sTitle) ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * The videos in the trash since the cutoff (epoch seconds), in the sort order (10: time of deletion) and direction
     * (desc 1) of the trash's sort menu.
     */
    @Override
    public LiveData<List<Video>> listTrashVideos(int order, int desc, long cutoff) {
        // Only trash rows stamped at or after the cutoff are kept, and a NULL stamp counts as 0.
        // When desc is 1, the first ORDER BY term is the constant 0 and the second holds the
        // chosen key DESC; otherwise the first holds the key ASC and the second is 0. With desc 1
        // and order 10, the newest deletion comes first. Codes 4, 5 and 9 have no branch and sort
        // by v.id.
        final String _sql = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NOT NULL AND IFNULL(vh.timeGoTrash, 0) >= ? ORDER BY CASE WHEN ? = 1 THEN 0 ELSE CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 10 THEN vh.timeGoTrash ELSE v.id END END ASC, CASE WHEN ? = 1 THEN CASE ? WHEN 1 THEN lower(sTitle) WHEN 2 THEN v.duration WHEN 3 THEN v.dateAdded WHEN 6 THEN v.size WHEN 8 THEN r.playCount WHEN 10 THEN vh.timeGoTrash ELSE v.id END ELSE 0 END DESC, lower(sTitle) ASC";
        // Five arguments in the order their placeholders appear: the cutoff, desc and order for
        // the first sort term, then desc and order again for the second.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        _statement.bindLong(1, cutoff);
        _statement.bindLong(2, desc);
        _statement.bindLong(3, order);
        _statement.bindLong(4, desc);
        _statement.bindLong(5, order);
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * The videos with these ids.
     */
    @Override
    public LiveData<List<Video>> listVideosByIds(Collection<Long> videoIds) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The trash filter still applies, so a requested id whose video is in the trash is missing
        // from the result. Rows come back in id order, not in the order of videoIds.
        _stringBuilder.append("SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND v.id IN (");
        final int _inputSize = videoIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY v.id");
        final String _sql = _stringBuilder.toString();
        // The pooled query is sized to the id count, so that many placeholders are filled. The
        // count is bounded by SQLite's limit on host parameters in one statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        int _argIndex = 1;
        // Ids are bound in iteration order. A null id binds NULL, which matches no row.
        for (Long _item : videoIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        return __db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity", "VExtension", "VideoRecent", "VideoHiddenEntity"}, false, new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Video(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Builds one Video from the current cursor row. It looks column indexes up by name on every
     * call, so it works for any SELECT that includes the VideoEntity columns. The computed sTitle
     * column is not read; the Video gets the raw title and its VExtension instead.
     */
    private Video __entityCursorConverter_Video(Cursor cursor) {
        final Video _entity;
        // CursorUtil.getColumnIndex returns -1 when the cursor has no such column. Only videoId,
        // lastPlayTime and playCount are checked for that below.
        final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(cursor, "title");
        final int _cursorIndexOfData = CursorUtil.getColumnIndex(cursor, "data");
        final int _cursorIndexOfSize = CursorUtil.getColumnIndex(cursor, "size");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndex(cursor, "duration");
        final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndex(cursor, "dateAdded");
        final int _cursorIndexOfDateModified = CursorUtil.getColumnIndex(cursor, "dateModified");
        final int _cursorIndexOfResolution = CursorUtil.getColumnIndex(cursor, "resolution");
        final int _cursorIndexOfAlbum = CursorUtil.getColumnIndex(cursor, "album");
        final int _cursorIndexOfArtist = CursorUtil.getColumnIndex(cursor, "artist");
        final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndex(cursor, "folderPath");
        final int _cursorIndexOfFolderName = CursorUtil.getColumnIndex(cursor, "folderName");
        // "id" resolves to v.id here because the queries select no other column with that name:
        // VExtension's key is videoId and only two columns are taken from VideoRecent.
        final int _cursorIndexOfVideoId = CursorUtil.getColumnIndex(cursor, "videoId");
        final int _cursorIndexOfModifiedName = CursorUtil.getColumnIndex(cursor, "modifiedName");
        final int _cursorIndexOfLastPlayTime = CursorUtil.getColumnIndex(cursor, "lastPlayTime");
        final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndex(cursor, "playCount");
        final VExtension _tmpVExtension;
        // A LEFT JOIN without a VExtension row gives NULL in both columns.
        if (_cursorIndexOfVideoId == -1 || cursor.isNull(_cursorIndexOfVideoId)) {
            _tmpVExtension = null;
        } else {
            // An extension row whose modifiedName is NULL still produces a VExtension, with a null
            // name.
            _tmpVExtension = new VExtension(cursor.getLong(_cursorIndexOfVideoId), cursor.getString(_cursorIndexOfModifiedName));
        }
        // These twelve indexes are used without a -1 check, so any query passed to this converter
        // must select every VideoEntity column, as v.* does.
        _entity = new Video(cursor.getLong(_cursorIndexOfId), cursor.getString(_cursorIndexOfTitle),
                cursor.getString(_cursorIndexOfData), cursor.getLong(_cursorIndexOfSize),
                cursor.getLong(_cursorIndexOfDuration), cursor.getLong(_cursorIndexOfDateAdded),
                cursor.getLong(_cursorIndexOfDateModified), cursor.getString(_cursorIndexOfResolution),
                cursor.getString(_cursorIndexOfAlbum), cursor.getString(_cursorIndexOfArtist),
                cursor.getString(_cursorIndexOfFolderPath), cursor.getString(_cursorIndexOfFolderName),
                _tmpVExtension);
        // Both history fields stay null when the video has no VideoRecent row, which tells an
        // unplayed video apart from one with a count of 0.
        if (_cursorIndexOfLastPlayTime != -1) {
            _entity.setLastPlayTime(cursor.isNull(_cursorIndexOfLastPlayTime) ? null : cursor.getLong(_cursorIndexOfLastPlayTime));
        }
        if (_cursorIndexOfPlayCount != -1) {
            _entity.setPlayCount(cursor.isNull(_cursorIndexOfPlayCount) ? null : cursor.getInt(_cursorIndexOfPlayCount));
        }
        return _entity;
    }

    /**
     * Maps one GROUP BY row to a VideoFolder. The cursor must carry folderPath, folderName and the
     * count alias from the folder queries.
     */
    private VideoFolder __entityCursorConverter_VideoFolder(Cursor cursor) {
        final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndex(cursor, "folderPath");
        final int _cursorIndexOfFolderName = CursorUtil.getColumnIndex(cursor, "folderName");
        final int _cursorIndexOfCount = CursorUtil.getColumnIndex(cursor, "count");
        // folderPath is read as is, folderName is null-checked, and count is read as an int from
        // the COUNT aggregate, which is never NULL.
        return new VideoFolder(cursor.getString(_cursorIndexOfFolderPath),
                cursor.isNull(_cursorIndexOfFolderName) ? null : cursor.getString(_cursorIndexOfFolderName),
                cursor.getInt(_cursorIndexOfCount));
    }

    /**
     * Room asks for this list of TypeConverter classes. It is empty because every column maps
     * directly to a long, an int or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
