/*
 * Ties the twelve DAOs of the schema together: it creates or drops all their tables, registers
 * each DAO class so its configuration is built, and opens sessions that copy those configurations.
 * SCHEMA_VERSION goes to the open helper, which calls onCreate for a new database. Every DAO in
 * createAllTables, dropAllTables and the constructor must also appear in DaoSession, which looks
 * up each configuration by class.
 */
package com.obralix.music.data.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import com.obralix.music.ui.browser.models.BookmarkDao;
import com.obralix.music.ui.browser.models.HistoryBrowserDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 16): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper. Under Android's SQLiteOpenHelper rules, a
     * lower stored version leads to onUpgrade rather than onCreate.
     */
    public static final int SCHEMA_VERSION = 16;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, tables that already exist are skipped; with false, creating one
        // of them fails.
        SongDao.createTable(db, ifNotExists);
        FolderDao.createTable(db, ifNotExists);
        PlaylistDao.createTable(db, ifNotExists);
        JoinSongWithPlayListDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        PlayedPositionDao.createTable(db, ifNotExists);
        AudioBookDao.createTable(db, ifNotExists);
        ScanDao.createTable(db, ifNotExists);
        LyricDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        BookmarkDao.createTable(db, ifNotExists);
        HistoryBrowserDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        SongDao.dropTable(db, ifExists);
        FolderDao.dropTable(db, ifExists);
        PlaylistDao.dropTable(db, ifExists);
        JoinSongWithPlayListDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        PlayedPositionDao.dropTable(db, ifExists);
        AudioBookDao.dropTable(db, ifExists);
        ScanDao.dropTable(db, ifExists);
        LyricDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        BookmarkDao.dropTable(db, ifExists);
        HistoryBrowserDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a raw SQLiteDatabase in greenDAO's StandardDatabase and continues in the Database
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig into daoConfigMap. DaoSession reads that map by DAO
        // class, so a DAO left out here makes its lookup there return null.
        registerDaoClass(SongDao.class);
        registerDaoClass(FolderDao.class);
        registerDaoClass(PlaylistDao.class);
        registerDaoClass(JoinSongWithPlayListDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(PlayedPositionDao.class);
        registerDaoClass(AudioBookDao.class);
        registerDaoClass(ScanDao.class);
        registerDaoClass(LyricDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(BookmarkDao.class);
        registerDaoClass(HistoryBrowserDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same row twice returns the same
        // cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because the database is new at this point, so a table already
            // present is treated as an error rather than skipped.
            createAllTables(db, false);
        }
    }
}
