/*
 * Wraps the User Messaging Platform consent flow behind one app-wide instance. gatherConsent asks
 * for a consent update and loads the form only when a form is available and consent is REQUIRED.
 * It reports a single outcome to the ConsentCallback, racing the update against a ten-second
 * timeout posted on the main looper. A loaded form waits in a field until showConsentForm hands it
 * to an activity, and canRequestAds is what AdsConfig.isAdsAllowed asks.
 */
package com.obralix.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.utility.DebugLog

/**
 * The user's consent to personalised ads, through the User Messaging Platform: updates the
 * consent information, loads the consent form when one is required and shows it.
 */
class AdResult private constructor(context: Context) {
    /**
     * Built from the application context that getInstance passes, so the singleton holds no
     * activity.
     */
    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)
    private val handler = Handler(Looper.getMainLooper())
    private var consentForm: ConsentForm? = null

    fun canRequestAds() = consentInformation.canRequestAds()

    fun isConsentFormAvailable() = consentInformation.isConsentFormAvailable

    /**
     * Requests a consent update; the callback hears once: timeout, completion, or a loaded form.
     */
    fun gatherConsent(activity: Activity, callback: ConsentCallback) {
        // Local flag shared by the timeout and every UMP callback: the first one to run sets it
        // and reports, and later ones find it set and stay quiet. For example, if the form loads
        // after 12 s, the timeout has already answered and the load is not reported again.
        var answered = false
        val timeout = Runnable {
            if (!answered) {
                answered = true
                callback.onConsentTimeout()
            }
        }
        handler.postDelayed(timeout, CONSENT_TIMEOUT_MS)
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .setConsentDebugSettings(debugSettings)
            .build()
        consentInformation.requestConsentInfoUpdate(activity, params, {
            if (consentInformation.isConsentFormAvailable &&
                consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
            ) {
                // Reached only for a required consent with a form available; any other status goes
                // to the else branch and completes with a null error.
                UserMessagingPlatform.loadConsentForm(activity, { form ->
                    consentForm = form
                    if (!answered) {
                        answered = true
                        handler.removeCallbacks(timeout)
                        callback.onConsentFormLoaded(this)
                    }
                }, { formError ->
                    if (!answered) {
                        answered = true
                        handler.removeCallbacks(timeout)
                        callback.onConsentGatheringComplete(formError)
                    }
                })
            } else if (!answered) {
                answered = true
                handler.removeCallbacks(timeout)
                callback.onConsentGatheringComplete(null)
            }
        }, { formError ->
            DebugLog.loge("consent update failed: " + formError.message)
            if (!answered) {
                answered = true
                handler.removeCallbacks(timeout)
                callback.onConsentGatheringComplete(formError)
            }
        })
    }

    /**
     * Shows the loaded consent form; false when none is loaded.
     */
    fun showConsentForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener): Boolean {
        // Clearing the field before showing means each loaded form is shown once; a second call
        // returns false until gatherConsent loads another.
        val form = consentForm ?: return false
        consentForm = null
        form.show(activity, listener)
        return true
    }

    /**
     * Forgets the consent given, so it is asked again.
     */
    fun clear() {
        // Dropping the form as well means showConsentForm returns false until the next
        // gatherConsent.
        consentForm = null
        consentInformation.reset()
    }

    companion object {
        private const val CONSENT_TIMEOUT_MS = 10_000L
        private var instance: AdResult? = null
        /**
         * Read by each gatherConsent call, so setDebugSettings must run before gathering for the
         * settings to reach the request.
         */
        private var debugSettings: ConsentDebugSettings? = null

        @JvmStatic
        fun getInstance(context: Context): AdResult {
            // Double-checked creation: the lock is taken only while no instance exists, and the
            // application context is stored so the context passed in is not kept.
            return instance ?: synchronized(this) {
                instance ?: AdResult(context.applicationContext).also { instance = it }
            }
        }

        @JvmStatic
        fun setDebugSettings(settings: ConsentDebugSettings?) {
            debugSettings = settings
        }
    }
}
