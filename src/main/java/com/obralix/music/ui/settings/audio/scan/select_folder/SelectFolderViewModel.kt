/*
 * Collects, on the IO dispatcher, the stored folders that hold at least one song, then either
 * hands their paths to a MusicScanner or publishes the folders through folderList. Both public
 * methods share collectFoldersWithSongs, which runs one song query per folder using the saved sort
 * settings.
 */
package com.obralix.music.ui.settings.audio.scan.select_folder

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.dao.GreenDAOHelper
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Folder
import com.obralix.music.data.models.Song
import com.obralix.music.helper.MusicScanner
import com.utility.UtilsLib
import app.di.AppModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectFolderViewModel : ViewModel() {
    private val greenDAOHelper: GreenDAOHelper = AppModule.getInstance().daoHelper
    /**
     * Filled only by getFolderListExtractShortSong; observers receive the filtered folders with
     * their song lists already attached.
     */
    val folderList = MutableLiveData<List<Folder>>()
    private val folderPaths = MutableLiveData<List<String>>()

    /**
     * Loads the folders that contain songs and passes their paths to [loadTaskMusic] for scanning.
     */
    fun getAudioFolderAndScan(context: Context, loadTaskMusic: MusicScanner) {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val newFolderList = collectFoldersWithSongs(context)
            // Hand the paths of the found folders over to the scanner
            loadTaskMusic.scanFolders(newFolderList.map { folder -> folder.path })
        }
    }

    fun getFolderListExtractShortSong(context: Context) {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val newFolderList = collectFoldersWithSongs(context)
            // postValue is required because this runs on an IO thread, where setValue would throw.
            folderList.postValue(newFolderList)
        }
    }

    private fun collectFoldersWithSongs(context: Context): List<Folder> {
        val newFolderList: MutableList<Folder> = mutableListOf()
        val fullFolderList: List<Folder> = greenDAOHelper.getFolderNameASCWithOutBlackList()
        val sort = PreferenceHelper.getSongSortBy(context)
        val asc = PreferenceHelper.getSongSortAscending(context)
        for (folder in fullFolderList) {
            // One query per folder, sorted by the saved song order and direction.
            val songList: List<Song> = greenDAOHelper.getSongListInFolderWhenScan(folder.id, sort, asc)
            // Attached before the emptiness check, so every folder's stored list reflects this
            // scan, even the ones dropped below.
            folder.updateSongIncludeList(songList)
            // Only folders with songs are kept, so three folders where one has zero songs return
            // two.
            if (!UtilsLib.isEmptyList(songList)) {
                newFolderList.add(folder)
            }
        }
        return newFolderList
    }
}
