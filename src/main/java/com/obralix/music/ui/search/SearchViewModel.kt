/*
 * Runs a case-insensitive text search over the media library and publishes the grouped matches to
 * the screen's observers. performSearch records the query and type as the current search. It then
 * launches a main-thread coroutine that either runs every per-type search at once and passes the
 * lists to publishResults, or runs one search and publishes it directly. Each searchX method
 * switches to the IO dispatcher and reads its list from songManager when that type is loaded.
 * Otherwise it builds the list from greenDaoHelper and stores it back with updateData before
 * filtering through matchesText. Results are only published while query and type still equal
 * currentTextSearch and currentSearchType. EventBus messages clear the affected cached type in
 * songManager and call startSearch.
 */
package com.obralix.music.ui.search

import android.app.Application
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.obralix.music.BaseApplication
import com.obralix.music.DataType
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Album
import com.obralix.music.data.models.Artist
import com.obralix.music.data.models.AudioBook
import com.obralix.music.data.models.Folder
import com.obralix.music.data.models.Genre
import com.obralix.music.data.models.Playlist
import com.obralix.music.data.models.Song
import com.obralix.music.evenbus.Event
import com.obralix.music.helper.LibraryListBuilder.buildAlbums
import com.obralix.music.helper.LibraryListBuilder.buildGenres
import com.obralix.music.helper.LibraryListBuilder.buildArtists
import com.utility.DebugLog
import io.reactivex.disposables.CompositeDisposable
import app.events.EventEnvelope
import audiobook.AudioBookCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Relies on songManager, greenDaoHelper, searchResults, resultCount, songs, audioBooks and the
 * current-search fields, none of which are declared here, so all of them come from
 * BaseSearchViewModel.
 */
open class SearchViewModel(
        application: Application,
        lifecycleOwner: LifecycleOwner,
        mCompositeDisposable: CompositeDisposable
) : BaseSearchViewModel(application, lifecycleOwner, mCompositeDisposable) {
    /**
     * Log tag shared by every search method's start, finish and timing messages.
     */
    private val tag = SearchViewModel::class.java.simpleName


    /**
     * Runs during construction: the data-change observer is tied to lifecycleOwner, so it stops
     * when that owner is destroyed. EventBus registration is what lets onMessageEvent receive
     * events. An exception from register, such as a repeated registration, is swallowed so
     * construction still completes. onCleared undoes the registration.
     */
    init {
        songManager.getDataChangeEvent().observe(lifecycleOwner, dataUpdateState)
        isObserving = true
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Called only from searchFolders, on the IO dispatcher, when songManager has no folder data.
     * The list it returns is what searchFolders caches and filters. searchFolders also checks
     * songIncludeList size again while matching.
     */
    private fun filterFoldersWithSongs(): MutableList<Folder> {
        val mutableListOfFolders = greenDaoHelper.includeFolderNameASC

        // Resolve each folder's song list through its getter
        mutableListOfFolders.forEach { folder ->
            folder.getSongIncludeList()
        }

        mutableListOfFolders.filter {
            return@filter (it.songIncludeList.size > 0)
        }
        return mutableListOfFolders
    }

    /**
     * Supplies the song list behind searchSongs, searchAlbums, searchArtists and searchGenres.
     * When songs are not loaded, it queries the database in the user's preferred sort order and
     * passes the result to appHelper.updateData. If the application instance or appHelper is null,
     * that update is skipped by the safe calls, but the list is still returned. Under
     * SearchType.ALL these four callers run concurrently, so more than one of them can reach the
     * database branch before songs are marked loaded.
     */
    private suspend fun loadOriginalSongs(): List<Song> {
        return withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val mContext = BaseApplication.appContext
            if (!songManager.isLoaded(DataType.SONGS)) {
                val mSongOriginalList: ArrayList<Song> = ArrayList(greenDaoHelper.getSongList(PreferenceHelper.getSongSortBy(mContext), PreferenceHelper.getSongSortAscending(mContext)))
                BaseApplication.getInstance()?.appHelper?.updateData(DataType.SONGS, mSongOriginalList, false)
                return@withContext mSongOriginalList
            } else {
                // Copies songManager's songs into a new ArrayList, so the caller iterates its own
                // list rather than the shared one.
                val songs = ArrayList(songManager.getSongs())
                return@withContext songs
            }
        }
    }

    /**
     * Used only for SearchType.ALL. Because the map is a LinkedHashMap, headers always appear in
     * the fixed order songs, albums, artists, genres, playlists, audiobooks, folders, and empty
     * types get no entry. Example: songs empty, 3 albums, 2 artists, the rest empty. The result is
     * {ALBUMS (isLoading = true), ARTISTS (isLoading left unset)}.
     */
    private fun publishResults(
            text: String,
            type: SearchType,
            songList: List<Song>,
            albumList: List<Album>,
            artistList: List<Artist>,
            genreList: List<Genre>,
            playlistList: List<Playlist>,
            audioBookList: List<AudioBook>,
            folderList: List<Folder>
    ) {
        Log.d(tag, "\n--------finishSearch: \"$text\"--------\n")

        // Staleness check: if a newer performSearch changed the text or type while this search
        // ran, these results are dropped. In that case isSearchInProgress and the observers are
        // left alone.
        if (TextUtils.equals(text, currentTextSearch) && currentSearchType == type) {
            val results = LinkedHashMap<ItemHeaderType, SearchResults>()
            val itemListWithHeader: MutableList<Any?> = mutableListOf()

            // Turns true after the first non-empty type, so only that first type gets isLoading =
            // true.
            var hasEnabledType = false

            if (songList.isNotEmpty()) {
                itemListWithHeader.add(ItemHeaderType.SONGS)
                itemListWithHeader.addAll(songList)


                val result = SearchResults().apply {
                    this.isLoading = true // the songs is default open
                    this.items = songList
                }
                results[ItemHeaderType.SONGS] = result
                hasEnabledType = true
            }
            if (albumList.isNotEmpty()) {
                itemListWithHeader.add(ItemHeaderType.ALBUMS)
                itemListWithHeader.addAll(albumList)

                val result = SearchResults().apply {
                    if (!hasEnabledType) this.isLoading = true // the first Not empty result should be Enabled Item
                    this.items = albumList

                }
                results[ItemHeaderType.ALBUMS] = result
                hasEnabledType = true
            }
            if (artistList.isNotEmpty()) {
                itemListWithHeader.add(ItemHeaderType.ARTISTS)
                itemListWithHeader.addAll(artistList)

                val result = SearchResults().apply {
                    if (!hasEnabledType) this.isLoading = true
                    this.items = artistList
                }
                results[ItemHeaderType.ARTISTS] = result
                hasEnabledType = true
            }
            if (genreList.isNotEmpty()) {
                itemListWithHeader.add(ItemHeaderType.GENRES)
                itemListWithHeader.addAll(genreList)

                val result = SearchResults().apply {
                    if (!hasEnabledType) this.isLoading = true
                    this.items = genreList
                }
                results[ItemHeaderType.GENRES] = result
                hasEnabledType = true
            }
            if (playlistList.isNotEmpty()) {
                itemListWithHeader.add(ItemHeaderType.PLAYLISTS)
                itemListWithHeader.addAll(playlistList)

                val result = SearchResults().apply {
                    if (!hasEnabledType) this.isLoading = true
                    this.items = playlistList
                }
                results[ItemHeaderType.PLAYLISTS] = result
                hasEnabledType = true
            }
            if (audioBookList.isNotEmpty()) {
                itemListWithHeader.add(ItemHeaderType.AUDIO_BOOKS)
                itemListWithHeader.addAll(audioBookList)

                val result = SearchResults().apply {
                    if (!hasEnabledType) this.isLoading = true
                    this.items = audioBookList
                }
                results[ItemHeaderType.AUDIO_BOOKS] = result
                hasEnabledType = true
            }
            if (folderList.isNotEmpty()) {
                itemListWithHeader.add(ItemHeaderType.FOLDERS)
                itemListWithHeader.addAll(folderList)

                val result = SearchResults().apply {
                    if (!hasEnabledType) this.isLoading = true
                    this.items = folderList
                }
                results[ItemHeaderType.FOLDERS] = result
                hasEnabledType = true
            }

            // Add to cache
            this.songs.addAll(songList)
            // performSearch cleared songs and audioBooks before launching, so after this they hold
            // exactly this query's matches.
            this.audioBooks.addAll(audioBookList)

            // Let it Last
            itemListWithHeader.add(null)

            // Clears the flag, sets searchResults to the (text, (type, map)) pair, and then sets
            // resultCount to 2, the same value the single-type path sets on publish.
            isSearchInProgress = false
            searchResults.value = Pair(text, Pair(type, results))
            resultCount.value = 2
        }
    }

    /**
     * Returns albums whose albumName contains the query, ignoring case. albumName is the only
     * field checked.
     */
    internal suspend fun searchAlbums(txtSearch: String): List<Album> {
        return withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchAlbums with text \"$txtSearch\"")

            val listAllAlbum: MutableList<Album> = mutableListOf()
            val matchedAlbums: MutableList<Album> = mutableListOf()

            // When songManager has no album data, albums are built from the full song list with
            // buildAlbums and stored back with updateData, so a later search can take the loaded
            // branch instead.
            if (songManager.isLoaded(DataType.ALBUMS)) {
                listAllAlbum.addAll(songManager.getAlbums())
            } else {
                // Split albums from Songs
                val albums = buildAlbums(loadOriginalSongs())
                listAllAlbum.addAll(albums)

                Log.e(tag, "CenterDataStore not have Album data - splitAlbums: ${albums.size}")
                songManager.updateData(DataType.ALBUMS, listAllAlbum, false)
            }

            for (album in listAllAlbum) {
                // An exception while matching one album skips only that album; the rest of the
                // loop continues.
                try {
                    if (matchesText(album.albumName, txtSearch).first) {
                        matchedAlbums.add(album)
                    }
                } catch (e: Exception) {
                }
            }

            // Logs the match count and the elapsed milliseconds since startTime.
            Log.d(tag, "searchAlbums with text \"$txtSearch\" -> Found ${matchedAlbums.size} items | Take time: ${System.currentTimeMillis() - startTime} milliseconds")
            return@withContext matchedAlbums
        }
    }

    /**
     * Same flow as searchAlbums: use loaded artists, or build them from songs with buildArtists
     * and store them in songManager, then match on artistName.
     */
    internal suspend fun searchArtists(txtSearch: String): List<Artist> {
        return withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchArtists with text \"$txtSearch\"")

            val listAllArtist: MutableList<Artist> = mutableListOf()
            val matchedArtists: MutableList<Artist> = mutableListOf()

            if (songManager.isLoaded(DataType.ARTISTS)) {
                listAllArtist.addAll(songManager.getArtists())
            } else {
                // Split Artist from Songs
                val artists = buildArtists(loadOriginalSongs())
                listAllArtist.addAll(artists)

                Log.e(tag, "CenterDataStore not have Artist data - splitArtists: ${artists.size}")
                songManager.updateData(DataType.ARTISTS, listAllArtist, false)
            }

            for (artist in listAllArtist) {
                try {
                    if (matchesText(artist.artistName, txtSearch).first) {
                        matchedArtists.add(artist)
                    }
                } catch (e: Exception) {
                }
            }

            Log.d(tag, "searchArtists with text \"$txtSearch\" -> Found ${matchedArtists.size} items | Take time: ${System.currentTimeMillis() - startTime} milliseconds")
            return@withContext matchedArtists
        }
    }

    /**
     * Matching is on the linked song's title, not on any audiobook field. Before matching, each
     * audiobook must be joined to its song when the data has to be loaded.
     */
    internal suspend fun searchAudioBooks(txtSearch: String): List<AudioBook> {
        return withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchAudioBooks with text \"$txtSearch\"")

            val listAllAudioBooks: MutableList<AudioBook> = mutableListOf()
            val matchedAudioBooks: MutableList<AudioBook> = mutableListOf()

            if (songManager.isLoaded(DataType.AUDIO_BOOKS)) {
                listAllAudioBooks.addAll(songManager.getAudioBooks())
            } else {
                // AudioBook
                val mContext = BaseApplication.appContext
                // Both the songs and the audiobooks come from the database here, and the songs are
                // sorted by the audiobook sort preferences.
                val songOfAudioBook = greenDaoHelper.getAllSongsInAudioBook(PreferenceHelper.getAudiobookSortBy(mContext), PreferenceHelper.getAudiobookSortAscending(mContext))
                val audioBooks = greenDaoHelper.audioBooks

                // Create a HashMap to store Songs with Cursor ID as the key
                val songsHashMap = HashMap<Int?, Song>()
                for (song in songOfAudioBook) {
                    songsHashMap[song.cursorId] = song
                }

                // Update AudioBooks with corresponding Songs
                for (audioBook in audioBooks) {
                    // The join is audioBook.trackId to song.cursorId. An audiobook with no
                    // matching key keeps whatever song value it already had.
                    if (songsHashMap.containsKey(audioBook.trackId)) {
                        audioBook.song = songsHashMap[audioBook.trackId]
                    }
                }

                listAllAudioBooks.addAll(audioBooks)
                // The joined list also goes to AudioBookCache and into songManager, so both hold
                // the same audiobook objects.
                AudioBookCache.getInstance().setAudioBooks(audioBooks)

                Log.e(tag, "CenterDataStore not have AudioBook data - getAudioBook: ${audioBooks.size}")
                songManager.updateData(DataType.AUDIO_BOOKS, listAllAudioBooks, false)
            }

            for (audioBook in listAllAudioBooks) {
                try {
                    // Audiobooks whose song is still null can never match.
                    if (audioBook.song != null) {
                        if (matchesText(audioBook.song!!.title, txtSearch).first) {
                            matchedAudioBooks.add(audioBook)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            Log.d(tag, "searchAudioBooks with text \"$txtSearch\" -> Found ${matchedAudioBooks.size} items | Take time: ${System.currentTimeMillis() - startTime} milliseconds")
            return@withContext matchedAudioBooks
        }
    }

    /**
     * Folders need at least one included song to match, besides a name match. The empty-text case
     * never reaches here because performSearch returns early.
     */
    internal suspend fun searchFolders(txtSearch: String): List<Folder> {
        return withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchFolders with text \"$txtSearch\"")

            val listAllFolder: MutableList<Folder> = mutableListOf()
            val matchedFolders: MutableList<Folder> = mutableListOf()

            if (!songManager.isLoaded(DataType.FOLDERS)) {
                val folders = filterFoldersWithSongs()
                listAllFolder.addAll(folders)

                Log.e(tag, "CenterDataStore not have Folder data - getFolders: ${folders.size}")
                songManager.updateData(DataType.FOLDERS, listAllFolder, false)
            } else {
                listAllFolder.addAll(songManager.getFolders())
            }

            for (folder in listAllFolder) {
                try {
                    // The songIncludeList size check repeats for cached folders as well as freshly
                    // loaded ones, so a folder whose list is empty is skipped either way.
                    if (matchesText(folder.name, txtSearch).first && folder.songIncludeList.size > 0) {
                        matchedFolders.add(folder)
                    }
                } catch (e: Exception) {
                }
            }

            Log.d(tag, "searchFolders with text \"$txtSearch\" -> Found ${matchedFolders.size} items | Take time: ${System.currentTimeMillis() - startTime} milliseconds")
            return@withContext matchedFolders
        }
    }

    /**
     * Same flow as searchAlbums: use loaded genres, or build them from songs with buildGenres and
     * store them in songManager, then match on genreName.
     */
    internal suspend fun searchGenres(txtSearch: String): List<Genre> {
        return withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchGenres with text \"$txtSearch\"")

            val listAllGenre: MutableList<Genre> = mutableListOf()
            val matchedGenres: MutableList<Genre> = mutableListOf()

            if (songManager.isLoaded(DataType.GENRES)) {
                listAllGenre.addAll(songManager.getGenres())
            } else {
                // Split Genre
                val genres = buildGenres(loadOriginalSongs())
                listAllGenre.addAll(genres)

                Log.e(tag, "CenterDataStore not have Genre data - splitGenres: ${genres.size}")
                songManager.updateData(DataType.GENRES, listAllGenre, false)
            }

            for (genre in listAllGenre) {
                try {
                    if (matchesText(genre.genreName, txtSearch).first) {
                        matchedGenres.add(genre)
                    }
                } catch (e: Exception) {
                }
            }

            Log.d(tag, "searchGenres with text \"$txtSearch\" -> Found ${matchedGenres.size} items | Take time: ${System.currentTimeMillis() - startTime} milliseconds")
            return@withContext matchedGenres
        }
    }

    /**
     * Matches on showedPlaylistName, the displayed name. Loaded playlists come from songManager
     * as-is. Freshly read ones get their derived fields filled in first.
     */
    internal suspend fun searchPlaylists(txtSearch: String): List<Playlist> {
        return withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchPlaylists with text \"$txtSearch\"")

            val listAllPlaylist: MutableList<Playlist> = mutableListOf()
            val matchedPlaylists: MutableList<Playlist> = mutableListOf()

            if (!songManager.isLoaded(DataType.PLAYLISTS)) {
                val mContext = BaseApplication.appContext
                // The third preference, getSmartPlaylistShow, is passed through with the sort
                // settings to decide the playlist list the database returns.
                val playlists = greenDaoHelper.getPlaylistList(
                        PreferenceHelper.getPlaylistSort(mContext),
                        PreferenceHelper.getPlaylistSortAscending(mContext),
                        PreferenceHelper.getSmartPlaylistShow(mContext))
                // For each playlist: reset its song list, then load songAvatar from its id, then
                // set noOfTracks to the size of songShowInPlaylist. The count is taken after the
                // reset.
                playlists?.forEach {
                    it.resetSongList()
                    it.songAvatar = greenDaoHelper.getASongListOfPlaylist(it.id)
                    it.noOfTracks = it.songShowInPlaylist.size
                }
                listAllPlaylist.addAll(playlists)

                Log.e(tag, "CenterDataStore not have Playlist data - getPlaylist: ${playlists.size}")
                songManager.updateData(DataType.PLAYLISTS, listAllPlaylist, false)
            } else {
                listAllPlaylist.addAll(songManager.getPlaylists())
            }

            for (playlist in listAllPlaylist) {
                try {
                    if (matchesText(playlist.showedPlaylistName, txtSearch).first) {
                        matchedPlaylists.add(playlist)
                    }
                } catch (e: Exception) {
                }
            }

            Log.d(tag, "searchPlaylists with text \"$txtSearch\" -> Found ${matchedPlaylists.size} items | Take time: ${System.currentTimeMillis() - startTime} milliseconds")
            return@withContext matchedPlaylists
        }
    }

    /**
     * Always reads through loadOriginalSongs, so songs are never looked up as a separate
     * songManager type here.
     */
    internal suspend fun searchSongs(txtSearch: String): List<Song> {
        return withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val startTime = System.currentTimeMillis()
            Log.d(tag, "searchSongs with text \"$txtSearch\"")

            val listAllSong = loadOriginalSongs()
            val matchedSongs: MutableList<Song> = mutableListOf()

            for (song in listAllSong) {
                if (song != null) {
                    try {
                        // Null songs, excluded songs and trashed songs never appear in results,
                        // even when the title matches.
                        if (song.exclude || song.trash)
                            continue
                        if (matchesText(song.title, txtSearch).first) {
                            matchedSongs.add(song)
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            Log.d(tag, "searchSongs with text \"$txtSearch\" -> Found ${matchedSongs.size} items | Take time: ${System.currentTimeMillis() - startTime} milliseconds")
            return@withContext matchedSongs
        }
    }

    /**
     * Must run on the main thread, because it writes the LiveData values directly. It clears the
     * songs and audioBooks caches and records the text and type as current before anything else.
     * Both publish paths compare against those recorded values, so a later call makes an earlier
     * unfinished search's results stale.
     */
    override fun performSearch(txtSearch: String, searchType: SearchType) {
        isSearchInProgress = true
        songs.clear()
        audioBooks.clear()
        currentTextSearch = txtSearch
        currentSearchType = searchType

        // Empty text publishes an empty map at once, without launching a coroutine. resultCount is
        // not touched in this case.
        if (TextUtils.isEmpty(txtSearch)) {
            isSearchInProgress = false
            searchResults.value = Pair(txtSearch, Pair(searchType, LinkedHashMap()))
            return
        }

        // In the coroutine, resultCount is set to 0 here, then to 1 when the coroutine starts, and
        // to 2 once results are published.
        resultCount.value = 0
        viewModelScope.launch(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
            Log.d(tag, "\n--------startSearch: \"$txtSearch\"--------\n")

            resultCount.value = 1
            val searchResultData: MutableList<Any>
            val itemHeaderType: ItemHeaderType

            // Each async is a child of this main-thread launch, and each search moves its work to
            // the IO dispatcher. So all seven searches run in parallel, and awaiting them one
            // after another does not make them run in sequence. If any search throws outside its
            // per-item try, the launch fails and publishResults is never reached.
            if (searchType == SearchType.ALL) {
                val songGet = async { searchSongs(txtSearch) }
                val albumGet = async { searchAlbums(txtSearch) }
                val artistGet = async { searchArtists(txtSearch) }
                val genreGet = async { searchGenres(txtSearch) }
                val playlistGet = async { searchPlaylists(txtSearch) }
                val audioBookGet = async { searchAudioBooks(txtSearch) }
                val folderGet = async { searchFolders(txtSearch) }

                val songList: List<Song> = songGet.await()
                val albumList = albumGet.await()
                val artistList = artistGet.await()
                val genreList = genreGet.await()
                val playlistList = playlistGet.await()
                val audioBookList = audioBookGet.await()
                val folderList = folderGet.await()

                publishResults(txtSearch, searchType, songList, albumList, artistList, genreList, playlistList, audioBookList, folderList)
                return@launch
            } else {
                searchResultData = mutableListOf()

                // SONGS and any type not listed fall to the else branch, which uses the SONGS
                // header and searchSongs.
                val foundItems: List<Any> = when (searchType) {
                    SearchType.ALBUMS -> {
                        itemHeaderType = ItemHeaderType.ALBUMS
                        searchAlbums(txtSearch)
                    }
                    SearchType.ARTISTS -> {
                        itemHeaderType = ItemHeaderType.ARTISTS
                        searchArtists(txtSearch)
                    }
                    SearchType.GENRES -> {
                        itemHeaderType = ItemHeaderType.GENRES
                        searchGenres(txtSearch)
                    }
                    SearchType.PLAYLISTS -> {
                        itemHeaderType = ItemHeaderType.PLAYLISTS
                        searchPlaylists(txtSearch)
                    }
                    SearchType.AUDIO_BOOKS -> {
                        itemHeaderType = ItemHeaderType.AUDIO_BOOKS
                        searchAudioBooks(txtSearch)
                    }
                    SearchType.FOLDERS -> {
                        itemHeaderType = ItemHeaderType.FOLDERS
                        searchFolders(txtSearch)
                    }
                    else -> {
                        itemHeaderType = ItemHeaderType.SONGS
                        searchSongs(txtSearch)
                    }
                }
                // searchResultData is only filled here. The ALL branch returns from the launch
                // before reaching the shared publish code below.
                searchResultData.addAll(foundItems)
            }

            // Publish result
            Log.d(tag, "\n--------finishSearch: \"$txtSearch\"--------\n")
            // As in publishResults, the flag is cleared only inside the staleness check.

            if (TextUtils.equals(txtSearch, currentTextSearch) && searchType == currentSearchType) {
                // Same staleness rule as publishResults, and here too isSearchInProgress is
                // cleared only when the results are still current.
                isSearchInProgress = false
                if (searchType == SearchType.SONGS) {
                    // Only the SONGS and AUDIO_BOOKS searches fill the caches. The casts hold
                    // because the when branch above put only that type's items in the list.
                    songs.addAll(searchResultData as List<Song>)
                } else if (searchType == SearchType.AUDIO_BOOKS) {
                    audioBooks.addAll(searchResultData as List<AudioBook>)
                }

                // The single-type result has exactly one entry, and it sets isEnabled rather than
                // isLoading.
                val results = LinkedHashMap<ItemHeaderType, SearchResults>()
                results[itemHeaderType] = SearchResults().apply {
                    this.isEnabled = true
                    this.items.addAll(searchResultData)
                }

                searchResults.value = Pair(txtSearch, Pair(searchType, results))
                resultCount.value = 2
            }
        }
    }

    /**
     * Unregisters only when registered. EventBus throws when asked to unregister a subscriber it
     * does not hold, so the check and the swallowed exception keep onCleared from failing.
     */
    override fun onCleared() {
        super.onCleared()
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Case-insensitive substring test; for example, "Hello World" with "WOR" gives (true, "Hello
     * World"). Any text contains the empty string, so an empty query would match everything. The
     * second element is always the unchanged input text, and the callers here use only first. It
     * is open so subclasses can replace the matching rule.
     */
    open fun matchesText(text: String, txtSearch: String): Pair<Boolean, String> {
        val matched = text.lowercase().contains(txtSearch.lowercase())
        return Pair(matched, text)
    }

    companion object {
    }

    //
    // region - Event Bus
    //
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: EventEnvelope) {
        DebugLog.loge("onMessageEvent: " + messageEvent.event)
        // Cover changes only set resultCount to 3 and do not search again.
        if (messageEvent.event == Event.COVER_ALBUM_CHANGED || messageEvent.event == Event.COVER_ARTIST_CHANGED) {
            resultCount.value = 3
        } else if (messageEvent.event == Event.SONG_LIST_CHANGED) {
            // A song list change resets all of songManager's data through resetData(false), not
            // one type, because albums, artists and genres are all built from songs.
            songManager.resetData(false)
            startSearch()
        } else if (messageEvent.event == Event.PLAYLIST_CHANGED) {
            // Each list-change event clears only its own type in songManager before calling
            // startSearch. The searches decide between cached and database data by asking
            // songManager, so this order matters.
            songManager.clearData(DataType.PLAYLISTS)
            startSearch()
        } else if (messageEvent.event == Event.ALBUM_LIST_CHANGED) {
            songManager.clearData(DataType.ALBUMS)
            startSearch()
        } else if (messageEvent.event == Event.ARTIST_LIST_CHANGED) {
            songManager.clearData(DataType.ARTISTS)
            startSearch()
        } else if (messageEvent.event == Event.GENRE_LIST_CHANGED) {
            songManager.clearData(DataType.GENRES)
            startSearch()
        } else if (messageEvent.event == Event.FOLDER_LIST_CHANGED) {
            songManager.clearData(DataType.FOLDERS)
            startSearch()
        } else if (messageEvent.event == Event.AUDIO_BOOK_LIST_CHANGED) {
            songManager.clearData(DataType.AUDIO_BOOKS)
            startSearch()
        }
    } //endregion
}
