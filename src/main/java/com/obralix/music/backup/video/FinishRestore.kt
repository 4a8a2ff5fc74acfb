/*
 * Ends a restore: posts a playlist-list change on EventBus, shows the success and missing-video
 * counts, then dismisses the progress dialog if one was given.
 */
package com.obralix.music.backup.video

import android.app.Dialog
import com.obralix.music.ui.base.BaseActivity
import app.events.EventEnvelope
import org.greenrobot.eventbus.EventBus
import com.obralix.music.evenbus.Event

internal fun finishRestore(
    activity: BaseActivity,
    playlistBackupSuccess: Int,
    videosDoesNotExist: Int,
    progressDialog: Dialog?
) {
    EventBus.getDefault().post(EventEnvelope(Event.PLAYLIST_LIST_CHANGED))
    VideoBackupPlaylistHelper.showRestoreResultFor(
        activity,
        playlistBackupSuccess,
        videosDoesNotExist
    )
    progressDialog?.dismiss()
}
