/*
 * Maps JoinSongWithPlayList link rows to the JOIN_SONG_WITH_PLAY_LIST table through greenDAO's
 * AbstractDao. bindValues writes an entity's fields to statement parameters 1 to 4, and readEntity
 * reads them back from cursor columns offset+0 to offset+3, both in the column order of
 * createTable. Null song or playlist ids go through as SQL NULL in both directions.
 */
package com.obralix.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "JOIN_SONG_WITH_PLAY_LIST".
 */
public class JoinSongWithPlayListDao extends AbstractDao<JoinSongWithPlayList, Long> {

    public static final String TABLENAME = "JOIN_SONG_WITH_PLAY_LIST";

    /**
     * Properties of entity JoinSongWithPlayList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is "_id" here, while HISTORY uses "ID"; queries naming columns must use
         * each table's own name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId = new Property(1, Long.class, "songId", false, "SONG_ID");
        public final static Property PlaylistId = new Property(2, Long.class, "playlistId", false, "PLAYLIST_ID");
        public final static Property Pos = new Property(3, int.class, "pos", false, "POS");
    }

    public JoinSongWithPlayListDao(DaoConfig config) {
        super(config);
    }

    public JoinSongWithPlayListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SONG_ID and PLAYLIST_ID have no NOT NULL, so a row may lack either link; only POS is
        // required.
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_SONG_WITH_PLAY_LIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SONG_ID\" INTEGER," + // 1: songId
                "\"PLAYLIST_ID\" INTEGER," + // 2: playlistId
                "\"POS\" INTEGER NOT NULL );"); // 3: pos
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_SONG_WITH_PLAY_LIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinSongWithPlayList entity) {
        // Clearing makes every parameter skipped below NULL. Without it, a statement reused for a
        // second entity would keep the first entity's song or playlist id wherever the second one
        // is null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null song id is left unbound and stored as NULL; the same holds for the playlist id
        // below.
        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId);
        }

        Long playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindLong(3, playlistId);
        }
        // Always bound, since pos is a primitive and the column is NOT NULL.
        stmt.bindLong(4, entity.getPos());
    }

    /**
     * Mirror of the DatabaseStatement version; the two must bind the same parameters in the same
     * order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinSongWithPlayList entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId);
        }

        Long playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindLong(3, playlistId);
        }
        stmt.bindLong(4, entity.getPos());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Gives null for a NULL key column rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public JoinSongWithPlayList readEntity(Cursor cursor, int offset) {
        // A row (_id 7, SONG_ID NULL, PLAYLIST_ID 3, POS 2) becomes an entity (7, null, 3, 2);
        // each nullable column is checked with isNull before it is read.
        JoinSongWithPlayList entity = new JoinSongWithPlayList( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // songId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // playlistId
                cursor.getInt(offset + 3) // pos
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, JoinSongWithPlayList entity, int offset) {
        // Overwrites an existing object in place. It must read the same offsets as the constructor
        // form above, or a refreshed entity would differ from a freshly loaded one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPlaylistId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPos(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(JoinSongWithPlayList entity, long rowId) {
        // The SQLite row id equals _id for an INTEGER PRIMARY KEY column, so storing it links the
        // object to its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(JoinSongWithPlayList entity) {
        // A null entity yields a null key without throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(JoinSongWithPlayList entity) {
        // True once an id has been assigned by constructor, setter, cursor read or insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
