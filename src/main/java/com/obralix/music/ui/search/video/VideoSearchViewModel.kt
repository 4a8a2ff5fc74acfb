/*
 * Searches the video library as the user types. Text goes through a debounced processor into
 * performSearch, which runs coroutines that get LiveData for videos, playlists and folders from
 * videoDaoHelper. Each LiveData is attached as a source of one MediatorLiveData. Each source's
 * observer clears its searching flag and pushes its list into the mediator, whose observer calls
 * handleSearchResults. An ALL search publishes only once all three lists hold values, while a
 * single-type search wraps its one list under a header; the searching flags, currentSearchType and
 * the videos cache are shared across these steps.
 */
package com.obralix.music.ui.search.video

import android.app.Application
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.di.AppModule
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.local.videos.databse.VideoDaoHelper
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoFolder
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.search.BaseSearchViewModel
import com.obralix.music.ui.search.ItemHeaderType
import com.obralix.music.ui.search.SearchResults
import com.obralix.music.ui.search.SearchType
import com.utility.DebugLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoSearchViewModel(
    application: Application, lifecycleOwner: LifecycleOwner,
    mCompositeDisposable: CompositeDisposable
) : BaseSearchViewModel(application, lifecycleOwner, mCompositeDisposable) {

    private val tag = VideoSearchViewModel::class.java.simpleName
    /**
     * These start as empty MutableLiveData with a null value and are replaced by each new query's
     * LiveData; handleSearchResults reads a null value as results not yet arrived.
     */
    private var videoResults: LiveData<List<Video>>
    private var folderResults: LiveData<List<VideoFolder>>
    private var playlistResults: LiveData<List<VideoPlaylist>>
    private val mergedResults: MediatorLiveData<List<*>>
    /**
     * Each flag is true from setSearching(true) in performSearch until the matching source's
     * observer fires; hasActiveSearch ORs all three.
     */
    private var isVideoSearching = false
    private var isFolderSearching = false
    private var isPlaylistSearching = false
    /**
     * startSearch compares this with currentSearchType, and each publish in handleSearchResults
     * updates it.
     */
    private var lastSearchType: SearchType? = SearchType.ALL
    /**
     * Cache returned by getVideos, refilled only by VIDEO-type results or by a completed ALL
     * search.
     */
    private val videos = ArrayList<Video>()
    private val videoDaoHelper: VideoDaoHelper by lazy {
        AppModule.getInstance().videoDb
    }

    /**
     * The value passed in is ignored, because handleSearchResults reads the three LiveData holders
     * directly.
     */
    private val mergeObserver = Observer { result: List<*> ->
        handleSearchResults(result)
    }

    init {
        videoResults = MutableLiveData()
        folderResults = MutableLiveData()
        playlistResults = MutableLiveData()
        mergedResults = MediatorLiveData()
        // Bound to lifecycleOwner, so merged results reach handleSearchResults only while the
        // owner is active.
        mergedResults.observe(lifecycleOwner, mergeObserver)
        isObserving = true

        searchTextProcessor = PublishProcessor.create<String>()
        // With a 300 ms debounce, typing "a", "ab" and "abc" within 300 ms runs one search, for
        // "abc"; a value is dropped if isSearchInProgress is set when it arrives.
        mCompositeDisposable.add(searchTextProcessor
            .debounce(DEBOUNCE_TEXT_TIME_MILLIS, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { textSearch: String -> if (!isSearchInProgress) performSearch(textSearch, currentSearchType) },
                { t: Throwable -> DebugLog.loge(t.message) }
            )
        )
    }

    private fun handleSearchResults(values: List<*>) {
        // Returns early only when observing is off and some source is still searching.
        if (!isObserving && hasActiveSearch()) {
            return
        }
        val videos = videoResults.value
        val folders = folderResults.value
        val playlists = playlistResults.value

        if (currentSearchType === SearchType.ALL) {
            // For ALL, performSearch resets the playlist and folder holders to value-less
            // LiveData, so this check fails until both new queries deliver.
            if (videos != null && folders != null && playlists != null) {
                // Flags must be cleared before finishSearch, which publishes only when
                // hasActiveSearch is false.
                startSearch()
                setSearching(false)
                finishSearch(currentTextSearch, currentSearchType, videos, playlists, folders)
                lastSearchType = currentSearchType
            }
        } else {
            // Single-type path: exactly one section keyed by the type's header, with no
            // completeness check.
            val rawData: MutableList<Any?> = ArrayList()
            var header = ItemHeaderType.VIDEOS
            var items: List<*>? = videos
            when (currentSearchType) {
                SearchType.VIDEO -> {
                    header = ItemHeaderType.VIDEOS
                    items = videos
                }
                SearchType.VIDEO_PLAYLIST -> {
                    header = ItemHeaderType.PLAYLISTS
                    items = playlists
                }
                SearchType.VIDEO_FOLDER -> {
                    header = ItemHeaderType.FOLDERS
                    items = folders
                }
                else -> {
                    // Any other type leaves header as VIDEOS and rawData empty, so an empty VIDEOS
                    // section is published.
                    items = null
                }
            }
            if (items != null) {
                rawData.addAll(items)
            }
            // Only a VIDEO search refreshes the cache; playlist and folder searches leave it as
            // performSearch cleared it.
            if (currentSearchType == SearchType.VIDEO) {
                this.videos.clear()
                @Suppress("UNCHECKED_CAST")
                this.videos.addAll(rawData as List<Video>)
            }
            val result = SearchResults()
            result.isLoading = true
            result.items.addAll(rawData)
            val data = LinkedHashMap<ItemHeaderType, SearchResults>()
            data[header] = result
            searchResults.value = Pair(currentTextSearch, Pair(currentSearchType, data))
            // resultCount is set to 0 when a search starts, 1 when its coroutine begins, and 2
            // when results are published.
            resultCount.value = 2
            lastSearchType = currentSearchType
        }
    }

    /**
     * Builds an ordered map of sections in the order videos, playlists, folders; an empty list
     * produces no section.
     */
    private fun finishSearch(
        txtSearch: String, searchType: SearchType,
        videos: List<Video>, playlists: List<VideoPlaylist>, folders: List<VideoFolder>
    ) {
        Log.d(tag, "\n--------finishSearch: \"$txtSearch\"--------\n")
        // Discards results if the text or type has changed since this search began.
        if (TextUtils.equals(txtSearch, currentTextSearch) && currentSearchType === searchType) {
            val rawData = LinkedHashMap<ItemHeaderType, SearchResults>()
            val flatten = ArrayList<Any?>()
            // Only the first non-empty section gets isLoading. For example, with no videos, 3
            // playlists and 2 folders, PLAYLISTS is loading and FOLDERS is not.
            var hasLoading = false
            if (videos.isNotEmpty()) {
                // The video section is keyed by the VIDEOS header.
                val loading = ItemHeaderType.VIDEOS.apply { flatten.add(this) }
                flatten.addAll(videos)
                val result = SearchResults()
                hasLoading = true
                result.isLoading = true
                result.items.addAll(videos)
                rawData[loading] = result
            }
            if (playlists.isNotEmpty()) {
                val loading = ItemHeaderType.PLAYLISTS.apply { flatten.add(this) }
                flatten.addAll(playlists)
                val result = SearchResults()
                if (!hasLoading) {
                    result.isLoading = true
                    hasLoading = true
                }
                result.items.addAll(playlists)
                rawData[loading] = result
            }
            if (folders.isNotEmpty()) {
                val loading = ItemHeaderType.FOLDERS.apply { flatten.add(this) }
                flatten.addAll(folders)
                val result = SearchResults()
                if (!hasLoading) {
                    result.isLoading = true
                }
                result.items.addAll(folders)
                rawData[loading] = result
            }
            // Publishes and refreshes the cache only when no source is still searching.
            if (!hasActiveSearch()) {
                this.videos.clear()
                this.videos.addAll(videos)
                flatten.add(null)
                searchResults.value = Pair(txtSearch, Pair(searchType, rawData))
                resultCount.value = 2
            }
        }
    }

    /**
     * ALL sets all three flags; a single type changes only its own flag and leaves the others as
     * they were.
     */
    private fun setSearching(isSearching: Boolean) {
        when (currentSearchType) {
            SearchType.VIDEO -> {
                isVideoSearching = isSearching
            }
            SearchType.VIDEO_PLAYLIST -> {
                isPlaylistSearching = isSearching
            }
            SearchType.VIDEO_FOLDER -> {
                isFolderSearching = isSearching
            }
            SearchType.ALL -> {
                isVideoSearching = isSearching
                isFolderSearching = isSearching
                isPlaylistSearching = isSearching
            }
            else -> {}
        }
    }

    private fun hasActiveSearch(): Boolean {
        return isVideoSearching || isFolderSearching || isPlaylistSearching
    }

    /**
     * Does not search directly; the debounced subscription in init calls performSearch.
     */
    override fun onSearchTextChanged(txtSearch: String) {
        searchTextProcessor.onNext(txtSearch)
    }

    /**
     * Marks a request only for non-empty text whose type matches the last published type.
     */
    override fun startSearch() {
        if (currentTextSearch.isNotEmpty() && currentSearchType == lastSearchType) {
            isSearchRequested = true
        }
    }

    /**
     * Detaches the previous folder source first, so old results stop feeding the mediator. The
     * query runs on IO, while addSource runs on Main, as MediatorLiveData requires.
     */
    private suspend fun searchFolders(txtSearch: String) {
        mergedResults.removeSource(folderResults)
        withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            // Background processing
            folderResults = videoDaoHelper.searchFolders(txtSearch)
            withContext(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
                mergedResults.addSource(folderResults, FunctionObserver { folders: List<VideoFolder> ->
                    if (currentSearchType === SearchType.ALL) {
                        // In ALL mode, flags are cleared only once the other two sources are done;
                        // setSearching(false) then clears all three at once.
                        if (!isVideoSearching && !isPlaylistSearching) {
                            setSearching(false)
                        }
                    } else {
                        setSearching(false)
                    }
                    val nResult = folders.size
                    Log.d(tag, "searchFolders: $nResult")
                    // Setting the mediator's value triggers mergeObserver and thus
                    // handleSearchResults.
                    mergedResults.value = folders
                })
            }
        }
    }

    /**
     * Same flow as searchFolders, with the playlist order column and direction read from
     * preferences.
     */
    private suspend fun searchPlaylists(txtSearch: String) {
        mergedResults.removeSource(playlistResults)
        withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val context = BaseApplication.appContext
            // Background processing
            playlistResults = videoDaoHelper.playlistDao.searchPlaylist(
                PreferenceHelper.getVideoOrderByPlayList(context),
                PreferenceHelper.getVideoPlayListSortAscending(context),
                txtSearch
            )
            withContext(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
                mergedResults.addSource(playlistResults, FunctionObserver { playlists: List<VideoPlaylist> ->
                    if (currentSearchType === SearchType.ALL) {
                        if (!isVideoSearching && !isFolderSearching) {
                            setSearching(false)
                        }
                    } else {
                        setSearching(false)
                    }
                    val nResult = playlists.size
                    Log.d(tag, "searchPlaylists: $nResult")
                    mergedResults.value = playlists
                })
            }
        }
    }

    private suspend fun searchVideos(txtSearch: String) {
        mergedResults.removeSource(videoResults)
        withContext(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val context = BaseApplication.appContext
            // Background processing
            val sortBy = PreferenceHelper.getVideoSortBy(context)
            val sortAscending = PreferenceHelper.getVideoSortAscending(context)
            // The ascending preference is passed as an int: descending gives 1, ascending gives 0.
            videoResults = videoDaoHelper.searchVideos(sortBy, if (!sortAscending) 1 else 0, txtSearch)
            withContext(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
                mergedResults.addSource(videoResults, FunctionObserver { videos: List<Video> ->
                    if (currentSearchType === SearchType.ALL) {
                        if (!isFolderSearching && !isPlaylistSearching) {
                            setSearching(false)
                        }
                    } else {
                        setSearching(false)
                    }
                    val nResult = videos.size
                    Log.d(tag, "searchVideos: $nResult")
                    mergedResults.value = videos
                })
            }
        }
    }

    /**
     * Only records the type; no search runs until performSearch.
     */
    override fun changeSearchType(searchType: SearchType) {
        currentSearchType = searchType
    }

    override fun performSearch(currentTextSearch: String, currentSearchType: SearchType) {
        setSearching(true)
        videos.clear()
        this.currentTextSearch = currentTextSearch
        this.currentSearchType = currentSearchType
        // Empty text publishes an empty map and returns without any query, leaving resultCount
        // untouched.
        if (TextUtils.isEmpty(currentTextSearch)) {
            setSearching(false)
            searchResults.value = Pair(currentTextSearch, Pair(currentSearchType, LinkedHashMap()))
            return
        }
        resultCount.value = 0
        viewModelScope.launch(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
            Log.d(tag, "\n--------startSearch: \"$currentTextSearch\"--------\n")
            resultCount.value = 1
            when (currentSearchType) {
                SearchType.ALL -> {
                    // Both holders are replaced so that handleSearchResults cannot pair new videos
                    // with the previous search's playlists or folders.
                    mergedResults.removeSource(playlistResults)
                    mergedResults.removeSource(folderResults)
                    playlistResults = MutableLiveData()
                    folderResults = MutableLiveData()
                    // The three calls run in sequence; each suspends until its source is attached
                    // on Main.
                    searchVideos(currentTextSearch)
                    searchPlaylists(currentTextSearch)
                    searchFolders(currentTextSearch)
                }
                SearchType.VIDEO -> searchVideos(currentTextSearch)
                SearchType.VIDEO_FOLDER -> searchFolders(currentTextSearch)
                SearchType.VIDEO_PLAYLIST -> searchPlaylists(currentTextSearch)
                else -> {
                    searchVideos(currentTextSearch)
                }
            }
        }
    }

    /**
     * Returns the cache list itself, so later searches that clear or refill it change what the
     * caller holds.
     */
    fun getVideos(): List<Video?> {
        return videos
    }

    /**
     * Wraps a lambda as an Observer whose equality and hash come from the wrapped function, so two
     * wrappers around the same function compare equal.
     */
    private class FunctionObserver<T> (private val function: Function1<T, Unit>) : Observer<T>, FunctionAdapter {
        override fun getFunctionDelegate(): Function1<T, Unit> =
            function

        override fun onChanged(value: T) {
            function.invoke(value)
        }

        override fun equals(other: Any?): Boolean {
            return other is Observer<*> &&
                    other is FunctionAdapter &&
                    getFunctionDelegate() == other.getFunctionDelegate()
        }

        override fun hashCode(): Int {
            return getFunctionDelegate().hashCode()
        }
    }

    companion object {
        /**
         * Quiet period in milliseconds before a typed query is searched.
         */
        private const val DEBOUNCE_TEXT_TIME_MILLIS = 300L
    }
}
