/*
 * Shows the backup outcome with its per-playlist results, then dismisses the progress dialog; a
 * null dialog is simply skipped.
 */
package com.obralix.music.backup

import android.app.Dialog
import com.obralix.music.data.models.Playlist
import com.obralix.music.ui.base.BaseActivity
import java.io.File
import java.util.HashMap

fun runBackupResultTask(
    activity: BaseActivity,
    success: Boolean,
    backupFile: File,
    backupResult: HashMap<Playlist, Boolean>,
    progressDialog: Dialog?
) {
    BackupPlaylistHelper.showBackupResult(activity, success, backupFile, backupResult)
    progressDialog?.dismiss()
}
