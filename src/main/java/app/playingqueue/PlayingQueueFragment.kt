/*
 * Shows the music player's current playing queue as a draggable list, with repeat, shuffle,
 * add-songs and more-menu controls and an embedded mini player. The queue is copied from
 * MusicPlayer into the fragment's songs list, which is also handed to PlayingQueueAdapter.
 * refreshQueue is the single sync point, and EventBus events and player callbacks (play, previous,
 * repeat, complete) all funnel into it. Count, duration, empty state and icons are recomputed
 * there on each call. The companion object holds the click and menu handlers, which take the
 * fragment instance and call back into its private methods. The mini player is created lazily into
 * playerControls and registered as a listener on the hosting PlaybackActivity.
 */
package app.playingqueue

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.FirebaseEvents
import app.events.EventEnvelope
import app.playlist.action.NewPlaylistDialog
import app.songlist.ItemMoveCallback
import app.songlist.SongItemListener
import app.songlist.SongMenuHelper
import app.ui.fragment.PlayerAwareFragment
import bottomsheet.BottomMenuDialogFactory
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.PlayerTheme
import com.obralix.music.data.models.Song
import com.obralix.music.evenbus.Event
import com.obralix.music.firebase.events.screen_event.audio.AudioPlayerQueueEv
import com.obralix.music.services.music.MusicPlayer
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.base.PlaybackActivity
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.main.MiniPlayerView
import com.obralix.music.ui.player.ActivityPlayerNew
import com.obralix.music.ui.player.PlayingQueueAdapter
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity
import com.obralix.music.ui.playlist.addsong.AddSongType
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.bottommenu.BottomMenuOptions
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import player.callback.PlayerCallback

class PlayingQueueFragment : PlayerAwareFragment(), SongItemListener {

    companion object {
        @JvmStatic
        fun newInstance(): PlayingQueueFragment {
            val playingQueueFragment = PlayingQueueFragment()
            // Arguments are always an empty Bundle; everything the fragment shows is read from
            // MusicPlayer, not from arguments.
            playingQueueFragment.arguments = Bundle()
            return playingQueueFragment
        }

        /**
         * One handler serves all three controls, chosen by view id. The player state is toggled
         * first, so the logged label reflects the new mode or shuffle state. A repeat value
         * outside 0 to 2 is toggled but not logged.
         */
        private fun onControlClicked(fragment: PlayingQueueFragment, view: View) {
            when (view.id) {
                (R.id.bt_change_repeat_mode) -> {
                    fragment.cycleRepeatMode()
                    when (MusicPlayer.getRepeatModeValue()) {
                        0 -> {
                            FirebaseEvents.logPopupEvent(fragment.trackingName, "repeat_off", "")
                        }

                        1 -> {
                            FirebaseEvents.logPopupEvent(fragment.trackingName, "repeat_all", "")
                        }

                        2 -> {
                            FirebaseEvents.logPopupEvent(fragment.trackingName, "repeat_one", "")
                        }
                    }
                }

                (R.id.ib_shuffle) -> {
                    fragment.toggleShuffle()
                    FirebaseEvents.logPopupEvent(
                        fragment.trackingName,
                        if (MusicPlayer.isShuffleOn()) "shuffle_on" else "shuffle_off", ""
                    )
                }

                (R.id.iv_add_songs) -> {
                    fragment.openAddSongs()
                    FirebaseEvents.logClickEvent(AudioPlayerQueueEv.ADD)
                }
            }
        }

        /**
         * The first element of list carries the numeric id of the tapped option, compared against
         * the ids 1, 2 and 3 that showMoreMenu assigns. A null list returns before the dialog is
         * dismissed, so the menu stays open.
         */
        private fun onMoreMenuSelected(
            saveAsPlaylistId: Int,
            fragment: PlayingQueueFragment,
            addToQueueId: Int,
            clearQueueId: Int,
            view: View?,
            dialog: Dialog,
            option: BottomMenuItemOption?,
            list: MutableList<*>?
        ) {
            if (list == null) {
                return
            }
            val id = (list[0] as Number).toInt()
            if (id == saveAsPlaylistId) {
                fragment.showSaveAsPlaylist()
                FirebaseEvents.logPopupEvent(
                    fragment.trackingName,
                    "save_as_new_playlist",
                    "popup_more"
                )
            } else if (id == addToQueueId) {
                fragment.openAddSongs()
                FirebaseEvents.logPopupEvent(
                    fragment.trackingName,
                    "add_to_playing_queue",
                    "popup_more"
                )
            } else if (id == clearQueueId) {
                MusicPlayer.resetPlayer()
                FirebaseEvents.logPopupEvent(fragment.trackingName, "clear_the_queue", "popup_more")
            }
            // The dialog closes for every non-null list, including an id that matches none of the
            // three options.
            dialog.dismiss()
        }

        private fun refreshMiniPlayer(fragment: PlayingQueueFragment) {
            fragment.addMiniPlayer()
        }

        /**
         * The scroll fires only when the current item is at or past either visible edge. With rows
         * 3 to 10 visible, position 10 scrolls (10 < 11) so that row 10 lands at the top, while
         * position 5 does not scroll. Position 0 never scrolls here.
         */
        private fun scrollToCurrentSong(fragment: PlayingQueueFragment) {
            val recyclerView = fragment.recyclerView!!
            val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager?
            if (layoutManager != null) {
                val currentPosition = MusicPlayer.getQueuePosition()
                if (currentPosition > 0 && (layoutManager.findLastVisibleItemPosition() < currentPosition + 1 || layoutManager.findFirstVisibleItemPosition() > currentPosition - 1)) {
                    layoutManager.scrollToPositionWithOffset(currentPosition, 0)
                }
            }
        }
    }

    /**
     * This instance is passed to the adapter constructor. refreshQueue refills it in place when
     * the queue size is unchanged.
     */
    private var songs: ArrayList<Song>? = null
    private var queueAdapter: PlayingQueueAdapter? = null
    private var miniPlayer: MiniPlayerView? = null
    private var recyclerView: RecyclerView? = null
    private var queueSizeText: TextView? = null
    private var emptyView: View? = null
    private var playerControls: FrameLayout? = null
    private var repeatButton: AppCompatImageView? = null
    private var shuffleButton: AppCompatImageView? = null
    private var songMoreMenu: SongMenuHelper? = null

    /**
     * Bound to the main looper. onDestroyView clears it, so a pending mini-player refresh from
     * onPrevious cannot run after the view is gone.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Shared by the repeat, shuffle and add-songs views.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { view ->
        onControlClicked(this, view)
    }

    //region Fragment implementation
    override fun getTrackingName(): String {
        return "audio_player_queue"
    }

    override val layoutResId: Int
        get() = R.layout.fragment_playing_queue_content

    override fun onInflateFinished(view: View, resId: Int, parent: ViewGroup?) {
        super.onInflateFinished(view, resId, parent)
        // bindViews calls requireContext, which would throw on a detached fragment.
        if (context == null) {
            return
        }
        bindViews(view)
    }

    /**
     * Pending handler posts are cancelled and the mini player's listener is removed before the
     * reference is dropped. playbackActive is cleared, so addMiniPlayer's guard fails until the
     * base class sets it again.
     */
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        val miniPlayerView = miniPlayer
        if (miniPlayerView != null) {
            removeMiniPlayerListener(miniPlayerView)
        }
        playbackActive = false
        miniPlayer = null
        // Unregistering mirrors the guarded register in bindViews, so the bus does not keep
        // delivering to a dead view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }
    //endregion

    //region View binding & setup
    private fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.rv_playing_songs)
        queueSizeText = view.findViewById(R.id.tv_queue_size)
        // apply returns the view itself, so a missing id leaves the field null and attaches no
        // listener.
        repeatButton = view.findViewById<AppCompatImageView?>(R.id.bt_change_repeat_mode)?.apply {
            setOnClickListener(clickListener)
        }
        shuffleButton = view.findViewById<AppCompatImageView?>(R.id.ib_shuffle)?.apply {
            setOnClickListener(clickListener)
        }
        emptyView = view.findViewById(R.id.ll_no_song)
        playerControls = view.findViewById(R.id.fr_player_controls)
        view.findViewById<View?>(R.id.iv_add_songs)?.setOnClickListener(clickListener)

        // On first bind, songs is a new empty list, so the header reads as a zero-song count with
        // a zero total duration. The real queue arrives on the first refreshQueue.
        setupRecyclerView()
        updateSongCount()
        updateShuffleIcon()
        updateRepeatIcon()
        addMiniPlayer()

        // EventBus throws if the same subscriber registers twice, so the registration is guarded
        // against a repeated bind.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        val currentTheme = PreferenceHelper.getPlayerTheme(requireContext())
        // THEME_3 pads the top by the toolbar height only inside ActivityPlayerNew. In any other
        // activity, THEME_3 leaves the existing padding unchanged.
        if (currentTheme == PlayerTheme.THEME_3) {
            val baseActivity = baseActivity
            if (baseActivity is ActivityPlayerNew) {
                val toolbarHeight = MusicUtils.getToolbarHeight(activity)
                view.setPadding(0, toolbarHeight, 0, 0)
            }
        } else {
            // Every theme other than THEME_3 clears all padding.
            view.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Called from every refreshQueue. A new layout manager is set on each call, but the adapter
     * and the ItemTouchHelper are attached only when the adapter differs, so drag helpers do not
     * stack.
     */
    private fun setupRecyclerView() {
        recyclerView?.layoutManager = WrapContentLinearLayoutManager(hostContext)
        if (queueAdapter == null) {
            if (songs == null) {
                songs = ArrayList()
            }
            // songs is guaranteed non-null just above, so the adapter always receives a real list.
            queueAdapter = PlayingQueueAdapter(hostContext, songs!!, this@PlayingQueueFragment)
        }
        recyclerView?.apply {
            if (adapter != queueAdapter) {
                adapter = queueAdapter
                val callback = ItemMoveCallback(queueAdapter!!)
                val helper = ItemTouchHelper(callback)
                queueAdapter!!.setItemTouchHelper(helper)
                helper.attachToRecyclerView(recyclerView)
                // The scroll is scheduled only on first attach, not on later refreshes, which pass
                // their own scroll flag.
                scrollToCurrentSongDelayed()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshQueue(scrollToCurrent: Boolean) {
        setupRecyclerView()
        val adapter = queueAdapter

        if (adapter != null && adapter.getItemCount() != MusicPlayer.getPlayingQueue().size) {
            adapter.replaceSongs(MusicPlayer.getPlayingQueue())
        } else {
            val songs = songs
            if (songs != null) {
                songs.clear()
                songs.addAll(MusicPlayer.getPlayingQueue())
            } else {
                this@PlayingQueueFragment.songs = ArrayList<Song>(MusicPlayer.getPlayingQueue())
            }
            queueAdapter?.notifyDataSetChanged()
        }
        if (scrollToCurrent) {
            scrollToCurrentSongDelayed()
        }
        updateEmptyState()
        updateSongCount()
        updateShuffleIcon()
        updateRepeatIcon()
        miniPlayer?.refreshVisibility()
    }

    fun scrollToCurrentSongDelayed() {
        // Posted through the RecyclerView with a 150 ms delay, so the visible-position check runs
        // after the list has laid out.
        recyclerView?.postDelayed(Runnable {
            scrollToCurrentSong(this@PlayingQueueFragment)
        }, 150)
    }

    private fun updateSongCount() {
        if (context == null) {
            return
        }
        val textView = queueSizeText ?: return
        // The plural title is used only for more than one song, so a count of 0 or 1 uses the
        // singular string.
        val songString = if (songs != null && songs!!.size > 1) {
            getString(R.string.str_tab_song_title)
        } else {
            getString(R.string.str_song)
        }
        var text = "${songs?.size} $songString"
        // The total duration is only shown for queues under 500 songs
        if (songs == null || songs!!.size < 500) {
            var duration: Long = 0
            for (song in songs!!) {
                if (song != null && song.duration != 9_999_999L) {
                    duration += song.duration
                }
            }
            text += " [${MusicUtils.formatDuration(duration)}]"
        }
        textView.text = text
    }

    private fun updateEmptyState() {
        if (emptyView == null || recyclerView == null || songs == null) {
            return
        }
        // An empty list swaps the RecyclerView out for the empty view.
        if (songs!!.size == 0) {
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            // visibility is set only when the list is not already shown.
            if (!recyclerView!!.isShown) {
                recyclerView?.visibility = View.VISIBLE
            }
            emptyView?.visibility = View.GONE
        }
    }

    private fun updateShuffleIcon() {
        shuffleButton?.setImageResource(MusicPlayer.getShuffleIcon())
    }

    private fun updateRepeatIcon() {
        repeatButton?.setImageResource(MusicPlayer.getRepeatIcon())
    }

    /**
     * Rebinds every row, for example to move the playing highlight, without reloading the queue.
     */
    override fun refreshPlayback() {
        queueAdapter?.notifyDataSetChanged()
    }
    //endregion

    //region Mini player
    fun removeMiniPlayerListener(listener: PlayerCallback) {
        // Registration and removal do nothing unless the host activity is a PlaybackActivity.
        val miniPlayerActivity = activity
        if (miniPlayerActivity is PlaybackActivity) {
            miniPlayerActivity.removeListener(listener)
        }
    }

    fun addMiniPlayerListener(listener: PlayerCallback) {
        val miniPlayerActivity = activity
        if (miniPlayerActivity is PlaybackActivity) {
            miniPlayerActivity.addListener(listener)
        }
    }

    private fun addMiniPlayer() {
        // miniPlayer being null limits this to one instance. The other conditions require an
        // attached view, active playback and an existing controls container.
        if (miniPlayer == null && viewAttached && playbackActive && playerControls != null && hostContext != null) {
            val miniPlayerView = MiniPlayerView(hostContext!!).apply {
                visible = true
                hideQueueControls()
                refreshVisibility()
                refreshAll()
            }
            miniPlayer = miniPlayerView
            playerControls!!.addView(miniPlayer)
            // Registered so the mini player receives player callbacks. removeMiniPlayerListener in
            // onDestroyView and onPlay2 undoes this.
            addMiniPlayerListener(miniPlayer!!)
            updateMiniPlayerMargin()
        }
    }

    /**
     * The bottom margin is the ads height when hosted in ActivityPlayerNew, and 0 otherwise. The
     * cast requires playerControls to sit inside a RelativeLayout.
     */
    fun updateMiniPlayerMargin() {
        if (!viewAttached) {
            return
        }
        val activity = this.activity
        val height =
            (if (activity is ActivityPlayerNew) activity.getAdsHeight() else 0)
        playerControls?.also { view ->
            val layoutParams: RelativeLayout.LayoutParams =
                view.layoutParams as RelativeLayout.LayoutParams
            layoutParams.bottomMargin = height
            view.layoutParams = layoutParams
        }
    }
    //endregion

    //region Actions & callbacks
    private fun openAddSongs() {
        // Opens the add-songs screen in playing-queue mode.
        AddAudioBookActivity.start(hostContext, null, AddSongType.PLAYING_QUEUE)
    }

    private fun cycleRepeatMode() {
        // The icon is re-read from MusicPlayer after toggling, so it matches the player's actual
        // mode.
        MusicPlayer.toggleRepeat()
        updateRepeatIcon()
    }

    private fun toggleShuffle() {
        MusicPlayer.toggleShuffle()
        updateShuffleIcon()
    }

    /**
     * Returns without a menu unless the host context is an AppCompatActivity, because the dialog
     * factory requires one.
     */
    fun showMoreMenu() {
        if (hostContext !is AppCompatActivity) {
            return
        }
        val lineOption = BottomMenuLineOption.newInstance().setMarginBottom(16)
        // The ids 1, 2 and 3 given here must match the ids passed to onMoreMenuSelected below, or
        // the selection falls through to a plain dismiss.
        val saveOption = BottomMenuItemOptionWithIconOption.newInstance(1,
            getString(R.string.str_save_as_new_playlist), R.drawable._ic_save_white
        )
        val addOption = BottomMenuItemOptionWithIconOption.newInstance(2,
            getString(R.string.str_add_song_to_queue), R.drawable._ic_all_add_white
        )
        val clearOption = BottomMenuItemOptionWithIconOption.newInstance(3,
            getString(R.string.str_clear_queue), R.drawable._ic_all_delete_white
        )
        val menuItems = listOf(
            lineOption,
            saveOption,
            addOption,
            clearOption
        )
        val options = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(R.string.more)
            .setBottomMenuItems(menuItems)
            .setSingleSelectItemCallback { view, dialog, option, list ->
                onMoreMenuSelected(
                    1,
                    this@PlayingQueueFragment,
                    2,
                    3,
                    view,
                    dialog,
                    option,
                    list
                )
            }
            .build()
        BottomMenuDialogFactory.createForActivity(hostContext as AppCompatActivity, options)
    }

    private fun showSaveAsPlaylist() {
        // The dialog needs a BaseActivity context. It saves the fragment's own songs list, not a
        // fresh read of the queue.
        val context = hostContext
        if (context !is BaseActivity) {
            return
        }
        NewPlaylistDialog(
            context,
            disposables,
            trackingName
        ).savePlaylistQueue(songs, "pqa3")
    }

    /**
     * MAIN thread mode lets the handler touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(envelope: EventEnvelope) {
        when (envelope.event) {
            Event.FOCUS_CURRENT_SONG -> {
                recyclerView?.apply {
                    val layoutManager = getLayoutManager() as LinearLayoutManager?
                    if (layoutManager != null) {
                        val currentPosition = MusicPlayer.getQueuePosition()
                        // Uses the same edge test as scrollToCurrentSong, but runs at once and
                        // also allows position 0.
                        if (currentPosition >= 0 && (layoutManager.findLastVisibleItemPosition() < currentPosition + 1 || layoutManager.findFirstVisibleItemPosition() > currentPosition - 1)) {
                            layoutManager.scrollToPositionWithOffset(currentPosition, 0)
                        }
                    }
                }
            }
            Event.SONG_LIST_CHANGED -> {
                // The list changed but the current song did not, so no scroll is requested.
                refreshQueue(false)
            }
            else -> {
            }
        }
    }
    //endregion

    //region Player callbacks & selection
    override fun onPlay2() {
        super.onPlay2()
        // The mini player is hidden and detached from callbacks, but the reference is kept.
        // Because the reference is non-null, addMiniPlayer will not create a new one.
        miniPlayer?.apply {
            visibility = View.GONE
            removeMiniPlayerListener(this)
        }
        refreshQueue(true)
    }

    override fun onComplete() {
        refreshQueue(false)
    }

    override fun onPrevious() {
        super.onPrevious()
        refreshQueue(true)
        // The mini player is added 250 ms after the queue refresh. This does nothing if one
        // already exists.
        handler.postDelayed({ refreshMiniPlayer(this@PlayingQueueFragment) }, 250)
    }

    override fun onRepeat() {
        refreshQueue(false)
    }

    override fun onSeekStart() {
        super.onSeekStart()
        // Pushes the queue to the adapter even when the size is unchanged, then recomputes the
        // header.
        queueAdapter?.apply {
            replaceSongs(MusicPlayer.getPlayingQueue())
            updateSongCount()
        }
        miniPlayer?.apply {
            // The mini player hides only for an empty, non-null list.
            visibility = if (songs != null && songs!!.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }
    //endregion

    //region SongItemListener implementation
    override fun onItemMoreClick(view: View?, song: Song?, position: Int) {
        // The menu helper is built once and reused; disposables is created first if the base class
        // left it null.
        if (songMoreMenu == null) {
            if (disposables == null) {
                disposables = CompositeDisposable()
            }
            val baseActivity = baseActivity
            songMoreMenu = SongMenuHelper(baseActivity, disposables, trackingName)
        }
        songMoreMenu?.showQueueSongMenu(song)
        FirebaseEvents.logPopupEvent(trackingName, "item_more", "")
    }

    override fun onItemClick(song: Song?, position: Int) {
        // The row position is used directly as the queue index, so adapter rows must stay aligned
        // with MusicPlayer's queue order.
        MusicPlayer.playSongAt(position)
        FirebaseEvents.logPopupEvent(trackingName, "item_clicked", "")
    }

    override fun onItemLongClick(song: Song?, position: Int) {
    }

    override fun onCheckedChanged2(isChecked: Boolean) {
    }

    override fun onSelectionCountChanged(count: Int) {
    }

    override fun onSelectionChanged() {
        // Selection changes from the list are logged as drag actions.
        FirebaseEvents.logPopupEvent(trackingName, "drag_item", "")
    }
    //endregion
}
