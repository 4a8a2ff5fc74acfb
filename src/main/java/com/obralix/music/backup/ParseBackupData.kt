/*
 * Reads a backup archive chosen by the user and turns it into a preview of playlists for the
 * restore dialog. The Uri is resolved to a file, which is copied into the cache if it cannot be
 * read. The file is unzipped into a new timestamped cache folder, and the first extracted
 * directory is opened as the playlist and member databases. Each restored playlist is paired with
 * its members and checked against the local database. Every UI step is posted through
 * lifecycleScope on the helper's main dispatcher.
 */
package com.obralix.music.backup

import android.net.Uri
import android.util.Log
import analytics.FirebaseEvents
import androidx.lifecycle.lifecycleScope
import app.di.AppModule
import cb.PlaylistDb
import cb.PlaylistMemberDb
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ZipUtils
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.Playlist
import com.obralix.music.ui.base.BaseActivity
import db.PlaylistMember
import java.io.File
import kotlinx.coroutines.launch

fun BaseActivity.parseBackupData(data: Uri) {
    try {
        val cacheBackupDirectory = BackupPlaylistHelper.getRestoreCacheDirectory(this)
        var backupFile = UriUtils.uri2File(data)

        // Cannot read backup file? Fallback to copy file stream
        if (!backupFile.canRead()) {
            // If the copy fails, the error is only printed and extraction is still attempted, so a
            // bad file surfaces later in the outer catch.
            try {
                val inputStream = Utils.getApp().contentResolver.openInputStream(data)
                // The copy keeps the original file name but is placed under cacheDir.
                backupFile = File(this.cacheDir, backupFile.name)
                FileIOUtils.writeFileFromIS(backupFile.absolutePath, inputStream)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A timestamp subfolder keeps each restore attempt apart from earlier extractions.
        val extractedDir = File(cacheBackupDirectory, System.currentTimeMillis().toString())
        extractedDir.mkdirs()

        // Extract zip file
        ZipUtils.unzipFile(backupFile, extractedDir)

        // Only directories count, so loose files at the archive root are ignored.
        val dirs = FileUtils.listFilesInDirWithFilter(extractedDir) { file -> file.isDirectory }
        if (dirs.isNullOrEmpty()) {
            lifecycleScope.launch(BackupPlaylistHelper.mainDispatcher) {
                showReadBackupError(this@parseBackupData)
            }
            return
        }

        // When several directories exist, only the first one in listing order is read.
        val dir = dirs[0]
        // Both databases are opened on the extracted path and refreshed before they are queried.
        val playlistDb = PlaylistDb(this, dir.path)
        playlistDb.refresh()

        val playlistMemberDb = PlaylistMemberDb(this, dir.path)
        playlistMemberDb.refresh()

        val restoredPlaylists = playlistDb.getAllPlaylists()
        val restoredPlaylistMembers = playlistMemberDb.getAllMembers()

        Log.e("BackupPlaylist", "restored playlist: " + restoredPlaylists.size)
        Log.e("BackupPlaylist", "restored playlistMembers: " + restoredPlaylistMembers.size)

        // No playlist was restored -> show error
        if (restoredPlaylists.isEmpty()) {
            lifecycleScope.launch(BackupPlaylistHelper.mainDispatcher) {
                showReadBackupError(this@parseBackupData)
            }
            return
        }

        // Parse restored playlist
        val mapPlaylist = HashMap<Playlist, List<PlaylistMember>>()
        val daoHelper = AppModule.getInstance().getOrInitDaoHelper(this)
        // Members are matched to playlists by a nested scan, and a member whose playlistId matches
        // no playlist is dropped.
        for (pl in restoredPlaylists) {
            val listMembers = ArrayList<PlaylistMember>()
            for (plm in restoredPlaylistMembers) {
                if (plm.playlistId == pl.id) {
                    listMembers.add(plm)
                }
            }
            // A favorite matches the local favorites playlist, and any other playlist matches only
            // by exact name.
            val plInDb = if (pl.favorite) {
                daoHelper.favoritesPlaylist
            } else {
                daoHelper.getPlaylistByName(pl.playlistName)
            }

            // Favorites are always marked as existing, even when no local favorites playlist was
            // found.
            pl.isAlreadyExist = (plInDb != null || pl.favorite)
            pl.noOfTracks = listMembers.size
            if (plInDb != null) {
                val members = plInDb.songList
                // For example, a local playlist of 5 songs with one excluded and one whose file is
                // gone gives a count of 3.
                val existMembers = members.filter {
                    !it.exclude
                            && !it.isTrash
                            && File(it.data).exists()
                }
                pl.currentPlaylistSongCount = existMembers.size
            }

            mapPlaylist[pl] = listMembers
        }

        // Show restored playlists info
        lifecycleScope.launch(BackupPlaylistHelper.mainDispatcher) {
            hideLoadingProgress()
            BackupPlaylistHelper.showRestorePlaylistDialog(this@parseBackupData, mapPlaylist)
        }
    } catch (e: Exception) {
        // Failures from resolving, unzipping or reading the databases end here and show a generic
        // error.
        Log.e("BackupPlaylist", "Exception: ${e.message}")

        lifecycleScope.launch(BackupPlaylistHelper.mainDispatcher) {
            hideLoadingProgress()
            showMessage(getString(R.string.msg_error_read_backup_file))
            FirebaseEvents.logExtraEvent("backup_playlist", "restore_error")
        }
    }
}
