package com.obralix.music.data.local.videos.databse;

import f3.g_2;

/** Added a playCount Field (INTEGER, NOT NULL, default = 0) to table VideoRecent. */
class VideoMigration2To3 extends d3.a_2 {
    public VideoMigration2To3() {
        super(2, 3);
    }

    @Override
    public void a(g_2 db) {
        // DEFAULT 0 lets existing rows satisfy NOT NULL when the column is added.
        db.k("ALTER TABLE `VideoRecent` ADD COLUMN `playCount` INTEGER NOT NULL DEFAULT 0");
    }
}
