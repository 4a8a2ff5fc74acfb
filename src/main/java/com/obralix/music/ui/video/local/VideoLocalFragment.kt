/*
 * Shows the device's local videos as a list or grid, with a strip of recently watched videos above
 * it, and wires their clicks to playback, sorting, selection and menus. Data arrives through two
 * LiveData streams of a fragment-scoped VideoViewModel. videoResult is copied, has ad placeholders
 * inserted and is handed to VideoListAdapter, which then drives the count label, the header
 * controls and the empty view. Adapter positions are mapped back to video positions with the same
 * interval used for insertion. The grid choice and the recent section's visibility are kept in
 * PreferenceHelper.
 */
package com.obralix.music.ui.video.local

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import analytics.AdsRemoteConfig
import analytics.FirebaseEvents
import app.dialog.DialogUtils
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.PlaylistSpecial
import com.obralix.music.data.models.videos.Video
import com.obralix.music.firebase.events.screen_event.video.VideoLocalEv
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.WrapContentGridLayoutManager
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.search.SearchType
import com.obralix.music.ui.video.BaseSubVideoFragment
import com.obralix.music.ui.video.VideoFragment
import com.obralix.music.ui.video.details.VideoListFragment
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.obralix.music.ui.video.select_video.SelectVideoActivity
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.VideoUtils
import java.util.Locale
import video.adapter.RecentVideoAdapter
import video.adapter.VideoListAdapter

class VideoLocalFragment : BaseSubVideoFragment(),
    VideoListAdapter.VideoListCallback,
    RecentVideoAdapter.RecentVideoCallback {
    companion object {
        fun newInstance(): VideoLocalFragment {
            val fragment = VideoLocalFragment()
            return fragment
        }
    }

    private var viewModel: VideoViewModel? = null

    private var totalVideosText: TextView? = null
    private var videoAdapter: VideoListAdapter? = null

    private var emptyView: EmptyAdView? = null

    private var listGridIcon: AppCompatImageView? = null
    private var sortIcon: AppCompatImageView? = null
    private var selectionIcon: AppCompatImageView? = null

    private var searchIcon: ImageView? = null
    override var searchType = SearchType.VIDEO

    /**
     * Builds a grid whose ad rows span every column while each video takes one cell; with
     * spanCount 2, an ad at position 4 fills the whole row.
     */
    private fun createGridLayoutManager(
        adapter: VideoListAdapter?,
        spanCount: Int
    ): GridLayoutManager {
        return WrapContentGridLayoutManager(context, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter != null && adapter.isAdItem(position)) spanCount else 1
                }
            }
        }
    }

    /**
     * Creates the adapter lazily and registers this fragment as its callback exactly once; later
     * calls return the same instance.
     */
    private fun getVideoAdapter(): VideoListAdapter {
        if (videoAdapter == null) {
            videoAdapter = VideoListAdapter()
            videoAdapter!!.setCallback(this)
        }
        return videoAdapter!!
    }

    // Maps an adapter position to the video list position by skipping the inserted ad items
    private fun adjustPositionForAds(position: Int): Int {
        return if (AdsRemoteConfig.getInstance()
                .isShowAdsInList
        ) position - position / (AdsRemoteConfig.getInstance()
            .remoteCountLimit + 1) - 1 else position
    }

    private fun getOrCreateVideoAdapter(): VideoListAdapter {
        return getVideoAdapter()
    }

    /**
     * Rebuilds the layout manager from the stored grid preference, using 4 columns in landscape
     * and 2 in portrait. Runs at view setup and again after each view-mode toggle, and reassigns
     * the same adapter each time.
     */
    private fun setupRecyclerView() {
        context?.let { ctx ->
            val isGridMode = PreferenceHelper.getGridVideo(ctx)
            val spanCount = if (ScreenUtils.isLandscape()) 4 else 2

            notifyAdapterChanged(isGridMode)

            recyclerView?.layoutManager =
                if (isGridMode) createGridLayoutManager(
                    getVideoAdapter(),
                    spanCount
                ) else WrapContentLinearLayoutManager(ctx)

            getOrCreateVideoAdapter().setGridMode(isGridMode)
            recyclerView?.adapter = getOrCreateVideoAdapter()
            updateViewModeIcon(isGridMode)
        }
    }

    private fun initListener() {
        listGridIcon?.setOnClickListener { onViewModeClick(it) }
        sortIcon?.setOnClickListener { onSortClick(it) }
        selectionIcon?.setOnClickListener { onSelectionClick(it) }
        closeRecentIcon?.setOnClickListener { onCloseRecentClick(it) }
    }

    private fun onViewModeClick(view: View) {
        FirebaseEvents.logClickEvent(VideoLocalEv.VIEW_MODE)
        context?.let { ctx ->
            PreferenceHelper.setGridVideo(ctx, !PreferenceHelper.getGridVideo(ctx))
            setupRecyclerView()
        }
    }

    private fun onSortClick(view: View) {
        FirebaseEvents.logClickEvent(VideoLocalEv.SORT)
        videoMenuHelper.showLocalSortMenu {
            // The sort menu's callback reloads data so the list reflects the chosen order.
            checkAndLoadData(false)
        }
    }

    private fun onSelectionClick(view: View) {
        FirebaseEvents.logClickEvent(VideoLocalEv.SELECTION)
        openVideoSelector(null)
    }

    private fun onCloseRecentClick(view: View) {
        FirebaseEvents.logClickEvent(VideoLocalEv.CLOSE_RECENT)
        DialogUtils.createDialogBuilder(context)
            .content(R.string.str_msg_remove_recently)
            .positiveText(R.string.str_ok)
            .onPositive { dialog, action -> onCloseRecentConfirmed(dialog, action) }
            .negativeText(R.string.cancel)
            .onNegative { dialog, action -> onCloseRecentCancelled(dialog, action) }
            .build()
            .show()
    }

    private fun onCloseRecentConfirmed(dialog: MaterialDialog, which: DialogAction) {
        FirebaseEvents.logPopupEvent(
            trackingName,
            "ok",
            "popup_confirm_close_recent"
        )
        // Persisting false makes the localVideos observer keep the section hidden on later
        // emissions, not just now.
        PreferenceHelper.setShowSectionRecentlyTabVideo(context, false)
        recentlyContainer?.hide()
    }

    private fun onCloseRecentCancelled(dialog: MaterialDialog, action: DialogAction) {
        FirebaseEvents.logPopupEvent(
            trackingName,
            "cancel",
            "popup_confirm_close_recent"
        )
    }

    private fun initObserver() {
        // resultPair.first flags an empty result and second holds the videos. The list is copied
        // so that the ad placeholders never reach the ViewModel's list, which updateEmptyView
        // reads directly.
        viewModel?.videoResult?.observe(viewLifecycleOwner) { resultPair ->
            val empty = resultPair.first
            val videoList = ArrayList(resultPair.second)
            // From the first result on, updateEmptyView may show the empty view; before that it
            // stays hidden.
            ignoreVisibility = true

            if (empty) {
                // The refresh spinner is shown for an empty result only when storage access is
                // granted.
                if (VideoUtils.hasStoragePermission(requireContext())) {
                    showLoadingProgress()
                }
            } else {
                // Counted before the placeholders are added, so the label and controls see only
                // real videos.
                val videoCount = videoList.size

                insertAdPlaceholders(videoList)
                getOrCreateVideoAdapter().replaceVideos(videoList) {
                    // The adapter calls back after replacing its data, and by then the content
                    // view can be gone, so the view updates are skipped.
                    if(contentView==null){
                        return@replaceVideos
                    }
                    updateVideoCount(videoCount)
                    setControlsVisibility(videoCount)
                    updateEmptyView()
                    hideLoadingProgress()
                }
            }
        }

        // The recent section shows only when there are videos and the user has not closed it. It
        // holds at most the first 5; a list of 8 shows items 0 to 4.
        viewModel?.localVideos?.observe(viewLifecycleOwner) { videos ->
            if (videos.isNotEmpty() && PreferenceHelper.getShowSectionRecentlyTabVideo(context)) {
                var newList = videos.toMutableList()

                if (videos.size > 5) {
                    newList = newList.subList(0, 5)
                }

                // Attaches the recent adapter on the first non-empty emission only, and reuses it
                // afterwards.
                if (recentlyRecyclerView?.adapter == null) {
                    recentlyRecyclerView?.adapter = mRecentlyWatchedAdapter
                }
                mRecentlyWatchedAdapter.replaceVideos(newList)
                recentlyContainer?.show()
            } else {
                recentlyContainer?.hide()
            }
        }
    }

    private fun findViews() {
        // Every lookup goes through contentView, so this must run after the content view exists;
        // the count starts at 0 until data arrives.
        totalVideosText = contentView?.findViewById(R.id.tv_total_videos)
        emptyView = contentView?.findViewById(R.id.empty_view)
        listGridIcon = contentView?.findViewById(R.id.iv_list_grid)
        sortIcon = contentView?.findViewById(R.id.iv_sort)
        selectionIcon = contentView?.findViewById(R.id.iv_selection)

        titleLayout = contentView?.findViewById(R.id.rl_title)
        recentlyContainer = contentView?.findViewById(R.id.container_recently)
        closeRecentIcon = contentView?.findViewById(R.id.iv_close)
        recentlyRecyclerView = contentView?.findViewById(R.id.rv_recently_watched)
        updateVideoCount(0)
    }

    override val recyclerView: RecyclerView?
        get() = videoRecyclerView ?: contentView?.findViewById(R.id.rv_videos)

    /**
     * Runs only when list ads are enabled and the list has videos. The same placeholder instance
     * is inserted at i * (interval + 1) for i from 0 to adsCount inclusive. With 7 videos and
     * interval 3, adsCount is 2 and inserts land at 0, 4 and 8. The size grows with each insert,
     * so the last ad can sit at the end. A list shorter than the interval still gets at least one
     * ad. Exceptions thrown while inserting are ignored.
     */
    private fun insertAdPlaceholders(videoList: MutableList<Video>) {
        if (AdsRemoteConfig.getInstance()
                .isShowAdsInList && !videoList.isEmpty()
        ) {
            val adInterval: Int =
                AdsRemoteConfig.getInstance().remoteCountLimit
            val dummyAd = Video(
                -101L, "", "", 0,
                0, 0, 0, "", "" ,"")
            var adsCount =
                videoList.size / adInterval // Calculate the number of ads to insert

            // Guarantees at least one ad when the list is shorter than the interval.
            if (adsCount == 0) adsCount = 1

            try {
                var i = 0
                while (i <= adsCount) {
                    val insertPosition = i * adInterval + i

                    // Skip positions beyond the end of the list
                    if (insertPosition <= videoList.size) {
                        videoList.add(insertPosition, dummyAd)
                    }
                    i++
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun playFromAllVideos(video: Video, position: Int) {
        if (context != null) {
            // Queues the ViewModel's result source rather than the adapter's list, so the position
            // passed in must already be mapped past the ads.
            val videoList = viewModel?.getResultSource()?.value
            if (videoList != null) {
                // Closes any running player activity before setting the new queue and opening a
                // fresh player.
                ActivityUtils.finishActivity(VideoPlayingActivity::class.java)
                VideoPlayerManager.getInstance().queueManager.setQueue(videoList, position)
                VideoPlayingActivity.start(requireContext(), video)
            }
        }
    }

    override val searchButton: ImageView?
        get() = searchIcon ?: contentView?.findViewById(R.id.iv_search)

    override val refreshLayout: SwipeRefreshLayout?
        get() = (parentFragment as? VideoFragment)?.swipeRefreshLayout

    override fun loadVideos() {
        super.loadVideos()

        context?.let { ctx ->
            viewModel?.let { vm ->
                if (!vm.loadVideos(ctx)) {
                    hideLoadingProgress()
                }
            }
        }
    }

    // ===== CONTENT LIFECYCLE METHODS =====

    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)
        // Assumes the base class always passes a non-null view.
        setupViews(view!!, savedInstanceState)
    }

    override fun flushPendingAttach(isRebind: Boolean) {
        super.flushPendingAttach(isRebind)
        updateEmptyView()
        // Refreshes the empty view and list ads each time pending content is attached or rebound.
        refreshAdsIfNeeded()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the ViewModel to the fragment keeps its LiveData across configuration changes.
        viewModel = ViewModelProvider(this)[VideoViewModel::class.java]
    }

    /**
     * Views are found first because the listeners and recycler setup use them. Observers are
     * registered before checkAndLoadData(true), so loading starts only once they are attached.
     */
    fun setupViews(viewStub: View, savedInstanceState: Bundle?) {
        super.onViewCreated(viewStub, savedInstanceState)
        findViews()
        initListener()
        setupRecyclerView()
        initObserver()

        checkAndLoadData(true)
    }

    // ===== CALLBACKS =====

    override fun onItemClick(video: Video, position: Int) {
        FirebaseEvents.logClickEvent(VideoLocalEv.ITEM_CLICK)
        // Plays using the full localVideos list. The recent strip shows a prefix of that list, so
        // its positions need no mapping.
        playFromRecent(video, position)
    }

    private var recentlyRecyclerView: RecyclerView? = null
    private var recentlyContainer: ViewGroup? = null
    private var closeRecentIcon: AppCompatImageView? = null
    private var videoRecyclerView: RecyclerView? = null
    private var titleLayout: ViewGroup? = null
    /**
     * Created on first access and bound to this fragment as its callback.
     */
    private val mRecentlyWatchedAdapter: RecentVideoAdapter by lazy {
        RecentVideoAdapter().apply {
            setCallback(this@VideoLocalFragment)
        }
    }

    private fun playFromRecent(video: Video, position: Int) {
        if (context != null) {
            val videoList = viewModel?.localVideos?.value
            if (videoList != null) {
                ActivityUtils.finishActivity(VideoPlayingActivity::class.java)
                VideoPlayerManager.getInstance().queueManager.setQueue(videoList, position)
                VideoPlayingActivity.start(requireContext(), video)
            }
        }
    }

    private fun openVideoSelector(video: Video?) {
        if (viewModel != null) {
            // Passing null opens the selector with no preselected video, while a long press passes
            // the pressed one; nothing opens without a ViewModel or context.
            context?.let { ctx ->
                SelectVideoActivity.start(ctx, 2, video, null)
            }
        }
    }

    private fun refreshAdsIfNeeded() {
        // Ad rows are refreshed only when the fragment is visible to the user, ads are allowed and
        // list ads are enabled.
        if (userVisible && AdsUtils.shouldShowAds(context) && AdsRemoteConfig.getInstance()
                .isShowAdsInList
        ) {
            getOrCreateVideoAdapter().notifyAdItemChanged()
        }
    }

    private fun setControlsVisibility(videoCount: Int) {
        context?.let {
            // The controls make sense only with content, so zero videos hides them all.
            if (videoCount > 0) {
                editOrHide(true)
            } else {
                editOrHide(false)
            }
        }
    }

    private fun editOrHide(isVisible: Boolean) {
        if (isVisible) {
            sortIcon?.show()
            selectionIcon?.show()
            listGridIcon?.show()
            // Uses the searchButton getter, which may look the view up if it is not cached.
            searchButton?.show()
        } else {
            sortIcon?.hide()
            selectionIcon?.hide()
            listGridIcon?.hide()
            searchButton?.hide()
        }
    }

    override fun onAdsSlotClick() {
        FirebaseEvents.logClickEvent(VideoLocalEv.EXPAND_MORE)
        // Opens the recent playlist in full as a child fragment.
        showChildFragment(
            VideoListFragment.newInstanceForPlaylist(
                PlaylistSpecial.recentPlaylist
            )
        )
    }

    override fun onItemLongClick(video: Video) {
        openVideoSelector(video)
    }

    override fun onItemClick2(video: Video, position: Int) {
        // The position arrives from the adapter, which includes ad rows, so it is mapped to a
        // video index before playback.
        val mappedPosition = adjustPositionForAds(position)
        FirebaseEvents.logClickEvent(VideoLocalEv.ITEM_CLICK)
        getOrCreateVideoAdapter()
        FirebaseEvents.logExtraEvent("video_item_menu", "click_item")
        playFromAllVideos(video, mappedPosition)
    }

    override fun onMoreClick(video: Video, position: Int) {
        FirebaseEvents.logClickEvent(VideoLocalEv.ITEM_MORE)
        // Mapped once up front so both menu actions use the same video index; any other action is
        // ignored.
        val mappedPosition = adjustPositionForAds(position)
        videoMenuHelper.showVideoMenu(video, callback = { action: Int ->
            // 0 plays the selected video, 12 hands the whole local list to VideoUtils
            when (action) {
                0 -> playFromAllVideos(video, mappedPosition)
                12 -> {
                    val videoList = viewModel?.getResultSource()?.value
                    VideoUtils.playVideos(context, videoList, mappedPosition)
                }

                else -> {}
            }
        })
    }

    override fun getTrackingName(): String {
        return "main_video_tab_local"
    }

    override fun onScreenReady() {
        super.onScreenReady()
        updateEmptyView()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_video_local
    }

    private fun updateEmptyView() {
        val value: List<Video>? = viewModel?.videoResult?.value?.second
        // The empty view is hidden whenever there are videos, and also before the first result
        // (ignoreVisibility false). Otherwise it shows, and loads its ad only while the fragment
        // is visible to the user.
        if ((value != null && value.isNotEmpty()) || !ignoreVisibility) {
            emptyView?.visibility = View.GONE
            emptyView?.clearAd()
        } else {
            emptyView?.visibility = View.VISIBLE
            if (userVisible) {
                emptyView?.showAd()
            } else {
                emptyView?.clearAd()
            }
        }
    }

    override fun showLoadingProgress() {
        // Refresh state is set on the parent's SwipeRefreshLayout, so it is the only loading
        // indicator.
        refreshLayout?.apply {
            isRefreshing = true
        }
    }

    override fun hideLoadingProgress() {
        refreshLayout?.apply {
            isRefreshing = false
        }
    }

    private fun updateVideoCount(videoSize: Int) {
        context?.let { ctx ->
            if (videoSize > 1) {
                totalVideosText?.text =
                    String.format(Locale.getDefault(), "%d %s", videoSize, ctx.getString(R.string.videos))
            } else {
                totalVideosText?.text =
                    String.format(Locale.getDefault(), "%d %s", videoSize, ctx.getString(R.string.video))
            }
        }
    }

    fun updateViewModeIcon(isGridMode: Boolean) {
        context?.let {
            // The icon shows the mode a click would switch to, so grid mode displays the list
            // icon.
            if (isGridMode) {
                listGridIcon?.setImageResource(R.drawable.ic_menu_list)
            } else {
                listGridIcon?.setImageResource(R.drawable.ic_menu_grid)
            }
        }
    }
}
