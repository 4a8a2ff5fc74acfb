/*
 * Migration from schema version 1 to 2. It adds the playlist table, its unique name index and the
 * playlist-to-video link table.
 */
package com.obralix.music.data.local.videos.databse;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class VideoMigration1To2 extends Migration {
    public VideoMigration1To2() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // The playlist table is created without isCustomPhoto, which VideoMigration3To4 adds
        // later, so the two steps together match the version 5 layout.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VideoPlaylistEntity` (`playlistId` INTEGER PRIMARY KEY AUTOINCREMENT, `playlistName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `position` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_VideoPlaylistEntity_playlistName` ON `VideoPlaylistEntity` (`playlistName`)");
        // The key matches the composite primary key that validation expects for VideoPlaylistRef.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VideoPlaylistRef` (`fPlaylistId` INTEGER NOT NULL, `fVideoId` INTEGER NOT NULL, PRIMARY KEY(`fPlaylistId`, `fVideoId`))");
    }
}
