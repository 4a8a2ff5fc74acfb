/*
 * Migration from schema version 4 to 5. It creates the table keyed by hPath with a nullable
 * timeGoTrash.
 */
package com.obralix.music.data.local.videos.databse;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class VideoMigration4To5 extends Migration {
    public VideoMigration4To5() {
        super(4, 5);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // The statement must match createAllTables exactly, or upgraded databases fail validation
        // on open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VideoHiddenEntity` (`hPath` TEXT NOT NULL, `hType` INTEGER NOT NULL, `timeGoTrash` INTEGER, PRIMARY KEY(`hPath`))");
    }
}
