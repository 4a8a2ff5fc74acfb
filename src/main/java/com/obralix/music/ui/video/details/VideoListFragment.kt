/*
 * Shows the videos of one folder or one playlist as a list or a grid, with ad placeholders mixed
 * into the rows. onCreate builds the view model from the fragment arguments, and setupViews wires
 * the views, builds the adapter and layout manager, observes resultLiveData and starts the first
 * load. Each emitted list is copied, ads are inserted into the copy, and the adapter gets the
 * copy; count text, header icons and the empty view are updated once the adapter has taken it.
 * Taps map adapter positions back to ad-free indices before a queue is handed to the player or the
 * video is passed to SelectVideoActivity.
 */
package com.obralix.music.ui.video.details

import video.adapter.VideoListAdapter
import analytics.AdsRemoteConfig
import analytics.FirebaseEvents
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ScreenUtils
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.firebase.events.GeneralClickEvent
import com.obralix.music.ui.base.AsyncFragment
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.WrapContentGridLayoutManager
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.search.SearchType
import com.obralix.music.ui.video.BaseSubVideoFragment
import com.obralix.music.ui.video.VideoFragment
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.obralix.music.ui.video.select_video.SelectVideoActivity
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.makeInvisible
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.VideoUtils
import com.toh.mp3.music.player.R
import com.utility.UtilsLib
import java.io.File
import java.util.Locale

open class VideoListFragment : BaseSubVideoFragment(), VideoListAdapter.VideoListCallback {

    override val searchType: SearchType = SearchType.VIDEO
    /**
     * Modes 2 and 3 both report the playlist screen name, so any list that is neither a folder nor
     * a playlist is tracked as a playlist; other values give null, which suppresses every click
     * event guarded by trackingName?.let.
     */
    override fun getTrackingName(): String? = when (listMode) {
            2, 3 -> "video_playlist_detail"
            4 -> "video_folder_detail"
            else -> null
        }


    /**
     * Created in onCreate, so it is null only before that call; listMode and every mode check read
     * it.
     */
    private var viewModel: VideoListViewModel? = null
    /**
     * Created once by refreshListLayout and reused when the view mode is toggled, so its callback
     * and contents survive grid/list switches.
     */
    private var videoAdapter: VideoListAdapter? = null

    //region View references
    private var totalVideosText: TextView? = null
    private var emptyAdView: EmptyAdView? = null
    private var viewModeIcon: AppCompatImageView? = null
    private var sortIcon: AppCompatImageView? = null
    private var selectionIcon: AppCompatImageView? = null
    private var addVideoText: TextView? = null
    private var addIcon: AppCompatImageView? = null
    private var toolbar: Toolbar? = null
    private var mainBackground: ImageView? = null
    private var titleLayout: ViewGroup? = null
    private var scrollView: ScrollView? = null
    private var appBar: ViewGroup? = null


    /**
     * Looked up on every access rather than cached, so it is null until the content view exists.
     */
    private val videoRecyclerView get() = contentView?.findViewById<RecyclerView>(R.id.rv_videos)
    override val recyclerView: RecyclerView? get() = videoRecyclerView
    private val searchIcon get() = contentView?.findViewById<ImageView>(R.id.iv_search)

    override val searchButton: ImageView? get() = searchIcon

    override val refreshLayout: SwipeRefreshLayout? get() = contentView?.findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh)


    companion object {
        // Argument keys read by the view model's readArguments; each factory fills exactly one of
        // them.
        val folderPathExtra = "EXTRA_FOLDER_PATH"
        val playlistExtra = "EXTRA_PLAY_LIST"

        // Grid column counts; ad rows span all of them via createGridLayoutManager.
        private const val landscapeSpanCount = 4
        private const val portraitSpanCount = 2

        fun newInstanceForFolder(folderPath: String): VideoListFragment {
            return VideoListFragment().apply {
                arguments = Bundle().apply {
                    putString(folderPathExtra, folderPath)
                }
            }
        }

        fun newInstanceForPlaylist(videoPLayList: VideoPlaylist): VideoListFragment {
            return VideoListFragment().apply {
                arguments = Bundle().apply {
                    // The playlist travels as a Serializable, so VideoPlaylist must stay
                    // serializable for this argument to be written.
                    putSerializable(playlistExtra, videoPLayList)
                }
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_video_list

    // Selection mode for SelectVideoActivity: 4 for a folder, 3 for a playlist, else 2
    private val listMode: Int
        get() = when {
            // Folder mode is checked first, so it wins if the view model ever reports both modes.
            viewModel?.isFolderMode() == true -> 4
            viewModel?.isPlaylistMode() == true -> 3
            else -> 2
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[VideoListViewModel::class.java]
        // Must follow the view model creation, since readArguments is called through the nullable
        // viewModel and would be skipped otherwise.
        loadArguments()
    }

    private fun loadArguments() {
        viewModel?.readArguments(arguments)
    }

    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)
        setupViews(view!!, savedInstanceState)
    }

    fun setupViews(viewStub: View, savedInstanceState: Bundle?) {
        // Forwards the inflated content to onViewCreated by hand, after which the setup runs in
        // order: views first because listeners and layout need the fields, then the adapter, then
        // the observer, then the first load.
        super.onViewCreated(viewStub, savedInstanceState)
        // Kept false until the first result arrives in observeVideos, which keeps updateEmptyState
        // from showing the empty view before any data.
        ignoreVisibility = false
        initViews()
        initClickListeners()
        refreshListLayout()
        observeVideos()
        checkAndLoadData(true)
    }

    private fun initViews() {
        totalVideosText = contentView?.findViewById(R.id.tv_total_videos)
        emptyAdView = contentView?.findViewById(R.id.empty_view)
        viewModeIcon = contentView?.findViewById<AppCompatImageView>(R.id.iv_list_grid)
        sortIcon = contentView?.findViewById<AppCompatImageView>(R.id.iv_sort)
        selectionIcon = contentView?.findViewById<AppCompatImageView>(R.id.iv_selection)
        titleLayout = contentView?.findViewById<ViewGroup?>(R.id.rl_title)
        toolbar = contentView?.findViewById<Toolbar?>(R.id.toolbar)
        mainBackground = contentView?.findViewById(R.id.iv_main_bg)
        addIcon = contentView?.findViewById(R.id.iv_add)
        addVideoText = contentView?.findViewById(R.id.tv_add_video)
        appBar = contentView?.findViewById(R.id.app_bar)
        scrollView = contentView?.findViewById(R.id.scrollView)

        toolbar?.makeInvisible()
        setHasOptionsMenu(true)
        baseActivity.setSupportActionBar(toolbar)
        // Inside a VideoFragment the back arrow asks the parent to step back through canGoBack;
        // otherwise it goes to the activity's back dispatcher.
        toolbar?.setNavigationOnClickListener { v ->
            trackingName?.let { FirebaseEvents.logClickEvent(GeneralClickEvent(it, "back")) }
            if (parentFragment is VideoFragment) (parentFragment as VideoFragment).canGoBack() else activity?.onBackPressedDispatcher?.onBackPressed()
        }
        mainBackground?.show()

        val sidePadding = UtilsLib.convertDPtoPixel(requireContext(), 6)
        titleLayout?.setPadding(sidePadding, 0, sidePadding, 0)
        baseActivity.updateTheme(contentView)

        // change toolbar title
        if (viewModel != null) {
            if (viewModel?.isFolderMode() == true) {
                // Uses the last path segment as the title, for example "/storage/Movies" becomes
                // "Movies".
                toolbar?.setTitle(viewModel?.folderPath?.substringAfterLast(File.separator))
            } else if (viewModel!!.isPlaylistMode()) {
                toolbar?.setTitle(viewModel?.playlist?.displayName)
            }
        }

        refreshLayout?.setOnRefreshListener {
            checkAndLoadData(false)
        }
        showLoadingProgress()
        if (parentFragment is VideoFragment) {
            // When nested in VideoFragment the parent supplies the chrome, so this app bar is
            // hidden.
            appBar?.hide()
        }
    }

    /**
     * Builds the grid with listSizeMode columns; an ad row spans every column, for example 2
     * columns in portrait, while each video takes 1.
     */
    private fun createGridLayoutManager(adapter: VideoListAdapter?, listSizeMode: Int): GridLayoutManager {
        val gridLayoutManager = WrapContentGridLayoutManager(context, listSizeMode)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter?.isAdItem(position) == true) listSizeMode else 1
            }
        }
        return gridLayoutManager
    }

    private fun refreshListLayout() {
        val ctx = context ?: return
        // The grid/list choice is read from preferences on each call, so the view mode button only
        // needs to flip the stored value and call this again.
        val isGrid = PreferenceHelper.getGridVideo(ctx)
        val spanCount = if (ScreenUtils.isLandscape()) landscapeSpanCount else portraitSpanCount
        if (videoAdapter == null) {
            videoAdapter = VideoListAdapter().apply { setCallback(this@VideoListFragment) }
        }
        notifyAdapterChanged(isGrid)
        recyclerView?.layoutManager = if (isGrid) createGridLayoutManager(videoAdapter, spanCount) else WrapContentLinearLayoutManager(ctx)
        videoAdapter?.setGridMode(isGrid)
        // A fresh list is filled so the ad items go into this copy and not into the list held by
        // resultLiveData.
        val listTemp = ArrayList<Video>()

        viewModel?.resultLiveData?.value?.second?.let {
            listTemp.addAll(it)
        }

        insertAdItems(listTemp)

        videoAdapter?.replaceVideos(listTemp)
        // Reassigning the adapter after the layout manager change makes the RecyclerView lay out
        // again with the new manager.
        recyclerView?.adapter = videoAdapter

        updateViewModeIcon(isGrid)
    }

    open fun updateViewModeIcon(isGrid: Boolean) {
        if (context == null) return
        // The icon shows the mode a tap switches to: list icon while in grid, grid icon while in
        // list.
        if (isGrid) viewModeIcon?.setImageResource(R.drawable.ic_menu_list) else viewModeIcon?.setImageResource(R.drawable.ic_menu_grid)
    }

    private fun initClickListeners() {
        viewModeIcon?.setOnClickListener { v ->
            trackingName?.let { FirebaseEvents.logClickEvent(GeneralClickEvent(it, "view_mode")) }
            val ctx = context ?: return@setOnClickListener
            val isGrid = PreferenceHelper.getGridVideo(ctx)
            PreferenceHelper.setGridVideo(ctx, !isGrid)
            refreshListLayout()
        }

        sortIcon?.setOnClickListener { v ->
            trackingName?.let { FirebaseEvents.logClickEvent(GeneralClickEvent(it, "sort")) }
            // Each sort menu takes checkAndLoadData(false) as its callback, so the list reloads
            // after a choice is made.
            if (viewModel?.isFolderMode() == true) videoMenuHelper.showFolderSortMenu { checkAndLoadData(false) }
            else if (viewModel?.isPlaylistMode() == true) videoMenuHelper.showPlaylistSortMenu { checkAndLoadData(false) }
            else videoMenuHelper.showLocalSortMenu { checkAndLoadData(false) }
        }

        val addClickListener = View.OnClickListener { _ ->
            trackingName?.let { FirebaseEvents.logClickEvent(GeneralClickEvent(it, "add")) }
            context?.let { ctx ->
                SelectVideoActivity.startForPlaylist(ctx, 1, viewModel?.playlist)
            }
        }
        // The text and the icon share one listener that opens SelectVideoActivity for the current
        // playlist.
        listOf(addVideoText, addIcon)
            .forEach { v -> v?.setOnClickListener(addClickListener) }
        selectionIcon?.setOnClickListener { v ->
            trackingName?.let { FirebaseEvents.logClickEvent(GeneralClickEvent(it, "selection")) }
            openSelectVideo(null)
        }
    }

    private fun observeVideos() {
        viewModel?.apply {
            resultLiveData?.observe(viewLifecycleOwner) { videoResult ->
                val hideLoadingProgress = videoResult.first
                val videos = ArrayList(videoResult.second)
                ignoreVisibility = true
                if (hideLoadingProgress) {
                    showLoadingProgress()
                } else {
                    // Counted before ad insertion so the count text and icon visibility reflect
                    // real videos only.
                    val videoCount = videos.size
                    insertAdItems(videos)
                    videoAdapter?.replaceVideos(videos) {
                        // The callback can run after the view is gone, so UI updates are skipped
                        // when contentView is null.
                        if (contentView != null) {
                            setVideoCountText(videoCount)
                            applyActionVisibility(videoCount)
                            updateEmptyState()
                            hideLoadingProgress()
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts one shared placeholder Video with id -101 after every countLimit videos. With
     * countLimit 5 and 12 videos, temp is 2: count 1 inserts at 5, count 2 inserts at 10 + 1 = 11,
     * giving 14 rows. When the size is a multiple, e.g. 10, the second ad lands at index 11, the
     * end of the list.
     */
    private fun insertAdItems(listVideo: MutableList<Video>) {
        if (recyclerView == null || videoAdapter == null) return
        val adsRemoteConfig = AdsRemoteConfig.getInstance()
        if (!adsRemoteConfig.isShowAdsInList) return
        val countLimit = adsRemoteConfig.remoteCountLimit
        if (listVideo.isEmpty()) return
        val adItem: Video = Video(-101, "", "", 0, 0, 0, 0, "", "", "")
        val temp = listVideo.size / countLimit
        if (temp < 0) return
        var count = 0
        while (true) {
            var pos = count * countLimit
            // Adds count - 1 to skip the ads already inserted before this position, so each block
            // keeps countLimit videos.
            if (count > 0) pos += count - 1
            try {
                // Position 0 is never used, so a list never opens with an ad.
                if (pos > 0 && pos <= listVideo.size) listVideo.add(pos, adItem)
            } catch (e: Exception) {
                return
            }
            if (count == temp) break
            count++
        }
    }

    private fun playVideo(video: Video, queuePosition: Int) {
        context ?: return
        viewModel ?: return
        // The queue takes the ad-free list, so queuePosition must already have ads subtracted. Nothing
        // plays when the list has no value yet.
        viewModel?.getVideos()?.value?.let {
            VideoPlayerManager.getInstance().queueManager.setQueue(it, queuePosition)
            VideoPlayingActivity.start(requireContext(), video)
        }
    }

    private fun openSelectVideo(video: Video?) {
        // The tag passed on is the folder path in folder mode, the playlist in playlist mode, and
        // null otherwise; video is null from the selection icon and the pressed item on a long
        // press.
        val viewModel = viewModel ?: return
        var tag: Any? = null
        if (viewModel.isFolderMode()) tag = viewModel.folderPath
        else if (viewModel.isPlaylistMode()) tag = viewModel.playlist
        context?.let {
            SelectVideoActivity.start(it, listMode, video, tag)
        }
    }

    private fun notifyAdapterChanged() {
        // Redraws the whole list only when the screen is visible and list ads are enabled, so
        // placeholder rows can bind their ads.
        if (userVisible && AdsUtils.shouldShowAds(context) && AdsRemoteConfig.getInstance().isShowAdsInList) {
            videoAdapter?.notifyDataSetChanged()
        }
    }

    override fun onScreenReady() {
        super.onScreenReady()
        updateEmptyState()
        notifyAdapterChanged()
    }

    override fun flushPendingAttach(visible: Boolean) {
        // Skipped until the content view exists, but the base class is still told about the
        // attach.
        if (contentView != null) {
            updateEmptyState()
            notifyAdapterChanged()
        }
        super.flushPendingAttach(visible)
    }

    override fun loadVideos() {
        super.loadVideos()
        context?.let { ctx ->
            viewModel?.apply {
                // reload returning false means no load was started, so the spinner is stopped here
                // instead of by the observer.
                if (!reload(ctx)) hideLoadingProgress()
            }
        }
    }

    private fun applyActionVisibility(videoCount: Int) {
        context ?: return
        titleLayout?.show()
        // In a non-special playlist the second block shows sort even with zero videos, overriding
        // the hide above; a special playlist never shows add or sort.
        if (viewModel?.isPlaylistMode() == true) {
            if (videoCount > 0) {
                sortIcon?.show()
                selectionIcon?.show()
                viewModeIcon?.show()
            } else {
                sortIcon?.hide()
                selectionIcon?.hide()
                viewModeIcon?.hide()
            }
            if (viewModel?.isSpecialPlaylist() == true) {
                addIcon?.hide()
                sortIcon?.hide()
            } else {
                addIcon?.show()
                sortIcon?.show()
            }
        } else {
            // Outside playlists there is nothing to add to, so the add icon stays hidden in every
            // case.
            addIcon?.hide()
            if (videoCount > 0) {
                sortIcon?.show()
                selectionIcon?.show()
                viewModeIcon?.show()
            } else {
                sortIcon?.hide()
                selectionIcon?.hide()
                viewModeIcon?.hide()
            }
        }
    }

    // Stops the refresh indicator
    override fun hideLoadingProgress() {
        refreshLayout?.isRefreshing = false
    }

    override fun showLoadingProgress() {
        // requireContext throws if the fragment is detached; without storage permission the
        // spinner is not started at all.
        requireContext().takeIf { VideoUtils.hasStoragePermission(it) }
            ?.apply {
                refreshLayout?.isRefreshing = true
            }
    }

    private fun updateEmptyState() {
        // Needs both visibility and a first emitted result; either missing leaves the current
        // state as is.
        if (!userVisible || !ignoreVisibility) return
        val pair = viewModel?.resultLiveData?.value
        val videos = pair?.second
        if (!videos.isNullOrEmpty()) {
            addVideoText?.hide()
            scrollView?.visibility = View.GONE
            emptyAdView?.visibility = View.GONE
            // The ad is cleared when videos exist and loaded again each time the list becomes
            // empty.
            emptyAdView?.clearAd()
        } else {
            scrollView?.visibility = View.VISIBLE
            emptyAdView?.visibility = View.VISIBLE
            emptyAdView?.setMessage(emptyMessage)
            emptyAdView?.showAd()
            if (viewModel?.isPlaylistMode() == true) {
                if (viewModel?.isSpecialPlaylist() == true) {
                    addVideoText?.hide()
                    sortIcon?.hide()
                } else {
                    addVideoText?.show()
                    sortIcon?.show()
                }
            } else {
                addVideoText?.hide()
            }
        }
    }

    private fun setVideoCountText(videoCount: Int) {
        val ctx = context ?: return
        // Only counts above 1 take the plural string, so 0 and 1 both read with the singular, e.g.
        // "0 " followed by the video string.
        if (videoCount > 1) {
            totalVideosText?.text = String.format(Locale.getDefault(), "%d %s", videoCount, ctx.getString(R.string.videos))
        } else {
            totalVideosText?.text = String.format(Locale.getDefault(), "%d %s", videoCount, ctx.getString(R.string.video))
        }
    }

    private val emptyMessage: String
        get() {
            // Returns an empty message when detached; playlist is checked before folder, the
            // reverse of listMode.
            val ctx = context ?: return ""
            return when {
                viewModel?.isPlaylistMode() == true -> ctx.getString(R.string.no_video_in_playlist)
                viewModel?.isFolderMode() == true -> ctx.getString(R.string.no_video_in_folder)
                else -> ctx.getString(R.string.no_video)
            }
        }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Skipped entirely unless the parent AsyncFragment is user visible, which keeps hidden
        // pages from adding their menu.
        if (!isParentMenuEnabled) return
        this.menu = menu
        inflater.inflate(R.menu.menu_video_detail_screen, menu)
        super.onCreateOptionsMenu(menu, inflater)
        // Posted so the toolbar is shown and the share and more items hidden after the menu has
        // been laid out.
        toolbar?.post {
            toolbar?.show()
            setShareAndMoreVisible(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (!isParentMenuEnabled) return super.onOptionsItemSelected(item)
        when (item.itemId) {
            R.id.action_search -> {
                openSearchFragment(searchType)
                FirebaseEvents.logScreenEvent(trackingName, "search", "")
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    val isParentMenuEnabled: Boolean
        get() {
            val parentFragment = parentFragment
            // False when there is no parent or it is not an AsyncFragment.
            return (parentFragment as? AsyncFragment)?.isUserVisible() ?: false
        }

    override fun onItemClick2(video: Video, position: Int) {
        FirebaseEvents.logScreenAction(trackingName, "item_clicked")
        // Converted before playing because the player queue holds the ad-free list.
        val queuePosition = adjustPositionForAds(position)
        if (videoAdapter != null) {
            FirebaseEvents.sendClickEvent("video_item_menu", "click_item")
            playVideo(video, queuePosition)
        }
    }

    override fun onItemLongClick(video: Video) {
        openSelectVideo(video)
    }

    // Maps an adapter position to a position in the list without ad items
    private fun adjustPositionForAds(position: Int): Int {
        return if (AdsRemoteConfig.getInstance().isShowAdsInList) {
            // Each group of countLimit videos plus one ad spans countLimit + 1 rows. With
            // countLimit 5, position 12 gives 12 - 12 / 6 = 10, the eleventh video; position 6
            // gives 5.
            position - position / (AdsRemoteConfig.getInstance().remoteCountLimit + 1)
        } else {
            position
        }
    }

    override fun onMoreClick(video: Video, position: Int) {
        FirebaseEvents.logScreenAction(trackingName, "item_more")
        val queuePosition = adjustPositionForAds(position)
        videoMenuHelper
            .showVideoMenu(video, callback = { accId: Int ->
                when (accId) {
                    0 -> playVideo(video, queuePosition)
                    12 -> {
                        val videoArrayList: List<Video>? = viewModel?.getVideos()?.value
                        VideoUtils.playVideos(context, videoArrayList, queuePosition)
                    }
                }
            }, playlist = viewModel?.playlist)
    }
}
