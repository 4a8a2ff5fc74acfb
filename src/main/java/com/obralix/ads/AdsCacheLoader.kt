/*
 * Warms the ad cache: when ads are enabled, allowed and the device is online, it gets two banner
 * ads and five native ads from AdsModule. It reloads each banner that is not fresh and queues each
 * stale, non-null native ad on NativeAdCenterLoader. Every call also posts a test notification
 * saying whether loading may go ahead, but only when the showNotification setting is on. The
 * notification's channel is created on demand just before posting.
 */
package com.obralix.ads

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.NetworkUtils
import com.obralix.ads.wrapper.NativeAdCenterLoader

object AdsCacheLoader {
    @JvmStatic
    fun loadAds(context: Context) {
        // All three checks must pass; being offline alone is enough to skip every load.
        val canLoadAds = AdsConfig.getInstance().isAdsEnabled() && AdsConfig.getInstance().isAdsAllowed() && NetworkUtils.isConnected()

        // Posted before the check, so the notification appears even when nothing is loaded.
        showTestNotification(context, "Music2 - Cache Ads", "Start check & load Ad, canLoadAds = $canLoadAds")

        if (canLoadAds) {
            // Banner ads
            val bannerAds = listOf(
                AdsModule.getInstance().getBannerAd(context),
                AdsModule.getInstance().getMediumBannerAd(context),
            )
            bannerAds.forEach {
                // Fresh banners are left as they are, so a valid ad is not fetched again.
                if (!it.isFresh()) it.load()
            }

            // Native ads
            val nativeAds = listOf(
                AdsModule.getInstance().getNativeAd(context),
                AdsModule.getInstance().getNativeAdSmall(context),
                AdsModule.getInstance().loadNativeAd(context),
                AdsModule.getInstance().getNativeAdNewsfeed(context),
                AdsModule.getInstance().getNativeAdExit(context),
            )
            nativeAds.forEach {
                // Native getters may return null, and those are skipped; native ads are queued
                // here rather than loaded directly.
                if (it != null && !it.isFresh) NativeAdCenterLoader.enqueueAd(it)
            }
        }
    }

    private fun createTestChannel(context: Context) {
        val testNtfId = "test_notify"
        // Channels exist only from Android O, and below that the builder's channel id has no
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = NotificationManagerCompat.from(context)
            // Checked first so the channel is built only once.
            if (notificationManager.getNotificationChannel(testNtfId) == null) {
                val notificationChannel = NotificationChannel(testNtfId, "App test", NotificationManager.IMPORTANCE_DEFAULT)
                notificationChannel.setSound(null, null)
                notificationChannel.enableVibration(false)
                notificationChannel.enableLights(false)
                notificationChannel.setShowBadge(false)
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
    }

    // Builds the test notification, makes sure its channel exists, and posts it.
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun showTestNotification(context: Context?, title: String, content: String, notifyId: Int = 1002) {
        context ?: return
        if (!AdsConfig.getInstance().isShowNotification()) return
        // Must match the id that createTestChannel registers.
        val notifChannelId = "test_notify"
        val builder = NotificationCompat.Builder(context, notifChannelId)
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setSmallIcon(AdsDrawableIds.drawableAdsClose)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
        createTestChannel(context)
        // Reusing an id, 1002 by default, replaces the earlier test notification instead of
        // stacking a new one, and setOnlyAlertOnce keeps those replacements silent.
        NotificationManagerCompat.from(context).notify(notifyId, builder.build())
    }
}
