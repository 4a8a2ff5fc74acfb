package com.obralix.music.data.local.videos.databse;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/** Added a playCount Field (INTEGER, NOT NULL, default = 0) to table VideoRecent. */
class VideoMigration2To3 extends Migration {
    public VideoMigration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // DEFAULT 0 lets existing rows satisfy NOT NULL when the column is added.
        db.execSQL("ALTER TABLE `VideoRecent` ADD COLUMN `playCount` INTEGER NOT NULL DEFAULT 0");
    }
}
