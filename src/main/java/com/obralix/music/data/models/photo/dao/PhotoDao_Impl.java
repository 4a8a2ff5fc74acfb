/*
 * Implements PhotoDao over Room's Photo table. Writes go through prepared statements: an INSERT OR
 * REPLACE adapter for batch upserts, two shared statements for single-row delete and rename, and
 * freshly compiled IN (...) statements for batch delete and for the favourite and trash flags.
 * Each write runs in its own transaction. Reads either return a list at once or wrap a query in
 * LiveData that reruns when the Photo table changes. The sorted LiveData lists take a numeric type
 * code that chooses the sort column. Rows become Photo objects through a name-based cursor
 * converter, and folder-grouped rows become AlbumPhoto objects.
 */
package com.obralix.music.data.models.photo.dao;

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

import com.obralix.music.data.models.photo.AlbumPhoto;
import com.obralix.music.data.models.photo.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for PhotoDao, in the form Room generates from its queries.
 */
public final class PhotoDao_Impl extends PhotoDao {
    /**
     * Database that every statement is compiled against and every transaction is opened on.
     */
    private final RoomDatabase __db;

    /**
     * Its query uses INSERT OR REPLACE, so a photo whose id already exists replaces the stored row
     * in full instead of failing.
     */
    private final EntityInsertionAdapter<Photo> __insertionAdapterOfPhoto;

    /**
     * Shared statements are compiled once and handed out by acquire and release, so each caller
     * binds all parameters after acquire and releases in finally.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    private final SharedSQLiteStatement __preparedStmtOfRename;

    public PhotoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPhoto = new EntityInsertionAdapter<Photo>(__db) {
            @Override
            public String createQuery() {
                // The twelve placeholders follow the column list in order; bind below must use the
                // same positions.
                return "INSERT OR REPLACE INTO `Photo` (`id`,`title`,`data`,`size`,`dateAdded`,`dateModified`,`albumName`,`folderPath`,`isFavorite`,`isTrash`,`width`,`height`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Photo value) {
                // id is bound as a primitive long, so it is never NULL; the photo's own id decides
                // which row it replaces.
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
                statement.bindLong(4, value.getSize());
                statement.bindLong(5, value.getDateAdded());
                statement.bindLong(6, value.getDateModified());
                if (value.getAlbumName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getAlbumName());
                }
                if (value.getFolderPath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getFolderPath());
                }
                // Booleans are stored as 1 or 0, the values the favourite and trash queries
                // compare against.
                final int _tmp = value.isFavorite() ? 1 : 0;
                statement.bindLong(9, _tmp);
                final int _tmp_1 = value.isTrash() ? 1 : 0;
                statement.bindLong(10, _tmp_1);
                statement.bindLong(11, value.getWidth());
                statement.bindLong(12, value.getHeight());
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Photo WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfRename = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE Photo SET title = ? WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    protected void upsert(final List<Photo> photos) {
        // Room checks that no suspending transaction is open before this blocking write runs.
        __db.assertNotSuspendingTransaction();
        // One transaction covers the whole list. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls all of them back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPhoto.insert(photos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(long id) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared statement; the finally block releases it after the
        // transaction ends, even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindLong(1, id);
        __db.beginTransaction();
        try {
            // Deleting an id that is not stored changes no row and is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public void rename(long id, String name) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfRename.acquire();
        // A null name binds NULL, which clears that photo's title.
        if (name == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, name);
        }
        // The id is the second parameter because the WHERE clause follows the SET value in the
        // SQL.
        _stmt.bindLong(2, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfRename.release(_stmt);
        }
    }

    @Override
    public void deleteByIds(Collection<Long> ids) {
        __db.assertNotSuspendingTransaction();
        // The IN list needs one placeholder per id, so the SQL is built per call: for three ids it
        // becomes DELETE FROM Photo WHERE id IN (?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM Photo WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Its text depends on the number of ids, so it is compiled here rather than taken from a
        // shared statement.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            // A null element binds NULL, which matches no id, so it deletes nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            // _argIndex starts at 1 and advances once per element, keeping each id on its own
            // placeholder in iteration order.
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

    @Override
    protected void removeFromFavourite(Collection<Long> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Sets isFavorite to -1, not 0, so these rows fail every isFavorite = 1 filter below.
        _stringBuilder.append("UPDATE Photo SET isFavorite = -1 WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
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

    @Override
    protected void addToFavourite(Collection<Long> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Marks the listed photos as favourite with 1, the exact value the favourite queries and
        // the cursor converter test for.
        _stringBuilder.append("UPDATE Photo SET isFavorite = 1 WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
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

    @Override
    protected void addToTrash(Collection<Long> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Trashed photos stay in the table; the listing queries below hide them with isTrash == 0.
        _stringBuilder.append("UPDATE Photo SET isTrash = 1 WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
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

    @Override
    protected void removeFromTrash(Collection<Long> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Writing 0 lets these rows pass the isTrash == 0 filters again.
        _stringBuilder.append("UPDATE Photo SET isTrash = 0 WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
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

    @Override
    protected List<Long> alPhotoIdsInDb() {
        // Returns every id, trashed rows included, in no defined order.
        final String _sql = "SELECT id FROM Photo";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Sized from getCount so the list does not grow while reading.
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

    @Override
    public List<Photo> allPhotos() {
        // Unlike the LiveData lists, this includes trashed photos and applies no ordering.
        final String _sql = "SELECT * FROM Photo";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_Photo(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Long> getAllFavoritePhotoIds() {
        // The inner query picks favourites and the outer one drops trashed rows, so a photo that
        // is both favourite and trashed is left out.
        final String _sql = "SELECT id FROM (SELECT * FROM Photo WHERE isFavorite = 1) WHERE isTrash == 0";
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

    @Override
    public List<Long> getAllFavoritePhotoIdsWithHidden() {
        // Same as getAllFavoritePhotoIds but keeps trashed favourites.
        final String _sql = "SELECT id FROM Photo WHERE isFavorite = 1";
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

    @Override
    public LiveData<Integer> getFavoritePhotoCount() {
        // COUNT returns one row, so the moveToFirst branch below yields the count; the null branch
        // covers an empty cursor.
        final String _sql = "SELECT COUNT(id) FROM (SELECT * FROM Photo WHERE isFavorite = 1) WHERE isTrash == 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room reruns the callable and emits a new value whenever the Photo table is marked
        // changed; false means the query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        _result = _cursor.isNull(0) ? null : _cursor.getInt(0);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement was bound once when the LiveData was built and is reused on every
                // rerun, so it is released only when the callable is garbage collected.
                _statement.release();
            }
        });
    }

    @Override
    protected LiveData<List<Photo>> listByAlbumLiveDataASC(int type, String albumPath) {
        // The bound type picks the sort key: type 6 orders by size, 3 by dateAdded, and 1 or any
        // other value such as 2 by title with the LOCALIZED collation, ascending here.
        final String _sql = "SELECT * FROM Photo WHERE isTrash == 0 AND folderPath = (?) ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // A null albumPath binds NULL, and folderPath = NULL is never true, so the list is then
        // empty.
        if (albumPath == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, albumPath);
        }
        // type is the second parameter because the CASE ? comes after the folderPath placeholder.
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<Photo>>() {
            @Override
            public List<Photo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Each rerun builds a new list, so observers get a fresh snapshot on every
                    // change.
                    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Photo(_cursor));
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

    @Override
    protected LiveData<List<Photo>> listPhotoLiveDataASC(int type) {
        // Lists all non-trashed photos with the same type-driven sort. The lowercase photo still
        // names the Photo table, since SQLite table names ignore case.
        final String _sql = "SELECT * FROM photo as p WHERE p.isTrash == 0 ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<Photo>>() {
            @Override
            public List<Photo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Photo(_cursor));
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

    @Override
    public LiveData<List<AlbumPhoto>> listPhotoAlbumLDASC(int type) {
        // Groups non-trashed photos by folder, returning the folder path as title and the number
        // of rows with that path as count. A group whose folderPath is NULL gets count 0, because
        // COUNT skips NULLs.
        final String _sql = "SELECT folderPath title, COUNT(folderPath) count FROM Photo WHERE isTrash == 0 GROUP BY folderPath ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<AlbumPhoto>>() {
            @Override
            public List<AlbumPhoto> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<AlbumPhoto> _result = new ArrayList<AlbumPhoto>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_AlbumPhoto(_cursor));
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

    @Override
    public LiveData<List<Photo>> listPhotoInAlbumLDASC(String album, int type) {
        // Same rows as listByAlbumLiveDataASC, with the album argument first and type second.
        final String _sql = "SELECT * FROM photo as p WHERE p.isTrash == 0 AND folderPath = (?) ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (album == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, album);
        }
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<Photo>>() {
            @Override
            public List<Photo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Photo(_cursor));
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

    @Override
    protected LiveData<List<Photo>> listPhotosInFavouriteLDASC(int type) {
        // Favourites without trashed ones, sorted by the type code.
        final String _sql = "SELECT * FROM (SELECT * FROM Photo WHERE isFavorite = 1) WHERE isTrash == 0 ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<Photo>>() {
            @Override
            public List<Photo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Photo(_cursor));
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

    @Override
    protected LiveData<List<Photo>> listByAlbumLiveDataDESC(int type, String albumPath) {
        // DESC reverses the whole CASE key, so type 6 now lists the largest photos first.
        final String _sql = "SELECT * FROM Photo WHERE isTrash == 0 AND folderPath = (?) ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (albumPath == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, albumPath);
        }
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<Photo>>() {
            @Override
            public List<Photo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Photo(_cursor));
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

    @Override
    protected LiveData<List<Photo>> listPhotoLiveDataDESC(int type) {
        final String _sql = "SELECT * FROM photo as p WHERE p.isTrash == 0 ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<Photo>>() {
            @Override
            public List<Photo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Photo(_cursor));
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

    @Override
    public LiveData<List<AlbumPhoto>> listPhotoAlbumLDDESC(int type) {
        // Descending version of listPhotoAlbumLDASC; grouping and counts are the same.
        final String _sql = "SELECT folderPath title, COUNT(folderPath) count FROM Photo WHERE isTrash == 0 GROUP BY folderPath ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<AlbumPhoto>>() {
            @Override
            public List<AlbumPhoto> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<AlbumPhoto> _result = new ArrayList<AlbumPhoto>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_AlbumPhoto(_cursor));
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

    @Override
    public LiveData<List<Photo>> listPhotoInAlbumLDDESC(String album, int type) {
        // Descending twin of listPhotoInAlbumLDASC with the same album filter.
        final String _sql = "SELECT * FROM photo as p WHERE p.isTrash == 0 AND folderPath = (?) ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (album == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, album);
        }
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<Photo>>() {
            @Override
            public List<Photo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Photo(_cursor));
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

    @Override
    protected LiveData<List<Photo>> listPhotosInFavouriteLDDESC(int type) {
        final String _sql = "SELECT * FROM (SELECT * FROM Photo WHERE isFavorite = 1) WHERE isTrash == 0 ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<Photo>>() {
            @Override
            public List<Photo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Photo(_cursor));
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

    @Override
    public LiveData<List<Photo>> searchPhotoAscLD(String keyword, int type) {
        // keyword is used as the LIKE pattern as given, so callers add wildcards: %sea% matches
        // any title containing sea, while plain sea matches only that whole title. SQLite's LIKE
        // ignores case for ASCII letters.
        final String _sql = "SELECT * FROM photo as p WHERE p.isTrash == 0 AND title LIKE (?) ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (keyword == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, keyword);
        }
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<Photo>>() {
            @Override
            public List<Photo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Photo(_cursor));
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

    @Override
    public LiveData<List<Photo>> searchPhotoDescLD(String keyword, int type) {
        // Same filter as searchPhotoAscLD, sorted descending.
        final String _sql = "SELECT * FROM photo as p WHERE p.isTrash == 0 AND title LIKE (?) ORDER BY CASE ? WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (keyword == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, keyword);
        }
        _statement.bindLong(2, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"Photo"}, false, new Callable<List<Photo>>() {
            @Override
            public List<Photo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityCursorConverter_Photo(_cursor));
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

    private Photo __entityCursorConverter_Photo(Cursor cursor) {
        // Columns are looked up by name on every row, so this works for any SELECT * over Photo
        // whatever the column order, and throws if a column is missing.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "data");
        final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(cursor, "size");
        final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(cursor, "dateAdded");
        final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(cursor, "dateModified");
        final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(cursor, "albumName");
        final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(cursor, "folderPath");
        final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
        final int _cursorIndexOfIsTrash = CursorUtil.getColumnIndexOrThrow(cursor, "isTrash");
        final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(cursor, "width");
        final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(cursor, "height");
        // folderPath is the only column read with an explicit null check.
        final String _tmpFolderPath = cursor.isNull(_cursorIndexOfFolderPath) ? null : cursor.getString(_cursorIndexOfFolderPath);
        // Only 1 marks a favourite: removeFromFavourite writes -1.
        final boolean _tmpIsFavorite = cursor.getInt(_cursorIndexOfIsFavorite) == 1;
        // Any non-zero isTrash counts as trashed.
        final boolean _tmpIsTrash = cursor.getInt(_cursorIndexOfIsTrash) != 0;
        // Arguments follow the Photo constructor's order, which matches the insert adapter's
        // column order.
        return new Photo(cursor.getLong(_cursorIndexOfId), cursor.getString(_cursorIndexOfTitle),
                cursor.getString(_cursorIndexOfData), cursor.getInt(_cursorIndexOfSize),
                cursor.getLong(_cursorIndexOfDateAdded), cursor.getLong(_cursorIndexOfDateModified),
                cursor.getString(_cursorIndexOfAlbumName), _tmpFolderPath, _tmpIsFavorite, _tmpIsTrash,
                cursor.getInt(_cursorIndexOfWidth), cursor.getInt(_cursorIndexOfHeight));
    }

    /**
     * An album row holds its folder (as title) and its photo count; the album is named after the
     * folder.
     */
    private AlbumPhoto __entityCursorConverter_AlbumPhoto(Cursor cursor) {
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(cursor, "count");
        // A NULL folder becomes an empty string. For a path such as /storage/DCIM/Camera the album
        // name is Camera, the count comes from the count column and the full path is kept
        // alongside.
        final String _tmpFolderPath = cursor.isNull(_cursorIndexOfTitle) ? "" : cursor.getString(_cursorIndexOfTitle);
        return new AlbumPhoto(new File(_tmpFolderPath).getName(), cursor.getInt(_cursorIndexOfCount), _tmpFolderPath, "");
    }

    public static List<Class<?>> getRequiredConverters() {
        // No TypeConverters are needed, since every Photo column is a number or a string.
        return Collections.emptyList();
    }
}
