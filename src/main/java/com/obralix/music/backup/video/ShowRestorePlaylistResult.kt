/*
 * Hides the loading indicator and passes the backup playlists, each mapped to its member entries,
 * to the helper's restore playlist dialog.
 */
package com.obralix.music.backup.video

import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.base.BaseActivity
import fb.VideoPlaylistRef2

internal fun showRestorePlaylistResult(
    activity: BaseActivity,
    restoreData: HashMap<VideoPlaylist, List<VideoPlaylistRef2>>
) {
    activity.hideLoadingProgress()
    VideoBackupPlaylistHelper.showRestorePlaylistDialogFor(
        activity,
        restoreData
    )
}
