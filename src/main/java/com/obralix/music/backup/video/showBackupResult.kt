/*
 * Reports a finished backup by handing the outcome, the file and the per-playlist results to
 * VideoBackupPlaylistHelper, then dismisses the progress dialog if one was given.
 */
package com.obralix.music.backup.video

import android.app.Dialog
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.base.BaseActivity
import java.io.File

fun showBackupResult(activity: BaseActivity, success: Boolean, backupFile: File, backupResult: java.util.HashMap<VideoPlaylist?, Boolean>?, progressDialog: Dialog?) {
    VideoBackupPlaylistHelper.showBackupResultFor(activity, success, backupFile, backupResult)
    progressDialog?.dismiss()
}
