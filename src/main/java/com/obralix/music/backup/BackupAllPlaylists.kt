/*
 * Reads all playlists through the DAO helper, then on the main dispatcher hides the loading
 * indicator and opens the backup dialog with that list.
 */
package com.obralix.music.backup

import androidx.lifecycle.lifecycleScope
import app.di.AppModule
import com.obralix.music.ui.base.BaseActivity
import kotlinx.coroutines.launch

fun backupAllPlaylists(activity: BaseActivity) {
    val listPlaylist = AppModule.getInstance().getOrInitDaoHelper(activity).allPlaylists
    activity.lifecycleScope.launch(BackupPlaylistHelper.mainDispatcher) {
        activity.hideLoadingProgress()
        BackupPlaylistHelper.showBackupDialog(activity, listPlaylist)
    }
}
