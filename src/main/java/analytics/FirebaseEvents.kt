/*
 * Builds analytics events from click, screen view, rating dialog, notification and app-open data,
 * and sends them to Firebase Analytics, or in debug builds to a WebhookTracker. The many click
 * aliases all reach logPopupEvent, which wraps its arguments in a GeneralClickEvent for
 * logClickEvent. That method and the other structured loggers compose an event name and parameter
 * pairs for sendEvent, which turns them into a Bundle through putPairsIntoBundle. Three
 * AdsRemoteConfig flags gate the separate paths. lastEventTime is shared state: it is the
 * elapsed-realtime baseline from which the seconds in the _time parameters are counted, and it is
 * set by setAppStartTime or by the first event.
 */
package analytics

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import app.config.DebugFlags
import com.google.firebase.analytics.FirebaseAnalytics
import com.obralix.music.BaseApplication
import com.obralix.music.firebase.events.GeneralClickEvent
import com.obralix.music.firebase.events.OpenAppFromEv
import com.obralix.music.firebase.events.ScreenEventInfo
import com.obralix.music.firebase.events.ScreenViewEv
import com.obralix.music.firebase.events.ShowRateDialogEv.Action
import com.obralix.music.firebase.events.ShowRateDialogEv.Where
import com.obralix.music.firebase.events.WebhookTracker
import com.utility.UtilsLib

object FirebaseEvents {
    /**
     * 0 means no baseline yet; the loggers set it on first use but never move it afterwards, so
     * later deltas keep growing from the same point.
     */
    private var lastEventTime: Long = 0
    /**
     * Receives the raw parameter pairs only in debug builds that have a webhook URL configured.
     */
    private val eventSender: WebhookTracker = WebhookTracker()

    /**
     * Popup click event
     * @param screenName: screen has popup
     * @param popupName: name of popup in screen
     * @param buttonName: button (action) on popup clicked
     */

    @JvmStatic
    @JvmOverloads
    fun logPopupEvent(screenName: String?, buttonName: String?, popupName: String = "") {
        try {
            // An event without a screen or button name is dropped silently; an empty popupName is
            // allowed and only removes the popup segment from the name.
            if (screenName.isNullOrEmpty() || buttonName.isNullOrEmpty()) return
            val event = GeneralClickEvent(screenName, buttonName, popupName)
            logClickEvent(event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The names below are the forms callers use for a click in a screen or one of its popups;
     * each goes to logPopupEvent (or logClickEvent for an event object).
     */
    @JvmStatic
    fun logClick(screenName: String?, buttonName: String?, popupName: String) = logPopupEvent(screenName, buttonName, popupName)

    @JvmStatic
    fun logAction(screenName: String?, buttonName: String?, popupName: String) = logPopupEvent(screenName, buttonName, popupName)

    @JvmStatic
    fun logPopupAction(screenName: String?, buttonName: String?, popupName: String) = logPopupEvent(screenName, buttonName, popupName)

    @JvmStatic
    fun trackPopupAction(screenName: String?, buttonName: String?, popupName: String) = logPopupEvent(screenName, buttonName, popupName)

    @JvmStatic
    fun logScreenEvent(screenName: String?, buttonName: String?, popupName: String) = logPopupEvent(screenName, buttonName, popupName)

    @JvmStatic
    fun logEvent(screenName: String?, buttonName: String?, popupName: String) = logPopupEvent(screenName, buttonName, popupName)

    /**
     * The two-argument overloads pass the default empty popupName, so the logged button name has
     * no popup segment.
     */
    @JvmStatic
    fun logEvent(screenName: String?, buttonName: String?) = logPopupEvent(screenName, buttonName)

    @JvmStatic
    fun logButtonEvent(screenName: String?, buttonName: String?) = logPopupEvent(screenName, buttonName)

    @JvmStatic
    fun logScreenAction(screenName: String?, buttonName: String?) = logPopupEvent(screenName, buttonName)

    @JvmStatic
    fun trackEvent(screenName: String?, buttonName: String?) = logPopupEvent(screenName, buttonName)

    @JvmStatic
    fun sendClickEvent(screenName: String?, buttonName: String?) = logPopupEvent(screenName, buttonName)

    /**
     * Unlike logPopupEvent, this skips the null and empty checks and passes the event straight to
     * logClickEvent.
     */
    @JvmStatic
    fun logEvent(event: ScreenEventInfo) = logClickEvent(event)

    /**
     * The setting name becomes the event name, and the value goes under extra_value through the
     * logEvent path gated by isFirebaseEventsEnabled.
     */
    @JvmStatic
    fun logSetting(settingName: String, value: String) = logExtraEvent(settingName, value)

    @JvmStatic
    fun logClickEvent(event: ScreenEventInfo) {
        try {
            if (lastEventTime == 0L) {
                lastEventTime = SystemClock.elapsedRealtime()
            }
            val currentTime = SystemClock.elapsedRealtime()
            // Whole seconds since the baseline, using integer division: 125,400 ms gives 125.
            val deltaTime = ((currentTime - lastEventTime) / 1000).toInt()
            val name = "click_btn_ev"
            val popupName = "_" + event.popupName
            // With screen home, popup sort and button ok this gives home_sort_ok; with an empty
            // popup it gives home_ok.
            val btnName = "${event.screenName}${if (event.popupName.isNotEmpty()) popupName else ""}_${event.buttonName}"
            val params: MutableList<Pair<String, Any?>> = ArrayList()
            params.add(Pair("${name}_name", btnName))
            params.add(Pair("${name}_time", deltaTime))
            sendEvent(name, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logExtraEvent(eventName: String, extraValue: String) {
        try {
            logEvent(eventName, Pair("extra_value", extraValue))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    @SuppressLint("LogNotTimber")
    private fun sendEvent(eventName: String, params: List<Pair<String, Any?>>) {
        try {
            val application = BaseApplication.getInstance()
            // Nothing is built or logged when the application is missing or the v2 flag is off; in
            // debug that flag is always true.
            if (application == null || !AdsRemoteConfig.getInstance().isFirebaseEventsV2Enabled) return
            val bundle = Bundle()
            val printEvent = putPairsIntoBundle(bundle, params)
            // putPairsIntoBundle puts each pair on its own line, so newlines are replaced to keep
            // one log line per event.
            Log.d("FirebaseEvents", "--- EVENT: $eventName --- ${printEvent.toString().replace("\n", "; ")}")
            if (DebugFlags.DEBUG_ENABLED) {
                val webhookUrl = AdsSettings.getWebhookUrl(application)
                if (!TextUtils.isEmpty(webhookUrl)) {
                    // The tracker receives the original pairs, including types the Bundle skipped;
                    // debug builds return here and never reach Firebase Analytics.
                    eventSender.trackEvent(eventName, params)
                }
                return
            }
            val firebaseAnalytics = FirebaseAnalytics.getInstance(application)
            firebaseAnalytics.logEvent(eventName, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    @SuppressLint("LogNotTimber")
    fun logEvent(eventName: String, pair: Pair<String, Any?>?) {
        try {
            // Debug builds skip this path entirely, unlike sendEvent, which logs locally in debug.
            if (DebugFlags.DEBUG_ENABLED) return
            val application = BaseApplication.getInstance()
            if (application == null || !AdsRemoteConfig.getInstance().isFirebaseEventsEnabled) return
            var bundle: Bundle? = null
            // A null pair logs the event with a null bundle, so it carries no parameters.
            if (pair != null) {
                bundle = Bundle()
                putPairsIntoBundle(bundle, mutableListOf(pair))
            }
            val firebaseAnalytics = FirebaseAnalytics.getInstance(application)
            firebaseAnalytics.logEvent(eventName, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    @SuppressLint("LogNotTimber")
    fun logNotificationClick(msg: String, action: String) {
        try {
            val application = BaseApplication.getInstance()
            if (application == null || !AdsRemoteConfig.getInstance().isRecommendMusicEventEnabled) return
            val bundle = Bundle()
            val params: List<Pair<String, Any>> = mutableListOf(
                    Pair("notify_msg", msg),
                    Pair("notify_action", action),
                    Pair("notify_full", "${msg}_$action")
            )
            val eventName = "recommend_music_notify"
            val printEvent = putPairsIntoBundle(bundle, params)
            Log.d("FirebaseEvents", "--- EVENT: $eventName --- $printEvent")
            if (DebugFlags.DEBUG_ENABLED) {
                val webhookUrl = AdsSettings.getWebhookUrl(application)
                if (!TextUtils.isEmpty(webhookUrl)) {
                    eventSender.trackEvent(eventName, params)
                }
                return
            }
            val firebaseAnalytics = FirebaseAnalytics.getInstance(application)
            firebaseAnalytics.logEvent(eventName, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logOpenAppFrom(event: OpenAppFromEv) {
        try {
            if (lastEventTime == 0L) {
                lastEventTime = SystemClock.elapsedRealtime()
            }
            // The hour is formatted as HH and parsed, giving 0 to 23; with a where value of notify
            // at 21:05, the parameter is OAF_ev_notify_21.
            val hourOfDay = UtilsLib.getDateTime(System.currentTimeMillis(), "HH").toInt()
            val name = "open_app_from_ev"
            val where = "OAF_ev_" + event.where + "_" + hourOfDay
            val params: MutableList<Pair<String, Any?>> = ArrayList()
            // Only the where/hour string is sent; the baseline is set above but no time delta is
            // added to this event.
            params.add(Pair("${name}_where_time", where))
            sendEvent(name, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logScreenView(event: ScreenViewEv) {
        try {
            if (lastEventTime == 0L) {
                lastEventTime = SystemClock.elapsedRealtime()
            }
            // Views whose own deltaTime is zero or negative are not logged.
            if (event.deltaTime > 0) {
                val currentTime = SystemClock.elapsedRealtime()
                val deltaTime = ((currentTime - lastEventTime) / 1000).toInt()
                val name = "screen_view_ev"
                val params: MutableList<Pair<String, Any?>> = ArrayList()
                params.add(Pair("${name}_screen_name", event.screenName))
                params.add(Pair("${name}_delta_t", event.deltaTime))
                // Two time values are sent: the event's own delta and the whole seconds since the
                // shared baseline.
                params.add(Pair("${name}_time", deltaTime))
                sendEvent(name, params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logRateDialog(where: Where, action: Action?, levelRating: Int) {
        // Ratings of zero or below are not logged.
        if (levelRating <= 0) return
        val name = "show_rate_dialog_ev"
        // When action is null this string is _null, so takeIf below drops it; level 4 from where
        // home with action later gives RateDlg_ev_home_4_later, and with a null action
        // RateDlg_ev_home_4.
        val rate = "_" + action?.actionName
        val params: MutableList<Pair<String, Any?>> = ArrayList()
        params.add(Pair("${name}_where_action", "RateDlg_ev_${where.whereName}_$levelRating${rate.takeIf { action != null } ?: ""}"))
        sendEvent(name, params)
    }

    /**
     * Helper put event info into bundle
     * @param bundle: bundle data
     * @param infoList: list of datas
     */
    private fun putPairsIntoBundle(bundle: Bundle, infoList: List<Pair<String, Any?>?>?): StringBuilder {
        val printEvent = StringBuilder()
        // A null list leaves the bundle untouched and returns empty text.
        if (infoList == null) return printEvent
        for (pair in infoList) {
            if (pair == null) continue
            // Each pair appears in the printed text, even a pair whose value is null or whose type
            // is not put into the bundle below.
            printEvent.append("\n").append(pair.first).append(": ").append(pair.second)
            // Only String, Int, Long, Boolean and Float values go into the bundle; values of any
            // other type, and nulls, are left out without an error.
            when {
                pair.second is String -> {
                    bundle.putString(pair.first, pair.second as String)
                }

                pair.second is Int -> {
                    bundle.putInt(pair.first, pair.second as Int)
                }

                pair.second is Long -> {
                    bundle.putLong(pair.first, pair.second as Long)
                }

                pair.second is Boolean -> {
                    bundle.putBoolean(pair.first, pair.second as Boolean)
                }

                pair.second is Float -> {
                    bundle.putFloat(pair.first, pair.second as Float)
                }
            }
        }
        return printEvent
    }

    @JvmStatic
    fun setAppStartTime(lastEventTime: Long) {
        // The value is compared with SystemClock.elapsedRealtime, so callers must pass a time from
        // that same clock, not wall-clock time.
        this.lastEventTime = lastEventTime
    }
}

/**
 * Top-level form of FirebaseEvents.logPopupEvent for Kotlin callers that import analytics.logPopupEvent.
 */
fun logPopupEvent(screenName: String?, buttonName: String?, popupName: String = "") =
    FirebaseEvents.logPopupEvent(screenName, buttonName, popupName)
