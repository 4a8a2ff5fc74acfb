/*
 * Lets the user pick a video playlist from a bottom sheet and adds a given list of videos to it,
 * or creates a new playlist and adds the videos there. showAddToPlaylistDialog copies the videos
 * into selectedVideos, starts an async playlist query, and opens the bottom menu after a short
 * delay. The "create new" path closes the menu, sets pendingAdd and opens the create dialog. If
 * that dialog is dismissed while pendingAdd is still true, the picker reopens with the same
 * videos. All callbacks and UI updates run on the main thread.
 */
package com.obralix.music.ui.video.play_list

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import analytics.FirebaseEvents
import app.di.AppModule
import app.playlist.PlaylistAdapter
import bottomsheet.BottomMenuDialogFactory
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.local.videos.daos.PlaylistDao
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.firebase.events.GeneralClickEvent
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.VideoUtils
import com.obralix.music.utils.bottommenu.BottomMenuOptions
import com.obralix.music.utils.bottommenu.model.BottomMenuItemCustomViewOption
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Holds one selection at a time: each call to showAddToPlaylistDialog replaces the videos that
 * earlier calls stored.
 */
class AddToVideoPlaylistHelper(
    val activity: BaseActivity,
    private val compositeDisposable: CompositeDisposable?,
    val screenName: String?
) {

    // UI
    private val createNewPlaylistHelper by lazy { CreateNewPlaylistHelper(activity, screenName) }
    /**
     * Inflated on the first call only and reused by later calls, together with the child views
     * found inside it.
     */
    private var dialogView: View? = null
    private var playlistAdapter: PlaylistAdapter? = null
    private var createPlaylistButton: ViewGroup? = null
    /**
     * Public for reading, so callers can inspect the spinner, but only this class changes it.
     */
    var progressBar: ProgressBar? = null
        private set
    private var itemsRecyclerView: RecyclerView? = null
    private var bottomMenuDialog: CommonBottomMenuDialog? = null

    // Data
    private val selectedVideos = mutableListOf<Video>()
    private var selectedPlaylist: VideoPlaylist? = null
    private var playlistsDisposable: Disposable? = null

    /**
     * True only between a tap on "create new playlist" and the create dialog's result or
     * dismissal; resumePendingAdd reads it to decide whether to reopen the picker.
     */
    private var pendingAdd = false
    private val mainHandler = Handler(Looper.getMainLooper())

    private val playlistDao: PlaylistDao by lazy { AppModule.getInstance().videoDb.playlistDao }

    private fun showCreateNewPlaylist() {
        createNewPlaylistHelper.showAddNewPlaylistDialog { playlist ->
            pendingAdd = false
            // The playlist has already been created at this point, so only the video add is
            // skipped; the toast text depends on whether the new playlist is the favourites one.
            if (selectedVideos.isEmpty()) {
                dismissBottomMenu()
                if (playlist.isFavourite) {
                    MusicUtils.showToastRes(
                        activity,
                        R.string.msg_add_videos_to_favorite_failed,
                        ""
                    )
                } else {
                    MusicUtils.showToastRes(
                        activity,
                        R.string.msg_add_videos_to_playlist_failed,
                        ""
                    )
                }
                return@showAddNewPlaylistDialog
            }
            addVideosToPlaylist(playlist) {
                dismissBottomMenu()
            }
        }?.setDismissListener { onCreateDialogDismissed(it) }
    }

    private fun onCreateDialogDismissed(it: DialogInterface) {
        resumePendingAdd()
    }

    private fun addVideosToPlaylist(playlist: VideoPlaylist, callback: (Boolean) -> Unit) {
        // A playlist with a null id is skipped silently, so the callback never runs and the menu
        // stays open.
        playlist.playlistId?.let { playlistId ->
            VideoUtils.addVideosToPlaylist(activity, playlistId, selectedVideos, callback)
        }
    }

    fun setPendingAdd(f: Boolean) {
        this.pendingAdd = f
    }

    private fun resumePendingAdd() {
        if (pendingAdd) {
            pendingAdd = false
            // A copy is passed because showAddToPlaylistDialog clears selectedVideos before adding
            // the given list; passing selectedVideos itself would leave it empty.
            val videos = mutableListOf<Video>()
            videos.addAll(selectedVideos)
            showAddToPlaylistDialog(null, videos)
        }
    }

    private fun dismissBottomMenu() {
        bottomMenuDialog?.dismiss()
    }

    /**
     * A non-null playlist here is left out of every later load until it is reset, for example one
     * with id 5 out of ids [3, 5, null].
     */
    fun setSelectedPlaylist(any: VideoPlaylist?) {
        selectedPlaylist = any
    }

    interface PlaylistLoadCallback {
        fun onPlaylistsLoaded(playLists: List<VideoPlaylist>?)
        fun onError(error: Throwable)
    }

    interface PlaylistTarget {}

    private fun loadPlaylists(callback: PlaylistLoadCallback?) {
        // Any load still in flight is cancelled, so only the callback of the most recent request
        // receives results.
        if (playlistsDisposable != null && !playlistsDisposable!!.isDisposed) {
            playlistsDisposable?.dispose()
        }
        playlistsDisposable = Single.create<List<VideoPlaylist>> { emitter ->
            queryPlaylists(emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> dispatchPlaylists(callback, result) }) { t ->
                dispatchError(
                    callback,
                    t
                )
            }
        // Tracking the load in the shared container lets the owner cancel it; with a null
        // container, only the next loadPlaylists call can cancel it.
        compositeDisposable?.add(playlistsDisposable!!)
    }

    private fun queryPlaylists(emitter: SingleEmitter<List<VideoPlaylist>>) {
        val sortType = PreferenceHelper.getVideoOrderByPlayList(activity)
        val sortAscending = PreferenceHelper.getVideoPlayListSortAscending(activity)
        // Runs on the io scheduler, so the DAO query and the preference reads stay off the main
        // thread; the sort order follows the saved playlist-sort preferences.
        emitter.onSuccess(playlistDao.getPlaylists(sortType, sortAscending))
    }

    private fun dispatchPlaylists(callback: PlaylistLoadCallback?, result: List<VideoPlaylist>) {
        callback?.onPlaylistsLoaded(result)
    }

    private fun dispatchError(callback: PlaylistLoadCallback?, t: Throwable) {
        callback?.onError(t)
    }

    @SuppressLint("InflateParams")
    fun showAddToPlaylistDialog(any: PlaylistTarget?, videos: List<Video>) {
        // The list is cleared and then refilled, which is why callers must not pass selectedVideos
        // itself.
        selectedVideos.clear()
        selectedVideos.addAll(videos)
        pendingAdd = false

        if (dialogView == null) {
            val layoutInflater = activity.layoutInflater
            dialogView = layoutInflater.inflate(R.layout.view_add_to_playlist, null)

            createPlaylistButton = dialogView?.findViewById(R.id.ll_create_new_playlist)
            progressBar = dialogView?.findViewById(R.id.progress_bar)
            itemsRecyclerView = dialogView?.findViewById(R.id.rv_items)
            itemsRecyclerView?.isNestedScrollingEnabled = false
        }

        // A new adapter is built on every call so its click callback is bound to this call's
        // setup.
        playlistAdapter = PlaylistAdapter()
        playlistAdapter?.setEnabled(true)
        playlistAdapter?.setCallback(object : PlaylistAdapter.PlayListCallback {
            override fun onPlaylistClick(item: VideoPlaylist) {
                // Logged even when screenName is null, unlike the click event for creating a
                // playlist.
                FirebaseEvents.logPopupEvent(
                    screenName,
                    "item_clicked",
                    "popup_add_to_playlist"
                )
                addVideosToPlaylist(item) {
                    val target: PlaylistTarget? = null
                    dismissBottomMenu()
                }
            }

            override fun onPlaylistMore(item: VideoPlaylist) {
                // Not used in this context
            }
        })

        itemsRecyclerView?.layoutManager = WrapContentLinearLayoutManager(activity)
        itemsRecyclerView?.adapter = playlistAdapter

        createPlaylistButton?.setOnClickListener { onCreateNewPlaylistClick(it) }

        // The spinner stays visible until the load succeeds or fails; on failure the new adapter
        // is left with no items.
        progressBar?.visibility = View.VISIBLE
        loadPlaylists(object : PlaylistLoadCallback {
            override fun onPlaylistsLoaded(playLists: List<VideoPlaylist>?) {
                var allPlaylists = playLists

                // Filter out the selected playlist, if any
                selectedPlaylist?.let { sp ->
                    if (sp.playlistId != null) {
                        val spId = sp.playlistId!!
                        // Playlists with a null id are always kept; only those whose id matches
                        // the selected playlist are removed, so ids [3, 5, null] with 5 selected
                        // become [3, null].
                        allPlaylists =
                            allPlaylists?.filter { it.playlistId == null || it.playlistId != spId }
                    }
                }

                // Ensure we pass a non-null list (empty if null)
                allPlaylists = allPlaylists ?: emptyList()

                if (progressBar != null) {
                    progressBar?.visibility = View.GONE
                }

                // Update the adapter
                playlistAdapter?.setPlaylists(allPlaylists ?: emptyList(), false)

            }

            override fun onError(error: Throwable) {
                if (progressBar != null) {
                    progressBar?.visibility = View.GONE
                }
            }
        })

        val bottomMenuItemOptions = listOf(
            BottomMenuLineOption.newInstance(),  // line at top
            BottomMenuItemCustomViewOption.newInstance(dialogView)  // custom content view
        )
        val bottomMenuOptions = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(R.string.add_to_playlist)
            .setBottomMenuItems(bottomMenuItemOptions)

        // The playlist load has already started, so results may arrive before the menu opens 150
        // ms later on the main thread.
        mainHandler.postDelayed({ showBottomMenu(bottomMenuOptions) }, 150)
    }

    private fun showBottomMenu(bottomMenuOptionsBuilder: BottomMenuOptions.BottomMenuOptionsBuilder) {
        // The delayed post can run after the activity is gone, and showing a dialog then is
        // skipped.
        if (activity.isDestroyed) {
            return
        }
        // If the factory returns null, the method returns before assigning, so bottomMenuDialog
        // keeps its previous value.
        bottomMenuDialog = BottomMenuDialogFactory.createForActivity(
            activity,
            bottomMenuOptionsBuilder.build()
        ) ?: return
    }

    private fun onCreateNewPlaylistClick(view: View) {
        // With a null screenName, no click event is logged, but the create flow still continues.
        if (screenName != null) {
            FirebaseEvents.logClickEvent(
                GeneralClickEvent(
                    screenName, "create_new_playlist",
                    "popup_add_to_playlist"
                )
            )
        }
        dismissBottomMenu()
        // Set after the menu is dismissed and before the create dialog opens, so cancelling that
        // dialog makes resumePendingAdd reopen the picker.
        pendingAdd = true
        showCreateNewPlaylist()
    }
}
