/*
 * Restores backed-up playlists and their songs, matching each backed-up member to a song in the
 * song table by file path. It first builds a path-to-song lookup for only the paths the backup
 * uses. It then gives each playlist an id: an existing playlist is updated when replace is set, a
 * new one is saved, and the rest are marked -1 and skipped. Matched songs are added to each kept
 * playlist. The activity is told the restored and skipped counts on BackupPlaylistHelper's main
 * dispatcher, so this must run inside a coroutine.
 */
package com.obralix.music.backup

import android.app.Dialog
import kotlin.Pair
import com.blankj.utilcode.util.LogUtils
import com.obralix.music.data.models.Playlist
import com.obralix.music.data.models.Song
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.utils.MusicUtils
import com.utility.DebugLog
import app.di.AppModule
import db.PlaylistMember
import kotlinx.coroutines.withContext

suspend fun restorePlaylists(
    activity: BaseActivity,
    restoreData: HashMap<Playlist, List<PlaylistMember>>,
    replace: Boolean,
    progressDialog: Dialog?
) {
    val daoHelper = AppModule.getInstance().getOrInitDaoHelper(activity)
    val songPaths = HashMap<String?, Song?>()
    for (playlistMembers in restoreData.values) {
        for (member in playlistMembers) {
            // Every member path is keyed with null first, so the song-table pass below fills in
            // only paths the backup needs. A path repeated across playlists stays one entry.
            songPaths[member.path] = null
        }
    }
    val allSong = daoHelper.getAllSongInSongTable()
    for (song in allSong) {
        if (songPaths.containsKey(song!!.data)) {
            songPaths[song.data] = song
        }
    }
    // Counts distinct unmatched paths, not members. For example, one missing path used in two
    // playlists adds 1.
    val skippedItems = songPaths.values.count { it == null }
    var restoredItemCount = 0
    for ((playlist, playlistMembers) in restoreData) {
        try {
            if (playlist.isAlreadyExist) {
                if (replace) {
                    // The favorites playlist is found through its own DAO accessor rather than by
                    // name.
                    val playlistExist = if (playlist.favorite) daoHelper.favoritesPlaylist else daoHelper.getPlaylistByName(playlist.playlistName)
                    if (playlistExist != null) {
                        playlist.id = playlistExist.id
                        daoHelper.updatePlayList(playlist)
                    } else {
                        playlist.id = -1L
                    }
                } else {
                    playlist.id = -1L
                }
            } else if (!playlist.isAlreadyExist) {
                // Clears any id carried in the backup before saving the playlist as new.
                playlist.id = null
                daoHelper.savePlayListWithoutFireEvent(playlist)
            }
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
        // An id of -1 marks a playlist that is not restored
        if (playlist.id == -1L)
            continue

        // This counts playlists, not songs.
        restoredItemCount++
        val songs: MutableList<Song?> = ArrayList()
        for (member in playlistMembers) {
            val songPath = member.path
            // Members whose path matched no song are dropped here without being counted again.
            if (songPaths.containsKey(songPath)) {
                val song = songPaths[songPath]
                if (song != null) {
                    songs.add(song)
                }
            }
        }
        // The log reads the pair as added items first and already-present items second.
        val addSongsToPlaylistSync: Pair<Int?, Int?>? = MusicUtils.addSongsToPlaylistSync(songs, playlist)
        LogUtils.e("Restored playlist " + playlist.showedPlaylistName, "addedItems: " + addSongsToPlaylistSync?.first + " | existedItems: " + addSongsToPlaylistSync?.second)
    }
    withContext(BackupPlaylistHelper.mainDispatcher) {
        activity.notifyRestoreFinished(restoredItemCount, skippedItems, progressDialog)
    }
}
