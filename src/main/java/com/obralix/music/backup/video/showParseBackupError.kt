/*
 * Tells the user a backup file couldn't be read by hiding the loading indicator and showing an
 * error message, then logs a restore_error event.
 */
package com.obralix.music.backup.video

import analytics.FirebaseEvents
import com.toh.mp3.music.player.R
import com.obralix.music.ui.base.BaseActivity

fun showParseBackupError(activity: BaseActivity) {
    activity.hideLoadingProgress()
    activity.showMessage(activity.getString(R.string.msg_error_read_backup_file))
    FirebaseEvents.logExtraEvent("backup_playlist", "restore_error")
}
