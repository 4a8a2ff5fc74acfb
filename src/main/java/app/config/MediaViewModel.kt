/*
 * Holds in-memory media lists for seven kinds of library data, each chosen by a DataType, with a
 * loaded flag per type and a LiveData that announces which type changed. Loaders fill a list
 * through setData or updateData, which replace its contents in place, mark the type loaded and can
 * post the type. clearData and resetData empty lists and mark types unloaded. Observers of
 * getDataChangeEvent receive the posted DataType and then read the matching getter, which returns
 * the live list rather than a copy.
 */
package app.config

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obralix.music.DataType
import com.obralix.music.data.models.Album
import com.obralix.music.data.models.Artist
import com.obralix.music.data.models.AudioBook
import com.obralix.music.data.models.Folder
import com.obralix.music.data.models.Genre
import com.obralix.music.data.models.Playlist
import com.obralix.music.data.models.Song
import com.utility.DebugLog
import com.utility.UtilsLib

class MediaViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Values are sent with postValue, so observers get them on the main thread, and if several
     * types are posted before that thread runs, only the last one is delivered.
     */
    private val dataChangeEvent: MutableLiveData<DataType> = MutableLiveData()
    /**
     * Each list stays one instance: updates clear and refill it in place, so a reference taken
     * from a getter shows later changes.
     */
    private var songs: ArrayList<Song> = ArrayList()
    private var albums: ArrayList<Album> = ArrayList()
    private var artists: ArrayList<Artist> = ArrayList()
    private var genres: ArrayList<Genre> = ArrayList()
    private var playlists: ArrayList<Playlist> = ArrayList()
    private var audioBooks: ArrayList<AudioBook> = ArrayList()
    private var folders: ArrayList<Folder> = ArrayList()

    /**
     * Tracks whether a type has been filled, apart from emptiness: updateData with an empty list
     * still sets the flag to true, so isLoaded can be true with zero items.
     */
    private val loadedFlags = hashMapOf(
        DataType.SONGS to false,
        DataType.ALBUMS to false,
        DataType.ARTISTS to false,
        DataType.GENRES to false,
        DataType.PLAYLISTS to false,
        DataType.AUDIO_BOOKS to false,
        DataType.FOLDERS to false
    )

    /**
     * Clears every list, except songs when keepSongs is true. Unlike clearData, this never calls
     * dataChangeEvent.postValue.
     */
    fun resetData(keepSongs: Boolean) {
        try {
            // A kept song list has its flag recomputed from its size: 0 kept songs leave SONGS not
            // loaded, and 5 kept songs leave it loaded.
            if (!keepSongs) {
                songs.clear()
            }
            albums.clear()
            artists.clear()
            genres.clear()
            playlists.clear()
            audioBooks.clear()
            folders.clear()

            // Update loaded flags
            loadedFlags[DataType.SONGS] = songs.isNotEmpty()
            loadedFlags[DataType.ALBUMS] = false
            loadedFlags[DataType.ARTISTS] = false
            loadedFlags[DataType.GENRES] = false
            loadedFlags[DataType.PLAYLISTS] = false
            loadedFlags[DataType.AUDIO_BOOKS] = false
            loadedFlags[DataType.FOLDERS] = false
        } catch (e: Exception) {
        }
    }

    /**
     * Empties one list, marks it unloaded and posts the type. A type with no branch is still
     * posted, with nothing cleared. A swallowed exception also skips the post.
     */
    fun clearData(dataType: DataType) {
        try {
            when (dataType) {
                DataType.SONGS -> {
                    songs.clear()
                    loadedFlags[DataType.SONGS] = false
                }

                DataType.ALBUMS -> {
                    albums.clear()
                    loadedFlags[DataType.ALBUMS] = false
                }

                DataType.ARTISTS -> {
                    artists.clear()
                    loadedFlags[DataType.ARTISTS] = false
                }

                DataType.GENRES -> {
                    genres.clear()
                    loadedFlags[DataType.GENRES] = false
                }

                DataType.PLAYLISTS -> {
                    playlists.clear()
                    loadedFlags[DataType.PLAYLISTS] = false
                }

                DataType.AUDIO_BOOKS -> {
                    audioBooks.clear()
                    loadedFlags[DataType.AUDIO_BOOKS] = false
                }

                DataType.FOLDERS -> {
                    folders.clear()
                    loadedFlags[DataType.FOLDERS] = false
                }

                else -> {}
            }
            dataChangeEvent.postValue(dataType)
        } catch (e: Exception) {
        }
    }

    fun getAlbums(): ArrayList<Album> {
        return albums
    }

    fun getArtists(): ArrayList<Artist> {
        return artists
    }

    fun getAudioBooks(): ArrayList<AudioBook> {
        return audioBooks
    }

    /**
     * Returned as MutableLiveData, so holders can also post or set values themselves.
     */
    fun getDataChangeEvent(): MutableLiveData<DataType> {
        return dataChangeEvent
    }

    fun getFolders(): ArrayList<Folder> {
        return folders
    }

    fun getGenres(): ArrayList<Genre> {
        return genres
    }

    fun getPlaylists(): ArrayList<Playlist> {
        return playlists
    }

    fun getSongs(): ArrayList<Song> {
        return songs
    }

    /**
     * Throws NullPointerException for a DataType that has no entry in loadedFlags, because the
     * lookup is asserted non-null.
     */
    fun isLoaded(dataType: DataType): Boolean {
        return loadedFlags[dataType]!!
    }

    /**
     * Does nothing unless data is a Folder that is in the list. remove drops the first equal
     * element and leaves the loaded flag and dataChangeEvent untouched.
     */
    fun removeFolder(data: Any) {
        if (data is Folder) {
            if (!UtilsLib.isEmptyList(folders) && folders.contains(data)) {
                try {
                    folders.remove(data)
                } catch (e: Exception) {
                    DebugLog.loge(e)
                }
            }
        }
    }

    /**
     * Always notifies observers. Use updateData with notifyChange false to refill silently.
     */
    fun setData(dataType: DataType, data: List<Any>) {
        updateData(dataType, data, true)
    }

    /**
     * The list casts are unchecked, so callers must pass elements that match dataType. A mismatch
     * is stored as is and only fails when its items are read. A type with no branch is still
     * marked loaded, and an exception skips both the flag and the post.
     */
    @Suppress("UNCHECKED_CAST")
    fun updateData(dataType: DataType, data: List<Any>, notifyChange: Boolean) {
        try {
            when (dataType) {
                DataType.SONGS -> {
                    songs.clear()
                    songs.addAll(data as List<Song>)
                }

                DataType.ALBUMS -> {
                    albums.clear()
                    albums.addAll(data as List<Album>)
                }

                DataType.ARTISTS -> {
                    artists.clear()
                    artists.addAll(data as List<Artist>)
                }

                DataType.GENRES -> {
                    genres.clear()
                    genres.addAll(data as List<Genre>)
                }

                DataType.PLAYLISTS -> {
                    playlists.clear()
                    playlists.addAll(data as List<Playlist>)
                }

                DataType.AUDIO_BOOKS -> {
                    audioBooks.clear()
                    audioBooks.addAll(data as List<AudioBook>)
                }

                DataType.FOLDERS -> {
                    folders.clear()
                    folders.addAll(data as List<Folder>)
                }

                else -> {}
            }
            // Update loaded flag for the data type
            loadedFlags[dataType] = true

            // Notify change only if requested
            if (notifyChange) {
                dataChangeEvent.postValue(dataType)
            }
        } catch (e: Exception) {
        }
    }
}
