/*
 * Lists the documents under a tree Uri and opens the restore-file chooser with them. It gives the
 * chooser a mapper from each listed File back to the Uri it came from. With no documents, the
 * chooser opens with an empty list.
 */
package com.obralix.music.backup.video

import android.net.Uri
import com.blankj.utilcode.util.UriUtils
import com.obralix.music.ui.base.BaseActivity
import java.io.File
import kotlinx.coroutines.withContext

suspend fun listFileFromTreeUri(activity: BaseActivity, treeUriString: String) {
    val uris: List<Uri> = VideoBackupPlaylistHelper.listDocumentUris(activity,treeUriString)

    if (uris.isNotEmpty()) {
        // Remember which document Uri each listed file came from
        val mapFile: MutableMap<File, Uri> = LinkedHashMap()
        for (uriFromList in uris) {
            val fileFromUri = UriUtils.uri2File(uriFromList)
            mapFile[fileFromUri] = uriFromList
        }

       withContext(VideoBackupPlaylistHelper.backgroundContext){
           VideoBackupPlaylistHelper.showRestoreFileDialogFor(activity, ArrayList(mapFile.keys )){
               // The chooser is only offered mapFile's keys, so this lookup finds an entry.
               mapFile[it]!!
           }
       }

        // Returning here keeps the empty-list chooser below from opening as well.
        return
    }
    withContext(VideoBackupPlaylistHelper.backgroundContext ) {
        VideoBackupPlaylistHelper.showRestoreFileDialogFor(activity,ArrayList())
    }
}
