/*
 * Runs the search screen: it reads the search type and a single-type flag from the fragment
 * arguments, builds either the video or the audio search view model depending on whether this
 * instance is a VideoSearchAllFragment, and binds the layout. Text typed into the search box flows
 * to the view model, and the fragment observes three LiveData streams: results, a result-count
 * status, and search history. Result batches are drawn only when their keyword and type still
 * match what is on screen. Item taps are routed by model type to playback, detail screens or popup
 * menus that are created lazily, and most interactions first save the current query to history. In
 * single-type mode the history list is hidden, and a folder's more action excludes that folder and
 * schedules a reload event for when the view is destroyed.
 */
package com.obralix.music.ui.search

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.album.AlbumMenuHelper
import app.artist.ArtistMenuPresenter
import app.dialog.DialogUtils
import app.playlist.action.PlaylistMenuPresenter
import app.songlist.SongMenuHelper
import app.ui.genre.GenreMenu
import folder.FolderMenuHelper
import analytics.AdsRemoteConfig
import analytics.FirebaseEvents
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.toh.mp3.music.player.R
import com.obralix.ads.AdsModule
import com.obralix.music.data.models.Album
import com.obralix.music.data.models.Artist
import com.obralix.music.data.models.AudioBook
import com.obralix.music.data.models.Folder
import com.obralix.music.data.models.Genre
import com.obralix.music.data.models.Playlist
import com.obralix.music.data.models.SearchHistory
import com.obralix.music.data.models.Song
import com.obralix.music.evenbus.Event
import com.obralix.music.firebase.events.screen_event.audio.AudioSearchEv
import com.obralix.music.firebase.events.screen_event.video.VideoSearchEv
import com.obralix.music.helper.ExcludeHelper
import com.obralix.music.ui.album.details.AlbumDetailsFragment_New
import com.obralix.music.ui.artist.details.ArtistDetailsFragment_New
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.base.PlaybackFragment
import com.obralix.music.ui.browser.BrowserFragment
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.folder.details.FolderDetailsFragment2
import com.obralix.music.ui.genre.details.GenreDetailsFragment_New
import com.obralix.music.ui.main.AbsMainActivity
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment_New
import com.obralix.music.ui.search.video.VideoSearchAllFragment
import com.obralix.music.ui.search.video.VideoSearchViewModel
import com.obralix.music.ui.search.video.VideoSearchViewModelFactory
import com.obralix.music.ui.settings.audio.scan.ScanFragment
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.FragmentNavigator
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * Declared open so VideoSearchAllFragment can extend it. isVideoSearch tells the two apart by
 * runtime type, and that choice drives view model selection, icons and analytics events.
 */
open class SearchAllFragment : PlaybackFragment(), ItemSearchAdapter.OnSearchActionListener, TextWatcher,
    SearchTypePopup.OnSearchTypeSelectedListener, SearchHistoryAdapter.OnHistoryActionListener {

    // Views
    lateinit var toolbar: Toolbar
    /**
     * Every lateinit view is assigned in bindViews during onCreateView. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ivSearch: AppCompatImageView
    lateinit var etSearch: AppCompatEditText
    lateinit var ivClear: AppCompatImageView
    lateinit var ivSearchType: AppCompatImageView
    lateinit var llSearchType: ViewGroup
    lateinit var rvItems: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var llNativeAds: ViewGroup

    // Adapters & Popups
    private var itemAdapter: ItemSearchAdapter? = null
    /**
     * Holds the popup returned by show() so that the type selector can refuse to open a second
     * popup while one is still showing.
     */
    private var searchTypePopup: SearchTypePopup? = null
    /**
     * The popup helpers stay null until their getters below first build them, and each instance is
     * then reused for the rest of the fragment's life.
     */
    private var songPopup: SongMenuHelper? = null
    private var albumPopup: AlbumMenuHelper? = null
    private var artistPopup: ArtistMenuPresenter? = null
    private var genrePopup: GenreMenu? = null
    private var playlistPopup: PlaylistMenuPresenter? = null
    private var folderPopup: FolderMenuHelper? = null

    // Search History
    lateinit var rvSearchHistory: RecyclerView
    /**
     * Created in setupSearchResults even in single-type mode, but it is attached to
     * rvSearchHistory only when history is shown.
     */
    private var searchHistoryAdapter: SearchHistoryAdapter? = null
    private var noResultView: TextView? = null


    // Context & State
    lateinit var mContext: Context
    /**
     * Set in onCreateView to either a VideoSearchViewModel or a SearchViewModel, so it must not be
     * touched before that.
     */
    protected lateinit var mViewModel: BaseSearchViewModel
    /**
     * Starts as ALL. readArguments and onSearchTypeChanged overwrite it, and the results observer
     * compares it by identity with the type carried in each result.
     */
    private var searchType: SearchType = SearchType.ALL
    /**
     * True for single-type mode. It hides the type selector and history, switches the tracking
     * name, skips history saving and enables folder exclusion in onFolderMoreClick.
     */
    private var searchOneType = false
    /**
     * Set true by the first scroll-state change after a result batch arrives and cleared when the
     * next batch arrives. Scrolling therefore saves the query at most once per batch.
     */
    private var isLoading = false
    /**
     * Set when a folder is excluded. onDestroyView checks it to post one
     * HIDDEN_FOLDER_LIST_CHANGED event for all exclusions together.
     */
    private var blacklistChanged = false
    /**
     * Set true when a result map holds more than one section, and reset to false just before a
     * song starts playing.
     */
    private var hasMultipleResults = false

    // ==================== Companion Object ====================

    companion object {
        /**
         * Convenience overload that always opens the full multi-type screen.
         */
        fun newInstance(searchType: SearchType): SearchAllFragment =
            newInstance(searchType = searchType, isShowOnlyOneType = false)

        fun newInstance(
            searchType: SearchType,
            isShowOnlyOneType: Boolean
        ): SearchAllFragment {
            // Stores the enum's value string under the keys that readArguments reads back.
            val args = Bundle().apply {
                putString("EXTRA_SEARCH_TYPE", searchType.value)
                putBoolean("EXTRA_SEARCH_ONE_TYPE", isShowOnlyOneType)
            }
            // Always builds the base class and never the video subclass, so isVideoSearch is false
            // for instances created here.
            return SearchAllFragment().apply { arguments = args }
        }
    }

    // ==================== Init & ViewModel Setup ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView so that changeSearchType there receives the type from the
        // arguments and not the ALL default.
        readArguments()
    }

    private fun isVideoSearch(): Boolean = this is VideoSearchAllFragment

    private fun readArguments() {
        if (arguments != null) {
            // valueOf parses by enum constant name while the stored string is searchType.value.
            // The two must match exactly, or valueOf throws IllegalArgumentException.
            searchType = SearchType.valueOf(
                requireArguments().getString("EXTRA_SEARCH_TYPE", SearchType.ALL.value)
            )
            searchOneType = requireArguments().getBoolean("EXTRA_SEARCH_ONE_TYPE", false)
            // Logged only when arguments are present, so a fragment built without newInstance logs
            // nothing here.
            FirebaseEvents.logExtraEvent("search_all", searchType.value)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The activity itself is used as context, and onScanMusic later relies on that when it
        // casts mContext to AbsMainActivity.
        mContext = requireActivity()

        // Both factories receive the application, this fragment and the shared disposables.
        // ViewModelProvider scoped to this fragment returns the existing instance when the
        // fragment's view is recreated.
        mViewModel = if (isVideoSearch()) {
            val videoViewModelFactory = VideoSearchViewModelFactory(
                requireActivity().application,
                this,
                disposables
            )
            ViewModelProvider(
                this,
                videoViewModelFactory
            )[VideoSearchViewModel::class.java]
        } else {
            val searchViewModelFactory = SearchViewModelFactory(
                requireActivity().application,
                this,
                disposables
            )
            ViewModelProvider(
                this,
                searchViewModelFactory
            )[SearchViewModel::class.java]
        }
        // Tells the view model the starting type before any text arrives, so the first search uses
        // it.
        mViewModel.changeSearchType(searchType)

        val view = inflater.inflate(R.layout.fragment_search, container, false)
        bindViews(view!!)
        // A null baseActivity2 leaves the view with its default styling.
        baseActivity2?.updateTheme(view)
        return view
    }

    private fun bindViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar)
        ivSearch = view.findViewById(R.id.iv_search)
        etSearch = view.findViewById(R.id.et_search)
        ivClear = view.findViewById(R.id.iv_clear)
        ivSearchType = view.findViewById(R.id.iv_search_type)
        llSearchType = view.findViewById(R.id.ll_search_type)
        rvItems = view.findViewById(R.id.rv_items)
        progressBar = view.findViewById(R.id.progress_bar)
        llNativeAds = view.findViewById(R.id.native_ads_container)
        rvSearchHistory = view.findViewById(R.id.rv_search_history)
        noResultView = view.findViewById(R.id.tv_no_result)

        // Both start hidden. onTextChanged later reveals the clear button, and the resultCount
        // observer reveals the progress bar.
        ivClear.visibility = View.GONE
        progressBar.visibility = View.GONE

        // Single-type mode locks the search to one type, so the selector is removed.
        if (searchOneType) {
            llSearchType.visibility = View.GONE
        }
    }

    // ==================== Search Type UI ====================

    private fun updateSearchTypeIcon() {
        // Maps the current type to its selector icon. ALL and any constant not listed share the
        // video-all or audio-file icon, chosen by screen kind.
        ivSearchType.setImageResource(
            when (searchType) {
                SearchType.SONGS -> R.drawable.ic_search_songs
                SearchType.VIDEO -> R.drawable.ic_search_video
                SearchType.ALBUMS -> R.drawable.ic_search_albums
                SearchType.ARTISTS -> R.drawable.ic_search_artists
                SearchType.GENRES -> R.drawable.ic_search_genres
                SearchType.PLAYLISTS -> R.drawable.ic_search_playlist
                SearchType.VIDEO_PLAYLIST -> R.drawable.ic_search_video_playlist
                SearchType.AUDIO_BOOKS -> R.drawable.ic_search_audio_books
                SearchType.FOLDERS, SearchType.VIDEO_FOLDER -> R.drawable.ic_search_folder
                SearchType.ALL -> if (isVideoSearch()) R.drawable.ic_search_video_all else R.drawable.ic_search_audio_file
                else -> if (isVideoSearch()) R.drawable.ic_search_video_all else R.drawable.ic_search_audio_file
            }
        )
    }

    // ==================== Setup ====================
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseEvents.logExtraEvent("app_screen_view", "search_all")
        // setupSearchResults must run before setupListeners, because the resultCount observer
        // added there calls notifyDataSetChanged on itemAdapter.
        setupSearchResults()
        updateSearchTypeIcon()
        setupListeners()
    }

    private fun setupSearchResults() {
        // Setup RecyclerView
        itemAdapter = ItemSearchAdapter(mContext, this)
        // The adapter's folder mode follows single-type mode, which is the mode that offers folder
        // exclusion through onFolderMoreClick.
        itemAdapter!!.setFolderMode(searchOneType)

        rvItems.layoutManager = WrapContentLinearLayoutManager(mContext)
        rvItems.adapter = itemAdapter

        // Every scroll-state change checks isLoading, so one drag that fires DRAGGING, SETTLING
        // and IDLE saves the query only once until new results reset the flag.
        rvItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!isLoading) {
                    isLoading = true
                    saveSearchQuery()
                }
            }
        })

        searchHistoryAdapter = SearchHistoryAdapter(mContext, this)
        // History is shown and wired only in the multi-type screen.
        rvSearchHistory.visibility = if (searchOneType) View.GONE else View.VISIBLE
        if (!searchOneType) {
            rvSearchHistory.layoutManager = LinearLayoutManager(mContext)
            rvSearchHistory.adapter = searchHistoryAdapter
        }

        // Observe ViewModel data
        mViewModel.searchResults.observe(
            viewLifecycleOwner
        ) { pair: Pair<String, Pair<SearchType, LinkedHashMap<ItemHeaderType, SearchResults>>> ->
            isLoading = false
            val results = pair.second
            val keyword = pair.first

            // Check if search text and type still match current
            val text = etSearch.text.toString().trim()
            // Drops stale batches. For example, if a batch for "a" arrives after the box already
            // reads "ab", the keyword differs and the batch is ignored. Type identity works here
            // because enum constants are singletons.
            if (TextUtils.equals(keyword, text) && results.first === searchType) {
                // Counts the map's sections, not items. Two or more sections set the flag, and a
                // later single-section batch does not clear it.
                if (results.second.toList().size > 1) hasMultipleResults = true
                noResultView?.visibility = View.GONE
                // In single-type mode, any section with null or empty items shows the no-result
                // text. The text is hidden again only at the start of the next matching batch.
                if (searchOneType) {
                    for ((key, value) in results.second) {
                        val isDataEmpty = value.items.isNullOrEmpty()
                        if (isDataEmpty) {
                            noResultView?.apply {
                                visibility = View.VISIBLE
                            }
                        }
                    }
                }
                itemAdapter?.setSearchType(searchType)
                itemAdapter?.updateResults(results.second, keyword, mViewModel.isSearchRequested)
                rvItems.visibility = View.VISIBLE
            }
            // Runs for stale batches too, so the list visibility always follows whether the box is
            // empty.
            rvItems.visibility = if (etSearch.text.toString().isEmpty()) View.INVISIBLE else View.VISIBLE
            mViewModel.updateSearchRequested(false)
        }
    }

    // ==================== Listeners ====================

    @SuppressLint("NotifyDataSetChanged")
    protected fun setupListeners() {
        toolbar.setNavigationOnClickListener {
            baseActivity2?.onBackPressed()
            FirebaseEvents.logPopupEvent(getTrackingName(), "back", "")
        }

        ivClear.setOnClickListener {
            // Setting empty text goes through the TextWatcher, which hides the clear button, shows
            // history and reloads it.
            etSearch.setText("")
            FirebaseEvents.logPopupEvent(getTrackingName(), "clear", "")
        }

        // Looked up through the fragment's root view, which exists here because setupListeners is
        // called from onViewCreated.
        view?.findViewById<ViewGroup>(R.id.ll_search_type)?.setOnClickListener {
            if (isVideoSearch()) {
                FirebaseEvents.logClickEvent(VideoSearchEv.SEARCH_CHOOSE_TYPE)
            } else {
                FirebaseEvents.logClickEvent(AudioSearchEv.SEARCH_CHOOSE_TYPE)
            }
            // A tap while the popup is open does nothing, which stops popups from stacking.
            if (searchTypePopup?.isShowing == true) return@setOnClickListener
            searchTypePopup = SearchTypePopup(
                mContext,
                ivSearchType,
                searchType,
                this !is VideoSearchAllFragment,
                this
            ).show()
        }

        // An explicit search passes the untrimmed text, while afterTextChanged passes trimmed text
        // to onSearchTextChanged.
        ivSearch.setOnClickListener {
            KeyboardUtils.hideSoftInput(etSearch)
            mViewModel.performSearch(etSearch.text.toString(), searchType)
            FirebaseEvents.logPopupEvent(getTrackingName(), "search", "")
        }

        etSearch.addTextChangedListener(this)

        // Only the IME search action is consumed. Returning false for other actions lets the
        // default handling run.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(etSearch)
                mViewModel.performSearch(etSearch.text.toString(), searchType)
                return@setOnEditorActionListener true
            }
            false
        }

        // Posted so that the keyboard request runs after the edit text is attached and laid out.
        etSearch.post {
            KeyboardUtils.showSoftInput(etSearch)
        }

        // 0 and 1 show the progress bar, 3 refreshes the result list, anything else hides the progress bar
        mViewModel.resultCount.observe(viewLifecycleOwner) { resultCount: Int ->
            when (resultCount) {
                0, 1 -> progressBar.visibility =
                    View.VISIBLE

                // This case only refreshes rows and leaves the progress bar as it was.
                3 -> itemAdapter?.notifyDataSetChanged()
                else -> progressBar.visibility = View.GONE
            }
        }

        mViewModel.searchHistoryLiveData.observe(viewLifecycleOwner) { searchHistories ->
            searchHistoryAdapter?.setHistory(searchHistories)
        }
        // The first history load happens only when history is visible. Later loads are triggered
        // by onTextChanged when the box empties.
        if (!searchOneType) {
            mViewModel.getSearchHistory()
        }
    }

    // ==================== Lifecycle ====================

    override fun onDestroyView() {
        if (rvItems != null) {
            // Stops any fling in progress before the view is torn down.
            rvItems.stopScroll()
        }
        KeyboardUtils.hideSoftInput(etSearch)
        // Posting here, not at each exclusion, lets listeners reload the folder list once per
        // visit to the screen.
        if (blacklistChanged) {
            EventBus.getDefault().post(Event.HIDDEN_FOLDER_LIST_CHANGED)
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        onScreenReady()
    }

    override fun onStop() {
        // Asks the view model to prune history each time the screen stops.
        mViewModel.deleteRedundantDataSearchHistory()
        super.onStop()
    }

    override fun onScreenReady() {
        super.onScreenReady()
        loadAds()
        // Re-hides the clear button on resume when the box is empty.
        if (etSearch != null && etSearch.text.toString().isEmpty()) ivClear.visibility =
            View.GONE
    }

    private fun loadAds() {
        // Ads appear only when AdsUtils allows them. The remote flag then picks showNativeAd or
        // loadNativeAd for the same container.
        if (AdsUtils.shouldShowAds(context)) {
            if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo) {
                AdsModule.getInstance().showNativeAd(llNativeAds)
            } else {
                AdsModule.getInstance().loadNativeAd(llNativeAds)
            }
        }
    }

    // ==================== Popup Lazy Initializers ====================

    private val albumMenu: AlbumMenuHelper
        get() {
            // Each menu helper is built on first use with baseActivity2, the shared disposables
            // and the tracking name current at that moment, and the same instance is returned
            // afterwards.
            if (albumPopup == null) albumPopup =
                AlbumMenuHelper(baseActivity2, disposables, getTrackingName())
            return albumPopup!!

        }

    private val artistMenu: ArtistMenuPresenter
        get() {
            if (artistPopup == null) artistPopup =
                ArtistMenuPresenter(baseActivity2, disposables, getTrackingName())
            return artistPopup!!

        }

    private val folderTopMenu: FolderMenuHelper
        get() {
            if (folderPopup == null) folderPopup =
                FolderMenuHelper(baseActivity2, disposables, getTrackingName())
            return folderPopup!!

        }

    private val genreMenu: GenreMenu
        get() {
            if (genrePopup == null) genrePopup =
                GenreMenu(baseActivity2, disposables, getTrackingName())
            return genrePopup!!

        }

    private val playlistMenu: PlaylistMenuPresenter
        get() {
            if (playlistPopup == null) playlistPopup =
                PlaylistMenuPresenter(baseActivity2, disposables, getTrackingName())
            return playlistPopup!!

        }

    private val songMenu: SongMenuHelper
        get() {
            if (songPopup == null) songPopup =
                SongMenuHelper(baseActivity2, disposables, getTrackingName())
            return songPopup!!

        }

    /**
     * Every popup event and every menu helper uses this name, so single-type mode is reported
     * separately.
     */
    override fun getTrackingName(): String =
        if (searchOneType) "audio_blacklist_search"
        else "audio_search_all"

    // ==================== refreshUi ====================

    override fun refreshUi() {
        // Redraws all rows without running a new search.
        notifyAdapterChanged()
    }

    override fun onScanMusic() {
        // Saves the query before leaving for the scan screen.
        saveSearchQuery()
        // Inside AbsMainActivity the scan screen is added to its content. Anywhere else,
        // FragmentUtils swaps it into android.R.id.content.
        if (mContext is AbsMainActivity) {
            val mainActivity = mContext as AbsMainActivity
            mainActivity.addFragmentToContent(ScanFragment.newInstance())
        } else {
            FragmentUtils.replace(
                parentFragmentManager,
                ScanFragment.newInstance(),
                android.R.id.content,
                true
            )
        }
        FirebaseEvents.logExtraEvent("search_all", "scan_music")
        FirebaseEvents.logClickEvent(AudioSearchEv.SCAN_MUSIC)
    }

    // ==================== TextWatcher ====================

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // An empty box shows history, hides results and reloads history. Typed text hides history,
        // but the results list stays hidden until a batch arrives.
        if (etSearch.text.toString().isEmpty()) {
            ivClear.visibility = View.GONE
            rvSearchHistory.visibility = View.VISIBLE
            rvItems.visibility = View.GONE
            mViewModel.getSearchHistory()
        } else {
            ivClear.visibility = View.VISIBLE
            rvSearchHistory.visibility = View.GONE
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * Fires for each edit, including setText from history selection and the clear button, and
     * always forwards trimmed text.
     */
    override fun afterTextChanged(s: Editable?) {
        mViewModel.onSearchTextChanged(
            etSearch.text.toString().trim()
        )
    }

    // ==================== ItemSearchAdapter.OnSearchActionListener ====================
    private fun playItem(item: Any) {
        // A Song plays within the view model's full songs list and an AudioBook within its
        // audio-book songs, not within the visible results. If the song is not in that list,
        // indexOf gives -1 and that index is passed on.
        var song: Song? = null
        var songList: List<Song?> = ArrayList()
        if (item is AudioBook) {
            song = item.song
            songList = ArrayList(mViewModel.getAudioBookSongs())
        } else if (item is Song) {
            song = item
            songList = ArrayList(mViewModel.songs)
        }
        val index = songList.indexOf(song)
        if (song != null) {
            // Reset before playback starts, then the search fragment is popped so the user returns
            // to the previous screen.
            hasMultipleResults = false
            playSongFromList(song, index, songList)
            FragmentUtils.pop(parentFragmentManager)
        }
    }



    /**
     * Saves the query first, then dispatches by type. Unlisted types are ignored, and any
     * exception from navigation or playback is printed and swallowed.
     */
    override fun onItemClick(item: Any) {
        saveSearchQuery()
        try {
            if (item is Song || item is AudioBook) {
                playItem(item)
                if (item is Song) {
                    FirebaseEvents.logPopupEvent(getTrackingName(), "song_item_clicked", "")
                } else FirebaseEvents.logPopupEvent(getTrackingName(), "audio_item_clicked", "")
            } else if (item is Album) {
                openFragment(AlbumDetailsFragment_New.newInstance(item))
                FirebaseEvents.logPopupEvent(getTrackingName(), "album_item_clicked", "")
            } else if (item is Artist) {
                openFragment(ArtistDetailsFragment_New.newInstance(item))
                FirebaseEvents.logPopupEvent(getTrackingName(), "artist_item_clicked", "")
            } else if (item is Genre) {
                openFragment(GenreDetailsFragment_New.newInstance(item))
                FirebaseEvents.logPopupEvent(getTrackingName(), "genre_item_clicked", "")
            } else if (item is Playlist) {
                openFragment(PlaylistDetailsFragment_New.newInstance(item))
                FirebaseEvents.logPopupEvent(getTrackingName(), "playlist_item_clicked", "")
            } else if (item is Folder) {
                openFragment(FolderDetailsFragment2.newInstance(item))
                FirebaseEvents.logPopupEvent(getTrackingName(), "folder_item_clicked", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Video taps are handled entirely by ItemSearchClickHelper, without saving the query.
     */
    override fun onVideoClick(item: Any?, position: Int) {
        ItemSearchClickHelper.dispatchClick(this, item, position)
    }

    /**
     * Saves the query, then opens the lazily built menu that matches the item's type. Unlisted
     * types open nothing.
     */
    override fun onMoreClick(item: Any, position: Int) {
        saveSearchQuery()
        when (item) {
            is Song -> {
                songMenu.showFullSongMenu(item)
                FirebaseEvents.logPopupEvent(getTrackingName(), "song_more", "")
            }
            is Album -> {
                albumMenu.showAlbumMenu(item)
                FirebaseEvents.logPopupEvent(getTrackingName(), "album_more", "")
            }
            is Artist -> {
                artistMenu.showItemMenu(item)
                FirebaseEvents.logPopupEvent(getTrackingName(), "artist_more", "")
            }
            is Genre -> {
                genreMenu.showGenreMenu(item)
                FirebaseEvents.logPopupEvent(getTrackingName(), "genre_more", "")
            }
            is Playlist -> {
                playlistMenu.showPlaylistItemMenu(item)
                FirebaseEvents.logPopupEvent(getTrackingName(), "playlist_more", "")
            }
            is AudioBook -> {
                // The same songMenu instance also serves Song items, and nothing here resets the
                // sort mode after it is set for an audio book.
                songMenu.setSortMode(6)
                songMenu.showFullSongMenu(item.song)
                FirebaseEvents.logPopupEvent(getTrackingName(), "audio_more", "")
            }
            is Folder -> {
                folderTopMenu.showFolderMenu(item)
                FirebaseEvents.logPopupEvent(getTrackingName(), "folder_more", "")
            }
        }
    }

    /**
     * Acts only in single-type mode on a Folder. The row, the folder in the song manager's list
     * and the exclusion are all changed without a reload, and the reload is deferred to
     * onDestroyView through blacklistChanged.
     */
    override fun onFolderMoreClick(data: Any, position: Int) {
        if (searchOneType && data is Folder) {
            blacklistChanged = true
            itemAdapter?.removeItemAt(position)
            mViewModel.songManager.getFolders().remove(data)
            ExcludeHelper.excludeFolderNoReload(mContext, data)
            FirebaseEvents.logPopupEvent(getTrackingName(), "add_to_blacklist", "")
        }
    }

    /**
     * Expanding or collapsing a section counts as interest, so the query is saved.
     */
    override fun onSelectAllChanged(isSelectAll: Boolean) {
        saveSearchQuery()
        val event = if (isSelectAll) "expand" else "collapse"
        FirebaseEvents.logPopupEvent(getTrackingName(), event, "")
    }

    override fun onShowMoreToggled() {
        saveSearchQuery()
        FirebaseEvents.logPopupEvent(getTrackingName(), "show_more", "")
    }

    /**
     * The browser opens only when the box has text, but the click is logged either way.
     */
    override fun onSearchOnline() {
        saveSearchQuery()
        openBrowserSearch(BrowserFragment.BrowserSearchType.GOOGLE_SEARCH)
        if (isVideoSearch()) {
            FirebaseEvents.logClickEvent(VideoSearchEv.SEARCH_ONLINE)
        } else {
            FirebaseEvents.logClickEvent(AudioSearchEv.SEARCH_ONLINE)
        }
    }

    override fun onSearchYoutube() {
        saveSearchQuery()
        openBrowserSearch(BrowserFragment.BrowserSearchType.YOUTUBE_SEARCH)
        if (isVideoSearch()) {
            FirebaseEvents.logClickEvent(VideoSearchEv.SEARCH_YOUTUBE)
        } else {
            FirebaseEvents.logClickEvent(AudioSearchEv.SEARCH_YOUTUBE)
        }
    }

    override fun onItemSelected(searchHistory: SearchHistory) {
        // Returns early when MusicUtils.allowClick() is false.
        if (!MusicUtils.allowClick()) return

        // setText runs the TextWatcher, which hides history and sends the text to the view model.
        // The cursor is then moved to the end.
        etSearch.setText(searchHistory.text)
        etSearch.setSelection(searchHistory.text.length)
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_history_clicked", "")
    }

    override fun onItemDeleted(searchHistory: SearchHistory) {
        if (!MusicUtils.allowClick()) return

        // Deletion happens only in the positive callback, where a success toast is shown. The
        // negative callback only logs.
        DialogUtils.showMessageDialogRes(
            mContext,
            R.string.str_msg_remove_search_history,
            { _: MaterialDialog, _: DialogAction ->
                mViewModel.deleteSearchHistory(searchHistory)
                ToastUtils.showShort(getString(com.yalantis.ucrop.R.string.message_delete_success))
                FirebaseEvents.logPopupEvent(getTrackingName(), "ok", "popup_remove_search_history")
            }) { _: MaterialDialog, _: DialogAction ->
            FirebaseEvents.logPopupEvent(
                getTrackingName(),
                "cancel", "popup_remove_search_history"
            )
        }
        // Logged when the dialog opens, before the user picks an option.
        FirebaseEvents.logPopupEvent(getTrackingName(), "delete_item_history", "")
    }

    // ==================== Search Actions ====================

    override fun onSearchTypeChanged(searchType: SearchType) {
        // Updates the icon and the view model, then searches again only if the trimmed box is
        // non-empty. Late batches for the old type are then dropped by the observer's type check.
        this.searchType = searchType
        updateSearchTypeIcon()
        mViewModel.changeSearchType(this.searchType)
        if (etSearch.text.toString().trim().isNotEmpty()) {
            mViewModel.performSearch(etSearch.text.toString().trim(), this.searchType)
        }
        // The event name is "change_to_" followed by the type's value, lowercased with Locale.ROOT
        // so the device locale cannot change the letters.
        FirebaseEvents.logExtraEvent(
            "search_all",
            "change_to_" + this.searchType.value.lowercase(Locale.ROOT)
        )
        // Logs a type-specific click. Constants not listed fall through to the empty else and log
        // nothing extra.
        when (searchType) {
            SearchType.SONGS -> FirebaseEvents.logClickEvent(AudioSearchEv.SEARCH_SONGS_TYPE)
            SearchType.VIDEO -> FirebaseEvents.logClickEvent(VideoSearchEv.SEARCH_VIDEO)
            SearchType.ALBUMS -> FirebaseEvents.logClickEvent(AudioSearchEv.SEARCH_ALBUMS_TYPE)
            SearchType.ARTISTS -> FirebaseEvents.logClickEvent(AudioSearchEv.SEARCH_ARTIS_TYPE)
            SearchType.GENRES -> FirebaseEvents.logClickEvent(AudioSearchEv.SEARCH_GENRES_TYPE)
            SearchType.PLAYLISTS -> FirebaseEvents.logClickEvent(AudioSearchEv.SEARCH_PLAYLISTS_TYPE)
            SearchType.VIDEO_PLAYLIST -> FirebaseEvents.logClickEvent(VideoSearchEv.SEARCH_PLAYLISTS_TYPE)
            SearchType.AUDIO_BOOKS -> FirebaseEvents.logClickEvent(AudioSearchEv.SEARCH_AUDIO_BOOKS_TYPE)
            SearchType.FOLDERS -> FirebaseEvents.logClickEvent(AudioSearchEv.SEARCH_FOLDERS_TYPE)
            SearchType.VIDEO_FOLDER -> FirebaseEvents.logClickEvent(VideoSearchEv.SEARCH_FOLDERS_TYPE)
            SearchType.ALL -> {
                if (isVideoSearch()) {
                    FirebaseEvents.logClickEvent(VideoSearchEv.SEARCH_ALL_TYPE)
                } else {
                    FirebaseEvents.logClickEvent(AudioSearchEv.SEARCH_ALL_TYPE)
                }
            }
            else -> {}
        }
    }

    // ==================== Navigation Helpers ====================

    protected open fun openFragment(fragment: BaseFragment) {
        // Open so subclasses can change navigation. AbsMainActivity replaces its content, and any
        // other host gets the fragment added over android.R.id.content.
        if (baseActivity2 is AbsMainActivity) {
            val mainActivity = baseActivity2 as AbsMainActivity
            mainActivity.replaceWithFragment(fragment, true, true)
        } else {
            FragmentNavigator.addFragment(baseActivity2, fragment, android.R.id.content, false, true)
        }
    }


    private fun openBrowserSearch(searchType: BrowserFragment.BrowserSearchType?) {
        // An empty box opens nothing. Otherwise the untrimmed text and the current search type go
        // to the browser screen.
        if (etSearch.text.toString().isNotEmpty()) {
            FragmentNavigator.addFragment(
                baseActivity2, BrowserFragment.newInstance(
                    searchType,
                    this.searchType, etSearch.text.toString()
                ), android.R.id.content, false, true
            )
        }
    }

    // ==================== Public Accessors ====================

    protected fun saveSearchQuery() {
        // Single-type mode never writes history. In the other mode, trimmed non-empty queries are
        // passed to saveSearchHistory.
        if (searchOneType) return
        val query = etSearch.text?.trim().toString()

        if (query.isNotEmpty()) mViewModel.saveSearchHistory(query)
    }

    private fun notifyAdapterChanged() {
        itemAdapter?.notifyDataSetChanged()
    }
    /**
     * Gives subclasses such as the video screen access to the shared results adapter.
     */
    protected fun getItemAdapter(): ItemSearchAdapter? = itemAdapter
}
