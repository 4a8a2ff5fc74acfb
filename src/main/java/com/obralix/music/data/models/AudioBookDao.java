/*
 * Maps AudioBook to the AUDIO_BOOK table for greenDAO: it creates and drops the table, binds an
 * entity's fields to statement slots 1 to 4, and builds entities from cursor columns at a given
 * offset. The order is the one in Properties, id first. A new column must be added at the same
 * position in createTable, both bindValues, both readEntity and Properties.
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
 * DAO for table "AUDIO_BOOK".
 */
public class AudioBookDao extends AbstractDao<AudioBook, Long> {

    public static final String TABLENAME = "AUDIO_BOOK";

    /**
     * Properties of entity AudioBook.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal: it equals the cursor offset step in
         * readEntity and is one less than the bind slot. For example, Order is ordinal 3, cursor
         * offset + 3, slot 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TrackId = new Property(1, int.class, "trackId", false, "TRACK_ID");
        public final static Property SeekPos = new Property(2, long.class, "seekPos", false, "SEEK_POS");
        public final static Property Order = new Property(3, int.class, "order", false, "ORDER");
    }

    public AudioBookDao(DaoConfig config) {
        super(config);
    }

    public AudioBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Names are quoted, which lets ORDER, an SQL keyword, be used as a column name. NOT NULL
        // on the other columns matches their primitive Java types.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TRACK_ID\" INTEGER NOT NULL ," + // 1: trackId
                "\"SEEK_POS\" INTEGER NOT NULL ," + // 2: seekPos
                "\"ORDER\" INTEGER NOT NULL );"); // 3: order
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioBook entity) {
        // Clears earlier values so a reused statement does not keep a previous entity's id.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 unbound, which is NULL, so AUTOINCREMENT assigns a new key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTrackId());
        stmt.bindLong(3, entity.getSeekPos());
        stmt.bindLong(4, entity.getOrder());
    }

    /**
     * Same binding as the DatabaseStatement variant, for Android's own statement type; the two
     * must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioBook entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTrackId());
        stmt.bindLong(3, entity.getSeekPos());
        stmt.bindLong(4, entity.getOrder());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AudioBook readEntity(Cursor cursor, int offset) {
        AudioBook entity = new AudioBook( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // trackId
                cursor.getLong(offset + 2), // seekPos
                cursor.getInt(offset + 3) // order
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AudioBook entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrackId(cursor.getInt(offset + 1));
        entity.setSeekPos(cursor.getLong(offset + 2));
        entity.setOrder(cursor.getInt(offset + 3));
    }

    /**
     * Called after an insert to copy the new row id into the entity, so a later update or delete
     * finds the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(AudioBook entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AudioBook entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioBook entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
