/*
 * Tracks which activity is on screen so the app can react to moving between foreground and
 * background and to returning from a full-screen ad. Activity callbacks keep currentActivity (set
 * on start and resume) and lastActivity (set on pause and stop). The process lifecycle observer
 * reads currentActivity to set isMoveToForeground. UCropActivity gets CropAnalyticsListener while
 * it exists, and the references are dropped once the last activity is destroyed. Both
 * registrations happen in onCreate.
 */
package app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.gms.ads.AdActivity
import com.obralix.music.ui.base.AbsBaseActivity
import com.obralix.music.ui.main.v2.MainActivity2
import com.utility.DebugLog
import com.yalantis.ucrop.UCropActivity
import app.config.DebugFlags
import analytics.CropAnalyticsListener

abstract class BaseAppApplication : Application(), Application.ActivityLifecycleCallbacks,
    LifecycleEventObserver {
    private var currentActivity: Activity? = null
    /**
     * At the moment of a resume this still holds the activity that paused or stopped just before
     * it.
     */
    private var lastActivity: Activity? = null
    /**
     * True only from a process ON_START with an AbsBaseActivity on screen until the next activity
     * resume, pause or stop.
     */
    private var isMoveToForeground = false

    private fun logMoveToBackground() {
        val backgroundActivityName = currentActivity?.javaClass?.simpleName ?: ""
        DebugLog.loge("onMoveToBackground: $backgroundActivityName")
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            if (currentActivity is AbsBaseActivity) {
                isMoveToForeground = true
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            logMoveToBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is UCropActivity) {
            activity.iFirebaseEvents = CropAnalyticsListener.instance
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // With no activities left, both references are cleared so neither keeps a destroyed
        // activity.
        if (ActivityUtils.getActivityList().isEmpty()) {
            AbsBaseActivity.resetCompanion()
            currentActivity = null
            lastActivity = null
        }

        if (activity is UCropActivity) {
            activity.iFirebaseEvents = null
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (DebugFlags.DEBUG_ENABLED) {
            currentActivity = activity
            DebugLog.loge(
                "onActivityResumed: ${activity.javaClass.simpleName}\nisMoveToForeground: $isMoveToForeground"
            )
        }
        // Cleared only after the debug log, so the log shows whether this resume followed a return
        // to the foreground.
        isMoveToForeground = false
        currentActivity = activity
        // Closing an ad pauses and stops AdActivity, which sets lastActivity; MainActivity2 then
        // resumes and is told.
        if (lastActivity is com.google.android.gms.ads.AdActivity && activity is MainActivity2) {
            /**
             * Main activity resumed right after [AdActivity]
             */
            activity.onResumedAfterAd()
        }
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        DebugLog.logd("onActivityStarted: ${activity.javaClass.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {
        isMoveToForeground = false
        lastActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
        isMoveToForeground = false
        lastActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onCreate() {
        super.onCreate()
        // Registered before the process observer so currentActivity is filled when ON_START
        // arrives.
        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get()
            .lifecycle.addObserver(this)
    }
}
