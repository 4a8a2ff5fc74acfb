/*
 * Shared base for search screens. Typed text goes into a processor, is debounced by 300 ms, and is
 * handed to the subclass's performSearch on the main thread unless a search is already running.
 * Data-change notifications arrive through dataUpdateState and rerun the current query when
 * observing is on and the change fits the current search type. Search history is read, saved and
 * pruned on IO coroutines through the DAO helper, using 0 for SearchViewModel and 1 for any other
 * subclass. The base class only reads isSearchInProgress, and setting it is left to subclasses.
 */
package com.obralix.music.ui.search

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.MediaViewModel
import app.di.AppModule
import com.blankj.utilcode.util.LogUtils
import com.obralix.music.BaseApplication
import com.obralix.music.DataType
import com.obralix.music.data.local.dao.GreenDAOHelper
import com.obralix.music.data.models.AudioBook
import com.obralix.music.data.models.SearchHistory
import com.obralix.music.data.models.Song
import com.utility.DebugLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseSearchViewModel(
    application: Application,
    lifecycleOwner: LifecycleOwner,
    mCompositeDisposable: CompositeDisposable
) : ViewModel() {

    private var isSearchInProgressFlag: Boolean = false
    /**
     * Pairs the query text with the search type and the per-header results; the LinkedHashMap
     * keeps headers in insertion order.
     */
    val searchResults =
        MutableLiveData<Pair<String, Pair<SearchType, LinkedHashMap<ItemHeaderType, SearchResults>>>>()
    val resultCount = MutableLiveData<Int>()
    val songManager: MediaViewModel
    val songs = mutableListOf<Song>()
    val audioBooks = mutableListOf<AudioBook>()
    protected var currentTextSearch = ""
    protected var currentSearchType = SearchType.ALL
    var isSearchRequested: Boolean = false
        protected set
    protected var isSearchInProgress: Boolean
        get() = isSearchInProgressFlag
        set(value) {
            this.isSearchInProgressFlag = value
        }
    protected var isObserving: Boolean = false
    protected val greenDaoHelper: GreenDAOHelper

    protected var searchTextProcessor: PublishProcessor<String> = PublishProcessor.create()

    // Re-runs the current search when data relevant to the current search type changes
    protected open val dataUpdateState: Observer<DataType> = Observer { dataType ->
        LogUtils.d(
            "CenterDataStore.dataUpdatedState: " + dataType,
            "mCurrentSearchType: " + currentSearchType,
            "mCurrentTextSearch: " + currentTextSearch,
            "isObserver: " + isObserving
        )

        // Notifications are ignored until setIsObserving(true) has been called.
        if (!isObserving) {
            return@Observer
        }
        // Reruns only for a non-empty query when the type is ALL, the change is to songs, or the
        // search type and data type share an enum name; a SONGS change therefore always qualifies.
        if (currentTextSearch.isNotEmpty() &&
            (SearchType.ALL == currentSearchType ||
                    DataType.SONGS == dataType || TextUtils.equals(
                currentSearchType.name,
                dataType.name
            ))
        ) {
            // A songs change resets the song manager's data, passing true, before the search
            // reruns.
            if (DataType.SONGS == dataType) songManager.resetData(true)
            // A change that arrives mid-search is dropped, not queued.
            if (!isSearchInProgress) {
                performSearch(currentTextSearch, currentSearchType)
            }
        }
    }

    val searchHistoryLiveData = MutableLiveData<List<SearchHistory>>()

    init {
        val app = BaseApplication.instance
        // Uses the application's shared helper when the BaseApplication instance exists; the !!
        // throws if that instance has a null appHelper.
        songManager = if (app != null) app.appHelper!! else MediaViewModel(application)
        greenDaoHelper = AppModule.getInstance().daoHelper

        // Debounce typed text before searching
        val searchObservable =
            searchTextProcessor.debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // The passed CompositeDisposable owns this subscription, so disposing it stops the
        // debounce pipeline. The error handler only logs, and the stream ends after any error.
        mCompositeDisposable.add(searchObservable.subscribe(
            {
                // Uses the search type current at emission time, and text emitted while a search
                // runs is discarded.
                if (!isSearchInProgress) performSearch(it, currentSearchType)
            },
            {
                DebugLog.loge(it.message)
            })
        )
    }

    private fun isSearchViewModel(): Boolean {
        // Chooses the history category, so each subclass kind keeps its own history.
        return this is SearchViewModel
    }

    fun updateSearchRequested(requested: Boolean) {
        isSearchRequested = requested
    }

    open fun onSearchTextChanged(txtSearch: String) {
        // Typing "a", "ab" and "abc" within 300 ms yields a single search for "abc".
        searchTextProcessor.onNext(txtSearch)
    }

    protected open fun startSearch() {
        // An empty query does nothing and leaves isSearchRequested unchanged.
        if (currentTextSearch.isNotEmpty()) {
            isSearchRequested = true
            if (!isSearchInProgress) performSearch(currentTextSearch, currentSearchType)
        }
    }

    abstract fun performSearch(textSearch: String, searchType: SearchType)

    open fun saveSearchHistory(textSearch: String) {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            // Stores the query with the current time and the category flag of 0 or 1.
            greenDaoHelper.saveSearchHistory(
                SearchHistory(
                    null,
                    textSearch,
                    System.currentTimeMillis(),
                    if (isSearchViewModel()) 0 else 1
                )
            )
        }
    }

    open fun changeSearchType(searchType: SearchType) {
        // Only records the type; no search runs until something else triggers one.
        currentSearchType = searchType
    }

    fun deleteRedundantDataSearchHistory() {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            // Copies this category's rows into a new list before deleting them all, then saves the
            // copy back.
            val listSearchHistory: MutableList<SearchHistory> = ArrayList()
            val searchHistory = greenDaoHelper.getAllSearchHistory(isSearchViewModel())
            listSearchHistory.addAll(searchHistory)
            greenDaoHelper.deleteAllSearchHistory(isSearchViewModel())
            greenDaoHelper.saveListSearchHistory(listSearchHistory)
        }
    }

    fun deleteSearchHistory(searchHistory: SearchHistory) {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            greenDaoHelper.deleteSearchHistory(searchHistory)
            // Reloads the history after the delete so searchHistoryLiveData reflects the removal.
            getSearchHistory()
        }
    }

    fun getSearchHistory() {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val listSearchHistory = greenDaoHelper.getAllSearchHistory(isSearchViewModel())
            // postValue is needed because this runs on an IO thread.
            searchHistoryLiveData.postValue(listSearchHistory)
        }
    }

    open fun getAudioBookSongs(): List<Song> {
        val audioBookListSongs = mutableListOf<Song>()
        // Audiobooks without a song are skipped, so the result can be shorter than audioBooks, or
        // empty.
        for (item in this.audioBooks) {
            val song = item.song
            if (song != null) audioBookListSongs.add(song)
        }
        return audioBookListSongs
    }

    fun isObservingFlag(): Boolean {
        return isObserving
    }

    fun setIsObserving(isObserving: Boolean) {
        this.isObserving = isObserving
    }
}
