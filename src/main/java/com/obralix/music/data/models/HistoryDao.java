/*
 * Maps History objects to the HISTORY table through greenDAO's AbstractDao: createTable and
 * dropTable manage the schema, bindValues copies an entity into an insert or update statement,
 * readEntity and readKey rebuild one from a cursor row, and updateKeyAfterInsert stores the new
 * key. Three numberings must agree: the Property ordinals (0 to 3), the statement parameters
 * (ordinal plus 1) and the cursor columns (offset plus ordinal). All of them follow the column
 * order in createTable, so reordering a column there means changing every method below.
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
 * DAO for table "HISTORY".
 */
public class HistoryDao extends AbstractDao<History, Long> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");   // not "_id": the suggestion's SQL selects SONG's columns unqualified over SONG JOIN HISTORY
        public final static Property SongId = new Property(1, long.class, "songId", false, "SONG_ID");
        public final static Property TimePlayed = new Property(2, long.class, "timePlayed", false, "TIME_PLAYED");
        public final static Property PlayCount = new Property(3, long.class, "playCount", false, "PLAY_COUNT");
    }

    public HistoryDao(DaoConfig config) {
        super(config);
    }

    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order fixes every position below: ID is parameter 1 and cursor offset+0, and
        // PLAY_COUNT is parameter 4 and offset+3.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SONG_ID\" INTEGER NOT NULL ," + // 1: songId
                "\"TIME_PLAYED\" INTEGER NOT NULL ," + // 2: timePlayed
                "\"PLAY_COUNT\" INTEGER NOT NULL );"); // 3: playCount
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite reports an error if the table is missing, so callers that
        // may run twice should pass true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // Clearing first matters because of the id branch: for a new entity with a null id,
        // parameter 1 must be NULL rather than the id left by the previous entity, so that
        // AUTOINCREMENT assigns a fresh key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSongId());
        stmt.bindLong(3, entity.getTimePlayed());
        stmt.bindLong(4, entity.getPlayCount());
    }

    /**
     * Same binding for the platform SQLiteStatement; it must stay identical to the
     * DatabaseStatement version.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSongId());
        stmt.bindLong(3, entity.getTimePlayed());
        stmt.bindLong(4, entity.getPlayCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Gives null when the ID column is NULL rather than 0, which a cursor's getLong would
        // return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row. At offset 5, for instance, the
        // id is column 5 and playCount column 8.
        History entity = new History( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // songId
                cursor.getLong(offset + 2), // timePlayed
                cursor.getLong(offset + 3) // playCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.getLong(offset + 1));
        entity.setTimePlayed(cursor.getLong(offset + 2));
        entity.setPlayCount(cursor.getLong(offset + 3));
    }

    /**
     * The SQLite row id becomes the entity's id. For an INTEGER PRIMARY KEY column the two are the
     * same value, so later updates and deletes by key hit this row.
     */
    @Override
    protected final Long updateKeyAfterInsert(History entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(History entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(History entity) {
        // True once the id has been set, whether by constructor, setId, readEntity or
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
