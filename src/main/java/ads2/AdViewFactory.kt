/*
 * Builds AdMob AdView instances that start loading as soon as they are created. Two shapes are
 * offered: an anchored adaptive banner sized to the screen width, or a fixed medium rectangle.
 * Both creators use the same empty AdRequest and return null when no context is given.
 */
package ads2

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

object AdViewFactory {
    private fun buildRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * Converts the display width from pixels to dp for the adaptive size, e.g. 1080 px at density
     * 2.75 gives 392.7, truncated to 392; a null context, a null display or any exception falls
     * back to the fixed BANNER size.
     */
    private fun adaptiveBannerSize(context: Context?): AdSize {
        if (context == null) return AdSize.BANNER
        return try {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            if (display != null) {
                val dm = DisplayMetrics()
                display.getMetrics(dm)
                val density = dm.density
                val adWidthPixels = dm.widthPixels
                val adWidth = (adWidthPixels / density).toInt()
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
            } else AdSize.BANNER

        } catch (e: Exception) {
            AdSize.BANNER
        }
    }

    fun createBannerAdView(context: Context?, adUnitId: String?, listener: AdListener?): AdView? {
        if (context == null) return null
        val adView = AdView(context.applicationContext)
        adView.adSize = adaptiveBannerSize(context)
        // adUnitId must be non-null here, because a null value throws before any ad is requested.
        adView.adUnitId = adUnitId!!
        // With no listener given, the AdView keeps its default listener.
        if (listener != null) {
            adView.adListener = listener
        }
        adView.loadAd(buildRequest())
        return adView
    }

    fun createMediumRectangleAdView(context: Context?, adUnitId: String?, listener: AdListener?): AdView? {
        if (context == null) return null
        val adView = AdView(context)
        adView.adSize = AdSize.MEDIUM_RECTANGLE
        adView.adUnitId = adUnitId!!
        if (listener != null) {
            adView.adListener = listener
        }
        adView.loadAd(buildRequest())
        return adView
    }
}
