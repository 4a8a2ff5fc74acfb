/*
 * Maps Playlist objects to rows of the PLAYLIST table for greenDAO. The static methods create and
 * drop the table. The bindValues overloads write an entity's nine fields into the positional
 * parameters of an insert or update statement, and readEntity and readKey rebuild an entity or its
 * key from a cursor row. All of them share one column order: the Properties ordinals, the CREATE
 * TABLE columns, the bind positions (ordinal plus one) and the cursor offsets (ordinal plus the
 * start offset) must stay in step. After an insert the generated row id is written back into the
 * entity.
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
 * DAO for table "PLAYLIST".
 */
public class PlaylistDao extends AbstractDao<Playlist, Long> {

    /**
     * Table name used in the SQL strings below; it must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "PLAYLIST";

    /**
     * Properties of entity Playlist.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal: Id is 0, so it is read at cursor
         * offset + 0 and bound at position 1. A new column needs the next ordinal here and in
         * every method below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PlaylistName = new Property(1, String.class, "playlistName", false, "PLAYLIST_NAME");
        /**
         * Boolean fields are kept as INTEGER 0 or 1, since SQLite has no boolean column type.
         */
        public final static Property Favorite = new Property(2, boolean.class, "favorite", false, "FAVORITE");
        public final static Property Created = new Property(3, long.class, "created", false, "CREATED");
        public final static Property Modified = new Property(4, long.class, "modified", false, "MODIFIED");
        public final static Property SortType = new Property(5, int.class, "sortType", false, "SORT_TYPE");
        public final static Property IsSortAsc = new Property(6, int.class, "isSortAsc", false, "IS_SORT_ASC");
        public final static Property Cphoto = new Property(7, boolean.class, "cphoto", false, "CPHOTO");
        public final static Property Pos = new Property(8, int.class, "pos", false, "POS");
    }

    /**
     * Set only by the two-argument constructor; attachEntity passes it on, so with the
     * one-argument constructor entities receive null.
     */
    private DaoSession daoSession;

    public PlaylistDao(DaoConfig config) {
        super(config);
    }

    public PlaylistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYLIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PLAYLIST_NAME\" TEXT," + // 1: playlistName
                "\"FAVORITE\" INTEGER NOT NULL ," + // 2: favorite
                "\"CREATED\" INTEGER NOT NULL ," + // 3: created
                "\"MODIFIED\" INTEGER NOT NULL ," + // 4: modified
                "\"SORT_TYPE\" INTEGER NOT NULL ," + // 5: sortType
                "\"IS_SORT_ASC\" INTEGER NOT NULL ," + // 6: isSortAsc
                "\"CPHOTO\" INTEGER NOT NULL ," + // 7: cphoto
                "\"POS\" INTEGER NOT NULL );"); // 8: pos
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYLIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Playlist entity) {
        // Statements are reused across entities, so old values must be cleared first. Otherwise a
        // null id or name would leave the previous entity's value bound.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves position 1 unbound, which SQLite treats as NULL, so the AUTOINCREMENT
        // key assigns a new id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String playlistName = entity.getPlaylistName();
        if (playlistName != null) {
            stmt.bindString(2, playlistName);
        }
        // For example, favorite true binds 1 and false binds 0; readEntity turns any non-zero
        // value back into true.
        stmt.bindLong(3, entity.getFavorite() ? 1L : 0L);
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getModified());
        stmt.bindLong(6, entity.getSortType());
        stmt.bindLong(7, entity.getIsSortAsc());
        stmt.bindLong(8, entity.getCphoto() ? 1L : 0L);
        stmt.bindLong(9, entity.getPos());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Playlist entity) {
        // Same bindings as the DatabaseStatement overload above, for the platform SQLiteStatement;
        // a column change must be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String playlistName = entity.getPlaylistName();
        if (playlistName != null) {
            stmt.bindString(2, playlistName);
        }
        stmt.bindLong(3, entity.getFavorite() ? 1L : 0L);
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getModified());
        stmt.bindLong(6, entity.getSortType());
        stmt.bindLong(7, entity.getIsSortAsc());
        stmt.bindLong(8, entity.getCphoto() ? 1L : 0L);
        stmt.bindLong(9, entity.getPos());
    }

    @Override
    protected final void attachEntity(Playlist entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Playlist readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the same code reads plain
        // rows (offset 0) and rows where other columns come first.
        Playlist entity = new Playlist( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // playlistName
                cursor.getShort(offset + 2) != 0, // favorite
                cursor.getLong(offset + 3), // created
                cursor.getLong(offset + 4), // modified
                cursor.getInt(offset + 5), // sortType
                cursor.getInt(offset + 6), // isSortAsc
                cursor.getShort(offset + 7) != 0, // cphoto
                cursor.getInt(offset + 8) // pos
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Playlist entity, int offset) {
        // Overwrites every field of an existing entity in place, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlaylistName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFavorite(cursor.getShort(offset + 2) != 0);
        entity.setCreated(cursor.getLong(offset + 3));
        entity.setModified(cursor.getLong(offset + 4));
        entity.setSortType(cursor.getInt(offset + 5));
        entity.setIsSortAsc(cursor.getInt(offset + 6));
        entity.setCphoto(cursor.getShort(offset + 7) != 0);
        entity.setPos(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Playlist entity, long rowId) {
        // Writes the row id SQLite generated back into the entity, so later updates and deletes by
        // key find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Playlist entity) {
        // Unlike hasKey, this accepts a null entity and returns null for it.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Playlist entity) {
        // Expects a non-null entity; returns true only once an id has been set, for example by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
