/*
 * Shows the video folder tab: a RecyclerView of folders from FolderViewModel, a folder count
 * label, an empty view that can hold an ad, and a per-folder menu. Setup runs from
 * onContentCreated through setupView, which binds views, builds the adapter, observes the folders
 * and then calls checkAndLoadData. A load shows the parent's refresh spinner and asks the view
 * model for folders. The observer then pushes a copy of the list, with an optional ad row at index
 * 0, into the adapter, and once the adapter has applied it, updates the count, the empty view and
 * the search button, and stops the spinner. ignoreVisibility keeps the empty view hidden until the
 * first list has arrived.
 */
package com.obralix.music.ui.video.folder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ui.video.folder.VideoFolderAdapter
import analytics.AdsRemoteConfig
import analytics.FirebaseEvents
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoFolder
import com.obralix.music.firebase.events.screen_event.video.VideoFolderEv
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.search.SearchType
import com.obralix.music.ui.video.BaseSubVideoFragment
import com.obralix.music.ui.video.VideoFolderMenuHelper
import com.obralix.music.ui.video.VideoFragment
import com.obralix.music.ui.video.details.VideoListFragment
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.obralix.music.utils.AdsUtils
import com.obralix.music.ui.video.youtube.show
import java.util.Locale

open class FolderFragment : BaseSubVideoFragment(), VideoFolderAdapter.FolderActionCallback {
    private var viewModel: FolderViewModel? = null
    private var emptyAdView: EmptyAdView? = null

    companion object {
        fun newInstance() = FolderFragment()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_folder_video
    override fun getTrackingName(): String = "main_video_tab_folder"
    override val searchType = SearchType.VIDEO_FOLDER

    private var totalFoldersText: TextView? = null
    private var folderAdapter: VideoFolderAdapter? = null
    private var rvVideos: RecyclerView? = null
    private var ivSearch: ImageView? = null

    private val folderMenuHelper: VideoFolderMenuHelper by lazy {
        VideoFolderMenuHelper(baseActivity, trackingName)
    }

    override val recyclerView: RecyclerView?
        get() = rvVideos ?: contentView?.findViewById(R.id.rv_videos)

    override val searchButton: ImageView?
        get() = ivSearch ?: contentView?.findViewById(R.id.iv_search)

    override fun onContentCreated(stubContent: View?, saveInstanceState: Bundle?) {
        super.onContentCreated(stubContent, saveInstanceState)
        // The !! throws if the stub view is null.
        setupView(stubContent!!, saveInstanceState)
    }

    fun setupView(viewStub: View, saveInstanceState: Bundle?) {
        super.onViewCreated(viewStub, saveInstanceState)

        // Reset to false so updateEmptyView keeps the empty view hidden until observeFolders
        // delivers data and sets it true.
        ignoreVisibility = false
        bindViews()
        setupAdapter()
        observeFolders()
        // Runs after bindViews, so the count label and the empty view exist before any data
        // arrives.
        checkAndLoadData(true)
    }

    override val refreshLayout: SwipeRefreshLayout?
        get() {
            // Resolves to null when this fragment is not hosted by a VideoFragment; the show and
            // hide spinner calls then do nothing.
            val videoFragment = parentFragment
            val parent = if (videoFragment is VideoFragment) {
                videoFragment
            } else null
            return parent?.swipeRefreshLayout
        }


    override fun loadVideos() {
        super.loadVideos()
        showLoadingProgress()
        context ?: return
        // Results come back through the folders observer, which hides the spinner.
        viewModel?.loadFolders()
    }

    override fun onFolderClick(folderVideo: VideoFolder) {
        FirebaseEvents.logClickEvent(VideoFolderEv.ITEM_CLICK)
        // Opens the folder's own video list as a child fragment, keyed by folderPath.
        showChildFragment(VideoListFragment.newInstanceForFolder(folderVideo.folderPath))
    }

    override fun onMoreClick(folderVideo: VideoFolder) {
        FirebaseEvents.logClickEvent(VideoFolderEv.ITEM_MORE)
        folderMenuHelper.showMenu(folderVideo) {
            // The menu result is a pair of an action code and a list of videos. An empty list is
            // ignored, action 0 plays the list from its first video, and any other code does
            // nothing here.
            if (it.second.isEmpty()) return@showMenu
            when (it.first) {
                0 -> openVideo(it.second[0], it.second, 0)
            }
        }
    }

    override fun hideLoadingProgress() {
        refreshLayout?.isRefreshing = false
    }

    override fun showLoadingProgress() {
        refreshLayout?.isRefreshing = true
    }

    override fun flushPendingAttach(appAttachEvent: Boolean) {
        super.flushPendingAttach(appAttachEvent)
        updateEmptyView()
        scrollToTop()
    }

    private fun observeFolders() {
        // Scoped to this fragment, so the same instance and its folder data outlive view
        // recreation.
        viewModel = ViewModelProvider(this)[FolderViewModel::class.java]
        viewModel?.folders?.observe(viewLifecycleOwner) { folders ->
            val displayedFolders = mutableListOf<VideoFolder>()
            displayedFolders.addAll(folders)
            // Counted before the ad row is added. For example, 3 folders give a displayed list of
            // 4 but a label of 3.
            val totalCount = displayedFolders.size

            ignoreVisibility = true
            insertAdItem(displayedFolders)
            folderAdapter?.updateFolders(displayedFolders) {
                // The completion callback can run after the view is gone; in that case it skips
                // all view updates.
                contentView ?: return@updateFolders

                updateFolderCount(totalCount)
                updateEmptyView()
                searchButton?.visibility = if (totalCount > 0) View.VISIBLE else View.GONE
                hideLoadingProgress()
            }
        }
    }

    private fun bindViews() {
        emptyAdView = contentView?.findViewById(R.id.empty_view)
        totalFoldersText = contentView?.findViewById(R.id.tv_total_folders)
        updateFolderCount(0)
    }

    private fun setupAdapter() {
        val context = context ?: return
        if (folderAdapter == null) {
            // Created once and kept across view recreation, with this fragment as its click
            // callback.
            folderAdapter = VideoFolderAdapter().apply { setCallback(this@FolderFragment) }
        }

        recyclerView?.layoutManager = WrapContentLinearLayoutManager(context)
        val displayedFolders = mutableListOf<VideoFolder>()
        // setupAdapter runs before observeFolders assigns viewModel, so on the first setup this
        // adds nothing.
        viewModel?.folders?.value?.let { displayedFolders.addAll(it) }
        insertAdItem(displayedFolders)
        folderAdapter?.updateFolders(displayedFolders)

        // Attaches the adapter only if the RecyclerView has none yet.
        if (recyclerView?.adapter == null) {
            folderAdapter?.updateFolders(displayedFolders)
            recyclerView?.adapter = folderAdapter
        } else {
            folderAdapter?.updateFolders(displayedFolders)
        }
    }

    private fun updateFolderCount(count: Int) {
        val context = context ?: return
        totalFoldersText?.show()
        // Only a count above 1 takes the plural string, so 0 and 1 both use the singular one.
        totalFoldersText?.text =
            String.format(
                Locale.getDefault(),
                "%d %s",
                count,
                context.getString(if (count > 1) R.string.folders else R.string.folder),
            )
    }

    private fun insertAdItem(videos: MutableList<VideoFolder>) {
        // Adds no row before the RecyclerView and the adapter both exist.
        if (recyclerView == null || folderAdapter == null) return
        // The row is added only when the remote flag isDisabledFeatureTwo is true and there is at
        // least one folder.
        if (!AdsRemoteConfig.getInstance().isDisabledFeatureTwo || videos.isEmpty()) return
        videos.add(
            0, VideoFolder(
                folderPath = "ADS_PATH",
                folderName = "",
                count = -1
            )
        )
    }

    private fun updateEmptyView() {
        // Reads the view model's list rather than the displayed one, so an ad row never counts as
        // a folder.
        val hasFolders = viewModel?.folders?.value?.isNotEmpty() == true
        if (!hasFolders && ignoreVisibility) {
            emptyAdView?.visibility = View.VISIBLE
            // The empty-view ad is loaded only while the tab is visible to the user; otherwise it
            // is cleared.
            if (userVisible) {
                emptyAdView?.showAd()
            } else {
                emptyAdView?.clearAd()
            }
        } else {
            emptyAdView?.visibility = View.GONE
            emptyAdView?.clearAd()
        }
    }

    private fun openVideo(video: Video, videoList: List<Video>, startPosition: Int) {
        context ?: return
        // The queue is set before the player activity starts, and playback begins at
        // startPosition.
        VideoPlayerManager.getInstance().queueManager.setQueue(videoList, startPosition)
        VideoPlayingActivity.start(requireContext(), video)
    }

    private fun scrollToTop() {
        // Continues only when the tab is visible, ads are allowed, and the ad-row flag is on.
        if (!userVisible || !AdsUtils.shouldShowAds(context) || !AdsRemoteConfig.getInstance().isDisabledFeatureTwo)
            return
        folderAdapter?.let { adapter ->
            if (adapter.itemCount > 0)
                // Rebinds index 0, where the ad row sits when it was inserted; this does not move
                // the scroll position.
                adapter.notifyItemChanged(0)
        }
    }

    override fun onDestroyView() {
        // Clears every pending callback and message on mainHandler first, so none of them runs
        // against a destroyed view.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
