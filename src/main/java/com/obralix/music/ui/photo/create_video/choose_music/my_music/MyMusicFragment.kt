/*
 * Lets the user pick a song from their own library as the soundtrack for a video built from
 * photos, then go on to choosing transitions. The song list comes through a fragment-scoped
 * MyMusicViewModel and is shown in an indexed list. The chosen song lives in the activity-scoped
 * CreateVideoViewModel, whose songLiveData drives which row the adapter marks. Each toggle or tap
 * first loads the song into the player helper, and only a song the player can open becomes the
 * selection or opens the choose-music dialog. Bus events about songs, albums, artists or folders
 * trigger a reload.
 */
package com.obralix.music.ui.photo.create_video.choose_music.my_music

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.obralix.music.data.models.Song
import com.obralix.music.evenbus.Event
import com.obralix.music.ui.base.AsyncFragment
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView
import com.obralix.music.ui.photo.create_video.CreateVideoViewModel
import com.obralix.music.ui.photo.create_video.choose_music.DialogChooseMusic
import com.obralix.music.ui.photo.create_video.choose_music.MusicChooserCallback
import com.obralix.music.ui.photo.create_video.player.PhotoPlayerManager
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.FragmentNavigator
import com.obralix.music.utils.getParcelableCompat
import com.toh.mp3.music.player.R

import app.dialog.DialogUtils
import analytics.FirebaseEvents
import app.events.EventEnvelope
import transition.ChooseTransitionFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is also the adapter's callback, so row toggles and taps come back to onItemToggled
 * and onItemChosen.
 */
open class MyMusicFragment : AsyncFragment(), MusicChooserCallback<Song> {

    /**
     * These view references stay null until bindViews runs in onContentCreated, so every use goes
     * through safe calls.
     */
    private var recyclerView: IndexFastScrollRecyclerView? = null
    private var nextButton: Button? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var emptyAdView: EmptyAdView? = null

    // Choose music dialog
    private var chooseMusicDialog: DialogChooseMusic? = null

    // ViewModel & Adapter
    private var myMusicViewModel: MyMusicViewModel? = null
    /**
     * Obtained from the activity, so the selected song is shared with any fragment that requests
     * this ViewModel from the same activity.
     */
    private var createVideoViewModel: CreateVideoViewModel? = null
    private var adapter: MyMusicAdapter? = null

    // Player helpers
    private val photoPlayerManagerLazy = lazy { PhotoPlayerManager() }
    private val photoPlayerManager: PhotoPlayerManager by photoPlayerManagerLazy
    private val playerHelper: PhotoPlayerManager.PlayerHelper = photoPlayerManager.playerHelper

    override fun getLayoutRes() = R.layout.fragment_my_music

    override fun getTrackingName() = "my_music"

    override fun getScreenTag() = getTrackingName()

    override fun onContentCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters: setupListeners and setupRecyclerView use the views that bindViews
        // fills, and observeSelectedSong must run after the adapter exists so the first LiveData
        // value reaches it.
        bindViews()
        setupListeners()
        setupRecyclerView()
        observeSelectedSong()
        // Show the refresh indicator until the first load finishes
        swipeRefreshLayout?.isRefreshing = true
        // Load data after a short delay
        mainHandler.postDelayed({ loadData(true) }, 300)
    }

    // region ============== Setup ==============

    private fun bindViews() {
        recyclerView = view?.findViewById(R.id.rv_items)
        swipeRefreshLayout = view?.findViewById(R.id.swipe_refresh_layout)
        nextButton = view?.findViewById(R.id.btnNext)
        emptyAdView = view?.findViewById(R.id.empty_ad_view)

        setupIndexBar(recyclerView)
    }

    private fun setupRecyclerView() {
        recyclerView?.setIgnorePaddingIndexBar(true)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        adapter = MyMusicAdapter(requireContext(), this@MyMusicFragment).also {
            recyclerView?.adapter = it
        }
    }

    private fun setupListeners() {
        nextButton?.setOnClickListener {
            // A missing view model counts as no music, so the skip-audio confirmation appears, and
            // transitions open only after OK.
            val selected = createVideoViewModel?.hasMusic() ?: false
            if (selected) {
                goToChooseTransitions()
            } else {
                showSkipAudioConfirmDialog(Runnable {
                    goToChooseTransitions()
                })
            }
            FirebaseEvents.trackEvent(getTrackingName(), "next")
        }

        // A pull-to-refresh reload passes false, so it keeps the current scroll position instead
        // of jumping to the selected song.
        swipeRefreshLayout?.setOnRefreshListener { loadData(false) }
    }

    // endregion

    // region ============== Data Loading ==============

    private fun loadData(scrollToSelectedSong: Boolean) {
        // The first load runs 300 ms after setup and events can arrive late, so the call returns
        // quietly when the fragment is detached or has no view.
        if (isDetached || view == null) return
        val ctx = context ?: return

        // The callback ends the refresh indicator whether or not any songs came back.
        myMusicViewModel?.loadSongList(ctx) { songs ->
            swipeRefreshLayout?.isRefreshing = false
            val isEmpty = songs.isEmpty()
            updateEmptyState(isEmpty)
            // An empty result clears the rows too, so a later visibility update finds none.
            adapter?.updateData(songs)

            if (!isEmpty) {
                // Posting waits until the list has taken the new data before the selected row is
                // looked up. For example, with 10 rows and the selection at index 9, the first
                // load scrolls row 9 to the top. A position of -1 or 10 leaves the scroll alone.
                recyclerView?.post {
                    if (!isDetached && adapter != null) {
                        val position = adapter?.findSelectedPosition() ?: -1
                        if (scrollToSelectedSong && -1 < position
                            && position < adapter!!.itemCount
                        ) {
                            (recyclerView?.layoutManager as? LinearLayoutManager)
                                ?.scrollToPositionWithOffset(position, 0)
                        }
                    }
                }
            }
        }
    }

    // endregion

    // region ============== Observe Selected Song ==============

    private fun observeSelectedSong() {
        // Registration is paired with the unregister call in onDestroyView. A null selection is
        // passed to the adapter as id -1.
        EventBus.getDefault().register(this)
        createVideoViewModel?.songLiveData
            ?.observe(viewLifecycleOwner) { selectedSong ->
                adapter?.setSelectedSongId(selectedSong?.id ?: -1L)
            }
    }

    // endregion

    // region ============== UI Helpers ==============

    private fun updateEmptyState(isEmpty: Boolean) {
        // When the list is empty, the empty view is shown and asked to show its ad, and the list
        // is hidden. When it is not empty, the ad is cleared before the empty view is hidden.
        if (isEmpty) {
            emptyAdView?.show()
            emptyAdView?.showAd()
            recyclerView?.hide()
        } else {
            emptyAdView?.clearAd()
            emptyAdView?.hide()
            recyclerView?.show()
        }
    }

    private fun showAudioNotCompatibleDialog() {
        val ctx = context ?: return
        DialogUtils.createDialogBuilder(ctx)
            .content(R.string.msg_audio_not_compatible)
            .positiveText(R.string.str_ok)
            .onPositive { _, _ ->
                FirebaseEvents.trackPopupAction(getTrackingName(), "ok", "popup_audio_not_compatible")
            }
            .build()
            .show()
    }

    /**
     * Open so subclasses can replace the confirmation. onOkRunnable runs only from the positive
     * button, before that action is tracked. Without a context, no dialog appears and the runnable
     * never runs.
     */
    open fun showSkipAudioConfirmDialog(onOkRunnable: Runnable) {
        val ctx = context ?: return
        DialogUtils.createDialogBuilder(ctx)
            .content(R.string.str_skip_audio_confirm)
            .negativeText(R.string.cancel)
            .onNegative { _, _ ->
                FirebaseEvents.trackPopupAction(
                    getTrackingName(),
                    "cancel",
                    "popup_skip_audio"
                )
            }
            .positiveText(R.string.str_ok)
            .onPositive { _, _ ->
                onOkRunnable.run()
                FirebaseEvents.trackPopupAction(getTrackingName(), "ok", "popup_skip_audio")
            }
            .build()
            .show()
    }

    // endregion

    // region ============== Navigation ==============

    private fun goToChooseTransitions() {
        FragmentNavigator.addFragment(
            getBaseActivity2(),
            ChooseTransitionFragment.newInstance(),
            R.id.content, false, true
        )
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // If the adapter is null, null == 0 is false, so the screen shows the list state rather
        // than the empty state.
        updateEmptyState(adapter?.itemCount == 0)
    }

    override fun setScreenVisible(isVisible: Boolean) {
        super.setScreenVisible(isVisible)
        updateEmptyState(adapter?.itemCount == 0)
    }

    // endregion

    // region ============== MusicChooserCallback ==============

    override fun onItemToggled(item: Song, isChecked: Boolean) {
        // A checked row becomes the selection only after the player reports it is ready. An
        // unreadable song shows the incompatibility dialog and clears the selection. Unchecking
        // clears the selection without touching the player.
        if (isChecked) {
            playerHelper.loadSong(item) { isPlayerReady ->
                if (isPlayerReady) {
                    createVideoViewModel?.selectSong(item)
                } else {
                    showAudioNotCompatibleDialog()
                    createVideoViewModel?.selectSong(null)
                }
            }
        } else {
            createVideoViewModel?.selectSong(null)
        }
    }

    override fun onItemChosen(item: Song) {
        FirebaseEvents.trackEvent(getTrackingName(), "item_clicked")
        // Tapping never changes the selection here. It only checks that the song plays before
        // offering the dialog.
        playerHelper.loadSong(item) { isPlayerReady ->
            if (isPlayerReady) {
                // If a dialog is already added, it stays in place, so repeated taps while a song
                // loads do not stack a second copy.
                if (chooseMusicDialog != null && chooseMusicDialog!!.isAdded) return@loadSong
                chooseMusicDialog = DialogChooseMusic.newInstanceFromSong(
                    item, getTrackingName()
                )
                chooseMusicDialog?.show(childFragmentManager, DialogChooseMusic.TAG)
            } else {
                showAudioNotCompatibleDialog()
            }
        }
    }

    // endregion

    // region ============== Lifecycle ==============

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myMusicViewModel = ViewModelProvider(this)
            .get(MyMusicViewModel::class.java)
        createVideoViewModel = ViewModelProvider(requireActivity())
            .get(
                CreateVideoViewModel::class.java
            )
        // This restores the song that onSaveInstanceState stored under the same key. If there is
        // no bundle or no saved song, the shared selection keeps its current value.
        if (savedInstanceState != null) {
            val selectedSong = savedInstanceState.getParcelableCompat(
                "KEY_MY_SONG_SELECTED",
                Song::class.java
            )
            if (selectedSong != null) {
                createVideoViewModel?.selectSong(selectedSong)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: EventEnvelope) {
        // Any change to songs, albums, covers, artists or folders reloads the list without
        // scrolling. Other events are ignored.
        when (messageEvent.event) {
            Event.SONG_LIST_CHANGED, Event.SONG_SORT, Event.SONG_DELETED,
            Event.ALBUM_LIST_CHANGED, Event.ALBUM_CHANGED, Event.ALBUM_SORT,
            Event.COVER_ALBUM_CHANGED,
            Event.ARTIST_LIST_CHANGED, Event.ARTIST_CHANGED, Event.ARTIST_SORT,
            Event.FOLDER_LIST_CHANGED, Event.FOLDER_SORT -> loadData(false)
            else -> {}
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val selectedSong =
            createVideoViewModel?.songLiveData?.value
        // Only a non-null selection is written, so onCreate finds nothing to restore when no song
        // was chosen.
        if (selectedSong != null) {
            outState.putParcelable("KEY_MY_SONG_SELECTED", selectedSong)
        }
    }

    // endregion

    companion object {

        /**
         * Takes no arguments, because the song list and the selection both come from the view
         * models.
         */
        fun newInstance() = MyMusicFragment()
    }
}
