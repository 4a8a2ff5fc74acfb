/*
 * Hosts full-screen playback of the shared video player on a SurfaceView, with its controls,
 * subtitles, ads and the switch to a floating or background player. The player layout is inflated
 * asynchronously into a container, and most UI update methods return early until it is attached,
 * so a prepare event that arrives first is kept in pendingOnPrepared and replayed after inflation.
 * Player events reach the activity through VideoPlayerCallback and move the seekbar, title, play
 * button and surface size, while the surface callbacks attach and release the video surface.
 * Minimizing passes through overlay and notification permission checks, interstitial ad listeners
 * and settings-screen launchers, coordinated by boolean flags that onResume and the ad listener
 * read later. A companion object holds a weak reference to the newest instance, so only that
 * instance pauses playback, releases the surface or clears the queue.
 */
package com.obralix.music.ui.video.player

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.Html
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.obralix.ads.AdsModule
import com.obralix.ads.wrapper.AdListenerAdapter
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.VideoControlMode
import com.obralix.music.data.models.VideoSubTitleMode
import com.obralix.music.data.models.videos.Video
import com.obralix.music.evenbus.Event
import com.obralix.music.firebase.events.screen_event.video.VideoPlayerEv
import com.obralix.music.helper.MediaScannerHelper
import com.obralix.music.services.video.FloatingVideoService
import com.obralix.music.services.video.VideoService
import com.obralix.music.services.video.VideoServiceHelper
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.lockscreen.LockScreenPlayerService
import com.obralix.music.ui.video.RepeatModeHelper
import com.obralix.music.ui.video.VideoMenuHelper
import com.obralix.music.ui.video.VideoObserver
import com.obralix.music.ui.video.player.bottom_sheet.PlayingQueueBottomSheet
import com.obralix.music.ui.video.player.floating_video.FloatingVideoStarter
import com.obralix.music.ui.video.player.floating_video.FloatingView
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.ui.views.SubviewVideoExButtons
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.CoroutineContexts
import com.obralix.music.utils.DeviceUtils
import com.obralix.music.utils.VideoUtils
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog
import com.utility.DebugLog
import com.utility.UtilsLib
import analytics.AdsRemoteConfig
import analytics.FirebaseEvents
import app.di.AppModule
import app.dialog.DialogUtils
import ads.PlayerInterAdHelper
import overlay.OverlayPermissionHelper
import com.toh.mp3.music.player.R
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * Besides the player and surface callbacks, the activity is the ServiceConnection for the
 * background video service: once that service connects, onServiceConnected unbinds and finishes
 * the activity, leaving playback to the service.
 */
class VideoPlayingActivity : BaseActivity(), SurfaceHolder.Callback, VideoPlayerCallback, ServiceConnection {

    /**
     * Measured height of the bottom controllers panel, read in a post after the first layout pass,
     * so it stays 0 until then; it sets the height of the spacer under the subtitle so the text
     * clears the controls.
     */
    private var subtitleBottomHeight = 0

    private val videoMenuHelper by lazy { VideoMenuHelper(this, "video_player") }

    /**
     * Kept so toggleOrientation can detach it from the ad container before the layout is rebuilt
     * for the new orientation.
     */
    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    /**
     * FLEXIBLE until applySubtitleMode replaces it with the remote-config value; only FLEXIBLE
     * lets setSubtitleBottomHeight resize the spacer as the controls show and hide.
     */
    private var subtitleMode: VideoSubTitleMode = VideoSubTitleMode.FLEXIBLE
    private var subtitleMenuDialog: CommonBottomMenuDialog? = null
    private var nativeAdContainer: FrameLayout? = null

    private lateinit var playButton: ImageView
    private lateinit var surfaceView: SurfaceView
    private lateinit var rootView: View
    private lateinit var topbar: View
    private lateinit var controllers: View
    private lateinit var titleTv: TextView
    private lateinit var tvProgress: TextView
    private lateinit var tvDuration: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var ivUnlock: View
    private lateinit var bottomViews: View
    private lateinit var seekbar: SeekBar
    private lateinit var tvScaleType: TextView
    private lateinit var loadingView: View
    private lateinit var ivVolume: ImageView
    /**
     * The views found with a null-safe lookup are nullable because the layout may lack them; the
     * lateinit views above are required and throw if used before bindPlayerViews runs.
     */
    private var ivRepeat: ImageView? = null
    private var subtitleButton: View? = null
    private lateinit var tvSubtitle: TextView
    /**
     * Null until async inflation finishes and again after initViews resets it; every UI update
     * method checks it before touching a lateinit view.
     */
    private var playerLayout: View? = null
    private var playerContainer: ViewGroup? = null
    private lateinit var bottomOfSubtitle: View
    private lateinit var windowInsetsController: WindowInsetsControllerCompat
    /**
     * Both control sets come from the same layout; setupControls picks one as activeControls and
     * removes the inflated content of the other.
     */
    private var topControls: SubviewVideoExButtons? = null
    private var sideControls: SubviewVideoExButtons? = null
    private var activeControls: SubviewVideoExButtons? = null
    /**
     * True while the screen is locked; hideControls and showControls then leave the status bar and
     * subtitle spacer alone.
     */
    private var toolbarHidden = false

    private val playerManager by lazy { VideoPlayerManager.getInstance() }
    private val playerHelper by lazy { playerManager.getPlayerHelper() }

    /**
     * onCreate sets both to 1, which makes updateSurfaceLayout shrink the surface to 1x1 until the
     * player reports the real size.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var currentVideo: Video? = null
    /**
     * Recorded in onPause and read by minimizeMode, which resumes playback if it was running when
     * the activity paused.
     */
    private var wasPlayingOnPause = false

    /**
     * Assigned in doOnFirstStart; the LiveData observers set up there are the only callers of
     * onReceiveVideoModifiedEvent, which uses it.
     */
    lateinit var viewModel: VideoPlayerViewModel

    // Bit 0 / bit 1: the first emission of the video id stream / of the modified video stream has been skipped
    private var favoriteFlags = 0
    /**
     * Latest favorite ids from the view model; null until the first emission, which
     * updateFavoriteIcon treats as not a favorite.
     */
    private var favoriteIds: Set<Long>? = null
    /**
     * Video passed in EXTRA_VIDEO; the first onResume that reaches it loads the current queue item
     * and clears it, so later resumes do not reload.
     */
    private var initialVideo: Video? = null

    private val floatingHelper by lazy { FloatingVideoStarter(this) }

    /**
     * Its callbacks do nothing; the binding with BIND_AUTO_CREATE exists to create the floating
     * service and keep it running while this activity is bound, and onDestroy unbinds it.
     */
    private val floatingServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    /**
     * New-media paths read on the first scan pass, cached so the retry pass after a rescan
     * compares against the same list.
     */
    private var scannedPaths: List<String>? = null

    /**
     * Runs on the main thread after async inflation; bindPlayerViews must come first because the
     * update calls after it read the lateinit views it assigns.
     */
    private val inflateFinishedListener = AsyncLayoutInflater.OnInflateFinishedListener { view, _, _ ->
        playerLayout = view
        bindPlayerViews()
        playerContainer?.addView(view, FrameLayout.LayoutParams(-1, -1))
        updateTitle()
        updateFavoriteIcon()
        updateVolumeIcon()
        // The elvis fallback runs only when no prepare event is pending, since run returns Unit
        // and never null; a pending prepare already refreshes duration and the play button.
        pendingOnPrepared?.run() ?: run {
            if (playerHelper.isPrepared()) {
                updateDuration()
            }
            updatePlayButton()
        }
        loadAds()
        // Posted so rootView has been measured; before layout its measured size is 0 and the
        // surface would be sized to 0.
        view.post { updateSurfaceLayout() }
    }

    /**
     * While the guide is shown, playback pauses and the auto-hide timer is cancelled so the
     * controls it points at stay on screen; dismissal resumes and restarts the 5 s timer through
     * showControls.
     */
    private val popupGuideCallback = object : SubviewVideoExButtons.PopupGuideCallback {
        override fun onGuideShown() {
            findViewById<View>(R.id.dimmingView)?.let { dimmingView ->
                dimmingView.show()
                dimmingView.setOnClickListener { activeControls?.hidePopupGuide() }
            }
            playerHelper.pause(true)
            showControls()
            uiHandler.removeCallbacks(hideControlsRunnable)
        }

        override fun onGuideDismissed() {
            findViewById<View>(R.id.dimmingView)?.let { dimmingView ->
                dimmingView.hide()
                dimmingView.setOnClickListener(null)
            }
            playerHelper.play()
            showControls()
        }
    }

    private var firstStartDone = false

    /**
     * Only user drags seek; updateProgress sets the progress programmatically with fromUser false,
     * so position updates do not loop back into seekTo.
     */
    private val seekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                showControls()
                playerHelper.seekTo(progress, true)
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            FirebaseEvents.logEvent(VideoPlayerEv.SEEK)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    }

    private var controlsHidden = false
    private var completionPending = false
    /**
     * Set when the floating button asks for overlay permission; onResume then only enables the
     * auto mini player instead of minimizing after a delay.
     */
    private var overlayRequestedFromButton = false

    /**
     * Clears the shown text and releases the old subtitles before loading the picked file;
     * awaitingExternalResult is reset whether or not a file was chosen.
     */
    private val subtitleFilePicker: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            setOverlayDismissed()
            if (result.resultCode == RESULT_OK) {
                result.data?.data?.let { uri ->
                    tvSubtitle.text = ""
                    SubtitleHelper.getInstance().release()
                    // When the URI cannot be resolved to a file path, the URI string itself is
                    // handed to loadSubtitle.
                    val path = MusicUtils.getPathFromUri(this, uri)
                    if (path != null) {
                        playerHelper.loadSubtitle(path, true)
                    } else {
                        // The load still runs on the main thread, inside a coroutine bound to the
                        // activity lifecycle.
                        lifecycleScope.launch(Dispatchers.IO) {
                            withContext(Dispatchers.Main) {
                                playerHelper.loadSubtitle(uri.toString(), true)
                            }
                        }
                    }
                }
            }
            awaitingExternalResult = false
        }

    /**
     * Posted one second after each scale change by cycleScaleType; the isDestroyed check keeps it
     * from touching a dead activity's views.
     */
    private val scaleTypeHideRunnable = Runnable {
        if (!isDestroyed) {
            tvScaleType.visibility = View.GONE
        }
    }

    private val activityLifecycle: Lifecycle = lifecycle

    /**
     * Set when menu option 7 is chosen and cleared in onPlayerReady.
     */
    private var playingBeforeMenu: Boolean? = null

    /**
     * Posted 5 s after each showControls call; showControls, toggleControls and the popup guide
     * remove it first, so only the latest deadline fires.
     */
    private val hideControlsRunnable = Runnable { hideControls() }

    /**
     * Holds the prepare handling when onPrepared fires before the layout is inflated;
     * inflateFinishedListener runs it, and the runnable clears itself.
     */
    private var pendingOnPrepared: Runnable? = null
    private var pendingSurfaceAction: Runnable? = null

    /**
     * Registered only while the lock-screen player service is running, which makes onResume return
     * early; when a broadcast carries state 0 (the default when the extra is absent is 1), it
     * unregisters itself and re-runs onResume if the activity is at least started.
     */
    private val lockScreenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.getIntExtra("com.toh.mp3.music.player.LOCK_SCREEN_EXTRA_STATE", 1) == 0) {
                setLockScreenReceiverRegistered(false)
                unregisterReceiver(this)
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    onResume()
                }
            }
        }
    }

    /**
     * Prevents double registration; the receiver and onDestroy both reset it when they unregister.
     */
    private var lockScreenReceiverRegistered = false
    /**
     * Set by minimizeMode and never reset except in onCreate; it stops play-button and
     * surface-size updates and keeps onDestroy and onPause from clearing or pausing playback.
     */
    private var minimized = false
    private var overlayPermissionDialog: MaterialDialog? = null

    /**
     * Opens the general settings screen from the overlay-not-supported dialog; on return it flags
     * returnedFromSettings for onResume.
     */
    private val settingsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onReturnFromSettings()
        }

    /**
     * Recorded when the user accepts the overlay request; interstitialListener clears it when the
     * permission is still missing after the ad closes.
     */
    private var wasPlayingBeforeOverlayRequest = false

    /**
     * One-shot listener: it removes itself on close, then handles the first matching case, a
     * pending suggestion dialog, a suggestion-driven request (flag cleared only), an overlay
     * permission now granted (minimize, posted to the UI thread), or otherwise clearing the saved
     * play state.
     */
    private val interstitialListener = object : AdListenerAdapter() {
        override fun onAdClosed() {
            super.onAdClosed()
            AdsModule.getInstance().getInterstitial()?.removeListener(this)
            if (suggestAfterAd) {
                showSuggestFloatingDialog()
            } else if (openMiniFromSuggest) {
                openMiniFromSuggest = false
            } else if (floatingPermissionCompat.canDrawOverlays(this@VideoPlayingActivity)) {
                uiHandler.post {
                    if (!isDestroyed) {
                        minimizeWithPermissionCheck()
                    }
                }
            } else if (wasPlayingBeforeOverlayRequest) {
                wasPlayingBeforeOverlayRequest = false
            }
        }
    }

    private var returnedFromSettings = false
    private var returnedFromNotificationSettings = false
    /**
     * Ensures the notification check runs at most once per minimize flow; onReturnFromSettings
     * resets it so a later attempt checks again.
     */
    private var notificationPermissionChecked = false

    /**
     * Whatever the user answers, minimizing is retried; since the check flag is already set, the
     * retry skips straight to minimizeMode if overlays are allowed.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            minimizeWithPermissionCheck()
        }

    /**
     * Only flags the return; onResume reads the flag and continues the minimize flow after a
     * delay.
     */
    private val notificationSettingsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            returnedFromNotificationSettings = true
        }

    /**
     * Set while the suggestion dialog waits for an interstitial to close, so interstitialListener
     * shows it then.
     */
    private var suggestAfterAd = false
    private var suggestDialog: MaterialDialog? = null
    /**
     * Marks an overlay request that started from the suggestion dialog; when permission arrives,
     * onResume enables the auto mini player instead of minimizing.
     */
    private var openMiniFromSuggest = false
    /**
     * Set when the screen turns on; showSuggestFloatingDialog consumes it and skips that one
     * display.
     */
    private var screenTurnedOn = false

    private val floatingPermissionCompat by lazy { OverlayPermissionHelper.getInstance() }

    /**
     * True while the subtitle picker is open or the screen is off; tryMinimize does nothing while
     * it is set, and screen-on or the picker result clears it.
     */
    private var awaitingExternalResult = false

    /**
     * Screen off pauses playback and blocks auto-minimizing; screen on clears that block and marks
     * the next suggestion dialog to be skipped.
     */
    private val screenStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "android.intent.action.SCREEN_ON") {
                screenTurnedOn = true
                awaitingExternalResult = false
            } else if (intent.action == "android.intent.action.SCREEN_OFF") {
                awaitingExternalResult = true
                playerHelper.pause()
            }
        }
    }

    /**
     * Called from a posted insets listener on every inset pass, so the early return avoids
     * re-layouts when nothing changed; vertical padding is always reset to 0 and the ad container
     * gets the same side padding.
     */
    private fun applyHorizontalPadding(left: Int, right: Int) {
        if (rootView.paddingLeft == left && rootView.paddingRight == right) {
            return
        }
        rootView.setPadding(left, 0, right, 0)
        nativeAdContainer?.setPadding(left, 0, right, 0)
    }

    private fun isPlayInBackground(): Boolean = VideoPlayerManager.getInstance().isPlayInBackground()

    /**
     * Leaves only the unlock button; toolbarHidden makes later hide and show calls touch only the
     * navigation bar.
     */
    private fun lockScreen() {
        toolbarHidden = true
        toolbar.visibility = View.GONE
        ivUnlock.visibility = View.VISIBLE
        bottomViews.visibility = View.GONE
        activeControls?.visibility = View.GONE
        setSubtitleBottomHeight(false)
        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
        // In landscape, the surface is resized on the next frame because hiding the bars changes
        // the root size.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            uiHandler.post { updateSurfaceLayout() }
        }
    }

    /**
     * minimized is set first so callbacks stop updating this screen; removing the surface callback
     * keeps surfaceDestroyed from releasing the surface when the activity goes away.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun minimizeMode() {
        minimized = true
        if (wasPlayingOnPause) {
            playerHelper.play()
        }
        surfaceView.holder.removeCallback(this)
        // Blocks an IO thread on FloatingView's class monitor until something notifies it, then
        // finishes the activity on the main thread; the waiter starts before the floating view is
        // shown.
        GlobalScope.launch(Dispatchers.IO) {
            // Waits until FloatingView notifies on its class monitor
            synchronized(FloatingView::class.java) {
                (FloatingView::class.java as Object).wait()
            }
            withContext(Dispatchers.Main) {
                finish()
            }
        }
        floatingHelper.show()
    }

    /**
     * After the first emission is skipped, negative ids are ignored and the video is reloaded on
     * IO; it replaces currentVideo only if that video is still current, because playback may have
     * moved on during the load.
     */
    private fun onReceiveVideoModifiedEvent(id: Long) {
        if ((favoriteFlags and 2) == 0) {
            favoriteFlags = favoriteFlags or 2
            return
        }
        if (id >= 0L) {
            lifecycleScope.launch(Dispatchers.IO) {
                val video = viewModel.getVideo(id)
                if (video != null) {
                    withContext(Dispatchers.Main) {
                        if (currentVideo?.id == video.id) {
                            currentVideo = video
                            updateTitle()
                        }
                    }
                }
            }
        }
    }

    /**
     * The ad container's layout listener is detached first because the anchor it resizes belongs
     * to the layout about to be rebuilt.
     */
    private fun toggleOrientation() {
        val container = nativeAdContainer
        if (container != null && layoutChangeListener != null) {
            container.removeOnLayoutChangeListener(layoutChangeListener)
        }
        val orientation = requestedOrientation
        // Unspecified or any portrait value switches to sensor landscape; every other value, for
        // example a fixed landscape, switches to sensor portrait and removes the landscape insets
        // listener that bindPlayerViews installed.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED &&
            orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
            orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            findViewById<View>(android.R.id.content)?.let {
                ViewCompat.setOnApplyWindowInsetsListener(it, null)
            }
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    /**
     * Sizes the surface from the video and root sizes according to the player's scale type; a
     * scale type other than 0, 1 or 2 leaves the surface unchanged.
     */
    private fun updateSurfaceLayout() {
        if (playerLayout == null) return

        // Sizes of 1 or less, such as the 1x1 set in onCreate, fall to the else branch and shrink
        // the surface to that size instead of scaling.
        if (videoWidth > 1 && videoHeight > 1) {
            val surfaceParams = surfaceView.layoutParams
            val parentWidth = rootView.measuredWidth
            val parentHeight = rootView.measuredHeight

            when (getScaleType()) {
                // Fit: keeps the aspect ratio, the whole video stays visible
                0 -> {
                    // Cross-multiplication compares aspect ratios without division; for a
                    // 1080x2000 root and a 1920x1080 video, 1080*1080 is below 2000*1920, so width
                    // is 1080 and height is 1080*1080/1920 = 607 with integer division.
                    if (parentWidth * videoHeight < parentHeight * videoWidth) {
                        surfaceParams.height = videoHeight * parentWidth / videoWidth
                        surfaceParams.width = parentWidth
                    } else {
                        surfaceParams.width = videoWidth * parentHeight / videoHeight
                        surfaceParams.height = parentHeight
                    }
                    surfaceView.layoutParams = surfaceParams
                }

                // Zoom: keeps the aspect ratio and fills the screen, cropping the video
                1 -> {
                    // The comparison is reversed from Fit; with the same 1080x2000 root and
                    // 1920x1080 video the else branch gives height 2000 and width 1920*2000/1080 =
                    // 3555, which overflows the screen and is cropped.
                    if (parentWidth * videoHeight > parentHeight * videoWidth) {
                        surfaceParams.height = videoHeight * parentWidth / videoWidth
                        surfaceParams.width = parentWidth
                    } else {
                        surfaceParams.width = videoWidth * parentHeight / videoHeight
                        surfaceParams.height = parentHeight
                    }
                    surfaceView.layoutParams = surfaceParams
                }

                // Fill: stretches the video to the available space
                2 -> {
                    surfaceParams.width = parentWidth
                    surfaceParams.height = parentHeight
                    surfaceView.layoutParams = surfaceParams
                }
            }
        } else {
            val params = surfaceView.layoutParams
            if (params != null) {
                params.width = videoWidth
                params.height = videoHeight
                surfaceView.layoutParams = params
            }
        }
        // The subtitle view is re-laid out because its position depends on the resized surface.
        tvSubtitle.requestLayout()
    }

    /**
     * Detaches the surface before preparing background playback; once the bound video service
     * connects, onServiceConnected unbinds and finishes this activity.
     */
    private fun switchToBackgroundPlayback() {
        val holder = surfaceView.holder
        holder?.removeCallback(this)
        playerHelper.setSurface(null)
        VideoPlayerManager.getInstance().getPlayerHelper().prepareBackgroundPlayback()
        VideoServiceHelper.getInstance().bindVideoService(this, this)
    }

    private fun registerLockScreenReceiver() {
        if (lockScreenReceiverRegistered) {
            return
        }
        lockScreenReceiverRegistered = true
        // Not exported, so only broadcasts sent from within the app reach this receiver.
        ContextCompat.registerReceiver(
            this,
            lockScreenReceiver,
            IntentFilter("com.toh.mp3.music.player.LOCK_SCREEN_ACTION"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * The isShowing check also tolerates a stale reference, since this dialog never clears
     * overlayPermissionDialog on dismiss; any exception while building or showing the dialog is
     * swallowed.
     */
    private fun showOverlayPermissionDialog() {
        try {
            if (overlayPermissionDialog?.isShowing == true) {
                return
            }
            val dialog = MaterialDialog.Builder(this).cancelable(false)
                .title(R.string.title_request_overlay_permission)
                .content(R.string.msg_request_overlay_permission_pip)
                .negativeText(R.string.action_cancel)
                .onNegative { dialog1, _ ->
                    dialog1.cancel()
                    FirebaseEvents.logClick(getScreenName(), "cancel", "request_overlay_permission")
                }
                .positiveText(R.string.action_allow)
                .onPositive { dialog1, _ ->
                    wasPlayingBeforeOverlayRequest = playerHelper.isPlaying()
                    dialog1.cancel()
                    // On devices without overlay support, the not-supported dialog replaces the
                    // permission request.
                    if (!floatingPermissionCompat.isOverlaySupported()) {
                        showOverlayNotSupportedDialog()
                    } else {
                        floatingPermissionCompat.requestPermission(getContextRef())
                    }
                    FirebaseEvents.logClick(getScreenName(), "allow", "request_overlay_permission")
                }
                .build()
            dialog.show()
            overlayPermissionDialog = dialog
        } catch (_: Exception) {
        }
    }

    /**
     * Screen on and off broadcasts are delivered only to receivers registered at runtime, so this
     * cannot move to the manifest; registration failures are ignored and onDestroy unregisters it.
     */
    private fun registerScreenReceiver() {
        val filter = IntentFilter()
        filter.addAction("android.intent.action.SCREEN_ON")
        filter.addAction("android.intent.action.SCREEN_OFF")
        filter.priority = 1000
        try {
            getContextRef().registerReceiver(screenStateReceiver, filter)
        } catch (_: Exception) {
        }
    }

    /**
     * Returns true when minimizing may proceed now; false means the flow continues later from the
     * permission launcher or the settings dialog.
     */
    private fun checkNotificationPermission(): Boolean {
        notificationPermissionChecked = true
        // Below API 33 there is no runtime notification permission, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true
        }
        val notificationManager = NotificationManagerCompat.from(this)
        if (notificationManager.areNotificationsEnabled()) {
            return true
        }
        // After an earlier denial the user is sent to the app's settings screen; if no activity
        // can handle that intent, minimizing proceeds anyway rather than stalling.
        if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
            val settingsIntent = IntentUtils.getLaunchAppDetailsSettingsIntent(packageName, false)
            if (!IntentUtils.isIntentAvailable(settingsIntent)) {
                return true
            }
            showNotificationPermissionDialog(settingsIntent)
        } else {
            notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
        }
        return false
    }

    /**
     * Checks run in order: overlay permission, then notifications once per flow, then
     * minimizeMode; a missing overlay permission stops the flow at the dialog.
     */
    private fun minimizeWithPermissionCheck() {
        if (!floatingPermissionCompat.canDrawOverlays(getContextRef())) {
            // Suppresses the window transition animation before the permission dialog appears.
            overridePendingTransition(0, 0)
            showOverlayPermissionDialog()
            return
        }
        if (!notificationPermissionChecked && !checkNotificationPermission()) {
            return
        }
        minimizeMode()
    }

    /**
     * Loads the videos found by the media scanner and plays them.
     * @param isFirstLaunch true if the scanned paths are checked for the first time.
     */
    private fun checkOpenPlayerFromMediaScanner(isFirstLaunch: Boolean = true) {
        // The loading view is shown on the main context while the scan below runs on IO.
        lifecycleScope.launch(CoroutineContexts.mainContext) {
            showLoading()
        }

        // On the first pass the new-media paths are read and cleared from the scanner store, so
        // they are consumed once; the retry pass reuses the cached list.
        lifecycleScope.launch(CoroutineContexts.ioContext) {
            if (isFirstLaunch || scannedPaths == null) {
                scannedPaths = MediaScannerHelper.getExistingNewMediaPaths(1, true)
                MediaScannerHelper.clearAllNewMedia(applicationContext, 1)
            }

            val newPaths = ArrayList(scannedPaths!!)
            val videosToProcess = ArrayList<Video>()
            val allVideosInDb = AppModule.getInstance().getVideoDb().getAllVideos()

            // With 3 new paths and 2 matched on the first pass, a rescan is started and this pass
            // returns; if the retry still matches none and the database has 50 videos, all 50 are
            // queued; with no new paths the whole database is queued.
            if (newPaths.isNotEmpty()) {
                val newVideos = allVideosInDb.filter { newPaths.contains(it.data) }
                videosToProcess.addAll(newVideos)

                DebugLog.loge("All videos in DB: ${allVideosInDb.size}, newVideos found: ${newVideos.size}, paths: ${newPaths.size} items")

                if (newPaths.size != newVideos.size) {
                    if (isFirstLaunch) {
                        // The rescan calls back with isFirstLaunch false, which cannot reach this
                        // line, so at most one rescan happens per request.
                        tryScanVideoAndPlayNewVideo()
                        return@launch
                    }

                    if (newVideos.isEmpty() && allVideosInDb.isNotEmpty()) {
                        videosToProcess.addAll(allVideosInDb)
                    }
                }
            } else {
                videosToProcess.addAll(allVideosInDb)
            }

            withContext(CoroutineContexts.mainContext) {
                onScannedVideosLoaded(videosToProcess)
            }
        }
    }

    /**
     * An empty result closes the player; otherwise the queue is replaced and playback starts at
     * index 0.
     */
    private fun onScannedVideosLoaded(videos: List<Video>) {
        hideLoading()
        if (videos.isEmpty()) {
            finish()
            return
        }
        playerManager.queueManager.setQueue(videos, 0)
        currentVideo = playerManager.queueManager.getCurrentVideo()
        updateTitle()
        playerHelper.loadCurrentVideo(true)
    }

    /**
     * isTop picks the top bar layout, otherwise the side layout; the other set's inflated controls
     * are removed, the chosen set is inflated once and becomes activeControls, or activeControls
     * is null if the layout lacks it.
     */
    private fun setupControls(isTop: Boolean) {
        val previousControls: SubviewVideoExButtons?
        val nextControls: SubviewVideoExButtons?
        val layoutRes: Int
        if (isTop) {
            previousControls = sideControls
            nextControls = topControls
            layoutRes = R.layout.subview_ex_video_controllers_top
        } else {
            previousControls = topControls
            nextControls = sideControls
            layoutRes = R.layout.subview_ex_video_controllers_side
        }
        if (previousControls != null && previousControls.isInflated()) {
            previousControls.removeControls()
        }
        if (nextControls != null) {
            if (!nextControls.isInflated()) {
                nextControls.inflateControls(layoutRes)
            }
            activeControls = nextControls
            nextControls.setPopupGuideCallback(popupGuideCallback)
        } else {
            activeControls = null
        }
    }

    private fun setPlayInBackground(value: Boolean) {
        VideoPlayerManager.getInstance().setPlayInBackground(value)
    }

    private fun setScaleType(scaleType: Int) {
        playerHelper.setScaleType(scaleType)
    }

    /**
     * FIX_TOP and FLEXIBLE use the full controller height; FIX_BOTTOM uses a 1 px spacer so the
     * subtitle stays at the bottom; this must run after the controllers are measured, which is why
     * bindPlayerViews posts it.
     */
    private fun applySubtitleMode() {
        subtitleMode = AdsRemoteConfig.getInstance().subtitleMode
        val height = when (subtitleMode) {
            VideoSubTitleMode.FIX_TOP, VideoSubTitleMode.FLEXIBLE -> subtitleBottomHeight
            VideoSubTitleMode.FIX_BOTTOM -> 1
        }
        val params = bottomOfSubtitle.layoutParams
        params.height = height
        bottomOfSubtitle.layoutParams = params
    }

    private fun updateTitle() {
        if (playerLayout == null) return
        currentVideo?.let { video ->
            titleTv.text = video.displayName
            updateFavoriteIcon()
        }
    }

    /**
     * Runs once, from the first onStart; the floating service is bound only if overlays are
     * already allowed.
     */
    private fun doOnFirstStart() {
        if (OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
            bindService(Intent(this, FloatingVideoService::class.java), floatingServiceConnection, BIND_AUTO_CREATE)
        }
        viewModel = ViewModelProvider(this).get(VideoPlayerViewModel::class.java)
        favoriteFlags = 0
        // The first emission of the id stream is skipped (bit 0); later ones refresh the queue
        // manager's favorite ids.
        viewModel.getVideoIdsLiveData().observe(this) { ids ->
            if ((favoriteFlags and 1) == 0) {
                favoriteFlags = favoriteFlags or 1
                return@observe
            }
            playerManager.queueManager.setFavoriteIds(ids)
        }
        viewModel.getModifiedVideoIdLiveData().observe(this) { id ->
            onReceiveVideoModifiedEvent(id)
        }
        viewModel.getFavoriteIdsLiveData().observe(this) { ids ->
            favoriteIds = ids
            updateFavoriteIcon()
        }
        FirebaseEvents.logEvent("app_screen_view", "video_player")
        PlayerInterAdHelper.showWhenOpenPlayerWithListener(this, null)
        // Back first gives the player interstitial a chance and consumes the press if it is shown;
        // otherwise auto-minimize is tried and the activity finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (PlayerInterAdHelper.showInterWhenOpenPlayer(this@VideoPlayingActivity)) {
                    return
                }
                tryMinimize()
                finish()
            }
        })
        // The extra is removed so a re-delivered intent does not start a second scan.
        if (intent != null && intent.hasExtra("action_open_new_video_scanned")) {
            intent?.removeExtra("action_open_new_video_scanned")
            checkOpenPlayerFromMediaScanner()
        }
        registerScreenReceiver()
    }

    /**
     * Resets the menu play-state record and refreshes the duration and play button only if the
     * player reports prepared.
     */
    private fun onPlayerReady() {
        playingBeforeMenu = null
        if (playerHelper.isPrepared()) {
            updateDuration()
            updatePlayButton()
        }
    }

    /**
     * Yes opens the app's settings screen and lets onResume continue later; No resumes minimizing,
     * which skips the notification check because it has already run.
     */
    private fun showNotificationPermissionDialog(intent: Intent) {
        DialogUtils.createDialogBuilder(getContextRef())
            .content(R.string.content_request_notification_permission)
            .positiveText(R.string.str_msg_yes)
            .negativeText(R.string.str_msg_no)
            .onPositive { _, _ ->
                notificationSettingsLauncher.launch(intent)
                FirebaseEvents.logClick(getScreenName(), "ok", "grant_notify_permission")
            }
            .onNegative { _, _ ->
                minimizeWithPermissionCheck()
                FirebaseEvents.logClick(getScreenName(), "cancel", "grant_notify_permission")
            }
            .show()
    }

    /**
     * Posts the change event so other screens watching that event can refresh.
     */
    private fun enableAutoMiniPlayer() {
        activeControls?.setIsAutoVideoMiniPlayer(true)
        EventBus.getDefault().post(Event.AUTO_VIDEO_PLAYER_CHANGE)
    }

    /**
     * Unlike the permission dialog, this one clears overlayPermissionDialog on dismiss.
     */
    private fun showOverlayNotSupportedDialog() {
        try {
            if (overlayPermissionDialog?.isShowing == true) {
                return
            }
            val dialog = MaterialDialog.Builder(getContextRef()).cancelable(false)
                .title(R.string.title_request_overlay_permission)
                .content(R.string.msg_error_device_not_support_overlay_permission)
                .negativeText(R.string.action_cancel)
                .onNegative { dialog1, _ ->
                    dialog1.dismiss()
                    FirebaseEvents.logClick("setting", "cancel", "floating_not_support")
                }
                .positiveText(R.string.action_allow)
                .onPositive { dialog1, _ ->
                    settingsLauncher.launch(Intent("android.settings.SETTINGS"))
                    dialog1.dismiss()
                    FirebaseEvents.logClick(getScreenName(), "allow", "floating_not_support")
                }
                .dismissListener { overlayPermissionDialog = null }
                .build()
            dialog.show()
            overlayPermissionDialog = dialog
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
    }

    private fun getScaleType(): Int = playerHelper.getScaleType()

    /**
     * Outside FLEXIBLE mode the spacer keeps the height applySubtitleMode gave it; in FLEXIBLE it
     * collapses to 0 when controls hide so the subtitle drops to the bottom.
     */
    private fun setSubtitleBottomHeight(show: Boolean) {
        if (subtitleMode == VideoSubTitleMode.FLEXIBLE) {
            val params = bottomOfSubtitle.layoutParams
            params.height = if (show) subtitleBottomHeight else 0
            bottomOfSubtitle.layoutParams = params
        }
    }

    /**
     * Any scale type other than 1 or 2 shows the Fit label, matching the 0 branch of
     * updateSurfaceLayout.
     */
    private fun updateScaleTypeText() {
        val resId = when (getScaleType()) {
            1 -> R.string.scale_type_zoom
            2 -> R.string.scale_type_fill
            else -> R.string.scale_type_fit
        }
        tvScaleType.text = getText(resId)
        tvScaleType.visibility = View.VISIBLE
    }

    /**
     * Any previous subtitle menu is dismissed first, so at most one is open; the option number
     * decides the action.
     */
    private fun showSubtitlePopup() {
        subtitleMenuDialog?.dismiss()
        val dialog = videoMenuHelper.showSubtitleMenu { option ->
            when (option) {
                0 -> {
                    try {
                        FirebaseEvents.logEvent(VideoPlayerEv.POPUP_SUBTITLE_BROWSE_FILE)
                        // Set before launching the picker so auto-minimize is blocked while the
                        // file chooser is in front; the picker result clears it.
                        awaitingExternalResult = true
                        subtitleMenuDialog?.dismiss()
                        subtitleMenuDialog = null
                        val intent = Intent("android.intent.action.GET_CONTENT")
                        // Uses the MIME type registered for srt, or any type when the platform has
                        // none.
                        intent.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("srt") ?: "*/*"
                        subtitleFilePicker.launch(intent)
                    } catch (e: Exception) {
                        DebugLog.loge(e)
                    }
                }

                1 -> {
                    try {
                        // With subtitles enabled, a subtitle saved for this video id wins;
                        // otherwise the video's own subtitle path is loaded only when auto-load is
                        // on.
                        if (PreferenceHelper.isSubtitleEnabled(getContextRef())) {
                            playerHelper.setSubtitleVisible(true)
                            val video = currentVideo
                            var done = false
                            if (video != null) {
                                val savedPath = SubtitleHelper.getInstance().getSubtitlePath(video.id)
                                if (savedPath != null) {
                                    playerHelper.loadSubtitle(savedPath)
                                    done = true
                                }
                            }
                            if (!done) {
                                if (PreferenceHelper.isAutoLoadSubtitle(getContextRef())) {
                                    currentVideo?.getSubtitlePath()?.let { playerHelper.loadSubtitle(it) }
                                }
                            }
                            tvSubtitle.show()
                        } else {
                            playerHelper.setSubtitleVisible(false)
                            SubtitleHelper.getInstance().release()
                            tvSubtitle.text = ""
                            tvSubtitle.hide()
                        }
                    } catch (e: Exception) {
                        DebugLog.loge(e)
                    }
                }

                2 -> {
                    try {
                        val auto = PreferenceHelper.isAutoLoadSubtitle(getContextRef())
                        FirebaseEvents.logEvent(
                            if (auto) VideoPlayerEv.POPUP_SUBTITLE_ON_AUTO else VideoPlayerEv.POPUP_SUBTITLE_OFF_AUTO
                        )
                        // Turning auto-load on loads the video's subtitle immediately when nothing
                        // is loaded; turning it off leaves loaded subtitles in place.
                        if (auto && !SubtitleHelper.getInstance().hasSubtitles()) {
                            currentVideo?.getSubtitlePath()?.let { playerHelper.loadSubtitle(it) }
                        }
                    } catch (e: Exception) {
                        DebugLog.loge(e)
                    }
                }
            }
        }

        dialog?.setDismissListener { subtitleMenuDialog = null }
        subtitleMenuDialog = dialog
    }

    /**
     * Does nothing while a popup guide is showing so the controls it points at stay visible.
     */
    private fun hideControls() {
        if (activeControls?.isPopupGuideShowing() == true) {
            return
        }
        controlsHidden = true
        topbar.visibility = View.GONE
        controllers.visibility = View.GONE
        activeControls?.setControlsVisible(false)
        topControls?.setExpanded(false)
        setSubtitleBottomHeight(false)
        // When locked, the status bar is already out of the way, so only the navigation bar is
        // hidden; otherwise all system bars are hidden.
        if (toolbarHidden) {
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
        } else {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Every call restarts the 5 s auto-hide timer, even when the controls are already visible.
     */
    private fun showControls() {
        if (controlsHidden) {
            if (!toolbarHidden) setSubtitleBottomHeight(true)
            if (!toolbarHidden) windowInsetsController.show(WindowInsetsCompat.Type.statusBars())

            // The views are shown on the next frame, after the status bar request has been made.
            window.decorView.post {
                topbar.visibility = View.VISIBLE
                controllers.visibility = View.VISIBLE
                activeControls?.setControlsVisible(true)
            }

            controlsHidden = false
        }
        uiHandler.removeCallbacks(hideControlsRunnable)
        uiHandler.postDelayed(hideControlsRunnable, 5000L)
    }

    /**
     * playerLayout is reset so UI updates are dropped until the new layout is attached; called
     * from onCreate and onConfigurationChanged.
     */
    private fun initViews() {
        playerLayout = null
        playerContainer = findViewById(R.id.root)
        // Consumes clicks while the loading view is shown
        loadingView = findViewById<View>(R.id.loadingView).apply { setOnClickListener { } }
        AsyncLayoutInflater(this).inflate(R.layout.layout_video_player, playerContainer, inflateFinishedListener)
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0, resizes the surface and shows the label for one second.
     */
    private fun cycleScaleType() {
        if (getScaleType() == 2) {
            setScaleType(0)
        } else {
            setScaleType(getScaleType() + 1)
        }
        updateSurfaceLayout()
        updateScaleTypeText()
        uiHandler.removeCallbacks(scaleTypeHideRunnable)
        uiHandler.postDelayed(scaleTypeHideRunnable, 1000L)
    }

    /**
     * The pending auto-hide is removed first so toggling off is not undone or repeated by an old
     * timer.
     */
    private fun toggleControls() {
        uiHandler.removeCallbacks(hideControlsRunnable)
        if (controlsHidden) showControls() else hideControls()
    }

    /**
     * Assigns every lateinit view and wires listeners; returns silently when no layout is
     * attached.
     */
    private fun bindPlayerViews() {
        val view = playerLayout ?: return
        ivRepeat = view.findViewById<ImageView>(R.id.iv_change_repeat)?.apply {
            setOnClickListener { onClick(it) }
        }
        subtitleButton = view.findViewById<View>(R.id.iv_open_subtitle)?.apply {
            setOnClickListener { onClick(it) }
        }
        topControls = view.findViewById<SubviewVideoExButtons>(R.id.top_controllers)?.apply {
            setChildOnclickListener { onClick(it) }
        }
        sideControls = view.findViewById<SubviewVideoExButtons>(R.id.side_controllers)?.apply {
            setChildOnclickListener { onClick(it) }
        }
        surfaceView = view.findViewById(R.id.video_container)
        rootView = view.findViewById(R.id.root_container)
        rootView.setBackgroundColor(Color.BLACK)
        topbar = view.findViewById(R.id.topbar)
        // Registering the surface callback here means surfaceCreated fires for each newly inflated
        // layout.
        surfaceView.holder.addCallback(this)
        playButton = view.findViewById(R.id.play)
        paddingStatusBar(view.findViewById(R.id.app_bar))
        titleTv = view.findViewById(R.id.tvTitle)
        titleTv.isSelected = true
        toolbar = view.findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        bottomViews = view.findViewById<View>(R.id.bottom_views).apply {
            controllers = findViewById<View>(R.id.controllers).apply {
                seekbar = findViewById(R.id.seekbar)
                tvProgress = findViewById(R.id.tv_progress)
                tvDuration = findViewById(R.id.tv_duration)
            }
        }
        ivUnlock = view.findViewById(R.id.ivUnlock)
        seekbar.setOnSeekBarChangeListener(seekBarChangeListener)
        tvScaleType = view.findViewById(R.id.tv_scale_type)
        bottomOfSubtitle = view.findViewById(R.id.bottom_of_subtitle)
        ivVolume = view.findViewById(R.id.ivVolume)
        view.findViewById<View>(com.yalantis.ucrop.R.id.iv_main_bg)?.setBackgroundColor(Color.BLACK)
        // The controllers' height is only known after layout, so subtitle spacing is applied in a
        // post.
        controllers.post {
            subtitleBottomHeight = controllers.measuredHeight
            applySubtitleMode()
        }
        windowInsetsController = WindowInsetsControllerCompat(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        // Posted so the status bar is shown after the window has attached.
        window.decorView.post { windowInsetsController.show(WindowInsetsCompat.Type.statusBars()) }
        nativeAdContainer = view.findViewById(R.id.fr_bottom_native_ads)
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        view.findViewById<View>(R.id.anchor)?.let { anchor ->
            anchor.post { fitAnchorToParent(anchor) }
        }
        // In landscape, side padding is the larger of the display cutout and system-bar insets;
        // for a cutout left of 80 and bar left of 0 the left padding is 80; returning CONSUMED
        // stops the insets from reaching child views.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(android.R.id.content)) { _, insets ->
                val firstInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
                val secondInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val left = max(firstInsets.left, secondInsets.left)
                val right = max(firstInsets.right, secondInsets.right)
                rootView.post { applyHorizontalPadding(left, right) }
                WindowInsetsCompat.CONSUMED
            }
        }
        // Restores the current subtitle text into the new view when the player is already showing
        // subtitles.
        if (playerHelper.isShowingSubtitle()) {
            onSubtitleChanged(SubtitleHelper.getInstance().getCurrentText())
        }
        // Remote config chooses top or side controls; the repeat icon is then set from the saved
        // repeat mode.
        setupControls(AdsRemoteConfig.getInstance().controlMode == VideoControlMode.TOP)
        updateFavoriteIcon()
        activeControls?.setIcon(R.id.iv_change_repeat, RepeatModeHelper.getRepeatIcon(PreferenceHelper.getVideoRepeatMode(this)))
    }

    /**
     * Sets the anchor to its parent's full height, then shrinks it by however much the ad
     * container grows; for an ad container growing from 0 to 150 px the anchor loses 150 px, and
     * it gains height back when the container shrinks.
     */
    private fun fitAnchorToParent(anchor: View) {
        val parent = anchor.parent as View?
        if (parent != null) {
            val params = anchor.layoutParams
            params.height = parent.measuredHeight
            anchor.layoutParams = params
        }
        val listener = View.OnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
            // Shrinks the anchor by the height change of the ad container
            val heightChange = bottom - top - (oldBottom - oldTop)
            if (heightChange != 0) {
                try {
                    val params = anchor.layoutParams
                    params.height -= heightChange
                    updateSurfaceLayout()
                    anchor.layoutParams = params
                } catch (_: Exception) {
                }
            }
        }
        layoutChangeListener = listener
        nativeAdContainer?.addOnLayoutChangeListener(listener)
    }

    /**
     * With storage permission, videos are reloaded and the scan check retried in its non-first
     * pass; without it, a long toast is shown and the player closes.
     */
    private fun tryScanVideoAndPlayNewVideo() {
        if (VideoUtils.hasStoragePermission(this)) {
            lifecycleScope.launch(CoroutineContexts.ioContext) {
                VideoObserver.getInstance().loadVideos { checkOpenPlayerFromMediaScanner(false) }
            }
        } else {
            lifecycleScope.launch(CoroutineContexts.mainContext) {
                UtilsLib.showToast(getContextRef(), R.string.msg_need_permission_video, 1)
                finish()
            }
        }
    }

    /**
     * Restores everything lockScreen hid and shows the status bar again.
     */
    private fun unlockScreen() {
        toolbarHidden = false
        toolbar.visibility = View.VISIBLE
        ivUnlock.visibility = View.GONE
        bottomViews.visibility = View.VISIBLE
        activeControls?.visibility = View.VISIBLE
        setSubtitleBottomHeight(true)
        windowInsetsController.show(WindowInsetsCompat.Type.statusBars())
    }

    private fun unregisterScreenReceiver() {
        try {
            getContextRef().unregisterReceiver(screenStateReceiver)
        } catch (_: Exception) {
        }
    }

    /**
     * Shows the active icon only when the current video's id is in the latest favorite set.
     */
    private fun updateFavoriteIcon() {
        if (playerLayout == null) return

        val video = currentVideo
        val icon = if (video != null && favoriteIds?.contains(video.id) == true) {
            R.drawable._ic_all_fav_active
        } else {
            R.drawable._ic_all_fav
        }
        activeControls?.setIcon(R.id.iv_favorite, icon)
    }

    private fun updateVolumeIcon() {
        if (playerLayout == null) return
        ivVolume.setImageResource(if (playerHelper.isMuted()) R.drawable.ic_volume_off_24 else R.drawable._ic_all_volume)
    }

    /**
     * Subtitle text is parsed as HTML so formatting tags render; when subtitles are disabled,
     * incoming text is cleared and the view hidden.
     */
    override fun onSubtitleChanged(text: String) {
        if (playerLayout == null) return
        if (!PreferenceHelper.isSubtitleEnabled(this)) {
            tvSubtitle.text = ""
            tvSubtitle.hide()
            return
        }
        @Suppress("DEPRECATION")
        val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(text)
        tvSubtitle.text = spanned
    }

    override fun getScreenName(): String = "video_player"

    /**
     * Only acts when not already minimized and the auto mini player preference is on; an open
     * interstitial blocks it unless the user closed the player, and an open picker or an off
     * screen always blocks it.
     */
    fun tryMinimize(isUserClose: Boolean = false) {
        if (!minimized && PreferenceHelper.isAutoMiniPlayer(this)) {
            if (!isUserClose) {
                val ad = AdsModule.getInstance().getInterstitial()
                if (ad != null && ad.isShowing()) return
            }
            if (!awaitingExternalResult) {
                minimizeMode()
            }
        }
    }

    /**
     * Also resets the notification check so the next minimize attempt asks again.
     */
    fun onReturnFromSettings() {
        returnedFromSettings = true
        notificationPermissionChecked = false
    }

    /**
     * Moves the seekbar to its maximum so the bar ends full when playback completes.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        currentVideo = playerManager.queueManager.getCurrentVideo()
        updateProgress(seekbar.max)
        updatePlayButton()
        completionPending = false
    }

    fun setLockScreenReceiverRegistered(registered: Boolean) {
        lockScreenReceiverRegistered = registered
    }

    /**
     * If a popup guide is showing or the screen just turned on, nothing is shown and
     * screenTurnedOn is cleared; if the dialog is already up or the user just came back from
     * settings, screenTurnedOn is cleared too.
     */
    fun showSuggestFloatingDialog() {
        if (activeControls?.isPopupGuideShowing() != true && !screenTurnedOn) {
            if (suggestDialog?.isShowing != true && !returnedFromSettings && !returnedFromNotificationSettings) {
                // Shown only when the suggestion preference allows it and auto mini is off; each
                // display is recorded afterwards through markSuggestFloatingShown.
                if (PreferenceHelper.shouldSuggestFloating(this) && !PreferenceHelper.isAutoMiniPlayer(getContextRef())) {
                    val adsModule = AdsModule.getInstance()
                    val ad = adsModule.getInterstitial()
                    // The dialog waits for the interstitial to close; interstitialListener shows it then.
                    if (ad != null && ad.isShowing()) {
                        suggestAfterAd = true
                        adsModule.getInterstitial()?.addListener(interstitialListener)
                        return
                    }
                    suggestAfterAd = false
                    val view = LayoutInflater.from(getContextRef()).inflate(R.layout.dialog_suggest_floating_video, null)
                    val tvContinue = view.findViewById<TextView>(R.id.tv_continue)
                    // Playback pauses when the dialog appears and resumes through resumeIfNeeded
                    // when it closes.
                    val dialog = DialogUtils.createDialogBuilder(getContextRef())
                        .customView(view, true)
                        .cancelable(true)
                        .dismissListener { playerHelper.resumeIfNeeded() }
                        .show()
                    suggestDialog = dialog
                    dialog?.setOnShowListener {
                        if (playerHelper.isPlaying()) {
                            playerHelper.pause()
                        }
                    }
                    if (floatingPermissionCompat.canDrawOverlays(getContextRef())) {
                        tvContinue.setText(R.string.action_enable)
                    }
                    suggestDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
                    view.findViewById<View>(R.id.tv_later)?.setOnClickListener {
                        suggestDialog?.dismiss()
                        FirebaseEvents.logClick(getScreenName(), "later", "suggest_floating_video")
                    }
                    // With overlay permission, continuing enables the auto mini player directly;
                    // without it, the overlay request is started and flagged as coming from the
                    // suggestion.
                    tvContinue?.setOnClickListener {
                        if (floatingPermissionCompat.canDrawOverlays(getContextRef())) {
                            enableAutoMiniPlayer()
                        } else {
                            openMiniFromSuggest = true
                            showOverlayPermissionDialog()
                        }
                        suggestDialog?.dismiss()
                        FirebaseEvents.logClick(getScreenName(), "continue", "suggest_floating_video")
                    }
                    PreferenceHelper.markSuggestFloatingShown(this)
                }
                return
            }
        }
        screenTurnedOn = false
    }

    /**
     * Nothing is loaded without an ad container or when ads should not show; remote config chooses
     * a native ad or a banner.
     */
    fun loadAds() {
        val container = nativeAdContainer
        if (container != null && AdsUtils.shouldShowAds(this)) {
            if (AdsRemoteConfig.getInstance().isNativeAdEnabled) {
                AdsModule.getInstance().showNativeAd(container)
            } else {
                AdsModule.getInstance().showBanner(container)
            }
        }
    }

    /**
     * Falls back to the stored video duration and then to 0 when the player has none; seekbar
     * values are milliseconds, matching seekTo.
     */
    fun updateDuration() {
        if (playerLayout == null) return
        val duration = playerHelper.getDuration() ?: currentVideo?.duration?.toInt() ?: 0
        seekbar.max = duration
        tvProgress.text = formatTimeText(playerHelper.getCurrentPosition())
        tvDuration.text = formatTimeText(duration)
    }

    override fun hideLoading() {
        super.hideLoading()
        loadingView.hide()
    }

    /**
     * keepScreenOn follows playback, so the display may sleep while paused; minimized or
     * uninflated states skip the update.
     */
    override fun updatePlayButton() {
        if (!minimized && playerLayout != null) {
            playerHelper.isPlaying()
            if (playerHelper.isPlaying()) {
                rootView.keepScreenOn = true
                playButton.setImageResource(R.drawable.ic_mini_player_pause)
            } else {
                rootView.keepScreenOn = false
                playButton.setImageResource(R.drawable.ic_mini_player_play)
            }
        }
    }

    /**
     * Negative times show as "--:--"; others are formatted from milliseconds.
     */
    fun formatTimeText(time: Int): String {
        if (time < 0) {
            return "--:--"
        }
        return MusicUtils.convertToReadableTime(time.toLong())
    }

    /**
     * This request code feeds into the same settings-return handling as settingsLauncher.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1412) {
            onReturnFromSettings()
        }
    }

    fun onClick(view: View?) {
        // Taps on the video area or side controls only toggle visibility; the queue button hides
        // controls before opening the sheet; every other button shows controls first, restarting
        // the auto-hide timer.
        if (view?.id == R.id.root_container || view?.id == R.id.side_controllers) {
            toggleControls()
            return
        }
        if (view?.id == R.id.iv_open_queue) {
            FirebaseEvents.logEvent(VideoPlayerEv.QUEUE)
            hideControls()
            PlayingQueueBottomSheet.show(this)
            return
        }

        showControls()

        when (view?.id) {
            R.id.ivRotation -> {
                FirebaseEvents.logEvent(VideoPlayerEv.ROTATE)
                toggleOrientation()
            }

            R.id.next -> {
                FirebaseEvents.logClick(getScreenName(), "next", "")
                playerHelper.nextVideo()
            }

            R.id.prev -> {
                FirebaseEvents.logClick(getScreenName(), "previous", "")
                playerHelper.previousVideo()
            }

            R.id.iv_more -> {
                FirebaseEvents.logEvent(VideoPlayerEv.MORE)
                currentVideo?.let { video ->
                    videoMenuHelper.showVideoMenu(video, callback = { option ->
                        when (option) {
                            7 -> playingBeforeMenu = playerHelper.isPlaying()
                            11 -> VideoSpeedView.show(this, playerHelper)
                            12 -> {
                                setPlayInBackground(true)
                                // Starts playback if it is not running before switching, so audio
                                // continues in the background.
                                if (!playerManager.getPlayerHelper().isBackgroundMode()) {
                                    if (playerHelper.isPrepared()) {
                                        playerHelper.play(false)
                                    }
                                } else if (!playerHelper.isPlaying()) {
                                    playerHelper.play(false)
                                }
                                switchToBackgroundPlayback()
                            }

                            13 -> minimizeWithPermissionCheck()
                        }
                    })
                }
            }

            R.id.ivLock -> {
                FirebaseEvents.logEvent(VideoPlayerEv.LOCK)
                lockScreen()
            }

            R.id.ivUnlock -> {
                FirebaseEvents.logEvent(VideoPlayerEv.UNLOCK)
                unlockScreen()
            }

            R.id.ivScaleType -> {
                FirebaseEvents.logEvent(VideoPlayerEv.SCALE)
                cycleScaleType()
            }

            R.id.play -> {
                if (playerHelper.isPlaying()) {
                    playerHelper.pause(true)
                    FirebaseEvents.logClick(getScreenName(), "pause", "")
                } else {
                    if (currentVideo == null) {
                        currentVideo = playerManager.queueManager.getCurrentVideo()
                    }
                    playerHelper.play()
                    FirebaseEvents.logClick(getScreenName(), "play", "")
                }
            }

            R.id.ffwd_10 -> {
                FirebaseEvents.logEvent(VideoPlayerEv.FORWARD_10S)
                FirebaseEvents.logEvent("video_player_func", "fast_fwd")
                // Seeks 10000 ms ahead of the current position.
                playerHelper.seekTo(playerHelper.getCurrentPosition() + 10000, true)
            }

            R.id.rew_10 -> {
                FirebaseEvents.logEvent(VideoPlayerEv.BACKWARD_10S)
                FirebaseEvents.logEvent("video_player_func", "rewind")
                // Clamped at 0, so rewinding at 4000 ms seeks to 0.
                var newPosition = playerHelper.getCurrentPosition() - 10000
                if (newPosition < 0) {
                    newPosition = 0
                }
                playerHelper.seekTo(newPosition, true)
            }

            R.id.iv_favorite -> {
                val video = currentVideo
                if (video != null) {
                    // Runs in the lifecycle scope; the favorite icon updates through the favorites
                    // LiveData observer, not here.
                    lifecycleScope.launch {
                        if (favoriteIds?.contains(video.id) == true) {
                            AppModule.getInstance().getVideoDb().playlistDao.removeVideosFromPlaylist(-99999L, listOf(video))
                            FirebaseEvents.logClick(getScreenName(), "un_favourite", "")
                        } else {
                            AppModule.getInstance().getVideoDb().playlistDao.addToFavorites(video.id)
                            FirebaseEvents.logClick(getScreenName(), "favourite", "")
                        }
                    }
                }
            }

            R.id.iv_open_subtitle -> {
                FirebaseEvents.logEvent(VideoPlayerEv.SUBTITLE)
                showSubtitlePopup()
            }

            R.id.iv_change_repeat -> {
                // The new mode is saved, announced in a toast and shown on both the control set
                // icon and the standalone repeat button; modes 0, 1 and 2 are logged as off, all
                // and one.
                val newState = RepeatModeHelper.nextRepeatMode(PreferenceHelper.getVideoRepeatMode(this))
                PreferenceHelper.setVideoRepeatMode(getContextRef(), newState)
                ToastUtils.showShort(getString(RepeatModeHelper.getRepeatLabel(newState)))
                val resId = RepeatModeHelper.getRepeatIcon(newState)
                activeControls?.setIcon(R.id.iv_change_repeat, resId)
                ivRepeat?.setImageResource(resId)
                when (newState) {
                    0 -> FirebaseEvents.logClick(getScreenName(), "repeat_off", "")
                    1 -> FirebaseEvents.logClick(getScreenName(), "repeat_all", "")
                    2 -> FirebaseEvents.logClick(getScreenName(), "repeat_one", "")
                }
            }

            R.id.iv_speed -> VideoSpeedView.show(this, playerHelper)

            R.id.iv_floating -> {
                // Turning it on needs overlay permission: without it the switch stays off and the
                // permission dialog opens, flagged so onResume only enables it on return.
                if (!PreferenceHelper.isAutoMiniPlayer(this)) {
                    if (!OverlayPermissionHelper.getInstance().canDrawOverlays(getContextRef())) {
                        activeControls?.setIsAutoVideoMiniPlayer(false)
                        overlayRequestedFromButton = true
                        showOverlayPermissionDialog()
                    } else {
                        activeControls?.setIsAutoVideoMiniPlayer(true)
                        EventBus.getDefault().post(Event.AUTO_VIDEO_PLAYER_CHANGE)
                        ToastUtils.showShort(getString(R.string.msg_enable_auto_mini_player))
                    }
                } else {
                    activeControls?.setIsAutoVideoMiniPlayer(false)
                    EventBus.getDefault().post(Event.AUTO_VIDEO_PLAYER_CHANGE)
                    ToastUtils.showShort(getString(R.string.msg_disable_auto_mini_player))
                }
            }

            R.id.iv_more_controls -> {
                FirebaseEvents.logEvent(VideoPlayerEv.MORE_CONTROLS)
                topControls?.let { it.setExpanded(!it.isExpanded()) }
            }

            R.id.ivVolume -> {
                val muted = playerHelper.isMuted()
                // The volume icon is updated by onMuteChanged, not here.
                playerHelper.setMuted(!muted)
            }
        }
    }

    /**
     * Rebuilds the content view and re-inflates the player layout; the stored video size survives,
     * so the new surface is sized correctly once inflation finishes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setContentView(R.layout.activity_video_player)
        initViews()
    }

    /**
     * Registers this as the newest instance, stops the background video service so this screen
     * takes over, and turns background playback off.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivity(this)
        setContentView(R.layout.activity_video_player)
        initialVideo = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("EXTRA_VIDEO") as? Video
        } else {
            intent.getSerializableExtra("EXTRA_VIDEO", Video::class.java)
        }
        minimized = false
        initViews()
        videoWidth = 1
        videoHeight = 1
        playerManager.addListener(this)
        stopService(Intent(applicationContext, VideoService::class.java))
        setPlayInBackground(false)
        // EXTRA_SINGLE_VIDEO replaces the queue with just the passed video; without it the
        // existing queue is kept.
        initialVideo?.let { video ->
            if (intent != null && intent.hasExtra("EXTRA_SINGLE_VIDEO")) {
                playerManager.queueManager.setQueue(listOf(video), 0)
            }
        }
        SubtitleHelper.getInstance().playerHelper = playerHelper
    }

    /**
     * Queue and subtitles are cleared only when this is still the newest instance and playback is
     * neither in the background nor minimized, so an older instance closing does not wipe a newer
     * one's state.
     */
    override fun onDestroy() {
        surfaceView.holder?.removeCallback(this)
        playerManager.removeListener(this)
        uiHandler.removeCallbacksAndMessages(null)
        AdsModule.getInstance().getInterstitial()?.removeListener(interstitialListener)

        if (!isPlayInBackground() && !minimized && this === getActivity()) {
            playerManager.queueManager.removeAllVideos()
            SubtitleHelper.getInstance().release()
            SubtitleHelper.getInstance().playerHelper = null
        }

        // Unbinding throws if the floating service was never bound, which is ignored.
        try {
            unbindService(floatingServiceConnection)
        } catch (_: Exception) {
        }

        if (lockScreenReceiverRegistered) {
            setLockScreenReceiverRegistered(false)
            unregisterReceiver(lockScreenReceiver)
        }
        unregisterScreenReceiver()
        super.onDestroy()
    }

    /**
     * A new scan request on an existing instance reloads the queue from the media scanner.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return

        if (intent.hasExtra("action_open_new_video_scanned")) {
            intent.removeExtra("action_open_new_video_scanned")
            checkOpenPlayerFromMediaScanner()
        }
    }

    /**
     * Progress and play state are saved; only the newest instance pauses, and not while an
     * interstitial is showing, during background play or when minimized.
     */
    override fun onPause() {
        updateProgress(playerHelper.getCurrentPosition())
        wasPlayingOnPause = playerHelper.isPlaying()
        if (getActivity() === this) {
            val ad = AdsModule.getInstance().getInterstitial()
            if ((ad == null || !ad.isShowing()) && !isPlayInBackground() && !minimized) {
                playerHelper.pause()
            }
        }
        updatePlayButton()
        super.onPause()
    }

    /**
     * If the layout is not yet inflated, the handling is deferred to inflateFinishedListener
     * through pendingOnPrepared.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        if (playerLayout != null) {
            onPlayerReady()
            pendingOnPrepared = null
        } else {
            pendingOnPrepared = Runnable {
                onPlayerReady()
                pendingOnPrepared = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        playerHelper.resumeIfNeeded()

        // This handles a return from a settings screen. If the overlay request did not come from
        // the floating button, the code waits 1 s and then minimizes or enables the auto mini
        // player if overlays are now allowed. If an interstitial is showing, that work is deferred
        // to interstitialListener.
        if (returnedFromSettings || returnedFromNotificationSettings) {
            if (!overlayRequestedFromButton) {
                uiHandler.postDelayed({
                    if (floatingPermissionCompat.canDrawOverlays(this)) {
                        val ad = AdsModule.getInstance().getInterstitial()
                        if (ad != null && ad.isShowing()) {
                            ad.addListener(interstitialListener)
                            if (openMiniFromSuggest) {
                                enableAutoMiniPlayer()
                            }
                        } else {
                            if (openMiniFromSuggest) {
                                enableAutoMiniPlayer()
                            } else {
                                minimizeWithPermissionCheck()
                            }
                            openMiniFromSuggest = false
                        }
                    } else {
                        val ad = AdsModule.getInstance().getInterstitial()
                        if (ad != null && ad.isShowing()) {
                            ad.addListener(interstitialListener)
                        }
                    }
                    if (returnedFromSettings) {
                        returnedFromSettings = false
                    }
                    if (returnedFromNotificationSettings) {
                        returnedFromNotificationSettings = false
                    }
                }, 1000L)
                return
            }
            // Path for a request from the floating button: auto mini is enabled at once if
            // overlays are now allowed, and all return flags are cleared.
            if (floatingPermissionCompat.canDrawOverlays(this)) {
                enableAutoMiniPlayer()
            }
            returnedFromSettings = false
            returnedFromNotificationSettings = false
            overlayRequestedFromButton = false
        }

        // Controls are shown and the title refreshed from the queue on every resume.
        showControls()
        currentVideo = playerManager.queueManager.getCurrentVideo()
        updateTitle()

        // While the lock-screen player service runs, nothing else happens here; lockScreenReceiver
        // re-runs onResume when told.
        if (LockScreenPlayerService.isRunning) {
            registerLockScreenReceiver()
            return
        }
        // The first resume after launch loads the current queue item once; later resumes only
        // resume playback.
        if (initialVideo != null) {
            playerHelper.loadCurrentVideo(true)
            initialVideo = null
            return
        }
        if (!playerHelper.isPlaying()) {
            playerHelper.resumeIfNeeded()
        }
    }

    /**
     * Restarts subtitle updates; after completion the seekbar shows the full duration instead of
     * the player position.
     */
    override fun onSeekComplete(mp: MediaPlayer?) {
        SubtitleHelper.getInstance().startUpdating()
        if (mp != null) {
            val position = if (playerHelper.isCompleted()) {
                playerHelper.getDuration() ?: currentVideo?.duration?.toInt() ?: 0
            } else {
                playerHelper.getCurrentPosition()
            }
            updateProgress(position)
        }
    }

    /**
     * Reached after switchToBackgroundPlayback binds the video service; the activity unbinds
     * immediately and closes, leaving the service running.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        unbindService(this)
        finish()
    }

    /**
     * Each start posts a controls refresh so views exist before they are touched.
     */
    override fun onStart() {
        super.onStart()
        if (!firstStartDone) {
            firstStartDone = true
            doOnFirstStart()
        }
        uiHandler.post {
            showControls()
            updatePlayButton()
        }
    }

    /**
     * Routes through the back dispatcher so navigation up uses the same ad and minimize logic as
     * the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        FirebaseEvents.logEvent(VideoPlayerEv.BACK)
        onBackPressedDispatcher.onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Ignored once minimized; otherwise the new size is stored and the surface resized on the UI
     * thread.
     */
    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        if (minimized) return

        videoWidth = width
        videoHeight = height

        uiHandler.post {
            updateSurfaceLayout()
        }
    }

    /**
     * Makes the window fullscreen with black bars; when the status bar height is known, the bar
     * becomes transparent and the view reserves that height as its minimum.
     */
    @Suppress("DEPRECATION")
    override fun paddingStatusBar(view: View?) {
        if (view == null) return

        val statusBarHeight = DeviceUtils.getStatusBarHeight(this)
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        if (statusBarHeight > 0) {
            window.statusBarColor = Color.TRANSPARENT
            view.minimumHeight = statusBarHeight
        }
    }

    override fun onPlaybackProgress(position: Int) {
        updateProgress(position)
    }

    /**
     * The player closes once the queue becomes empty.
     */
    override fun onQueueChanged() {
        if (playerManager.queueManager.videos.isEmpty()) {
            finish()
        }
    }

    /**
     * Errors from setSurface are swallowed; duration is refreshed afterwards if the player is
     * already prepared.
     */
    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        try {
            playerHelper.setSurface(surfaceHolder.surface) {
                // A running floating window is told to hide, so the video is not shown in two
                // places.
                if (ServiceUtils.isServiceRunning(FloatingVideoService::class.java)) {
                    val intent = Intent(applicationContext, FloatingVideoService::class.java)
                    intent.action = "HIDE_FLOATING"
                    startService(intent)
                }

                val ad = AdsModule.getInstance().getInterstitial()
                // Playback resumes only when no interstitial is showing; a paused player is moved
                // back to its saved position.
                if ((ad == null || !ad.isShowing()) && playerHelper.shouldResume()) {
                    playerHelper.resumeIfNeeded()
                }

                if (!playerHelper.isPlaying()) {
                    playerHelper.seekToSavedPosition()
                }

                // Reads the size straight from the media player and resizes the surface, without
                // waiting for a size-change callback.
                val mediaPlayer = playerHelper.getMediaPlayer()
                if (mediaPlayer != null) {
                    videoWidth = mediaPlayer.videoWidth
                    videoHeight = mediaPlayer.videoHeight
                    updateSurfaceLayout()
                }
            }
        } catch (_: Exception) {
        }
        pendingSurfaceAction?.run()
        if (playerHelper.isPrepared()) {
            updateDuration()
        }
    }

    /**
     * Only the newest instance releases the surface, so an older activity's surface does not
     * detach the current one.
     */
    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        if (getActivity() === this) {
            playerHelper.releaseSurface(surfaceHolder.surface)
        }
    }

    /**
     * Dropped until the layout exists.
     */
    fun updateProgress(time: Int) {
        if (playerLayout == null) return
        seekbar.progress = time
        tvProgress.text = formatTimeText(time)
    }

    /**
     * Runs the interface's default handling before refreshing the volume icon.
     */
    override fun onMuteChanged() {
        super<VideoPlayerCallback>.onMuteChanged()
        updateVolumeIcon()
    }

    override fun onPlaybackReset() {
        currentVideo = playerManager.queueManager.getCurrentVideo()
        updateTitle()
    }

    override fun showLoading() {
        loadingView.show()
    }

    override fun getLifeCycle(): Lifecycle = activityLifecycle

    override fun onServiceDisconnected(name: ComponentName?) {
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    companion object {
        /**
         * Weak, so a finished activity can be collected; setActivity in onCreate makes it point to
         * the newest instance.
         */
        private var activityRef = WeakReference<VideoPlayingActivity>(null)

        fun getActivity(): VideoPlayingActivity? = activityRef.get()

        fun setActivity(activity: VideoPlayingActivity) {
            activityRef = WeakReference(activity)
        }

        /**
         * A running floating video service is stopped before the player opens, so the same video
         * is not shown twice.
         */
        fun start(context: Context, videoEntity: Video) {
            if (ServiceUtils.isServiceRunning(FloatingVideoService::class.java)) {
                context.stopService(Intent(context, FloatingVideoService::class.java))
            }

            val intent = Intent(context, VideoPlayingActivity::class.java)
            intent.putExtra("EXTRA_VIDEO", videoEntity)
            context.startActivity(intent)
        }
    }
}
