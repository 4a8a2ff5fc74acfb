/*
 * Maps BrowserHistory objects to the HISTORY_BROWSER table through greenDAO's AbstractDao, which
 * calls these hooks to write, read and key entities. The column order (id, TAB_ID, TITLE, URL,
 * TIME) is repeated in the Properties ordinals, the CREATE TABLE statement, the 1-based bind
 * indexes and the 0-based cursor offsets, and all four must change together. An insert leaves a
 * null id unbound and then copies the new row id back into the entity.
 */
package com.obralix.music.ui.browser.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.obralix.music.data.models.DaoSession;

/**
 * DAO for table "HISTORY_BROWSER".
 */
public class HistoryBrowserDao extends AbstractDao<BrowserHistory, Long> {

    public static final String TABLENAME = "HISTORY_BROWSER";

    /**
     * Properties of entity BrowserHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are positions from the entity's first column in a cursor; with offset 0, TabId
         * is at index 1 and Time at index 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TabId = new Property(1, long.class, "tabId", false, "TAB_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
    }

    public HistoryBrowserDao(DaoConfig config) {
        super(config);
    }

    public HistoryBrowserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing ifNotExists true adds IF NOT EXISTS, so creating an already present table does
        // nothing rather than raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_BROWSER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TAB_ID\" INTEGER NOT NULL ," + // 1: tabId
                "\"TITLE\" TEXT," + // 2: title
                "\"URL\" TEXT," + // 3: url
                "\"TIME\" INTEGER NOT NULL );"); // 4: time
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_BROWSER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BrowserHistory entity) {
        // clearBindings resets every parameter to NULL, which is what a skipped title or url must
        // become; without it a reused statement would keep the last entity's text.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are each column's offset plus one: tabId, a primitive, is bound at 2 on
        // every call, and time at 5.
        stmt.bindLong(2, entity.getTabId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        stmt.bindLong(5, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BrowserHistory entity) {
        // Same bindings as the DatabaseStatement variant above, for the plain SQLite statement
        // type; both must be edited together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTabId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        stmt.bindLong(5, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BrowserHistory readEntity(Cursor cursor, int offset) {
        // Only id, title and url can be NULL in the table, so only they get isNull checks; tabId
        // and time are read straight as longs.
        BrowserHistory entity = new BrowserHistory( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // tabId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
                cursor.getLong(offset + 4) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BrowserHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTabId(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(BrowserHistory entity, long rowId) {
        // Stores the generated row id on the entity so a later update or delete can find the row
        // by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BrowserHistory entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BrowserHistory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
