/*
 * Handles clicks on video search results: a video starts playback, a folder or playlist opens a
 * detail list, and the more button opens a menu for that item type. Each handler first saves the
 * search query, then branches on the item's runtime type, logs an analytics event and prints any
 * exception instead of passing it on. Playback goes through playVideo, which fills the shared
 * VideoPlayerManager queue before it launches VideoPlayingActivity. Detail lists go through
 * openFragment, which shows them inside the main activity's video fragment.
 */
package com.obralix.music.ui.search.video

import android.os.Bundle
import android.view.View
import analytics.FirebaseEvents
import com.blankj.utilcode.util.FragmentUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoFolder
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.base.AsyncFragment
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.main.v2.MainActivity2
import com.obralix.music.ui.search.SearchAllFragment
import com.obralix.music.ui.search.SearchType
import com.obralix.music.ui.video.VideoFolderMenuHelper
import com.obralix.music.ui.video.VideoMenuHelper
import com.obralix.music.ui.video.details.VideoListFragment
import com.obralix.music.ui.video.play_list.VideoPlayListMenuHelper
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.obralix.music.utils.VideoUtils
import com.utility.DebugLog

class VideoSearchAllFragment : SearchAllFragment() {
    companion object {
        /**
         * The superclass is expected to read the type value and the flag from these argument keys;
         * the flag is stored under the one-type key.
         */
        fun newInstance(searchType: SearchType, isSameSortOrder: Boolean): SearchAllFragment {
            val bundle = Bundle()
            bundle.putString("EXTRA_SEARCH_TYPE", searchType.value)
            bundle.putBoolean("EXTRA_SEARCH_ONE_TYPE", isSameSortOrder)
            val fragment = VideoSearchAllFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The three helpers are lazy, so they are built on first use, after baseActivity and
     * trackingName are available.
     */
    private val videoMenuHelper by lazy { VideoMenuHelper(baseActivity, trackingName) }
    private val folderMenuHelper by lazy { VideoFolderMenuHelper(baseActivity, trackingName) }
    private val playListMenuHelper by lazy { VideoPlayListMenuHelper(baseActivity, trackingName) }

    override fun getTrackingName(): String = "video_search_all"

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Marks the shared result adapter as showing video rows; nothing happens if the adapter is
        // not there yet.
        getItemAdapter()?.setVideoTab(true)
    }

    override fun onItemClick(item: Any) {
        saveSearchQuery()
        try {
            if (item is Video) {
                // With no position, the queue starts at index 0, whichever result was tapped.
                playVideo(item, 0, null)
                FirebaseEvents.logPopupEvent(trackingName, "video_item_clicked", "")
            } else if (item is VideoFolder) {
                openFragment(VideoListFragment.newInstanceForFolder(item.folderPath))
                FirebaseEvents.logPopupEvent(trackingName, "folder_item_clicked", "")
            } else if (item is VideoPlaylist) {
                openFragment(VideoListFragment.newInstanceForPlaylist(item))
                FirebaseEvents.logPopupEvent(trackingName, "playlist_item_clicked", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onVideoClick(item: Any?, position: Int) {
        saveSearchQuery()
        try {
            if (item is Video) {
                // The adapter position is one past the queue index. For example, adapter position
                // 3 starts the search-result queue at index 2.
                playVideo(item, position - 1, null)
                FirebaseEvents.logPopupEvent(trackingName, "video_item_clicked", "")
            } else if (item is VideoFolder) {
                openFragment(VideoListFragment.newInstanceForFolder(item.folderPath))
                FirebaseEvents.logPopupEvent(trackingName, "folder_item_clicked", "")
            } else if (item is VideoPlaylist) {
                openFragment(VideoListFragment.newInstanceForPlaylist(item))
                FirebaseEvents.logPopupEvent(trackingName, "playlist_item_clicked", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMoreClick(item: Any, position: Int) {
        saveSearchQuery()
        try {
            if (item is Video) {
                // The menu callback receives an action id. The index is computed there, so it uses
                // the same minus-one shift as onVideoClick.
                videoMenuHelper.showVideoMenu(item, false, { id ->
                    val indexPosition = position - 1
                    // 0: play the video, 12: add the search results to the queue
                    when (id) {
                        0 ->
                            playVideo(item, indexPosition, null)
                        12 ->
                            VideoUtils.playVideos(context, (mViewModel as VideoSearchViewModel).getVideos(), indexPosition)
                    }
                }, null)
                FirebaseEvents.logPopupEvent(trackingName, "video_more", "")
            } else if (item is VideoFolder) {
                folderMenuHelper.showMenu(item) {
                    // The callback passes an id and the folder's videos. Returning on an empty
                    // list means index 0 below always exists.
                    if (it.second.isEmpty()) return@showMenu
                    when (it.first) {
                        0 ->
                            playVideo(it.second[0], 0, it.second)
                    }
                }
                FirebaseEvents.logPopupEvent(trackingName, "folder_more", "")
            } else if (item is VideoPlaylist) {
                playListMenuHelper.showItemMenu(item) {
                    // Same rule as the folder menu: with no videos there is nothing to queue or
                    // start.
                    if (it.second.isEmpty()) return@showItemMenu
                    when (it.first) {
                        0 ->
                            playVideo(it.second[0], 0, it.second)
                    }
                }
                FirebaseEvents.logPopupEvent(trackingName, "playlist_more", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun playVideo(video: Video?, position: Int = 0, queue: List<Video>? = null) {
        // Stops when the fragment has no context, because requireContext below would throw.
        if (context == null) return
        // With no explicit queue, all current search-result videos become the queue. If the view
        // model is not a VideoSearchViewModel or has no list, nothing plays.
        if (queue == null) {
            (mViewModel as? VideoSearchViewModel)?.getVideos()?.let {
                // The queue is set before the activity starts, so the player opens on the queue
                // and position given here.
                VideoPlayerManager.getInstance().queueManager.setQueue(it, position)
                VideoPlayingActivity.start(requireContext(), video!!)
            }
        } else {
            VideoPlayerManager.getInstance().queueManager.setQueue(queue, position)
            VideoPlayingActivity.start(requireContext(), video!!)
        }
    }

    override fun openFragment(fragment: BaseFragment) {
        try {
            // Stays false unless the host is MainActivity2, so the log below records that nothing
            // was opened.
            var flagOpened = false
            (activity as? MainActivity2)?.let { mainActivity ->
                flagOpened = true
                val videoFragment = mainActivity.videoFragment
                // When the video fragment is not attached, the request is dropped silently.
                if (videoFragment.isAdded) {
                    // Pops the video fragment's own back stack first, so the new detail is shown
                    // in place of any detail already open.
                    FragmentUtils.pop(videoFragment.childFragmentManager)
                    videoFragment.showDetailFragment(fragment)
                    (fragment as? AsyncFragment)?.setUserVisible(true)
                    // After the detail is shown, pops the activity-level back stack as well.
                    FragmentUtils.pop(mainActivity.supportFragmentManager)
                }
            }
            if (!flagOpened) {
                DebugLog.loge("Activity not MainActivity2")
            }
        } catch (e: Exception) {
            DebugLog.loge(e)
            FirebaseCrashlytics.getInstance()
                .recordException(e)
        }
    }
}
