/*
 * Shows the songs reported by DuplicateSongViewModel as duplicates, with a rotating radar image
 * while the scan runs. onViewCreated calls setupData, which starts the scan and a two-second
 * timer. The scan result and the timer each set their own flag, and finishScanning runs only once
 * both flags are set. finishScanning then calls refreshSongUi, which switches between the list and
 * the empty ad view. A mini player is added once after the first result and shown only after a
 * song is played from this screen. EventBus is registered in onCreate and unregistered in
 * onDestroy, and main-thread handler callbacks are dropped in onDestroyView.
 */
package com.obralix.music.ui.settings.audio.duplicate_song

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events.EventEnvelope
import app.songlist.SongItemListener
import app.songlist.SongMenuHelper
import app.songlist.SongsAdapter
import analytics.AdsRemoteConfig
import analytics.FirebaseEvents
import com.toh.mp3.music.player.R
import com.obralix.ads.AdsModule
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.Song
import com.obralix.music.evenbus.Event
import com.obralix.music.firebase.events.screen_event.setting.DuplicateAudioEv
import com.obralix.music.helper.DialogHelper
import com.obralix.music.helper.MusicScanner
import com.obralix.music.services.music.MusicPlayer
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.base.PlaybackActivity
import com.obralix.music.ui.base.PlaybackFragment
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.main.AbsMainActivity
import com.obralix.music.ui.main.MiniPlayerView
import com.obralix.music.ui.songs.selection.SongSelectionFragment
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.FragmentNavigator
import com.obralix.music.utils.MusicUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Scan listener callbacks are forwarded to DialogHelper, and song row clicks, long presses and
 * menu clicks are handled here as the adapter's listener.
 */
class DuplicateSongFragment :
    PlaybackFragment(),
    View.OnClickListener,
    MusicScanner.ScanListener,
    SongItemListener {

    companion object {
        /**
         * Arguments are set to an empty Bundle, so the fragment reads no creation parameters.
         */
        fun newInstance(): DuplicateSongFragment {
            return DuplicateSongFragment().apply {
                arguments = Bundle()
            }
        }
    }

    private lateinit var mContext: Context
    private lateinit var mViewModel: DuplicateSongViewModel

    private lateinit var mToolbar: Toolbar

    private lateinit var mTvTitle: TextView
    private lateinit var mRecyclerView: RecyclerView
    private var mEmptyAdView: EmptyAdView? = null

    private lateinit var mIvSelect: AppCompatImageView

    private lateinit var mRadarAnimation: RotateAnimation
    private var mIvRadarRotate: AppCompatImageView? = null
    private lateinit var mLayoutRadar: RelativeLayout
    private lateinit var mTvScanning: TextView
    private lateinit var mTvNumberSong: TextView
    private lateinit var frPlayerControls: FrameLayout
    private lateinit var frAdTopContainer: FrameLayout
    private lateinit var frBottomNativeAds: FrameLayout

    /**
     * mScanFinished is set by the result observer and mDelayFinished by the two-second coroutine.
     * startScan resets both to false, and refreshSongUi does nothing until mScanFinished is true.
     */
    private var mScanFinished: Boolean = false
    private var mDelayFinished: Boolean = false

    private lateinit var mSongMenuHelper: SongMenuHelper
    private lateinit var mSongAdapter: SongsAdapter
    private var mMiniPlayer: MiniPlayerView? = null

    /**
     * Becomes true on a row click or on PLAY_SONG_IN_DUPLICATE_SCREEN and is never reset here, so
     * once set the mini player may be shown.
     */
    private var mPlayerActive: Boolean = false
    private var mSongListReady: Boolean = false

    /**
     * The same list instance is handed to SongsAdapter and to playSongFromList. The observer
     * refills it in place rather than replacing it.
     */
    private var mSongs: ArrayList<Song> = ArrayList()
    /**
     * Holds the latest scan progress text and is cleared when scanning finishes.
     */
    private var mSearchQuery: String = ""

    /**
     * Runs the delayed radar start and mini player attach on the main thread.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    private fun bindViews(view: View) {
        mToolbar = view.findViewById(R.id.toolbar)
        mTvTitle = view.findViewById(R.id.tvTitle)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mEmptyAdView = view.findViewById(R.id.empty_ad_view)

        mIvSelect = view.findViewById(R.id.ivSelect)

        mIvRadarRotate = view.findViewById(R.id.ivRadarRotate)
        mLayoutRadar = view.findViewById(R.id.layoutScanning)
        mTvScanning = view.findViewById(R.id.tvScanning)
        mTvNumberSong = view.findViewById(R.id.tvNumberSongs)
        frPlayerControls = view.findViewById(R.id.fr_player_controls)
        frAdTopContainer = view.findViewById(R.id.fr_ad_top_container)
        frBottomNativeAds = view.findViewById(R.id.fr_bottom_native_ads)
        mTvNumberSong.visibility = View.GONE
    }

    /**
     * Ads are suppressed while the main activity reports that another fragment is on top, even if
     * AdsUtils would allow them.
     */
    private fun canShowAds(): Boolean {
        if (baseActivity is AbsMainActivity && (baseActivity as AbsMainActivity).isDifferentTopFragment(this)) return false
        return AdsUtils.shouldShowAds(baseActivity)
    }

    /**
     * The empty state is used for fewer than two songs, because a single song cannot be a
     * duplicate. With 0 or 1 songs the list is hidden, the empty ad view is shown and the select
     * icon becomes INVISIBLE.
     */
    private fun refreshSongUi() {
        if (!mScanFinished || mEmptyAdView == null) return
        if (mSongs.size < 2) {
            mRecyclerView.visibility = View.INVISIBLE
            mEmptyAdView?.visibility = View.VISIBLE
            if (canShowAds()) mEmptyAdView?.showAd()
            mTvNumberSong.visibility = View.INVISIBLE
        } else {
            mRecyclerView.visibility = View.VISIBLE
            mEmptyAdView?.visibility = View.GONE
            mTvNumberSong.visibility = View.VISIBLE
        }
        if (mEmptyAdView?.visibility == View.VISIBLE && canShowAds())
            mEmptyAdView?.showAd()
        // This later assignment decides the counter. For example, with 1 song it ends GONE, and
        // with 3 songs it reads "3 " followed by the duplicate-songs string.
        mTvNumberSong.visibility = if (mSongs.size > 1)
            View.VISIBLE
        else
            View.GONE
        mTvNumberSong.text = "${mSongs.size} ${getString(R.string.str_duplicate_songs)}"
        mLayoutRadar.visibility = View.GONE
        mSongAdapter.replaceSongs(mSongs.toList())

        mIvSelect.visibility = if (mSongs.size > 1)
            View.VISIBLE
        else
            View.INVISIBLE

        // Stops the infinite rotation started by startRadarAnimation after the radar layout has
        // been hidden.
        mIvRadarRotate?.clearAnimation()
    }

    /**
     * Does nothing until the mini player exists. An empty or null playing queue hides the player.
     * Otherwise the player is shown only when mPlayerActive is true, and it is left as it is when
     * mPlayerActive is false.
     */
    private fun updatePlayerControls() {
        mMiniPlayer?.let { player ->
            if (MusicPlayer.getPlayingQueue() == null || MusicPlayer.getPlayingQueue().isEmpty()) {
                player.visibility = View.GONE
                return
            }

            if (mPlayerActive) {
                frPlayerControls.visibility = View.VISIBLE
                player.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The view model must be created before startScan, which calls getDuplicateSongs on it. The
     * list, select icon and player frame start hidden so that only the radar shows during the
     * scan.
     */
    private fun setupData() {
        mViewModel = ViewModelProvider(this)[DuplicateSongViewModel::class.java]
        mSongMenuHelper = SongMenuHelper(
            baseActivity,
            disposables,
            trackingName
        )

        mRecyclerView.visibility = View.INVISIBLE
        mIvSelect.visibility = View.INVISIBLE
        frPlayerControls.visibility = View.GONE

        // The radar starts 250 ms later, on the handler that onDestroyView clears.
        mHandler.postDelayed({ startRadarAnimation() }, 250)

        // Keep the scanning animation visible for at least 2 seconds
        lifecycleScope.launch(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
            delay(2000L)
            mDelayFinished = true
            // The flag is written on the main thread, the same thread the observer reads it on.
            // Whichever side sees the other's flag already set calls finishScanning, so the radar
            // stays up for at least two seconds even when results arrive at once.
            if (mScanFinished) {
                // The coroutine runs on Dispatchers.Main, so the view changes are made directly.
                withContext(Dispatchers.Main) {
                    finishScanning()
                }
            }
        }

        mIvSelect.setOnClickListener(this)
        mToolbar.setNavigationOnClickListener {
            FirebaseEvents.logClickEvent(DuplicateAudioEv.BACK)
            baseActivity.onBackPressed()
        }

        // showFileName makes the adapter show file names for the rows.
        mSongAdapter = SongsAdapter(requireContext(), mSongs, this).apply { showFileName = true }
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = mSongAdapter
        // The observer is attached after the scan starts. LiveData delivers its latest value to a
        // newly active observer, so a result posted in between is still received.
        startScan()
        mViewModel.songLiveData.observe(viewLifecycleOwner) {
            mSongListReady = false
            mSongs.clear()
            mSongs.addAll(it)
            // If the two-second timer has already set mDelayFinished, the UI finishes here.
            // Otherwise the coroutine calls finishScanning when its delay ends.
            mScanFinished = true
            if (mDelayFinished) {
                finishScanning()
            }
            // This is posted after every delivery, but addMiniPlayer returns early once a player
            // exists, so only the first post attaches one.
            mHandler.postDelayed({
                addMiniPlayer()
            }, 500)
        }

    }

    /**
     * Passes a copy of mSongs, so the selection screen does not share this fragment's list. The
     * song is null from the select icon and the pressed song from a long press.
     */
    private fun openSongSelection(song: Song?) {
        FragmentNavigator.addFragment(
            baseActivity,
            SongSelectionFragment.newInstanceForDuplicateCheck(ArrayList(mSongs), song, true),
            android.R.id.content,
            false,
            true
        )
    }

    /**
     * Both flags are reset so that neither the timer nor an earlier result can end this scan
     * early. The mini player is hidden while scanning.
     */
    private fun startScan() {
        mScanFinished = false
        mDelayFinished = false
        mMiniPlayer?.let { it.visibility = View.GONE }
        mTvScanning.text = getString(R.string.str_lbl_scanning)
        mViewModel.getDuplicateSongs()

    }

    private fun finishScanning() {
        mScanFinished = true
        mSearchQuery = ""
        refreshSongUi()
    }

    /**
     * One full turn about the image centre every 2000 ms, linear and repeating without end.
     * Nothing happens when the layout has no radar image.
     */
    private fun startRadarAnimation() {
        mIvRadarRotate?.apply {
            mRadarAnimation = RotateAnimation(
                0F, 360F,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            mRadarAnimation.let {
                it.duration = 2000
                it.repeatCount = Animation.INFINITE
                it.interpolator = LinearInterpolator()
            }
            startAnimation(mRadarAnimation)
        }
    }

    /**
     * Attaches at most one MiniPlayerView to frPlayerControls, visible only if a song was already
     * played here. The host activity must be a PlaybackActivity, because mContext is cast to it to
     * register the player as a listener.
     */
    private fun addMiniPlayer() {
        mMiniPlayer?.let {
            return
        }
        val visibility = if (mPlayerActive) View.VISIBLE else View.GONE
        MiniPlayerView(mContext).let { player ->
            mMiniPlayer = player
            player.visibility = visibility
            player.visible = true
            frPlayerControls.addView(player)
            frPlayerControls.visibility = visibility
            player.onEmptyHook()
            (mContext as PlaybackActivity).addListener(player)
        }
    }

    override fun getTrackingName(): String {
        return "duplicate_songs"
    }

    override fun onSongListLoaded(list: List<Song?>) {}

    override fun onScanStarted() = DialogHelper.applyNone(this)

    override fun onSongsUpdated(songs: List<Song>) = DialogHelper.applyItems(this, songs)

    override fun onScanFinished(changed: Boolean) = DialogHelper.applyFlag(this, changed)

    override fun onCheckedChanged2(isChecked: Boolean) {}

    override fun onSelectionCountChanged(count: Int) {}

    override fun onSelectionChanged() {}

    /**
     * Loads the top banner and, when ads may show, refreshes the UI so the empty view can show its
     * ad. refreshSongUi still returns early until the scan is finished.
     */
    override fun onScreenReady() {
        super.onScreenReady()
        loadBannerAd()
        if (canShowAds()) {
            refreshSongUi()
        }
    }

    /**
     * Progress text goes to DialogHelper and is also kept in mSearchQuery until finishScanning
     * clears it.
     */
    override fun onScanProgress(s: String) {
        DialogHelper.applyText(this, s)
        mSearchQuery = s
    }

    /**
     * Clicks that MusicUtils.allowClick rejects are ignored. The only handled view is the select
     * icon.
     */
    override fun onClick(view: View) {
        if (!MusicUtils.allowClick()) {
            return
        }
        when (view.id) {
            mIvSelect.id -> {
                FirebaseEvents.logClickEvent(DuplicateAudioEv.SELECTION)
                openSongSelection(null)
            }
        }
    }

    /**
     * In landscape the mini player is hidden. In other orientations its visibility is recomputed,
     * but only after the scan has finished.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mMiniPlayer?.let { player ->
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                player.visibility = View.GONE
                return
            }

            if (mScanFinished) updatePlayerControls()
        }
    }

    /**
     * mContext is captured here and later used by addMiniPlayer. The isRegistered check avoids
     * registering the fragment with EventBus twice.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_duplicate_song, container, false)
        baseActivity.updateTheme(view)
        bindViews(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Removes every pending radar or mini player callback so none of them touches views after they
     * are destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Delivered on the main thread. A change to the song list makes the view model filter its
     * songs again, and a play request from this screen shows the mini player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEnvelope) {
        if (event.event == Event.SONG_LIST_CHANGED) {
            mViewModel.filterAvailableSongs()
        } else if (event.event == Event.PLAY_SONG_IN_DUPLICATE_SCREEN) {
            mPlayerActive = true
            updatePlayerControls()
        }
    }

    override fun onResume() {
        super.onResume()
        loadBannerAd()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupData()
        // Firebase Log Event
        FirebaseEvents.logExtraEvent("app_screen_view", "find_duplicate_songs")
    }

    override fun onSeekStart() {
        super.onSeekStart()
        updatePlayerControls()
    }

    override fun refreshUi() {
        updatePlayerControls()
        mSongAdapter.notifyDataSetChanged()
    }

    /**
     * The whole list and the clicked index go to playSongFromList. The player frame is made
     * visible at once, before updatePlayerControls next runs.
     */
    override fun onItemClick(song: Song, i: Int) {
        mPlayerActive = true
        frPlayerControls.visibility = View.VISIBLE
        playSongFromList(song, i, mSongs)
        // Firebase Log Event
        FirebaseEvents.logPopupEvent(trackingName, "item_clicked", "")
    }

    override fun onItemLongClick(song: Song, i: Int) {
        openSongSelection(song)
        // Firebase Log Event
        FirebaseEvents.logPopupEvent(trackingName, "item_long_clicked", "")
    }

    /**
     * When the menu callback reports command id 6, the row at position i is removed from the
     * adapter only, while mSongs keeps the song. A null command id does nothing.
     */
    override fun onItemMoreClick(btnMore: View, song: Song, i: Int) {
        mSongMenuHelper.showFullSongMenuWithCallback(song) { view, dialog, cmdId, _ ->
            if (cmdId == null) {
                return@showFullSongMenuWithCallback
            }
            when (cmdId) {
                6 -> {
                    mSongAdapter.removeSong(i)
                }
            }
        }
        // Firebase Log Event
        FirebaseEvents.logPopupEvent(trackingName, "item_more", "")
    }

    /**
     * The fragment must be attached to a PlaybackActivity when this is called, because the
     * activity is force-unwrapped before the listener is removed.
     */
    fun onReleaseMiniPlayer() {
        mMiniPlayer?.let {
            it.visibility = View.GONE
            (activity as PlaybackActivity?)!!.removeListener(mMiniPlayer)
        }
    }

    fun onHideMiniPlayer() {
        mMiniPlayer?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * The banner needs both the ads check and the remote top-ad flag. The owner used for the
     * top-fragment check is the parent BaseFragment when there is one, otherwise this fragment.
     */
    fun loadBannerAd() {
        if (AdsUtils.shouldShowAds(context) && AdsRemoteConfig.getInstance().isTopAdEnabled) {
            val mTopAdsFragment = if (parentFragment is BaseFragment) parentFragment as BaseFragment else this
            if (baseActivity is AbsMainActivity && (baseActivity as AbsMainActivity).isDifferentTopFragment(mTopAdsFragment))
                return

            AdsModule.getInstance().showBannerAd(frAdTopContainer)
        }
    }
}
