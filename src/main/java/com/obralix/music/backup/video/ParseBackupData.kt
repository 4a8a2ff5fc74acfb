/*
 * Reads a playlist backup zip. It gets a readable copy of the Uri, checks that every entry stays
 * inside a fresh extraction folder, unzips, and opens the playlist and member databases in the
 * first extracted directory. Each backed-up playlist is paired with its members and marked with
 * whether a matching local playlist exists and how many of that playlist's videos are still on
 * disk. The result or an error is then shown through one of the show functions, launched on the
 * activity's lifecycleScope.
 */
package com.obralix.music.backup.video

import android.net.Uri
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ZipUtils
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.base.BaseActivity
import fb.VideoPlaylistRef2
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile

/**
 * Throws IOException if any entry would resolve outside destDir; for destDir /r/t, entry "../x"
 * resolves to /r/x, which lacks the prefix /r/t/.
 */
private fun checkZipEntriesInside(zipFile: File, destDir: File) {
    // The trailing separator keeps a sibling such as /r/t2 from passing the prefix check.
    val basePath = destDir.canonicalPath + File.separator
    ZipFile(zipFile).use { zip ->
        val entries = zip.entries()
        while (entries.hasMoreElements()) {
            val entryName = entries.nextElement().name
            val target = File(destDir, entryName)
            if (!target.canonicalPath.startsWith(basePath)) {
                throw IOException("Invalid zip entry: $entryName")
            }
        }
    }
}

internal fun parseBackupData(
    activity: BaseActivity,
    zipFile: Uri
) {
    try {
        val restoredFolder: File = VideoBackupPlaylistHelper.getRestoreFolder(activity)
        // If the Uri's file can't be read directly, its stream is copied into the cache directory
        // under the same name; a failed copy is only printed and the steps below go on.
        var inputFile = UriUtils.uri2File(zipFile)
        if (!inputFile.canRead()) {
            try {
                val inputStream: InputStream? = Utils.getApp().contentResolver.openInputStream(zipFile)
                inputFile = File(activity.cacheDir, inputFile.name)
                FileIOUtils.writeFileFromIS(inputFile.absolutePath, inputStream)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // Named by the current time in milliseconds, so each restore extracts into its own folder.
        val tempFolder = File(
            restoredFolder,
            System.currentTimeMillis().toString()
        )
        tempFolder.mkdirs()
        // Runs before unzipping, so an escaping entry stops the restore before any file is
        // written.
        checkZipEntriesInside(inputFile, tempFolder)
        ZipUtils.unzipFile(inputFile, tempFolder)
        val extractedFiles =
            FileUtils.listFilesInDirWithFilter(tempFolder) { obj: File ->
                obj.isDirectory
            }
        if (extractedFiles.isNullOrEmpty()) {
            activity.lifecycleScope.launch(VideoBackupPlaylistHelper.backgroundContext) {
                showParseBackupError(activity)
            }
            return
        }
        // Only the first directory found is read as the database folder.
        val databaseFolder = extractedFiles[0]
        val playlistDB = VideoPlaylistDbHelper(activity, databaseFolder.path)
        // Both helpers are reloaded from that folder before anything is read from them.
        playlistDB.reload()
        val playlistMemberDB = PlaylistVideoDbHelper(
            activity, databaseFolder.path
        )
        playlistMemberDB.reload()
        val playlists = playlistDB.getAllPlaylists()
        val playlistMembers = playlistMemberDB.getAllMembers()
        Log.e("VideoBackupPlaylistHelper", "restored playlist: " + playlists.size)
        Log.e("VideoBackupPlaylistHelper", "restored playlistMembers: " + playlistMembers.size)

        if (playlists.isEmpty()) {
            activity.lifecycleScope.launch(VideoBackupPlaylistHelper.backgroundContext) {
                showRestoreError(activity)
            }
        } else {
            // Groups members by playlistId with a nested scan: 3 playlists and 10 members take 30
            // comparisons.
            val playlistAvailable = HashMap<VideoPlaylist, List<VideoPlaylistRef2>>()
            playlists.forEach { playlist ->
                val playlistMemberbyPlaylistId = ArrayList<VideoPlaylistRef2>()
                playlistMembers.forEach { member ->
                    if (member.playlistId == playlist.playlistId) {
                        playlistMemberbyPlaylistId.add(member)
                    }
                }

                var currentPlaylist: VideoPlaylist?
                currentPlaylist = if (playlist.isFavourite) {
                    // id of the built-in favourites playlist
                    VideoBackupPlaylistHelper.playlistDao.getSpecialPlaylist(-99999L)
                } else {
                    VideoBackupPlaylistHelper.playlistDao.getPlaylistByName(playlist.displayName)
                }
                // Loads the local playlist's videos when its list is empty or its size differs
                // from videoCount; when no local playlist matched, the null-safe calls do nothing.
                if (currentPlaylist?.videos.isNullOrEmpty() || currentPlaylist?.videoCount != currentPlaylist?.videos?.size) {
                    currentPlaylist?.videos = currentPlaylist?.playlistId?.let {
                        VideoBackupPlaylistHelper.playlistDao.getVideosInPlaylist(
                            it,
                            PreferenceHelper.getVideoSortByInVideoPlayList(activity),
                            PreferenceHelper.getVideoOrderByInVideoPlayList(activity)
                        )
                    }
                }
                // Favourites count as existing even when no local match is found.
                playlist.isAlreadyExist = currentPlaylist != null || playlist.isFavourite
                playlist.videoCount = playlistMemberbyPlaylistId.size
                currentPlaylist?.let {
                    // Counts local videos whose data path is still a file on disk, or 0 when the
                    // list is null.
                    playlist.currentCount =
                        it.videos?.filter { song -> File(song.data).exists() }?.count() ?: 0
                }

                playlistAvailable[playlist] = playlistMemberbyPlaylistId
            }
            activity.lifecycleScope.launch(VideoBackupPlaylistHelper.backgroundContext) {
                showRestorePlaylistResult(
                    activity,
                    playlistAvailable
                )
            }
        }
    } catch (ex: Exception) {
        // Any exception above, including the IOException from an escaping entry, ends in the
        // failure message.
        Log.e("VideoBackupPlaylistHelper", "Exception: " + ex.message)
        activity.lifecycleScope.launch(VideoBackupPlaylistHelper.backgroundContext) {
            showRestoreErrorOnFailure(activity)
        }
    }
}
