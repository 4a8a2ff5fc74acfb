package com.obralix.music.data.local.videos.databse;

import f3.g_2;

class VideoMigration4To5 extends d3.a_2 {
    public VideoMigration4To5() {
        super(4, 5);
    }

    @Override
    public void a(g_2 db) {
        // This must stay identical to the statement in createAllTables, or upgraded databases fail
        // validation.
        db.k("CREATE TABLE IF NOT EXISTS `VideoHiddenEntity` (`hPath` TEXT NOT NULL, `hType` INTEGER NOT NULL, `timeGoTrash` INTEGER, PRIMARY KEY(`hPath`))");
    }
}
