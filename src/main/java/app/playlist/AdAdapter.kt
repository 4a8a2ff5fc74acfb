/*
 * Shows a single ad row while ads are on and no rows while they are off. AdViewHolder does the ad
 * loading when the row is bound, and setShowAds is the only way to change the row count.
 */
package app.playlist

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

class AdAdapter : RecyclerView.Adapter<AdViewHolder>() {
    private var showAds: Boolean = true
    override fun onBindViewHolder(holder: AdViewHolder, position: Int) {
        holder.bindAds()
    }

    /**
     * The container is built in code with full width and wrapping height, so it takes no vertical
     * space until content is added to it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        val layout = FrameLayout(parent.context)
        val flexParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layout.layoutParams = flexParam
        return AdViewHolder(layout)
    }

    override fun getItemViewType(position: Int): Int {
        // This constant differs from the -1, 0 and 1 view types used by the other adapters shown.
        return -2
    }

    fun setShowAds(show: Boolean) {
        // The list is refreshed only when the value actually changes.
        if (show != showAds) {
            this.showAds = show
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = if (showAds) 1 else 0

}
