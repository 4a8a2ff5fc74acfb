/*
 * Shows the video playlist tab: one list holding a header ad row, a block of smart (special)
 * playlists and the user's own playlists, plus a count label, add/sort/more buttons and an
 * empty-state ad view. onContentCreated binds views, wires the buttons, builds the adapters and
 * then starts observing the view model. Loaded playlists flow from playlistsLiveData into
 * playlistAdapter, and the completion callback of setPlaylists refreshes the count label, the sort
 * button and the special-block state and stops the refresh spinner. Menu and dialog actions either
 * reload data or call the view model, and their results come back through the same LiveData.
 */
package com.obralix.music.ui.video.play_list

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.DialogUtils
import app.playlist.AdAdapter
import app.playlist.PlaylistAdapter
import app.playlist.PlaylistSpecialAdapter
import analytics.AdsRemoteConfig
import analytics.FirebaseEvents
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.firebase.events.screen_event.video.VideoPlaylistEv
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.search.SearchType
import com.obralix.music.ui.video.BaseSubVideoFragment
import com.obralix.music.ui.video.VideoFragment
import com.obralix.music.ui.video.details.VideoListFragment
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import java.util.Locale

/**
 * Implementing PlaylistAdapter.PlayListCallback routes taps on a playlist row and on its more icon
 * to onPlaylistClick and onPlaylistMore.
 */
class PlayListFragment : BaseSubVideoFragment(), PlaylistAdapter.PlayListCallback {

    /**
     * Null until initObserver runs. onContentCreated calls setupAdapters before initObserver, so
     * the first setup finds no playlists and the list starts empty.
     */
    private var viewModel: PlayListViewModel? = null
    private var emptyAdView: EmptyAdView? = null
    private var playlistAdapter: PlaylistAdapter? = null
    private var specialPlaylistAdapter: PlaylistSpecialAdapter? = null
    private var headerAdapter: AdAdapter? = null

    private var totalPlaylistText: TextView? = null
    private var addButton: AppCompatImageView? = null
    private var sortButton: AppCompatImageView? = null
    private var moreButton: AppCompatImageView? = null
    private var titleLayout: ViewGroup? = null
    private var deleteEmptyDialog: MaterialDialog? = null
    /**
     * The recyclerView and searchButton getters fall back to a findViewById lookup on contentView
     * on every access while these fields are null.
     */
    private var cachedRecyclerView: RecyclerView? = null
    private var cachedSearchButton: ImageView? = null

    /**
     * Lazy, so baseActivity and trackingName are read at the first menu use rather than when the
     * fragment is constructed.
     */
    private val mPlayListMenuHelper by lazy {
        VideoPlayListMenuHelper(baseActivity, trackingName)
    }
    private val mCreateNewPlaylistHelper by lazy {
        CreateNewPlaylistHelper(baseActivity, trackingName)
    }

    override fun getLayoutRes() = R.layout.fragment_play_list_video

    /**
     * bindViews must run before initListener, because the listeners attach to the bound buttons;
     * an unbound button is null and gets no listener through the safe calls.
     */
    override fun onContentCreated(rootView: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(rootView, savedInstanceState)
        bindViews()
        initListener()
        setupAdapters()
        initObserver()
        checkAndLoadData(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps updateEmptyView from showing the empty view until the playlist observer sets this
        // flag to true.
        ignoreVisibility = false
    }

    private fun bindViews() {
        totalPlaylistText = contentView?.findViewById(R.id.tv_total_playlist)
        emptyAdView = contentView?.findViewById(R.id.empty_view)
        addButton = contentView?.findViewById(R.id.iv_add)
        sortButton = contentView?.findViewById(R.id.iv_sort)
        moreButton = contentView?.findViewById(R.id.iv_more)
        titleLayout = contentView?.findViewById(R.id.rl_title)
    }

    private fun setupAdapters() {
        // Without a context no adapters are created and the list is left with no adapter.
        val context = context ?: return

        if (playlistAdapter == null) {
            playlistAdapter = PlaylistAdapter().apply {
                setCallback(this@PlayListFragment)
            }
        }

        if (specialPlaylistAdapter == null) {
            // Passing true for needUpdateEmpty skips updateEmptyView here. headerAdapter is still
            // null at this point, so the setShowAds call inside is skipped as well.
            specialPlaylistAdapter = PlaylistSpecialAdapter(this)
            showHideSpecialPlaylist(PreferenceHelper.getSmartVideoPlaylistShow(context), true)
        }

        if (headerAdapter == null) {
            headerAdapter = AdAdapter()
        }

        // The order sets the row order: header ad, then special playlists, then user playlists. A
        // user playlist's position in the list is offset by the item counts of the first two
        // adapters.
        val concatAdapter = ConcatAdapter(headerAdapter!!, specialPlaylistAdapter!!, playlistAdapter!!).apply {
            itemCount
        }
        recyclerView?.layoutManager = WrapContentLinearLayoutManager(context)
        val playlists = ArrayList<VideoPlaylist>()
        viewModel?.playlistsLiveData?.value?.let { playlists.addAll(it) }
        updateHeaderState(playlists)
        playlistAdapter?.setPlaylists(playlists)
        // Only the first call attaches the ConcatAdapter; later calls only hand the current
        // playlists to the existing playlistAdapter.
        if (recyclerView?.adapter == null) {
            playlistAdapter?.setPlaylists(playlists)
            recyclerView?.adapter = concatAdapter
        } else {
            playlistAdapter?.setPlaylists(playlists)
        }
    }

    private fun initListener() {
        addButton?.setOnClickListener { onAddClick(it) }
        sortButton?.setOnClickListener { onSortClick(it) }
        moreButton?.setOnClickListener { onMoreClick(it) }
    }

    private fun onAddClick(view: View) {
        FirebaseEvents.logClickEvent(VideoPlaylistEv.ADD)
        context?.also {
            mCreateNewPlaylistHelper.showAddNewPlaylistDialog {
                openPlaylist(it)
            }
        }
    }

    private fun onSortClick(view: View) {
        FirebaseEvents.logClickEvent(VideoPlaylistEv.SORT)
        // After a sort choice the list is reloaded through checkAndLoadData(false).
        mPlayListMenuHelper.showSortMenu {
            checkAndLoadData(false)
        }
    }

    private fun onMoreClick(view: View) {
        FirebaseEvents.logClickEvent(VideoPlaylistEv.MORE)
        mPlayListMenuHelper.showMoreMenu {
            // 1 hides and 2 shows the smart playlists, and 3 asks to confirm deleting empty
            // playlists. 4 and 5 only log an event, and any other value does nothing.
            when (it) {
                1 -> {
                    FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_MORE_HIDE_SMART_PLAYLIST)
                    showHideSpecialPlaylist(false)
                }

                2 -> {
                    FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_MORE_SHOW_SMART_PLAYLIST)
                    showHideSpecialPlaylist(true)
                }

                3 -> {
                    FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_MORE_DELETE_EMPTY_PLAYLIST)
                    confirmDeleteEmptyPlaylist()
                }

                4 -> {
                    FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_MORE_BACKUP_ALL)
                }

                5 -> {
                    FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_MORE_RESTORE_PLAYLIST)
                }
            }
        }
    }

    private fun initObserver() {
        // ViewModelProvider(this) scopes the model to this fragment. The observers use
        // viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel = ViewModelProvider(this)[PlayListViewModel::class.java]
        viewModel?.apply {
            this.playlistsLiveData.observe(viewLifecycleOwner) {
                val playListsVideo: MutableList<VideoPlaylist> = mutableListOf()
                playListsVideo.addAll(it)
                // The total is taken before the list is applied. For example, 3 user playlists and
                // 2 special rows give 5, shown as "5" plus the plural label.
                val totalPlayLists = playListsVideo.size + (specialPlaylistAdapter?.itemCount ?: 0)
                ignoreVisibility = true
                updateHeaderState(playListsVideo)
                playlistAdapter?.setPlaylists(playListsVideo) {
                    // The callback can run after the view is gone, so it returns early instead of
                    // touching views.
                    contentView ?: return@setPlaylists
                    refreshTotalText(totalPlayLists)
                    refreshSortButton(totalPlayLists)
                    // Re-applies the current enabled state so the count, the header ads and the
                    // empty view are recomputed against the new data.
                    showHideSpecialPlaylist(specialPlaylistAdapter?.isEnabled() == true)
                    hideLoadingProgress()
                }
            }
            specialPlaylistIdLiveData.observe(viewLifecycleOwner) {
                specialPlaylistAdapter?.handleSpecialId(it)
            }
        }
    }

    private fun onConfirmDeleteEmptyPlaylist(dialog: MaterialDialog, action: DialogAction) {
        // Passes the adapter's current list; the success toast and the log event happen only
        // inside the view-model callback.
        viewModel?.deleteEmptyPlayList(playlistAdapter?.getPlaylists()) {
            FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_DELETE_EMPTY_DELETE)
            ToastUtils.showLong(context?.getString(R.string.msg_delete_empty_playlist_success))
        }
    }

    private fun onCancelDeleteEmptyPlaylist(dialog: MaterialDialog, action: DialogAction) {
        FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_DELETE_EMPTY_CANCEL)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun flushPendingAttach(isVisible: Boolean) {
        super.flushPendingAttach(isVisible)
        // The header is redrawn only when the tab becomes visible, but updateEmptyView runs in
        // both cases so the empty ad can be shown or cleared.
        if (isVisible) {
            headerAdapter?.notifyDataSetChanged()
        }
        updateEmptyView()
    }

    override fun getTrackingName() = "main_video_tab_playlist"

    override fun onPermissionReady() {
        loadVideos()
    }

    override val searchType: SearchType
        get() = SearchType.VIDEO_PLAYLIST

    override val searchButton: ImageView?
        get() = cachedSearchButton ?: contentView?.findViewById<ImageView>(R.id.iv_search)

    override val recyclerView: RecyclerView?
        get() = cachedRecyclerView ?: contentView?.findViewById<RecyclerView>(R.id.rv_videos)

    override val refreshLayout: SwipeRefreshLayout?
        get() = (parentFragment as? VideoFragment)?.swipeRefreshLayout

    override fun loadVideos() {
        super.loadVideos()
        showLoadingProgress()
        context?.also {
            // A false result means no load started, so the spinner stops at once. Otherwise it
            // keeps spinning until the observer callback calls hideLoadingProgress.
            if (viewModel?.loadPlayLists(it) == false) {
                hideLoadingProgress()
            }
        }
    }

    override fun hideLoadingProgress() {
        // Stops the refresh spinner that showLoadingProgress started.
        refreshLayout?.isRefreshing = false
        // The title row becomes visible at the first hideLoadingProgress call and stays visible
        // after that.
        titleLayout?.visibility = View.VISIBLE
    }

    override fun showLoadingProgress() {
        refreshLayout?.isRefreshing = true
    }

    override fun onPlaylistClick(playList: VideoPlaylist) {
        FirebaseEvents.logClickEvent(VideoPlaylistEv.ITEM_CLICK)
        openPlaylist(playList)
    }

    override fun onPlaylistMore(playList: VideoPlaylist) {
        FirebaseEvents.logClickEvent(VideoPlaylistEv.ITEM_MORE)
        // Action index 0 plays the playlist's videos starting from the first one; an empty list is
        // ignored.
        mPlayListMenuHelper.showItemMenu(playList) { (index, playList) ->
            if (index == 0 && playList.isNotEmpty()) {
                playFromMore(playList[0], playList)
            }
        }
    }

    private fun playFromMore(video: Video, videos: List<Video>) {
        if (context == null) return
        // The queue is set, starting at index 0, before the player activity starts, so the
        // activity opens with the whole list queued.
        VideoPlayerManager.getInstance().queueManager.setQueue(videos, 0)
        VideoPlayingActivity.start(requireContext(), video)
    }

    private fun showHideSpecialPlaylist(show: Boolean, needUpdateEmpty: Boolean = false) {
        specialPlaylistAdapter?.setEnabled(show)
        // The total sums playlistAdapter.getLastPosition() and the special adapter's item count.
        // Header ads show only when the total is above 0, which overrides the value set by
        // updateHeaderState.
        val totalPlaylists = (playlistAdapter?.getLastPosition() ?: 0) + (specialPlaylistAdapter?.itemCount ?: 0)
        refreshTotalText(totalPlaylists)
        refreshSortButton(totalPlaylists)
        headerAdapter?.setShowAds(totalPlaylists > 0)
        if (!needUpdateEmpty) {
            updateEmptyView()
        }
    }

    private fun openPlaylist(playList: VideoPlaylist) {
        showChildFragment(VideoListFragment.newInstanceForPlaylist(playList))
    }

    private fun refreshSortButton(totalPlaylists: Int) {
        context ?: return
        if (totalPlaylists > 0) {
            sortButton?.show()
        } else {
            sortButton?.hide()
        }
    }

    private fun updateEmptyView() {
        // total is null when specialPlaylistAdapter is null, and null == 0 is false, so the empty
        // view stays hidden then. With 0 special and 0 user rows and ignoreVisibility true, the
        // view is shown, and its ad loads only while the tab is user-visible.
        val total = specialPlaylistAdapter?.let {
            it.itemCount + (playlistAdapter?.itemCount ?: 0)
        }
        if (total == 0 && ignoreVisibility) {
            emptyAdView?.visibility = View.VISIBLE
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

    private fun refreshTotalText(totalPlaylists: Int) {
        val context = context ?: return
        // 0 and 1 use the singular label and 2 or more use the plural, so 0 shows as "0" plus the
        // singular text.
        if (totalPlaylists > 1) {
            totalPlaylistText?.apply {
                text = String.format(Locale.getDefault(), "%d %s", totalPlaylists, context.getString(R.string.lbl_playlists))
            }
        } else {
            totalPlaylistText?.apply {
                text = String.format(Locale.getDefault(), "%d %s", totalPlaylists, context.getString(R.string.playlist))
            }
        }
    }

    private fun updateHeaderState(listSong: List<VideoPlaylist>) {
        recyclerView ?: return
        playlistAdapter ?: return
        val defaultTabIndex = AdsRemoteConfig.getInstance()
        // The remote-config flag is used directly as the header-ad setting; a later
        // showHideSpecialPlaylist call replaces it with its own count-based value.
        val isHiddenTab = defaultTabIndex.isDisabledFeatureTwo
        headerAdapter?.setShowAds(isHiddenTab)
    }

    fun confirmDeleteEmptyPlaylist() {
        // Returning early while the dialog is showing keeps a second confirmation dialog from
        // stacking on the first.
        if (deleteEmptyDialog?.isShowing == true) return
        deleteEmptyDialog = DialogUtils.showTitledDialog(
            context, context?.getString(R.string.action_delete_empty_playlist),
            context?.getString(R.string.msg_confirm_delete_empty_playlist),
            context?.getString(R.string.delete),
            { dialog, which -> onConfirmDeleteEmptyPlaylist(dialog, which) },
            { dialog, which -> onCancelDeleteEmptyPlaylist(dialog, which) }
        )
    }

    override fun onDestroyView() {
        // Pending posts on mainHandler are cleared before the view is torn down, so none of them
        // run against released views.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    companion object {
        fun create() = PlayListFragment()
    }
}
