/*
 * Gathers the playlists to offer for backup, with favourites first and then the stored ones in the
 * user's saved order, and opens the backup dialog with them.
 */
package com.obralix.music.backup.video

import androidx.lifecycle.lifecycleScope
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.PlaylistSpecial
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.base.BaseActivity
import kotlinx.coroutines.launch

fun backupAll(activity: BaseActivity) {
    val playlists: MutableList<VideoPlaylist> = ArrayList()

    // The favourite playlist always heads the list, ahead of the queried ones.
    playlists.add(PlaylistSpecial.favoritePlaylist)

    // Sort field and direction come from the activity's saved preferences.
    val videoPlaylistList = VideoBackupPlaylistHelper.playlistDao.getPlaylists(
        PreferenceHelper.getVideoOrderByPlayList(activity),
        PreferenceHelper.getVideoPlayListSortAscending(activity))

     playlists.addAll(videoPlaylistList)

    // The DAO query above runs on the caller's thread. Only hiding progress and showing the dialog
    // run in this coroutine, which is tied to the activity's lifecycle.
    activity.lifecycleScope.launch(VideoBackupPlaylistHelper.backgroundContext ) {
        activity.hideLoadingProgress()
        VideoBackupPlaylistHelper.showBackupDialog(activity, playlists)
    }
}
