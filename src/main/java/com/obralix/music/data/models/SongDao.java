/*
 * Maps Song objects to rows of the SONG table and back for greenDAO's AbstractDao, which drives
 * inserts, updates, loads and queries through the hooks overridden below. Each column has a fixed
 * ordinal in Properties. createTable declares the columns in that order, bindValues writes field N
 * to statement slot N+1, and both readEntity methods read field N from cursor column offset+N, so
 * all four must change together. After an insert, the generated row id is written back into the
 * entity. Two cached queries resolve a folder's songs by FOLDER_ID and a playlist's songs through
 * a JoinSongWithPlayList join.
 */
package com.obralix.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "SONG".
 */
public class SongDao extends AbstractDao<Song, Long> {

    /**
     * Name of the table; createTable and dropTable spell the same name as a literal, so a rename
     * has to touch all three places.
     */
    public static final String TABLENAME = "SONG";

    /**
     * Properties of entity Song.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, whether it is the primary key,
         * and column name. The ordinal must equal the column's position in createTable, since bind
         * slots and cursor columns are derived from it. Id is the only key property and maps to
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CursorId = new Property(1, int.class, "cursorId", false, "CURSOR_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property ArtistName = new Property(3, String.class, "artistName", false, "ARTIST_NAME");
        public final static Property AlbumName = new Property(4, String.class, "albumName", false, "ALBUM_NAME");
        public final static Property Duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property TrackNumber = new Property(6, int.class, "trackNumber", false, "TRACK_NUMBER");
        public final static Property Year = new Property(7, int.class, "year", false, "YEAR");
        public final static Property DateModified = new Property(8, long.class, "dateModified", false, "DATE_MODIFIED");
        public final static Property DateAdded = new Property(9, long.class, "dateAdded", false, "DATE_ADDED");
        public final static Property AlbumId = new Property(10, long.class, "albumId", false, "ALBUM_ID");
        public final static Property ArtistId = new Property(11, int.class, "artistId", false, "ARTIST_ID");
        public final static Property GenreName = new Property(12, String.class, "genreName", false, "GENRE_NAME");
        public final static Property GenreId = new Property(13, long.class, "genreId", false, "GENRE_ID");
        /**
         * Boolean properties such as this one are stored as INTEGER 1 or 0 and read back as true
         * for any non-zero value.
         */
        public final static Property IsOutStore = new Property(14, boolean.class, "isOutStore", false, "IS_OUT_STORE");
        /**
         * The only String property declared NOT NULL, and it is also UNIQUE, so a second song with
         * the same DATA value is rejected by the table constraint.
         */
        public final static Property Data = new Property(15, String.class, "data", false, "DATA");
        public final static Property NameFile = new Property(16, String.class, "nameFile", false, "NAME_FILE");
        public final static Property ExcludeOnlySongList = new Property(17, boolean.class, "excludeOnlySongList", false, "EXCLUDE_ONLY_SONG_LIST");
        public final static Property Exclude = new Property(18, boolean.class, "exclude", false, "EXCLUDE");
        public final static Property FolderId = new Property(19, long.class, "folderId", false, "FOLDER_ID");
        public final static Property Cphoto = new Property(20, boolean.class, "cphoto", false, "CPHOTO");
        public final static Property Trash = new Property(21, boolean.class, "trash", false, "TRASH");
        public final static Property TimeGoTrash = new Property(22, long.class, "timeGoTrash", false, "TIME_GO_TRASH");
        public final static Property Status = new Property(23, int.class, "status", false, "STATUS");
        public final static Property LastUdStatus = new Property(24, long.class, "lastUdStatus", false, "LAST_UD_STATUS");
        public final static Property PhotoName = new Property(25, String.class, "photoName", false, "PHOTO_NAME");
        public final static Property CustomPhotoLastModified = new Property(26, long.class, "customPhotoLastModified", false, "CUSTOM_PHOTO_LAST_MODIFIED");
        public final static Property TitleNum = new Property(27, int.class, "titleNum", false, "TITLE_NUM");
    }

    /**
     * Built lazily on the first _queryFolder_SongList call and then reused; its creation is
     * guarded by synchronized(this).
     */
    private Query<Song> folder_SongListQuery;
    /**
     * Built lazily on the first _queryPlaylist_SongList call and reused afterwards, with the same
     * synchronized creation as the folder query.
     */
    private Query<Song> playlist_SongListQuery;

    public SongDao(DaoConfig config) {
        super(config);
    }

    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "SONG" (...), so
        // running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite assigns an increasing _id when the bound id is NULL. Every
        // primitive Java field maps to a NOT NULL column, and every String field except DATA maps
        // to nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"SONG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CURSOR_ID\" INTEGER NOT NULL ," + // 1: cursorId
                "\"TITLE\" TEXT," + // 2: title
                "\"ARTIST_NAME\" TEXT," + // 3: artistName
                "\"ALBUM_NAME\" TEXT," + // 4: albumName
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"TRACK_NUMBER\" INTEGER NOT NULL ," + // 6: trackNumber
                "\"YEAR\" INTEGER NOT NULL ," + // 7: year
                "\"DATE_MODIFIED\" INTEGER NOT NULL ," + // 8: dateModified
                "\"DATE_ADDED\" INTEGER NOT NULL ," + // 9: dateAdded
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 10: albumId
                "\"ARTIST_ID\" INTEGER NOT NULL ," + // 11: artistId
                "\"GENRE_NAME\" TEXT," + // 12: genreName
                "\"GENRE_ID\" INTEGER NOT NULL ," + // 13: genreId
                "\"IS_OUT_STORE\" INTEGER NOT NULL ," + // 14: isOutStore
                "\"DATA\" TEXT NOT NULL UNIQUE ," + // 15: data
                "\"NAME_FILE\" TEXT," + // 16: nameFile
                "\"EXCLUDE_ONLY_SONG_LIST\" INTEGER NOT NULL ," + // 17: excludeOnlySongList
                "\"EXCLUDE\" INTEGER NOT NULL ," + // 18: exclude
                "\"FOLDER_ID\" INTEGER NOT NULL ," + // 19: folderId
                "\"CPHOTO\" INTEGER NOT NULL ," + // 20: cphoto
                "\"TRASH\" INTEGER NOT NULL ," + // 21: trash
                "\"TIME_GO_TRASH\" INTEGER NOT NULL ," + // 22: timeGoTrash
                "\"STATUS\" INTEGER NOT NULL ," + // 23: status
                "\"LAST_UD_STATUS\" INTEGER NOT NULL ," + // 24: lastUdStatus
                "\"PHOTO_NAME\" TEXT," + // 25: photoName
                "\"CUSTOM_PHOTO_LAST_MODIFIED\" INTEGER NOT NULL ," + // 26: customPhotoLastModified
                "\"TITLE_NUM\" INTEGER NOT NULL );"); // 27: titleNum
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error; true makes
        // that case silent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SONG\"";
        db.execSQL(sql);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Song entity) {
        // Clearing first resets every slot to NULL. A nullable field skipped below is then written
        // as NULL instead of keeping a value bound for an earlier entity on a reused statement.
        stmt.clearBindings();

        // A null id leaves slot 1 NULL, so AUTOINCREMENT picks the key on insert; a set id is
        // written exactly as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slots are the property ordinal plus one because statement parameters are 1-based. For
        // example, cursorId has ordinal 1 and goes to slot 2, and titleNum has ordinal 27 and goes
        // to slot 28.
        stmt.bindLong(2, entity.getCursorId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(4, artistName);
        }

        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(5, albumName);
        }
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getTrackNumber());
        stmt.bindLong(8, entity.getYear());
        stmt.bindLong(9, entity.getDateModified());
        stmt.bindLong(10, entity.getDateAdded());
        stmt.bindLong(11, entity.getAlbumId());
        stmt.bindLong(12, entity.getArtistId());

        String genreName = entity.getGenreName();
        if (genreName != null) {
            stmt.bindString(13, genreName);
        }
        stmt.bindLong(14, entity.getGenreId());
        // Booleans become 1L or 0L, matching the INTEGER column and the getShort(...) != 0 test
        // used when reading.
        stmt.bindLong(15, entity.getIsOutStore() ? 1L : 0L);
        // data is bound without a null check, so it must be set before an insert or update; the
        // column is NOT NULL UNIQUE.
        stmt.bindString(16, entity.getData());

        String nameFile = entity.getNameFile();
        if (nameFile != null) {
            stmt.bindString(17, nameFile);
        }
        stmt.bindLong(18, entity.getExcludeOnlySongList() ? 1L : 0L);
        stmt.bindLong(19, entity.getExclude() ? 1L : 0L);
        stmt.bindLong(20, entity.getFolderId());
        stmt.bindLong(21, entity.getCphoto() ? 1L : 0L);
        stmt.bindLong(22, entity.getTrash() ? 1L : 0L);
        stmt.bindLong(23, entity.getTimeGoTrash());
        stmt.bindLong(24, entity.getStatus());
        stmt.bindLong(25, entity.getLastUdStatus());

        String photoName = entity.getPhotoName();
        if (photoName != null) {
            stmt.bindString(26, photoName);
        }
        stmt.bindLong(27, entity.getCustomPhotoLastModified());
        stmt.bindLong(28, entity.getTitleNum());
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Song entity) {
        // Same binding as the DatabaseStatement overload, but for a plain Android SQLiteStatement.
        // The two overloads must list the same slots in the same order.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCursorId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(4, artistName);
        }

        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(5, albumName);
        }
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getTrackNumber());
        stmt.bindLong(8, entity.getYear());
        stmt.bindLong(9, entity.getDateModified());
        stmt.bindLong(10, entity.getDateAdded());
        stmt.bindLong(11, entity.getAlbumId());
        stmt.bindLong(12, entity.getArtistId());

        String genreName = entity.getGenreName();
        if (genreName != null) {
            stmt.bindString(13, genreName);
        }
        stmt.bindLong(14, entity.getGenreId());
        stmt.bindLong(15, entity.getIsOutStore() ? 1L : 0L);
        stmt.bindString(16, entity.getData());

        String nameFile = entity.getNameFile();
        if (nameFile != null) {
            stmt.bindString(17, nameFile);
        }
        stmt.bindLong(18, entity.getExcludeOnlySongList() ? 1L : 0L);
        stmt.bindLong(19, entity.getExclude() ? 1L : 0L);
        stmt.bindLong(20, entity.getFolderId());
        stmt.bindLong(21, entity.getCphoto() ? 1L : 0L);
        stmt.bindLong(22, entity.getTrash() ? 1L : 0L);
        stmt.bindLong(23, entity.getTimeGoTrash());
        stmt.bindLong(24, entity.getStatus());
        stmt.bindLong(25, entity.getLastUdStatus());

        String photoName = entity.getPhotoName();
        if (photoName != null) {
            stmt.bindString(26, photoName);
        }
        stmt.bindLong(27, entity.getCustomPhotoLastModified());
        stmt.bindLong(28, entity.getTitleNum());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key from the first Song column. A NULL _id yields null rather
        // than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Song readEntity(Cursor cursor, int offset) {
        // Builds a new Song from one row, with column offset+N holding property N. The offset lets
        // the same code read Song columns that start later in a joined cursor; for example, with
        // offset 3, title is read from column 5. Nullable columns are checked with isNull first.
        // NOT NULL columns are read directly, and boolean columns become true for any non-zero
        // value.
        Song entity = new Song( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // cursorId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // artistName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // albumName
                cursor.getLong(offset + 5), // duration
                cursor.getInt(offset + 6), // trackNumber
                cursor.getInt(offset + 7), // year
                cursor.getLong(offset + 8), // dateModified
                cursor.getLong(offset + 9), // dateAdded
                cursor.getLong(offset + 10), // albumId
                cursor.getInt(offset + 11), // artistId
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // genreName
                cursor.getLong(offset + 13), // genreId
                cursor.getShort(offset + 14) != 0, // isOutStore
                cursor.getString(offset + 15), // data
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // nameFile
                cursor.getShort(offset + 17) != 0, // excludeOnlySongList
                cursor.getShort(offset + 18) != 0, // exclude
                cursor.getLong(offset + 19), // folderId
                cursor.getShort(offset + 20) != 0, // cphoto
                cursor.getShort(offset + 21) != 0, // trash
                cursor.getLong(offset + 22), // timeGoTrash
                cursor.getInt(offset + 23), // status
                cursor.getLong(offset + 24), // lastUdStatus
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // photoName
                cursor.getLong(offset + 26), // customPhotoLastModified
                cursor.getInt(offset + 27) // titleNum
        );
        return entity;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        // Refills an existing entity in place, using the same column layout as the constructor
        // path above, so a field added there must be added here too.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCursorId(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtistName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAlbumName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDuration(cursor.getLong(offset + 5));
        entity.setTrackNumber(cursor.getInt(offset + 6));
        entity.setYear(cursor.getInt(offset + 7));
        entity.setDateModified(cursor.getLong(offset + 8));
        entity.setDateAdded(cursor.getLong(offset + 9));
        entity.setAlbumId(cursor.getLong(offset + 10));
        entity.setArtistId(cursor.getInt(offset + 11));
        entity.setGenreName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGenreId(cursor.getLong(offset + 13));
        entity.setIsOutStore(cursor.getShort(offset + 14) != 0);
        entity.setData(cursor.getString(offset + 15));
        entity.setNameFile(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExcludeOnlySongList(cursor.getShort(offset + 17) != 0);
        entity.setExclude(cursor.getShort(offset + 18) != 0);
        entity.setFolderId(cursor.getLong(offset + 19));
        entity.setCphoto(cursor.getShort(offset + 20) != 0);
        entity.setTrash(cursor.getShort(offset + 21) != 0);
        entity.setTimeGoTrash(cursor.getLong(offset + 22));
        entity.setStatus(cursor.getInt(offset + 23));
        entity.setLastUdStatus(cursor.getLong(offset + 24));
        entity.setPhotoName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCustomPhotoLastModified(cursor.getLong(offset + 26));
        entity.setTitleNum(cursor.getInt(offset + 27));
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final Long updateKeyAfterInsert(Song entity, long rowId) {
        // For an INTEGER PRIMARY KEY the SQLite rowId is the _id value. Storing it gives the
        // inserted entity its key, so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Long getKey(Song entity) {
        // A null entity yields null, and so does a Song whose id was never set.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean hasKey(Song entity) {
        // Only a non-null id counts as a key, which is the state updateKeyAfterInsert leaves an
        // entity in.
        return entity.getId() != null;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update statements for Song rows.
        return true;
    }

    /**
     * Internal query to resolve the "songList" to-many relationship of Folder.
     */
    public List<Song> _queryFolder_SongList(long FolderId) {
        // The lock only guards building the shared query once; callers then work on separate
        // per-thread copies.
        synchronized (this) {
            if (folder_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // eq(null) only creates parameter slot 0; the real folder id is filled in below on
                // each call.
                queryBuilder.where(Properties.FolderId.eq(null));
                folder_SongListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance tied to this thread, so setting its parameter
        // does not disturb another thread using the same cached query.
        Query<Song> query = folder_SongListQuery.forCurrentThread();
        // Parameter 0 is the FOLDER_ID condition; a folder with no matching songs gives an empty
        // list.
        query.setParameter(0, FolderId);
        return query.list();
    }

    /**
     * Internal query to resolve the "songList" to-many relationship of PlayList.
     */
    public List<Song> _queryPlaylist_SongList(Long playlistId) {
        synchronized (this) {
            if (playlist_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // Joins the JoinSongWithPlayList rows whose SongId equals the Song primary key and
                // filters them by PlaylistId. The id passed on the first build only becomes the
                // initial parameter value.
                queryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                        .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
                playlist_SongListQuery = queryBuilder.build();
            }
        }
        Query<Song> query = playlist_SongListQuery.forCurrentThread();
        // The cached query keeps whatever id it was first built with, so resetting parameter 0 on
        // each call is what makes it return this playlist's songs.
        query.setParameter(0, playlistId);
        return query.list();
    }

}
