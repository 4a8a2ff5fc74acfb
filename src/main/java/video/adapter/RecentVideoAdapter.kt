/*
 * Shows a list of recent videos as thumbnail tiles, where the tile at adapter position 4 is drawn
 * differently and routes its click to a separate callback. replaceVideos swaps the whole backing
 * list and redraws every row. Each holder binds from that list and, on a debounced click, looks up
 * its video again by its current adapter position before notifying the callback set with
 * setCallback.
 */
package video.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.videos.Video
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.DebouncedClickListener
import com.obralix.music.utils.MusicUtils
import com.bumptech.glide.Glide

class RecentVideoAdapter : RecyclerView.Adapter<RecentVideoAdapter.RecentVideoHolder>() {
    /**
     * Backing list owned by the adapter; replaceVideos copies the caller's entries into it, so
     * later structural changes to the caller's list do not reach the adapter.
     */
    private val videos: MutableList<Video> = mutableListOf()
    private var callback: RecentVideoCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentVideoHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_video_recently, parent, false)
        return RecentVideoHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecentVideoHolder, position: Int) {
        holder.bind(videos[position], position)
    }

    override fun getItemCount() = videos.size

    fun replaceVideos(videoList: List<Video>) {
        videos.clear()
        videos.addAll(videoList)
        // Redraws every row, because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    fun setCallback(videoLocalCallBack: RecentVideoCallback) {
        this.callback = videoLocalCallBack
    }

    /* ---------------------------- */
    // HOLDER
    /* ---------------------------- */
    inner class RecentVideoHolder(view: View) : BaseViewHolder(view) {
        private val durationView: TextView = view.findViewById(R.id.tv_video_duration)
        private val avatarView: ImageView = view.findViewById(R.id.iv_video_avatar)
        private val playView: ImageView = view.findViewById(R.id.iv_play)
        private val overlayView: View = view.findViewById(R.id.overlay_view)
        private val moreContainer: ViewGroup = view.findViewById(R.id.fl_more)

        init {
            itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View?) {
                    // getOrNull returns null for NO_POSITION (-1), so a click on a row that is
                    // being removed does nothing. Position 4 goes to onAdsSlotClick, and any other
                    // non-negative position goes to onItemClick with that position.
                    getVideo()?.let { video ->
                        when (absoluteAdapterPosition) {
                            4 -> callback?.onAdsSlotClick()
                            in 0..Int.MAX_VALUE -> callback?.onItemClick(video, absoluteAdapterPosition)
                        }
                    }
                }
            })
        }

        fun bind(video: Video, position: Int) {
            durationView.text = MusicUtils.formatDuration(video.duration)

            Glide.with(avatarView.context)
                .load(video.data)
                .placeholder(R.drawable.bg_video_default).centerCrop()
                .into(avatarView)

            // Uses the position passed from onBindViewHolder. Position 4 shows the more container,
            // hides the play icon and duration, and darkens the overlay (black_70 instead of
            // black_20). Both branches set every one of these views, so a recycled holder never
            // keeps the other tile's look.
            if (position == 4) {
                moreContainer.show()
                playView.hide()
                durationView.hide()
                overlayView.setBackgroundResource(R.color.black_70)
            } else {
                moreContainer.hide()
                playView.show()
                durationView.show()
                overlayView.setBackgroundResource(R.color.black_20)
            }
        }

        fun getVideo(): Video? {
            return videos.getOrNull(absoluteAdapterPosition)
        }

    } // end RecentVideoHolder

    /* ---------------------------- */
    // CALLBACK
    /* ---------------------------- */

    interface RecentVideoCallback {
        fun onItemClick(video: Video, position: Int)
        fun onAdsSlotClick()
    }
}
