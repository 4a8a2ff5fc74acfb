/*
 * Restores backed-up video playlists, each given with its list of video path references, into the
 * app's playlist store. run first matches every referenced path against the videos currently known
 * to the app. It then goes through the playlists one by one: depending on isAlreadyExist and
 * replace, it overwrites a matching playlist, skips the playlist, or inserts it as new. Each
 * playlist that is not skipped receives its matched videos, and paths with no match are dropped
 * and counted. The playlistId of each VideoPlaylist key is changed in place, and finishRestore
 * runs last on the background context.
 */
package com.obralix.music.backup.video

import android.app.Dialog
import com.blankj.utilcode.util.LogUtils
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.data.models.videos.VideoPlaylistEntity
import com.obralix.music.ui.base.BaseActivity
import com.utility.DebugLog
import fb.VideoPlaylistRef2
import kotlinx.coroutines.withContext

internal class StartRestoreTask(
    private val restoreData: HashMap<VideoPlaylist, List<VideoPlaylistRef2>>,
    private val replace: Boolean,
    private val activity: BaseActivity,
    private val progressDialog: Dialog
) {
    suspend fun run() {
        val modeSnapshot = replace

        // The keys are distinct paths, so a video referenced by several playlists is looked up and
        // counted only once.
        val allVideoPaths = hashMapOf<String, Video?>()
        restoreData.values.forEach { refs ->
            refs.forEach { ref -> allVideoPaths.put(ref.videoPath, null) }
        }

        val allDbVideos = VideoBackupPlaylistHelper
            .mVideoHelper
            .getAllVideos()
        allDbVideos.forEach {
            if (allVideoPaths.contains(it.data)) {
                allVideoPaths[it.data] = it
            }
        }
        // Example: references to /a, /b and /a again, with only /a matched, give a count of 1.
        val totalMissingVideos = allVideoPaths.count { (_, video) ->
            video == null
        }

        var playlists = 0
        restoreData.forEach { (oldPlaylist, oldMembers) ->
            try {
                // playlistId ends as -1, which skips the playlist below, in two cases: the
                // playlist exists and replace is off, or replace is on but no current playlist
                // matches it.
                if (oldPlaylist.isAlreadyExist) {
                    if (modeSnapshot) {  // Select replace
                        // Favourites are found through the special-playlist query, and all other
                        // playlists by display name.
                        val currentPlaylist: VideoPlaylistEntity? = if (oldPlaylist.isFavourite) {
                            VideoBackupPlaylistHelper.playlistDao
                                .getSpecialPlaylist(-99999L)
                        } else {
                            VideoBackupPlaylistHelper.playlistDao
                                .getPlaylistByName(oldPlaylist.displayName)
                        }

                        if (currentPlaylist != null) {
                            oldPlaylist.playlistId = currentPlaylist.playlistId
                            VideoBackupPlaylistHelper.playlistDao
                                .updatePlaylist(oldPlaylist)   // replace exist playlist by new restored
                        } else
                            oldPlaylist.playlistId = -1L
                    } else  // Select duplicate >> dont duplicate
                        oldPlaylist.playlistId = -1L
                } else { // Playlist is not already exist
                    oldPlaylist.playlistId = null
                    oldPlaylist.playlistId =
                        VideoBackupPlaylistHelper.playlistDao
                            .insertPlaylist(oldPlaylist)
                }
            } catch (ex: Exception) {
                DebugLog.loge(ex)
            }

            if (oldPlaylist.playlistId != -1L) {
                playlists++
                val itemsToAddToNewPlaylist = mutableListOf<Video>()
                oldMembers.forEach { oldMember ->
                    val existedVideo = oldMember.videoPath.let {
                        return@let if (allVideoPaths.contains(it)) {
                            allVideoPaths[it]
                        } else {
                            null
                        }
                    }
                    if (existedVideo != null) {
                        itemsToAddToNewPlaylist.add(existedVideo)
                    }
                }
                // The value returned is treated as the number of videos added. The log reports the
                // remainder of the matched list as existedItems, so 5 matched with 3 added logs 2.
                val itemsAdded = oldPlaylist.playlistId?.let { pId ->
                    VideoBackupPlaylistHelper.playlistDao.addVideosToPlaylist(pId, itemsToAddToNewPlaylist)
                } ?: 0

                LogUtils.e(
                    "Restored playlist ${oldPlaylist.displayName}",
                    "addedItems: $itemsAdded | existedItems: ${itemsToAddToNewPlaylist.size - itemsAdded}"
                )
            }
        }

        // This runs once, after every playlist has been handled, with the count of playlists not
        // skipped and the count of distinct missing paths.
        withContext(VideoBackupPlaylistHelper.backgroundContext) {
            finishRestore(
                activity,
                playlists,
                totalMissingVideos,
                progressDialog
            )
        }
    }
}
