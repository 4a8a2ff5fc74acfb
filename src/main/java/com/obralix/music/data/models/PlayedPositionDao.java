/*
 * Maps PlayedPosition objects to the three-column PLAYED_POSITION table through greenDAO's
 * AbstractDao. bindValues writes the id, song id and timeFinished to parameters 1 to 3, and
 * readEntity reads them from cursor columns offset+0 to offset+2. Both follow the column order in
 * createTable, and updateKeyAfterInsert copies the generated row id back into the entity.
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
 * DAO for table "PLAYED_POSITION".
 */
public class PlayedPositionDao extends AbstractDao<PlayedPosition, Long> {

    public static final String TABLENAME = "PLAYED_POSITION";

    /**
     * Properties of entity PlayedPosition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is "_id"; the two data columns are NOT NULL longs.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId = new Property(1, long.class, "songId", false, "SONG_ID");
        public final static Property TimeFinished = new Property(2, long.class, "timeFinished", false, "TIME_FINISHED");
    }

    public PlayedPositionDao(DaoConfig config) {
        super(config);
    }

    public PlayedPositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SONG_ID and TIME_FINISHED are NOT NULL, matching the primitive fields that are always
        // bound.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYED_POSITION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SONG_ID\" INTEGER NOT NULL ," + // 1: songId
                "\"TIME_FINISHED\" INTEGER NOT NULL );"); // 2: timeFinished
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYED_POSITION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayedPosition entity) {
        // Clearing ensures that a null id leaves parameter 1 NULL for a fresh AUTOINCREMENT key,
        // instead of reusing the last bound id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSongId());
        stmt.bindLong(3, entity.getTimeFinished());
    }

    /**
     * Mirror of the DatabaseStatement version; both must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayedPosition entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSongId());
        stmt.bindLong(3, entity.getTimeFinished());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Gives null for a NULL key column rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlayedPosition readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the row. At offset 0, the id is column 0,
        // songId column 1 and timeFinished column 2.
        PlayedPosition entity = new PlayedPosition( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // songId
                cursor.getLong(offset + 2) // timeFinished
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlayedPosition entity, int offset) {
        // In-place form of the read above; it must use the same offsets.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.getLong(offset + 1));
        entity.setTimeFinished(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(PlayedPosition entity, long rowId) {
        // The row id equals _id for an INTEGER PRIMARY KEY column, so the entity now points at its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlayedPosition entity) {
        // A null entity yields a null key without throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayedPosition entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
