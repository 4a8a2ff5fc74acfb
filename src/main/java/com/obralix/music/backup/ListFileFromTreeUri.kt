/*
 * Lists files under a document tree Uri and opens the restore dialog on the main dispatcher,
 * passing File keys plus a lookup back to each Uri; an empty listing passes an empty list and no
 * lookup.
 */
package com.obralix.music.backup

import android.net.Uri
import com.blankj.utilcode.util.UriUtils
import com.obralix.music.ui.base.BaseActivity
import java.io.File
import java.util.LinkedHashMap
import kotlinx.coroutines.withContext

suspend fun listFileFromTreeUri(activity: BaseActivity, treeUriString: String) {
    val listUri = BackupPlaylistHelper.listTreeUriFiles(activity, treeUriString)
    if (listUri.isNotEmpty()) {
        // Keeps the document Uri of each file so a chosen file can be opened later
        val map = LinkedHashMap<File, Uri>()
        // If two Uris convert to the same File, only the last Uri is kept for it.
        listUri.forEach { uri ->
            map[UriUtils.uri2File(uri)] = uri
        }
        withContext(BackupPlaylistHelper.mainDispatcher) {
            BackupPlaylistHelper.showRestorePlaylistDialogIfPossible(activity, ArrayList(map.keys)) { file -> map[file]!! }
        }
    } else {
        withContext(BackupPlaylistHelper.mainDispatcher) {
            BackupPlaylistHelper.showRestorePlaylistDialogIfPossible(activity, ArrayList())
        }
    }
}
