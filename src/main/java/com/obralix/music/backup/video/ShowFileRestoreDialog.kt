/*
 * Opens the restore file dialog with the map's files in insertion order, plus a lookup that
 * resolves each file to its Uri.
 */
package com.obralix.music.backup.video

import android.net.Uri
import com.obralix.music.ui.base.BaseActivity
import java.io.File

internal fun showFileRestoreDialog(
    activity: BaseActivity,
    mapFile: LinkedHashMap<File, Uri>
) {
    VideoBackupPlaylistHelper.showRestoreFileDialogFor(
        activity,
        ArrayList(mapFile.keys),
        fileUriMapping(mapFile)
    )
}
