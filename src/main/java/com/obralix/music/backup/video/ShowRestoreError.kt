/*
 * Reports an unreadable backup: hides the loading indicator, shows the read-error message and logs
 * a restore_error analytics event.
 */
package com.obralix.music.backup.video

import com.obralix.music.ui.base.BaseActivity
import com.toh.mp3.music.player.R

internal fun showRestoreError(activity: BaseActivity) {
    activity.hideLoadingProgress()
    activity.showMessage(activity.getString(R.string.msg_error_read_backup_file))
    analytics.FirebaseEvents.logExtraEvent(
        "backup_playlist",
        "restore_error"
    )
}
