/*
 * Upgrades the greenDAO schema step by step when the stored version is older than the current one.
 * onUpgrade runs a chain of separate if blocks, so an old database passes through every later step
 * in order. Up to version 12 it creates tables and adds columns, and the steps for versions 13 to
 * 16 are also bounded by newVersion. An SQLException stops the remaining steps, and the catch
 * block then drops and recreates every table, leaving them empty. The context from the constructor
 * is used to write a preference during the version 8 step.
 */
package com.obralix.music.data.local.dao;

import android.content.Context;
import android.database.SQLException;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBookDao;
import com.obralix.music.data.models.DaoMaster;
import com.obralix.music.data.models.HistoryDao;
import com.obralix.music.data.models.LyricDao;
import com.obralix.music.data.models.PlayedPositionDao;
import com.obralix.music.data.models.ScanDao;
import com.obralix.music.data.models.SearchHistoryDao;
import com.obralix.music.ui.browser.models.BookmarkDao;
import com.obralix.music.ui.browser.models.HistoryBrowserDao;
import com.obralix.music.utils.MusicUtils;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {
    /**
     * Kept for the preference write in the version 8 step.
     */
    Context mContext;

    public DatabaseUpgradeHelper(Context context, String name) {
        super(context, name);
        mContext = context;
    }

    private List<Migration> getMigrations() {
        List<Migration> migrations = new ArrayList<>();
        migrations.add(new MigrationV2());

        // Sorts ascending by getVersion, so the lowest version comes first; with the single
        // MigrationV2 entry the order is trivial.
        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration migration1, Migration migration2) {
                return migration1.getVersion().compareTo(migration2.getVersion());
            }
        });
        return migrations;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        try {
            // The blocks use <= and are not else-if, so e.g. oldVersion 7 runs the <=7, <=8, <=10,
            // <=11 and <=12 blocks, plus every later block that newVersion reaches.
            if (oldVersion <= 2) {
                // The true argument is greenDAO's ifNotExists flag, so the step does not fail when
                // the table is already there.
                AudioBookDao.createTable(db, true);
            }

            if (oldVersion <= 3) {
                db.execSQL("ALTER TABLE JOIN_SONG_WITH_PLAY_LIST ADD POS INTEGER DEFAULT 0");
                // Gives existing rows a POS equal to their _id, e.g. _id 42 gets POS 42, instead
                // of all of them sharing the default 0.
                db.execSQL("UPDATE JOIN_SONG_WITH_PLAY_LIST SET POS=_id");

                db.execSQL("ALTER TABLE PLAYLIST ADD SORT_TYPE INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE PLAYLIST ADD IS_SORT_ASC INTEGER DEFAULT 1");
            }

            if (oldVersion <= 4) {
                db.execSQL("ALTER TABLE SONG ADD CPHOTO INTEGER DEFAULT 0");
            }

            if (oldVersion <= 5) {
                db.execSQL("ALTER TABLE SONG ADD GENRE_ID INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD GENRE_NAME TEXT");
            }
            if (oldVersion <= 6) {
                db.execSQL("ALTER TABLE SONG ADD TRASH INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD TIME_GO_TRASH INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD DATE_ADDED INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD IS_OUT_STORE INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE FOLDER ADD IS_OUT_STORE INTEGER DEFAULT 0");

                ScanDao.createTable(db, true);
            }

            if (oldVersion <= 7) {
                db.execSQL("ALTER TABLE HISTORY ADD PLAY_COUNT INTEGER DEFAULT 0");

            }
            if (oldVersion <= 8) {
                db.execSQL("ALTER TABLE SONG ADD STATUS INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD LAST_UD_STATUS INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD PHOTO_NAME TEXT");
                db.execSQL("ALTER TABLE PLAYLIST ADD CPHOTO INTEGER DEFAULT 0");
                // The column default is taken from MusicUtils.maxTrackNumber at the moment this
                // step runs; the preference flag is then set to true.
                db.execSQL("ALTER TABLE SONG ADD TITLE_NUM INTEGER DEFAULT " + MusicUtils.maxTrackNumber);
                PreferenceHelper.setUpdateTitleNum(mContext, true);
            }
            // No block is bound to version 9 alone, so oldVersion 9 first enters here.
            if (oldVersion <= 10) {
                db.execSQL("ALTER TABLE PLAYLIST ADD POS INTEGER DEFAULT 0");
            }

            if (oldVersion <= 11) {
                BookmarkDao.createTable(db, true);
                HistoryBrowserDao.createTable(db, true);
            }
            if (oldVersion <= 12) {
                LyricDao.createTable(db, true);

            }
            // From here each step also checks newVersion; e.g. an upgrade from 12 to 14 runs the
            // 13 and 14 steps but not 15 or 16.
            if (oldVersion < 13 && newVersion >= 13) {
                db.execSQL("ALTER TABLE SONG ADD CUSTOM_PHOTO_LAST_MODIFIED LONG DEFAULT 0");
            }
            if (oldVersion < 14 && newVersion >= 14) {
                db.execSQL("ALTER TABLE LYRIC ADD SONG_ID TEXT");
                // Raises every existing HISTORY row's PLAY_COUNT by one, e.g. 0 becomes 1; this
                // runs only on an upgrade that crosses version 14.
                db.execSQL("UPDATE HISTORY SET PLAY_COUNT = PLAY_COUNT + 1");

            }
            if (oldVersion < 15 && newVersion >= 15) {
                // Add search history table
                SearchHistoryDao.createTable(db, true);
            }
            if (oldVersion < 16 && newVersion >= 16) {
                //Add type column to Search history
                db.execSQL("ALTER TABLE SEARCH_HISTORY ADD TYPE INTEGER");
            }
        } catch (SQLException e) {
            // The trace is only printed, and no exception leaves onUpgrade.
            e.printStackTrace();
            // A failed upgrade falls back to recreating all tables
            DaoMaster.dropAllTables(db, true);
            DaoMaster.createAllTables(db, true);
        }
    }

    /**
     * Pairs a version number with the schema work for that version; getMigrations orders entries
     * by that number.
     */
    private interface Migration {
        Integer getVersion();

        void runMigration(Database db);
    }

    private static class MigrationV2 implements Migration {
        @Override
        public Integer getVersion() {
            return 2;
        }

        @Override
        public void runMigration(Database db) {
            // false means no IF NOT EXISTS, so creating a table that already exists raises an
            // error.
            HistoryDao.createTable(db, false);
            PlayedPositionDao.createTable(db, false);
        }
    }
}
