/*
 * Shows video folders in a RecyclerView, where any entry whose folder path equals "ADS_PATH"
 * becomes a native ad slot instead of a folder row. updateFolders replaces the backing list and
 * refreshes every row. Each holder then shows either the ad container or the title and count
 * content, and hides the other. Row, title and more-button clicks look up the current item through
 * the holder's folder property and pass it to the FolderActionCallback registered with
 * setCallback.
 */
package ui.video.folder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.ads.AdsModule
import com.obralix.ads.models.NativeAdType
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.VideoFolder
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.DebouncedClickListener
import analytics.AdsRemoteConfig

class VideoFolderAdapter : RecyclerView.Adapter<VideoFolderAdapter.FolderViewHolder>() {
    /**
     * Owned by the adapter; its contents are only replaced as a whole in updateFolders.
     */
    private val folders = ArrayList<VideoFolder>()
    private var callback: FolderActionCallback? = null

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        holder.bindFolder(folders[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_folder_video, parent, false)
        return FolderViewHolder(view)
    }

    fun updateFolders(
        folderVideoList: List<VideoFolder>,
        runnable: Runnable? = null,
    ) {
        // The caller's items are copied into this list, so later edits to the caller's list are
        // not seen until the next update.
        folders.clear()
        folders.addAll(folderVideoList)
        notifyDataSetChanged()
        // The runnable runs right after the change is announced, before RecyclerView has rebound
        // or laid out the rows.
        runnable?.run()
    }

    /**
     * Replaces any earlier callback; until one is set, clicks are ignored.
     */
    fun setCallback(folderVideoLocalCallBack: FolderActionCallback) {
        callback = folderVideoLocalCallBack
    }

    override fun getItemCount(): Int {
        return folders.size
    }

    interface FolderActionCallback {
        fun onFolderClick(folder: VideoFolder)

        fun onMoreClick(folder: VideoFolder)
    }

    inner class FolderViewHolder(view: View) : BaseViewHolder(view) {
        private val titleView: TextView =
            view.findViewById(R.id.tv_folder_title)
        private val countView: TextView =
            view.findViewById(R.id.tv_folder_count)
        private val moreButton: ImageButton =
            view.findViewById(R.id.ib_item_folder_more)
        private val contentView: ViewGroup =
            view.findViewById(R.id.rl_content_view)

        private val adsContainer =
            view.findViewById<ViewGroup?>(R.id.item_ads_container)

        private val dividerView =
            view.findViewById<View?>(R.id.v_div_line)

        init {
            // Both the title and the whole row get the folder-click listener, so a tap on either
            // opens the folder.
            for (
            v in listOf(
                titleView,
                view
            )
            ) {
                v.setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(view: View?) {
                        // The folder is resolved at click time, so a recycled holder reports its
                        // current item; ad rows resolve to null and the click is dropped.
                        val folder = folder ?: return
                        callback?.onFolderClick(folder)
                    }
                })
            }
            // Handle the more button clicks
            moreButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View?) {
                    val folder = folder ?: return
                    callback?.onMoreClick(folder)
                }
            })
        }

        private fun relayoutAds() {
            adsContainer?.requestLayout()
        }


        fun bindFolder(folderVideo: VideoFolder) {
            if (isAdFolder(folderVideo)) {
                contentView.visibility = View.GONE
                adsContainer?.visibility = View.VISIBLE
                // The ad loads only when ads are allowed, the config flag is true and the row is
                // at adapter position 0; other ad entries keep an empty but visible container.
                if (AdsUtils.shouldShowAds(itemView.context)) {
                    // Native ad is loaded only into the first row
                    if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo) {
                        adsContainer?.takeIf { bindingAdapterPosition == 0 }?.let { container ->
                            AdsModule.getInstance().showNativeAd(
                                container,
                                NativeAdType.LIST_AUDIO
                            )
                        }
                    }
                }
                // Posting the relayout defers it until after the current layout pass, once the ad
                // views have been added.
                adsContainer?.post {
                    relayoutAds()
                }

                // Hide divider line
                dividerView?.hide()
            } else {
                adsContainer?.visibility = View.GONE
                contentView.visibility = View.VISIBLE
                titleView.text = folderVideo.name
                // Counts above 1 use the plural string; 1 or less use the singular, so 3 gives "3
                // videos" and 1 gives "1 video".
                val count =
                    if (folderVideo.count > 1) countView.context.getString(R.string.videos) else countView.context.getString(
                        R.string.video
                    )
                countView.text = String.format("%d %s", folderVideo.count, count)
                if (PreferenceHelper.hideDivLineEnabled) dividerView?.hide()
                else dividerView?.show()
            }
        }

        val folder: VideoFolder?
            get() {
                // bindingAdapterPosition is -1 when the holder is detached or its item was
                // removed, which the range check turns into null.
                val mPosition = bindingAdapterPosition
                return if (mPosition in 0 until folders.size) {
                    val folderVideo = folders[mPosition]

                    if (isAdFolder(folderVideo)) {
                        null
                    } else {
                        folderVideo
                    }
                } else null
            }
    }

    /**
     * Ad rows are identified only by this exact folder path.
     */
    private fun isAdFolder(folderVideo: VideoFolder): Boolean {
        return folderVideo.folderPath == "ADS_PATH"
    }
}
