/*
 * Shows the interstitial when the player opens. The time of the last impression is kept in a
 * shared preference: interListener writes it on each impression, and shouldShowInterstitial
 * compares it with the current time. Only showInterWhenOpenPlayer applies this time window. The
 * other entry points instead skip the ad while an open-app ad is showing.
 */
package ads

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.obralix.ads.AdsModule
import com.obralix.ads.wrapper.AdListenerAdapter
import com.obralix.music.BaseApplication
import com.utility.SharedPreference
import com.utility.DebugLog

object PlayerInterAdHelper {

    /**
     * Stores the impression time in milliseconds; nothing is written when
     * BaseApplication.getInstance() returns null.
     */
    private val interListener: AdListenerAdapter = object : AdListenerAdapter() {
        override fun onAdImpression() {
            super.onAdImpression()
            BaseApplication.getInstance()?.let { app ->
                SharedPreference.setLong(
                    app,
                     "pref_last_time_show_inter_when_open_player",
                    System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * The default of 0 lets the first check pass. For example, last 1_000_000 and now 1_500_000
     * give 500_000, which is not over 600_000, so the result is false.
     */
    private fun shouldShowInterstitial(context: Context): Boolean {
        val lastShowTime: Long = SharedPreference.getLong(
            context,
             "pref_last_time_show_inter_when_open_player", 0
        )
        val currentTime: Long = System.currentTimeMillis()
        // At most once every 10 minutes
        return currentTime - lastShowTime > 600_000L
    }


    /**
     * Shows the interstitial only after the window has passed.
     */
    @JvmStatic
    fun showInterWhenOpenPlayer(activity: AppCompatActivity): Boolean {
        val shouldShowInterstitial = shouldShowInterstitial(activity)
        if (shouldShowInterstitial) {
            AdsModule.getInstance().showAd(activity)
        }
        return false
    }

    @JvmStatic
    fun showWhenOpenPlayer(activity: AppCompatActivity) {
        showWhenOpenPlayerWithListener(activity)
    }

    /**
     * Applies no time window, unlike showInterWhenOpenPlayer; the only gate is the open-app check.
     */
    @JvmStatic
    fun showWhenOpenPlayerWithListener(
        activity: AppCompatActivity,
        listener: AdListenerAdapter? = null
    ) {
        //If someone is showing AppOpenAd => do not show Interstitial after that
        if (AdsHelper.isOpaShowing()) {
            DebugLog.logi("\n-----\nRETURN showWhenOpenPlayer when InterOPAHelper.isShowingAd\n-----")
            return;
        }
        AdsModule.getInstance().showAd(activity)
    }

}
