/*
 * Loads the song list from the local database, sorted by the saved sort field and direction, on
 * the IO dispatcher, then passes it to the callback on the main thread.
 */
package com.obralix.music.ui.photo.create_video.choose_music.my_music

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.AppModule
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.dao.GreenDAOHelper
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyMusicViewModel : ViewModel() {
    private val greenDAOHelper: GreenDAOHelper by lazy { AppModule.getInstance().daoHelper }
    /**
     * The work is tied to viewModelScope, so it is cancelled when the ViewModel is cleared. Errors
     * go to the shared exception handler. In both cases the callback is never called.
     */
    fun loadSongList(context: Context, callback: (List<Song>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val list: List<Song> = greenDAOHelper.getSongList(PreferenceHelper.getSongSortBy(context), PreferenceHelper.getSongSortAscending(context))
            withContext(Dispatchers.Main) {
                callback.invoke(list)
            }
        }
    }
}
