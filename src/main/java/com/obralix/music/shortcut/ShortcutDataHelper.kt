/*
 * Builds ranked shortcut lists for albums, artists, genres, folders and playlists from song rows,
 * playlists and included folders read from the local database. Two entry points gather these three
 * inputs in parallel, one with plain threads joined by a blocking caller and one with coroutines,
 * and both pass them to calculateData. calculateData adds up play counts per group, sorts each
 * group by its total and builds the playlist list with favorites and smart playlists. A weakly
 * held Context decides which types to skip, and calculateData sets it back to null at the end of
 * each run.
 */
package com.obralix.music.shortcut

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Looper
import app.di.AppModule
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.dao.GreenDAOHelper
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Album
import com.obralix.music.data.models.Artist
import com.obralix.music.data.models.Folder
import com.obralix.music.data.models.Genre
import com.obralix.music.data.models.Playlist
import com.obralix.music.data.models.Shortcutable
import com.obralix.music.data.models.SongCustomModel
import com.obralix.music.shortcut.ShortcutHelper.TYPE
import com.obralix.music.ui.main.AbsMainActivity
import app.playlist3.PlaylistDefaults
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Reached through the lazily created shared instance. A caller sets context before loading so that
 * isTypeDisabled can ask the activity.
 */
class ShortcutDataHelper {
    /**
     * Holds the context weakly so the singleton does not keep an activity alive. It starts empty,
     * so context reads null until it is assigned.
     */
    private var contextRef =
        WeakReference<Context?>(null)
    var context: Context?
        get() = contextRef.get()
        set(context) {
            contextRef = WeakReference<Context?>(context)
        }

    /**
     * Loads the three inputs for calculateData on three child threads and returns from run only
     * after all of them have joined. Each child writes a different field, so once a caller's join
     * returns, every field is set.
     */
    class DataLoaderThread : Thread() {
        private val daoHelper: GreenDAOHelper
        private val typeMap: HashMap<TYPE, List<Shortcutable>> =
            HashMap<TYPE, List<Shortcutable>>()
        /**
         * Reading this before run has completed throws, which is why loadShortcutData joins before
         * it reads the field.
         */
        lateinit var songListMostPlayed: List<SongCustomModel>
        /**
         * Keyed by playlist id. Each counter starts empty, and calculateData adds play counts to
         * it later.
         */
        val playlistMap: HashMap<Long, SongGroupsCounter<Playlist>>
        val folderMap: HashMap<Long, SongGroupsCounter<Folder>>


        init {
            daoHelper = AppModule.getInstance().getOrInitDaoHelper(BaseApplication.getInstance())
            playlistMap = HashMap()
            folderMap = HashMap<Long, SongGroupsCounter<Folder>>()
        }

        override fun run() {
            val loadPlaylistThread = Thread {
                loadPlaylists()
            }


            val loadSongThread = Thread {
                loadSongs()
            }

            val loadFolderThread = Thread {
                loadFolders()
            }

            loadPlaylistThread.start()
            loadSongThread.start()
            loadFolderThread.start()

            // The order of the joins does not matter, because run waits for all three threads
            // either way.
            loadPlaylistThread.join()
            loadSongThread.join()
            loadFolderThread.join()
        }

        private fun loadPlaylists() {
            val playlists = daoHelper.getPlaylistsWFavoriteFast()
            // A null result leaves the map empty. The returned collection is closed once its
            // entries have been read.
            playlists?.apply {
                for (p in this) {
                    playlistMap[p.id] = SongGroupsCounter(p)
                }
                close()
            }
        }

        private fun loadSongs() {
            // calculateData expects rows of the same song to sit next to each other, because it
            // detects a new song only when cursorId changes.
            songListMostPlayed = daoHelper.allSongCustom
        }

        private fun loadFolders() {
            // Only included folders get an entry, so a song stored in any other folder adds to no
            // folder count.
            val folders = daoHelper.includeFolder
            for (f in folders) {
                folderMap[f.id] = SongGroupsCounter(f)
            }
        }
    }

    /**
     * Must not be called on the main thread; loads the data on worker threads and waits for them.
     */
    @Throws(InterruptedException::class)
    fun loadShortcutData(): HashMap<TYPE, List<Shortcutable>> {
        // On a background thread that has no looper, myLooper returns null, so this check passes
        // there as well.
        if (Looper.myLooper() == Looper.getMainLooper()
        ) {
            throw RuntimeException("Kh\u00f4ng \u0111\u01b0\u01a1\u0323c cha\u0323y ha\u0300m na\u0300y tr\u00ean main")
        }
        // Blocks the caller until the loader thread, and so all three child loads, has finished.
        val dataLoaderThread = DataLoaderThread()
        dataLoaderThread.start()
        dataLoaderThread.join()
        return calculateData(dataLoaderThread.songListMostPlayed, dataLoaderThread.playlistMap, dataLoaderThread.folderMap)
    }

    /**
     * Album, artist, genre and folder totals grow once per song, but a playlist total grows for
     * every row. For example, a song with cursorId 7 and playCount 4 that appears in playlists 3
     * and 5 arrives as two rows: its album gets 4 once, while playlists 3 and 5 each get 4.
     */
    private fun calculateData(
        listMostPlayed: List<SongCustomModel>,
        playlistMap: HashMap<Long, SongGroupsCounter<Playlist>>,
        folderMap: HashMap<Long, SongGroupsCounter<Folder>>
    ): HashMap<TYPE, List<Shortcutable>> {
        val groups = HashMap<TYPE, List<Shortcutable>>()

        // Albums, artists and genres are keyed by name, so two albums with the same name merge
        // into one entry that keeps the albumId of the first song seen.
        var albumMap = HashMap<String, SongGroupsCounter<Album>>()
        var artistMap = HashMap<String, SongGroupsCounter<Artist>>()
        var genreMap = HashMap<String, SongGroupsCounter<Genre>>()

        // Consecutive rows with the same cursor id belong to the same song
        var lastId = -1
        for (song in listMostPlayed) {
            // Only the first row of each song adds to its album, artist, genre and folder.
            if (song.cursorId != lastId) {
                val albumName = song.albumName
                if (albumName != null) {
                    var album = albumMap[albumName]
                    if (album == null) {
                        // Album art comes from the album id, which is asserted to be non-null
                        // here. Artists and genres instead fall back to no art when the id is
                        // missing.
                        val albumArtUri = ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/albumart"),
                            song.albumId!!
                        )
                        // The model's count argument is 0, because the running total is kept in
                        // the SongGroupsCounter.
                        val m = Album(song.albumId!!, albumName, "", 0, albumArtUri)
                        album = SongGroupsCounter(m)
                        albumMap[albumName] = album
                    }
                    album!!.addCount(song.playCount)
                }
                val artistName = song.artistName
                if (artistName != null) {
                    var artistModel = artistMap[artistName]
                    if (artistModel == null) {
                        // An artist takes its art from the first of its songs that is seen.
                        val albumArt: Uri? = if (song.albumId != null) ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/albumart"),
                            song.albumId!!
                        ) else null
                        val m = Artist(artistName, 0, 0, albumArt)
                        artistModel = SongGroupsCounter(m)
                        artistMap[artistName] = artistModel
                    }
                    artistModel.addCount(song.playCount)
                }
                val genre = song.genreName
                if (genre != null) {
                    var genreModel = genreMap[genre]
                    if (genreModel == null) {
                        val albumArt: Uri? = if (song.albumId != null) ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/albumart"),
                            song.albumId!!
                        ) else null
                        val m = Genre(0, genre, 0, 0, albumArt)
                        genreModel = SongGroupsCounter(m)
                        genreMap[genre] = genreModel
                    }
                    genreModel.addCount(song.playCount)
                }

                // Only included folders have entries. Setting checked marks a folder that has at
                // least one song row, and folders without that mark are left out of the result
                // later.
                if (song.folderId != null) {
                    val folderModel = folderMap[song.folderId!!.toLong()]
                    if (folderModel != null) {
                        folderModel.checked = true
                        folderModel.addCount(song.playCount)
                    }
                }
            }
            // This check sits outside the cursorId test, so every row, including repeats of the
            // same song, credits its own playlist.
            if (song.playlistId != null) {
                val playlistModel = playlistMap[song.playlistId!!.toLong()]
                playlistModel?.addCount(song.playCount)
            }
            lastId = song.cursorId
        }

        val albums = if (isTypeDisabled(TYPE.E_ALBUM)) emptyList() else albumMap.values
            .sortedByDescending { it.count }
            .map { mo -> mo.model }

        val artists = if (isTypeDisabled(TYPE.E_ARTIST)) emptyList() else artistMap.values
            .sortedByDescending { it.count }
            .map { mo -> mo.model }

        val genres = if (isTypeDisabled(TYPE.E_GENRE)) emptyList() else genreMap.values
            .sortedByDescending { it.count }
            .map { mo -> mo.model }

        val folders: MutableList<Folder> = ArrayList()
        // Folders are added in descending order of count, skipping any that no song row reached.
        if (!isTypeDisabled(TYPE.E_FOLDER)) folderMap.values
            .sortedByDescending { it.count }
            .forEach { folderModel -> if (folderModel.checked) folders.add(folderModel.model) }

        val playlists: MutableList<Playlist> = ArrayList()
        if (!isTypeDisabled(TYPE.E_PLAYLIST)) {
            // Favorites first, then by play count descending
            playlistMap.values
                .sortedWith { o1, o2 ->
                    val p1 = o1.model
                    val p2 = o2.model
                    if (p1.favorite) -1 else if (p2.favorite) 1 else o2.count.compareTo(
                        o1.count
                    )
                }
                .forEach { playlistModel -> playlists.add(playlistModel.model) }
        }

        // A disabled type still gets an entry, holding an empty list.
        groups[TYPE.E_ALBUM] = albums
        groups[TYPE.E_ARTIST] = artists
        groups[TYPE.E_GENRE] = genres
        groups[TYPE.E_FOLDER] = folders
        if (!isTypeDisabled(TYPE.E_PLAYLIST)) {
            var addedFavorite = false
            // If the sorted list does not start with a favorite playlist, the one returned by
            // saveFavoritesPlaylist is put first. In both branches, addedFavorite records that
            // index 0 holds the favorites playlist.
            if (playlists.size <= 0 || !playlists.get(0).favorite) {
                val favorites =
                    AppModule.getInstance().getOrInitDaoHelper(BaseApplication.getInstance())
                        .saveFavoritesPlaylist()
                if (favorites != null) {
                    addedFavorite = true
                    playlists.add(0, favorites)
                }
            } else {
                addedFavorite = true
            }
            // The smart playlists go in straight after the favorites playlist, or at the front
            // when there is none. For example, [Fav, A, B] becomes [Fav, RecentlyAdded,
            // RecentlyPlayed, MostPlayed, A, B].
            if (PreferenceHelper.getSmartPlaylistShow(baseContext) && !isTypeDisabled(TYPE.E_PLAYLIST)) {
                playlists.addAll(
                    if (addedFavorite) 1 else 0,
                    listOf(
                        PlaylistDefaults.createRecentlyAddedPlaylist(baseContext),
                        PlaylistDefaults.createRecentlyPlayedPlaylist(baseContext),
                        PlaylistDefaults.createMostPlayedPlaylist(baseContext)
                    )
                )
            } else if (addedFavorite) {
                // When smart playlists are hidden, the favorites playlist at index 0 is removed
                // again.
                playlists.removeAt(0)
            }
        }
        groups[TYPE.E_PLAYLIST] = playlists
        // Because the context is cleared here, a later call sees null unless the caller assigns
        // the context again.
        context = null
        return groups
    }

    /**
     * Returns false when the context is null or is not an AbsMainActivity, so every type is then
     * included. Otherwise it returns what isShortcutTypeEnabled on the activity reports.
     */
    private fun isTypeDisabled(type: TYPE): Boolean {
        val context = context
        return context is AbsMainActivity && context.isShortcutTypeEnabled(type)
    }

    companion object {
        /**
         * The application context, used for preferences and smart playlists, does not depend on
         * the weakly held context.
         */
        private val baseContext : Context by lazy { BaseApplication.appContext }
        /**
         * Kotlin's default lazy is synchronized, so concurrent first reads all get the same
         * instance.
         */
        @JvmStatic
        val instance: ShortcutDataHelper by lazy { ShortcutDataHelper() }

    }

    /**
     * Coroutine counterpart of loadShortcutData without the main-thread check. The three async
     * loads run on the caller's dispatcher, and if one of them fails, coroutineScope cancels the
     * others and rethrows.
     */
    suspend fun getAllDataWithCount(): HashMap<TYPE, List<Shortcutable>> = coroutineScope {
        val daoHelper = AppModule.getInstance().getOrInitDaoHelper(BaseApplication.getInstance())

        val listMostPlayedAsync = async { daoHelper.getAllSongCustom() }

        val playlistMapAsync = async {
            val playlistMap = HashMap<Long, SongGroupsCounter<Playlist>>()
            val playlists = daoHelper.getPlaylistsWFavoriteFast()
            if (playlists != null) {
                for (p in playlists) {
                    playlistMap[p.id] = SongGroupsCounter(p)
                }
                playlists.close()
            }
            playlistMap
        }

        val folderMapAsync = async {
            val folderMap = HashMap<Long, SongGroupsCounter<Folder>>()
            val folders = daoHelper.getIncludeFolder()
            for (f in folders) {
                folderMap[f.id] = SongGroupsCounter(f)
            }
            folderMap
        }

        // All three results are awaited before calculateData runs, so it always gets complete
        // inputs.
        val listMostPlayed = listMostPlayedAsync.await()
        val playlistMap = playlistMapAsync.await()
        val folderMap = folderMapAsync.await()

        calculateData(
            listMostPlayed,
            playlistMap,
            folderMap
        )
    }
}
