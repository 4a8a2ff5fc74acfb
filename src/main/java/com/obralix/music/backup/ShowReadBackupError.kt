/*
 * Reports an unreadable backup by hiding the loading indicator, showing the error message and
 * logging a restore_error event.
 */
package com.obralix.music.backup

import analytics.FirebaseEvents
import com.toh.mp3.music.player.R
import com.obralix.music.ui.base.BaseActivity

fun showReadBackupError(activity: BaseActivity) {
    activity.hideLoadingProgress()
    activity.showMessage(activity.getString(R.string.msg_error_read_backup_file))
    FirebaseEvents.logExtraEvent("backup_playlist", "restore_error")
}
