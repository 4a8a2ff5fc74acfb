/*
 * Maps Folder to the FOLDER table for greenDAO: it creates and drops the table, binds a folder's
 * five fields to statement slots, and builds folders from cursor rows. Unlike AudioBookDao, it
 * keeps the owning DaoSession and hands it to every folder it attaches, which is what lets a
 * loaded Folder query its songs. Column order is fixed by Properties and must match createTable,
 * both bindValues and both readEntity.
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
 * DAO for table "FOLDER".
 */
public class FolderDao extends AbstractDao<Folder, Long> {

    public static final String TABLENAME = "FOLDER";

    /**
     * Properties of entity Folder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is read at cursor offset + n and bound to slot n + 1. For example, IsOutStore
         * is ordinal 4, offset + 4, slot 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Created = new Property(3, long.class, "created", false, "CREATED");
        public final static Property IsOutStore = new Property(4, boolean.class, "isOutStore", false, "IS_OUT_STORE");
    }

    /**
     * Null when the single-argument constructor is used. Attached folders then also get a null
     * session, and Folder.getSongList throws its detached DaoException.
     */
    private DaoSession daoSession;

    public FolderDao(DaoConfig config) {
        super(config);
    }

    public FolderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NAME and PATH are nullable TEXT, matching the null checks in bindValues; IS_OUT_STORE is
        // an INTEGER holding 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"FOLDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"CREATED\" INTEGER NOT NULL ," + // 3: created
                "\"IS_OUT_STORE\" INTEGER NOT NULL );"); // 4: isOutStore
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Folder entity) {
        // Clearing first matters because a null id, name or path is skipped below; without it, a
        // reused statement would keep the previous folder's values in those slots. Example:
        // Folder(null, null, "/m", 42, true) leaves slots 1 and 2 NULL and binds 3 "/m", 4 42, 5
        // 1.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        stmt.bindLong(4, entity.getCreated());
        // The boolean is stored as 1 or 0 and read back with getShort != 0.
        stmt.bindLong(5, entity.getIsOutStore() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Folder entity) {
        // Same binding for Android's SQLiteStatement; keep it identical to the DatabaseStatement
        // variant.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getIsOutStore() ? 1L : 0L);
    }

    @Override
    protected final void attachEntity(Folder entity) {
        // The superclass step runs first, then the session is set on the folder, so folders
        // returned by loads can resolve their song relations.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Folder readEntity(Cursor cursor, int offset) {
        // With a non-zero offset, as in a query that selects other columns first, each index
        // shifts by the same amount; with offset 3, for example, the id is read from column 3 and
        // the name from column 4.
        Folder entity = new Folder( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
                cursor.getLong(offset + 3), // created
                cursor.getShort(offset + 4) != 0 // isOutStore
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Folder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreated(cursor.getLong(offset + 3));
        entity.setIsOutStore(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Folder entity, long rowId) {
        // Writes the new row id back, so the attached folder and later updates use it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Folder entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Folder entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
