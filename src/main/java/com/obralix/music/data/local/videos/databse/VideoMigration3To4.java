package com.obralix.music.data.local.videos.databse;

import f3.g_2;

class VideoMigration3To4 extends d3.a_2 {
    public VideoMigration3To4() {
        super(3, 4);
    }

    @Override
    public void a(g_2 db) {
        // Existing playlists get 0 through the default, which NOT NULL requires.
        db.k("ALTER TABLE `VideoPlaylistEntity` ADD COLUMN `isCustomPhoto` INTEGER NOT NULL DEFAULT 0");
    }
}
