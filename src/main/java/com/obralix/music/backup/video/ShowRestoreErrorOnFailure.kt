/*
 * Reports a restore that ended in an exception: hides the loading indicator, shows the same
 * read-error message and logs restore_error.
 */
package com.obralix.music.backup.video

import com.obralix.music.ui.base.BaseActivity
import com.toh.mp3.music.player.R

internal fun showRestoreErrorOnFailure(activity: BaseActivity) {
    activity.hideLoadingProgress()
    activity.showMessage(activity.getString(R.string.msg_error_read_backup_file))
    analytics.FirebaseEvents.logExtraEvent(
        "backup_playlist",
        "restore_error"
    )
}
