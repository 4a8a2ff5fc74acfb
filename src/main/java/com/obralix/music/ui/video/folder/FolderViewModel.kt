/*
 * Exposes the video database's folder list as LiveData for the UI to observe, and each loadFolders
 * call rebinds the mediator to a fresh database query.
 */
package com.obralix.music.ui.video.folder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.di.AppModule
import com.obralix.music.data.models.videos.VideoFolder

class FolderViewModel: ViewModel() {

    val folders = MediatorLiveData<List<VideoFolder>>()
    private var foldersSource: LiveData<List<VideoFolder>> = MutableLiveData(listOf())

    fun loadFolders() {
        // Detaching the old source first stops an earlier query from still posting lists after a
        // reload.
        folders.removeSource(foldersSource)
        val videoDb = AppModule.getInstance().videoDb
        foldersSource = videoDb.getVideoFolders()
        folders.addSource(foldersSource) {
            folders.postValue(it)
        }
    }
}
