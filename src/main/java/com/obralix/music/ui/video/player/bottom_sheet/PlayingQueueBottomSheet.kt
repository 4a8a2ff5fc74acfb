/*
 * Shows the video player's current queue in a bottom sheet where the user can play, reorder or act
 * on queued videos, and keeps that list in step with the shared queue manager. setupViews fills
 * the adapter from VideoPlayerManager's queue and wires drag reordering through ItemTouchHelper,
 * and each move is written back into the queue manager. onViewCreated registers the sheet as a
 * queue listener, which onDestroyView removes, and observes the playing state. Queue notifications
 * arrive through onChange and are posted to the main thread before handleQueueAction applies them.
 * A DurationTimer starts when the screen is shown or resumed, and it is reported on hide or stop
 * only when the host is VideoPlayingActivity.
 */
package com.obralix.music.ui.video.player.bottom_sheet

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obralix.music.data.models.videos.Video
import com.obralix.music.firebase.events.DurationTimer
import com.obralix.music.firebase.events.screen_event.video.VideoQueueEv
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.base.ClassNameHelper
import com.obralix.music.ui.base.Screen
import com.obralix.music.ui.base.ScreenStack
import com.obralix.music.ui.main.MainActivity
import com.obralix.music.ui.video.VideoMenuHelper
import com.obralix.music.ui.video.player.PlayingQueueMenuHelper
import com.obralix.music.ui.video.player.ValueChangeListener
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.obralix.music.ui.video.select_video.SelectVideoActivity
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.VideoUtils
import com.toh.mp3.music.player.R
import com.utility.ScreenUtils
import com.utility.UtilsLib
import video.adapter.VideoListAdapter
import analytics.FirebaseEvents
import app.songlist.ItemMoveCallback
import app.ui.sheet.BaseBottomSheetFragment

class PlayingQueueBottomSheet : BaseBottomSheetFragment(), ValueChangeListener,
    VideoListAdapter.VideoListCallback, Screen {
    /**
     * The view fields stay null until setupViews binds them from the inflated layout.
     */
    private var moreButton: ImageView? = null
    private var queueList: RecyclerView? = null
    private var titleView: TextView? = null
    private var closeButton: ImageView? = null
    /**
     * The handler is bound to the main looper, so onChange can hand adapter updates to the UI
     * thread whatever thread the queue manager notifies from.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * The adapter is built on first use in setupViews. Its move listener receives the (from, to)
     * pair of each drag and applies the same move to the queue manager, which keeps the adapter's
     * order and the queue's order equal. The move is written only while the fragment still has a
     * context, but the drag event is logged either way.
     */
    private val queueAdapter: VideoListAdapter by lazy {
        VideoListAdapter(reorderable = true).apply {
            setMoveListener { onChange ->
                this@PlayingQueueBottomSheet.context?.apply {
                    VideoPlayerManager.getInstance().queueManager.moveItem(
                        onChange.first,
                        onChange.second
                    )
                }
                FirebaseEvents.logPopupEvent(
                    screenName,
                    "drag_item", ""
                )
            }
        }
    }

    /**
     * This is lazy because requireActivity throws before the fragment is attached. The cast
     * requires the host to be a BaseActivity.
     */
    private val playingQueueMenuHelper by lazy {
        PlayingQueueMenuHelper(requireActivity() as BaseActivity)
    }
    val videoMenuHelper by lazy {
        VideoMenuHelper(requireActivity() as BaseActivity, screenName)
    }

    /**
     * A parent fragment that is a ScreenStack is preferred, then the context, and the result is
     * null when neither implements it.
     */
    override fun getScreenStack(): ScreenStack? = parentFragment as? ScreenStack?
            ?: context as? ScreenStack

    override fun getScreenTag(): String = ClassNameHelper.getClassName(this)

    /**
     * The same name is passed to the timer and the menu helper and used for every popup event this
     * sheet logs.
     */
    private val screenName: String = "video_playing_queue"

    private val screenViewEventHelper by lazy {
        DurationTimer(screenName)
    }

    override fun onMoreClick(video: Video, position: Int) {
        videoMenuHelper.let {
            // Item 0 plays this video in the queue and closes the sheet. Item 12 hands the whole
            // queue, starting at the tapped position, to VideoUtils.playVideos and finishes the
            // host if it is a VideoPlayingActivity. Any other item does nothing here.
            it.showVideoMenu(video, dialogEnabled = true, callback = { meItem ->
                when (meItem) {
                    0 -> {
                        VideoPlayerManager.getInstance().queueManager.playVideo(video)
                        dismiss()
                    }
                    12 -> {
                        val videos = VideoPlayerManager.getInstance().queueManager.videos
                        VideoUtils.playVideos(context, videos, position, true)
                        val activity = context as? VideoPlayingActivity
                        activity?.finish()
                    }
                    else -> {
                    }
                }
            })
        }
        FirebaseEvents.logPopupEvent(screenName, "item_more", "")
    }

    override fun onItemClick2(video: Video, position: Int) {
        // Selecting the tapped video in the queue comes before play() so that playback starts on
        // that item, and the sheet then closes.
        val videoManager: VideoPlayerManager = VideoPlayerManager.getInstance()
        videoManager.queueManager.playVideo(video)
        videoManager.playerHelper.play()
        dismiss()

        FirebaseEvents.logPopupEvent(screenName, "item_clicked", "")
    }

    override fun onItemLongClick(video: Video) {}

    override fun onScreenShown() {
        screenViewEventHelper.start()
    }

    override fun onScreenHidden() {
        val activity = activity
        // The timer is reported only when the sheet sits in a VideoPlayingActivity, and under any
        // other host it keeps running.
        if (activity is VideoPlayingActivity) {
            screenViewEventHelper.stopAndReport()
        }
    }

    override fun getLayoutResId(): Int = R.layout.bottom_sheet_playing_queue

    override fun setupViews(view: View?) {
        // The sheet's height is capped at two thirds of the screen, so a 1920 px tall screen gives
        // a maximum of 1280 px.
        bottomSheetDialog?.behavior?.setMaxHeight((ScreenUtils.getScreenHeight(context) / 1.5).toInt())
        moreButton = view?.findViewById(R.id.btn_more)
        queueList = view?.findViewById(R.id.rv_items)
        titleView = view?.findViewById(R.id.tv_btd_title)
        closeButton = view?.findViewById(R.id.iv_close_playing_queue)
        val videos = VideoPlayerManager.getInstance().queueManager.videos
        // With an empty queue the list and the more button are hidden, the title keeps its layout
        // text and only the close button is wired.
        if (videos.isEmpty()) {
            queueList?.hide()
            moreButton?.hide()
        } else {
            queueList?.show()
            moreButton?.show()
            updateTitle(videos.size)
            moreButton?.setOnClickListener { v -> onMoreClicked(v) }
            // The same touch helper is given to the adapter and attached to the list.
            val queueItemTouchCallback = ItemMoveCallback(queueAdapter)
            val touchHelper = ItemTouchHelper(queueItemTouchCallback)
            queueAdapter.setTouchHelper(touchHelper)
            touchHelper.attachToRecyclerView(queueList)
            queueAdapter.replaceVideos(videos)
            queueAdapter.setCallback(this)
            queueList?.adapter = queueAdapter
            // This scrolls the playing item to the top of the list. An index outside the list,
            // such as -1 or one past the last item, skips the scroll, and so does a layout manager
            // that is not a LinearLayoutManager.
            val index = VideoPlayerManager.getInstance().queueManager.position
            if (index in 0 until queueAdapter.itemCount) {
                val layoutManager = queueList?.layoutManager as? LinearLayoutManager
                layoutManager?.scrollToPositionWithOffset(index, 0)
            }
        }
        closeButton?.setOnClickListener { v -> onCloseClicked(v) }
    }

    override fun setupData(savedInstanceState: Bundle?) { /* No op */
    }

    @SuppressLint("StringFormatMatches")
    private fun updateTitle(size: Int) {
        if (titleView != null) {
            titleView!!.text =
                String.format("%s (%d)", context?.getString(R.string.playing_queue), size)
        }
    }

    override fun onDestroyView() {
        // Removing the listener here pairs with addListener in onViewCreated, so the queue manager
        // stops calling back once the view is destroyed.
        super.onDestroyView()
        VideoPlayerManager.getInstance().queueManager.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The timer is restarted on resume as well as in onScreenShown.
        screenViewEventHelper.start()
    }

    override fun onStop() {
        super.onStop()
        val screenStack = screenStack
        // The timer is reported only when the screen stack exists and is empty and the host is
        // VideoPlayingActivity.
        if (screenStack != null && screenStack.isEmpty2()) {
            val activity = activity
            if (activity is VideoPlayingActivity) {
                screenViewEventHelper.stopAndReport()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val videoManager = VideoPlayerManager.getInstance()
        videoManager.queueManager.addListener(this)
        // distinctUntilChanged skips repeated values. When playback stops under MainActivity,
        // every dialog fragment in that activity is dismissed, any queue sheet among them has its
        // pending playlist add cleared, and then this sheet is dismissed as well.
        videoManager.playingState.distinctUntilChanged().observe(viewLifecycleOwner) { playing ->
            if (!playing) {
                val activity = activity as? MainActivity
                if (activity != null) {
                    activity.supportFragmentManager.fragments
                        .takeIf { !UtilsLib.isEmptyList(it) }
                        ?.forEach {
                            if (it is DialogFragment) {
                                it.dismiss()
                                if (it is PlayingQueueBottomSheet) {
                                    it.videoMenuHelper?.addToPlaylistHelper?.setPendingAdd(false)
                                }
                            }
                        }
                    this@PlayingQueueBottomSheet.dismiss()
                }
            }
        }
    }

    override fun onChange(change: Int, data: Any?) {
        // The listener call is deferred to the main thread, so handleQueueAction may run after the
        // view is gone, and the check there covers that case.
        handler.post { handleQueueAction(change, data) }
    }

    fun handleQueueAction(action: Int, data: Any?) {
        // Work that was posted earlier can land after the view is destroyed or while it is
        // stopped, and it is dropped then. The view null check comes first because
        // viewLifecycleOwner throws when there is no view.
        if (view == null || !viewLifecycleOwner.lifecycle.currentState
                .isAtLeast(Lifecycle.State.STARTED)
        ) return

        // action codes as delivered through ValueChangeListener.onChange
        when (action) {
            1 -> queueAdapter.refreshPlayingVideo()
            8 -> queueAdapter.setPlayingIndex(
                VideoPlayerManager.getInstance().queueManager.position
            )
            16 -> {
                // Data that is not an Int is ignored.
                val videoIndex = data as? Int
                if (videoIndex != null) queueAdapter.syncItemWithPlayer(videoIndex)
            }
            // The title and the list are reloaded from the queue. An empty queue instead closes
            // the sheet and finishes a VideoPlayingActivity host.
            2 -> {
                val videos = VideoPlayerManager.getInstance().queueManager.videos
                if (videos.isEmpty()) {
                    dismiss()
                    val activity = context as? VideoPlayingActivity
                    activity?.finish()
                } else {
                    updateTitle(videos.size)
                    queueAdapter.replaceVideos(videos)
                }
            }
            // The sheet closes and a VideoPlayingActivity host is finished. Under MainActivity
            // every added dialog fragment is dismissed, with a queue sheet's pending playlist add
            // cleared.
            4 -> {
                dismiss()
                (context as? VideoPlayingActivity)?.finish()
                val mainActivity = context as? MainActivity
                mainActivity?.supportFragmentManager
                    ?.fragments
                    ?.takeIf { !UtilsLib.isEmptyList(it) }
                    ?.forEach {
                        if (it?.isAdded == true && it is DialogFragment) {
                            it.dismiss()
                            if (it is PlayingQueueBottomSheet) {
                                it.videoMenuHelper?.addToPlaylistHelper?.setPendingAdd(false)
                            }
                        }
                    }
            }
        }
    }

    private fun onMoreClicked(view: View) {
        FirebaseEvents.logClickEvent(VideoQueueEv.MORE)
        // Menu item 1 collects the ids of all queued videos in queue order, closes the sheet and
        // opens SelectVideoActivity with those ids. The context is captured before dismiss, so the
        // start still has a valid context.
        playingQueueMenuHelper.showMenu { menuItemId ->
            if (menuItemId == 1) {
                val videoIds: MutableList<Long> = ArrayList()
                for (v in VideoPlayerManager.getInstance().queueManager.videos) {
                    videoIds.add(v.id)
                }
                context?.apply {
                    dismiss()
                    SelectVideoActivity.startForVideoIds(this, 5, videoIds)
                }
            }
        }
    }

    private fun onCloseClicked(view: View) {
        FirebaseEvents.logClickEvent(VideoQueueEv.CLOSE)
        dismiss()
    }

    companion object {
        /**
         * Creates and shows the queue bottom sheet.
         */
        fun show(appCompatActivity: AppCompatActivity) {
            // A new instance is shown on every call, tagged with the class's canonical name.
            val playingQueueBottomSheet = PlayingQueueBottomSheet()
            playingQueueBottomSheet.show(
                appCompatActivity.supportFragmentManager,
                PlayingQueueBottomSheet::class.java.canonicalName
            )
        }
    }
}
