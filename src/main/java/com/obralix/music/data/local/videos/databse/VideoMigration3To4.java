/*
 * Migration from schema version 3 to 4. It adds isCustomPhoto to existing playlists with a default
 * of 0.
 */
package com.obralix.music.data.local.videos.databse;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class VideoMigration3To4 extends Migration {
    public VideoMigration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // NOT NULL needs the DEFAULT 0 so that existing rows get a value, and that default is what
        // validation expects.
        db.execSQL("ALTER TABLE `VideoPlaylistEntity` ADD COLUMN `isCustomPhoto` INTEGER NOT NULL DEFAULT 0");
    }
}
