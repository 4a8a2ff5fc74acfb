/*
 * Fills or clears an ad slot each time a row is bound. Three checks must pass first:
 * AdsUtils.shouldShowAds, isDisabledFeatureTwo being true, and the context being a MainActivity2.
 * If any check fails, the view stays as the previous bind left it.
 */
package app.playlist

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.AdsRemoteConfig
import com.obralix.ads.AdsModule
import com.obralix.ads.models.NativeAdType
import com.obralix.music.ui.main.v2.MainActivity2
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.AdsUtils

class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindAds() {
        val ctx = itemView.context
        if (!AdsUtils.shouldShowAds(itemView.context)) return
        if (!AdsRemoteConfig.getInstance().isDisabledFeatureTwo) return

        if (ctx !is MainActivity2) return

        // The native ad is loaded only while isFragmentContainerShown is false; otherwise the slot
        // is hidden and its child views are removed.
        if (!ctx.isFragmentContainerShown) {
            (itemView as? ViewGroup)?.show()
            (itemView as? ViewGroup)?.let {
                AdsModule.getInstance().loadAdNative(it, NativeAdType.LIST_AUDIO)
            }
        } else {
            (itemView as? ViewGroup)?.hide()
            (itemView as? ViewGroup)?.removeAllViews()
        }
    }
}
