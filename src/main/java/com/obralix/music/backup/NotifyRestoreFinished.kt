package com.obralix.music.backup

import android.app.Dialog
import app.events.EventEnvelope
import com.obralix.music.evenbus.Event
import com.obralix.music.ui.base.BaseActivity
import org.greenrobot.eventbus.EventBus

/**
 * Ends a restore: posts the playlist-change event, reports how many playlists succeeded and how
 * many songs were missing, then closes any progress dialog.
 */
fun BaseActivity.notifyRestoreFinished(
    playlistBackupSuccess: Int,
    songsDoesNotExist: Int,
    progressDialog: Dialog?
) {
    // Notify to update UI
    EventBus.getDefault().post(EventEnvelope(Event.PLAYLIST_LIST_CHANGED))

    // Show restore completed message
    BackupPlaylistHelper.showRestoreResult(this, playlistBackupSuccess, songsDoesNotExist)

    // Dismiss old progress dialog if it is showing
    if (progressDialog != null) {
        progressDialog.dismiss()
    }
}
