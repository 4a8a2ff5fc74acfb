/*
 * Maps Lyric objects to the LYRIC table through greenDAO's AbstractDao. bindValues writes the id
 * and the three text fields to parameters 1 to 4, and readEntity reads them back from cursor
 * columns offset+0 to offset+3. Each text field may be null and is then stored and read back as
 * SQL NULL. The order in createTable governs every index used here.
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
 * DAO for table "LYRIC".
 */
public class LyricDao extends AbstractDao<Lyric, Long> {

    public static final String TABLENAME = "LYRIC";

    /**
     * Properties of entity Lyric.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is "_id"; KEY, LYRIC and SONG_ID are plain TEXT columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Lyric = new Property(2, String.class, "lyric", false, "LYRIC");
        public final static Property SongId = new Property(3, String.class, "songId", false, "SONG_ID");
    }

    public LyricDao(DaoConfig config) {
        super(config);
    }

    public LyricDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column besides the key has a constraint, so any of the three text columns may hold
        // NULL, and nothing here prevents two rows with the same KEY or SONG_ID.
        db.execSQL("CREATE TABLE " + constraint + "\"LYRIC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"LYRIC\" TEXT," + // 2: lyric
                "\"SONG_ID\" TEXT);"); // 3: songId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LYRIC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Lyric entity) {
        // Clearing is needed because null strings below are skipped rather than bound; without it,
        // a reused statement would keep the previous lyric's values in those places.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null key is left unbound and stored as NULL; lyric and songId follow the same rule.
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }

        String lyric = entity.getLyric();
        if (lyric != null) {
            stmt.bindString(3, lyric);
        }

        String songId = entity.getSongId();
        if (songId != null) {
            stmt.bindString(4, songId);
        }
    }

    /**
     * Mirror of the DatabaseStatement version for the platform statement; both must bind the same
     * four parameters.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Lyric entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }

        String lyric = entity.getLyric();
        if (lyric != null) {
            stmt.bindString(3, lyric);
        }

        String songId = entity.getSongId();
        if (songId != null) {
            stmt.bindString(4, songId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Gives null for a NULL key column rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Lyric readEntity(Cursor cursor, int offset) {
        // Each text column is checked with isNull first, so a row whose LYRIC is NULL gives an
        // entity whose getLyric() returns null.
        Lyric entity = new Lyric( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lyric
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // songId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Lyric entity, int offset) {
        // In-place form of the read above; offsets and null checks must match the constructor
        // version.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLyric(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSongId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Lyric entity, long rowId) {
        // The row id equals _id for an INTEGER PRIMARY KEY column, so storing it lets later
        // updates and deletes target this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Lyric entity) {
        // A null entity yields a null key without throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Lyric entity) {
        // Any non-null id counts, so EMPTY_LYRIC, with its id of -1, reports true here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
