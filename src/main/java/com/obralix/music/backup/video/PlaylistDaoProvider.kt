/*
 * Supplies the playlist DAO, reading it from VideoBackupPlaylistHelper.mVideoHelper on each invoke
 * rather than caching it.
 */
package com.obralix.music.backup.video

import com.obralix.music.data.local.videos.daos.PlaylistDao

object PlaylistDaoProvider : Function0<PlaylistDao> {
    override fun invoke(): PlaylistDao {
        return VideoBackupPlaylistHelper.mVideoHelper.playlistDao
    }
}
