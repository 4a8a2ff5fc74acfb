/*
 * Hands the map's files, in insertion order, to the restore dialog, resolving each file back to
 * its Uri.
 */
package com.obralix.music.backup

import android.net.Uri
import com.obralix.music.ui.base.BaseActivity
import java.io.File

fun BaseActivity.showRestoreDialogFromFiles(mapFile: LinkedHashMap<File, Uri>) {
    BackupPlaylistHelper.showRestorePlaylistDialogIfPossible(this, ArrayList(mapFile.keys)) {
        return@showRestorePlaylistDialogIfPossible mapFile[it]!!
    }
}
