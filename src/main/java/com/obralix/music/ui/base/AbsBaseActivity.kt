/*
 * Base activity that manages a splash overlay dialog around app-open ads, deletes photo and video
 * records once a system delete request returns, hands activity results to a single callback, and
 * reports window focus to the application. The overlay flow runs like this: attachOverlayView
 * shows the dialog once, then scheduleCheckAdOpened posts a 2-second check that removes the
 * overlay if no ad is showing. If the ad makes an impression, adListener cancels that check, and
 * when the ad opens it also removes the overlay. Back press also removes the overlay when the ad
 * is unavailable. All delayed work goes through mainHandler, and onDestroy clears it.
 */
package com.obralix.music.ui.base

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.toh.mp3.music.player.R
import com.obralix.ads.wrapper.AdListenerAdapter
import com.obralix.inapp.update.InAppUpdateActivity
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.data.models.videos.Video
import com.obralix.music.ui.main.SplashDialogFragment
import com.obralix.music.utils.MusicUtils
import com.utility.DebugLog
import logging.DebugLog2
import ads.AdsHelper
import app.di.AppModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AbsBaseActivity : InAppUpdateActivity() {
    /**
     * Only one callback is kept, so registering a new one replaces the old one, and each result
     * goes to whichever callback is current when it arrives.
     */
    private var activityResultCallback: ActivityResultCallback<ActivityResult>? = null
    /**
     * A non-null value means the overlay is attached, which isOverlayDetached and onBackPressed
     * both check.
     */
    private var overlayView: SplashDialogFragment? = null
    private var anchorView: View? = null
    private var overlayDismissed = false

    var activityResultListeners: MutableList<BaseActivity.ActivityResultListener> = mutableListOf()
        private set
    /**
     * Every delayed task is posted here, so the single call in onDestroy can cancel them all.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    val uiHandler: Handler
        get() = mainHandler

    companion object {
        @JvmStatic
        fun resetCompanion() {
        }
    }

    /**
     * The caller sets this before launching videoDeleteLauncher, and the result callback always
     * resets it to empty, whether the request was allowed or declined.
     */
    var pendingVideos: List<Video> = ArrayList()
    val videoDeleteLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (pendingVideos.isNotEmpty()) {
                    // A copy is passed, so the background delete works on the items as they were
                    // when the result arrived.
                    deleteVideosInDB(ArrayList(pendingVideos))
                }
            } else {
                // Any non-OK result only shows a message, and no rows are deleted.
                MusicUtils.showToastRes(this@AbsBaseActivity, R.string.str_message_permission_denied, "del_filefail3")
            }
            pendingVideos = listOf()
        }


    /**
     * Follows the same set, launch and reset contract as pendingVideos, but for photos.
     */
    var pendingPhotos: List<Photo> = ArrayList()
    val photoDeleteLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (pendingPhotos.isNotEmpty()) {
                    deletePhotoInDB(ArrayList(pendingPhotos))
                }
            } else {
                MusicUtils.showToastRes(this@AbsBaseActivity, R.string.str_message_permission_denied, "del_filefail3")
            }
            pendingPhotos = listOf()
        }


    /**
     * The delete runs on IO inside lifecycleScope, and failures go to the app-wide handler. The
     * toast shows the size of the list passed in, so three photos show the text followed by " 3",
     * whatever the DAO actually removed.
     */
    open fun deletePhotoInDB(photoList: List<Photo>, isShowToast: Boolean = true) {
        // Delete in the background, then show the result on the main thread
        this.lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            AppModule.getInstance().getPhotoDaoHelper().deletePhotos(photoList)
            if (isShowToast) {
                withContext(Dispatchers.Main) {
                    MusicUtils.showToastWithAnalytics(
                        this@AbsBaseActivity,
                        getString(R.string.str_delete_photo_result_tx) + " " + photoList.size,
                        "DelFromTrashEx5"
                    )
                }
            }
        }
    }

    /**
     * Works like deletePhotoInDB, but the list is copied into a list of nullable Video before the
     * delete.
     */
    open fun deleteVideosInDB(videoList: List<Video>, isShowToast: Boolean = true) {
        // Delete in the background, then show the result on the main thread
        this.lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            AppModule.getInstance().getVideoDb().deleteVideos(ArrayList<Video?>(videoList))
            if (isShowToast) {
                withContext(Dispatchers.Main) {
                    MusicUtils.showToastWithAnalytics(
                        this@AbsBaseActivity,
                        getString(R.string.str_delete_video_result_tx) + " " + videoList.size,
                        "DelFromTrashEx5"
                    )
                }
            }
        }
    }

    /**
     * This can be called with no overlay attached. If dismissDialog throws, the exception is
     * ignored and the reference stays set, so the overlay still counts as attached.
     */
    fun detachOverlayView() {
        try {
            overlayView?.let {
                DebugLog.loge("detachOverlayView ${it.hashCode()}")
                it.dismissDialog()
            }
            overlayView = null
        } catch (e: Exception) {
        }
    }

    fun setOverlayDismissed() {
        overlayDismissed = true
    }

    fun isOverlayDetached(): Boolean {
        return overlayView == null
    }

    /**
     * The contains check keeps the list free of duplicates, so a listener added twice is stored
     * once and one remove call takes it out.
     */
    open fun addActivityResultListener(activityResultListener: BaseActivity.ActivityResultListener) {
        if (!activityResultListeners.contains(activityResultListener)) {
            activityResultListeners.add(activityResultListener)
        }
    }

    open fun removeActivityResultListener(activityResultListener: BaseActivity.ActivityResultListener) {
        activityResultListeners.remove(activityResultListener)
    }

    private val intentResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            activityResultCallback?.let { it.onActivityResult(result) }
        }

    /**
     * Returns the shared launcher, and results from any intent launched with it go to the callback
     * stored here.
     */
    open fun registerIntentResultCallback(activityResultCallback: ActivityResultCallback<ActivityResult>): ActivityResultLauncher<Intent> {
        this.activityResultCallback = activityResultCallback
        return intentResultLauncher
    }


    /**
     * This runs 2 seconds after scheduleCheckAdOpened unless adListener removes it first.
     */
    private val checkAdOpenedRunnable = Runnable {
        // Check again if ad is showing, if not, dismiss overlay
        if (!AdsHelper.isOpaShowing()) {
            DebugLog2.log("runnableCheckAdOpened: AppOpenAd is not showing -> detachOverlayView")
            detachOverlayView()
        }
    }

    override fun onBackPressed() {
        // Back only removes the overlay when the overlay is attached, the activity is resumed, and
        // the ad is unavailable. Otherwise normal back handling runs.
        if (overlayView != null && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            if (AdsHelper.isOpaUnavailable()) {
                detachOverlayView()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Both events cancel the pending 2-second check, but only onAdOpened also removes the overlay.
     */
    val adListener = object : AdListenerAdapter() {

        override fun onAdOpened() {
            super.onAdOpened()
            DebugLog2.log("onAdClosed")
            uiHandler.removeCallbacks(checkAdOpenedRunnable)
            detachOverlayView()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            DebugLog2.log("onAdOpened")
            uiHandler.removeCallbacks(checkAdOpenedRunnable)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // This clears the pending focus check and the ad check, so neither runs after the activity
        // is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()

        // Re-check window focus after 500ms
        mainHandler.postDelayed({
            // Only a loss of focus is reported here, if focus is still missing 500 ms after
            // resume, while gaining focus is reported through onWindowFocusChanged.
            if (!hasWindowFocus()) {
                BaseApplication.getInstance()?.setActivityFocus(this, false)
            }
        }, 500)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Notify about window focus change
        BaseApplication.getInstance()?.setActivityFocus(this, hasFocus)
    }

    //setup overlay
    fun attachOverlayView() {
        try {
            // At most one overlay is shown, and the early return skips the log below.
            if (overlayView != null) return
            overlayView = SplashDialogFragment.show(this)
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
        DebugLog.loge("attachOverlayView ${this.hashCode()}")

    }

    fun scheduleCheckAdOpened() {
        // Removing the earlier post restarts the timer instead of stacking checks, so calls at 0 s
        // and 1 s lead to a single check at 3 s.
        mainHandler.removeCallbacks(checkAdOpenedRunnable)
        mainHandler.postDelayed(checkAdOpenedRunnable, 2000)
    }
}
