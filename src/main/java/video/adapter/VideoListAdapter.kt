/*
 * Lists videos in a RecyclerView as rows or grid cells, mixing in ad entries marked by a sentinel
 * id and highlighting the video the player is on. The adapter owns its own copy of the list.
 * replaceVideos reloads it and reads the player's queue position, while setPlayingIndex,
 * refreshPlayingVideo and syncItemWithPlayer keep single rows in step with VideoPlayerManager.
 * When built reorderable, a drag handle starts an ItemTouchHelper drag: onItemMoved reorders the
 * list live, and onDragFinished later reports the move and rebinds the affected range. Holders
 * pass the callback a bound video and never an ad entry.
 */
package video.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.ads.AdsModule
import com.obralix.ads.models.NativeAdType
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.Video
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.DebouncedClickListener
import com.obralix.music.utils.MusicUtils
import com.bumptech.glide.Glide
import analytics.AdsRemoteConfig
import app.songlist.ItemMoveCallback
import app.songlist.ItemTouchUtils
import kotlin.math.abs

class VideoListAdapter(
    val reorderable: Boolean = false
) : RecyclerView.Adapter<VideoListAdapter.VideoViewHolder>(),
    ItemMoveCallback.ItemMoveListener {

    private val videos: MutableList<Video> = mutableListOf()

    private var callback: VideoListCallback? = null
    private var touchHelper: ItemTouchHelper? = null
    private var moveListener: ((Pair<Int, Int>) -> Unit)? = null

    private var gridMode = false
    /**
     * Adapter index of the playing video, or -1 when there is none. It is set by replaceVideos and
     * setPlayingIndex and used for targeted redraws and scrolling.
     */
    private var playingIndex = -1

    /**
     * Held only while the adapter is attached, so notifyMoved and scrollToPlayingVideo can reach
     * the view; it is null after detach.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Stops any running scroll before the reference is dropped.
        this.recyclerView?.stopScroll()
        this.recyclerView = null
    }


    // An item with id -101 is an ad slot, not a real video
    fun isAdItem(index: Int): Boolean =
        index in videos.indices && videos[index].id == -101L

    override fun getItemCount() = videos.size


    fun replaceVideos(videoList: List<Video>, runnable: Runnable? = null) {
        videos.clear()
        videos.addAll(videoList)
        // Takes the player's queue position as the playing index for the new list.
        playingIndex = VideoPlayerManager.getInstance().queueManager.position
        notifyDataSetChanged()

        // Runs after notifyDataSetChanged, so the runnable sees the new item count.
        runnable?.run()
    }

    fun notifyAdItemChanged() {
        if (videos.isEmpty()) return
        // Only the first ad entry is redrawn; an index of -1 means the list holds no ad.
        val adIndex = videos.indexOfFirst { it.id == -101L }
        if (adIndex > -1) notifyItemChanged(adIndex)
    }


    fun setGridMode(grid: Boolean) {
        // A full redraw happens only on a real change. onCreateViewHolder picks the grid or list
        // layout from gridMode.
        if (gridMode != grid) {
            gridMode = grid
            notifyDataSetChanged()
        }
    }

    fun setPlayingIndex(index: Int) {
        // Redraws the old and the new row only. For example, going from 2 to 5 rebinds rows 2 and
        // 5, while going to -1 only clears row 2. An old index outside the list is skipped, but it
        // is still replaced.
        if (index == playingIndex) return

        // Redraw cũ / mới để cập nhật trạng thái đang phát
        if (playingIndex in 0..<itemCount) notifyItemChanged(playingIndex)
        if (index in 0..<itemCount && index > -1) notifyItemChanged(index)

        playingIndex = index
    }

    fun setTouchHelper(touchHelper: ItemTouchHelper) {
        this.touchHelper = touchHelper
    }

    fun setCallback(videoLocalCallBack: VideoListCallback) {
        this.callback = videoLocalCallBack
    }

    /* ---------------------------- */
    // DRAG & DROP
    /* ---------------------------- */

    override fun onItemMoved(from: RecyclerView.ViewHolder?, to: RecyclerView.ViewHolder?) {
        // A null holder falls back to position 0. The bounds check below rejects NO_POSITION (-1)
        // and stale positions.
        val fromPos = from?.bindingAdapterPosition ?: 0
        val toPos = to?.bindingAdapterPosition ?: 0

        if (fromPos == toPos || fromPos < 0 || fromPos >= videos.size || toPos < 0 || toPos >= videos.size) return

        // Removing and then inserting shifts the rows in between. For example, moving 1 to 3 turns
        // [a,b,c,d] into [a,c,d,b], which matches notifyItemMoved.
        val video = videos.removeAt(fromPos)
        videos.add(toPos, video)
        notifyItemMoved(fromPos, toPos)
    }

    override fun onDragFinished(from: Int, to: Int) {
        ItemTouchUtils.notifyDragFinished(this, from, to)

        val rv = recyclerView
        if (rv != null) {
            // Posted so it runs after the current frame, outside layout. With no attached
            // RecyclerView, the move is never reported to moveListener.
            rv.post {
                notifyMoved(from, to)
            }
        }
    }

    override fun onItemSwiped(position: Int) {
        // no-op
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.bind(videos[position])
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val layout = if (gridMode)
            R.layout.item_video_grid
        else
            R.layout.item_video_local

        val itemView = LayoutInflater.from(parent.context).inflate(layout, parent, false)

        return VideoViewHolder(itemView)
    }

    private fun notifyMoved(from: Int, to: Int) {
        val rv = recyclerView
        // Invalid or equal positions, or isComputingLayout() being true, skip both the listener and the rebind.
        if (rv == null || rv.isComputingLayout() || from == to || from < 0 || from >= videos.size || to < 0 || to >= videos.size) return

        moveListener?.invoke(from to to)
        // Rebinds every row between the two ends so the holders refresh bindPosition. For example,
        // from 4 to 1 gives start 1 and count 4, which rebinds rows 1 to 4.
        notifyItemRangeChanged(minOf(from, to), abs(to - from) + 1)
    }

    fun setMoveListener(listener: ((Pair<Int, Int>) -> Unit)?) {
        moveListener = listener
    }

    /* ---------------------------- */
    // PLAYING ITEM SYNC
    /* ---------------------------- */

    fun refreshPlayingVideo() {
        // Replaces the stored entry with the player's current video object, so changes held by the
        // player appear in this row.
        if (playingIndex < 0 || playingIndex >= videos.size) return
        val updatedVideo =
            VideoPlayerManager.getInstance().queueManager.getCurrentVideo() ?: return
        videos[playingIndex] = updatedVideo
        notifyItemChanged(playingIndex)
    }

    fun scrollToPlayingVideo() {
        // Jumps without animation and does nothing when no video is playing.
        if (playingIndex in 0 until videos.size) recyclerView?.scrollToPosition(playingIndex)
    }

    fun syncItemWithPlayer(position: Int) {
        val playerList =
            VideoPlayerManager.getInstance().queueManager.getVideoList()
        // The index must exist in both lists. The entry is copied from the same index in the
        // player's queue, so both lists must share the same order.
        if (position < 0 || position >= videos.size || position >= playerList.size) return
        videos[position] = playerList[position]
        notifyItemChanged(position)
    }

    /* ---------------------------- */
    // VIEW HOLDER
    /* ---------------------------- */
    @SuppressLint("ClickableViewAccessibility")
    inner class VideoViewHolder(view: View) :
        BaseViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.tv_video_title)
        private val durationView: TextView = view.findViewById(R.id.tv_video_duration)
        private val avatarView: ImageView = view.findViewById(R.id.iv_video_avatar)
        private val playView: ImageView = view.findViewById(R.id.iv_play)
        private val moreButton: ImageButton = view.findViewById(R.id.ib_item_video_more)
        private val contentView: ViewGroup = view.findViewById(R.id.rl_content_view)
        /**
         * These views are nullable, and every use goes through ?., so a layout without them still
         * binds.
         */
        private val adsContainer: ViewGroup? = view.findViewById(R.id.item_ads_container)
        private val dividerView: View? = view.findViewById(R.id.v_div_line)
        private val dragHandle: ViewGroup? = view.findViewById(R.id.ll_drag_item)

        /**
         * Position captured at bind time and passed to click callbacks. It can lag behind drag
         * moves until the row is rebound, which notifyMoved does.
         */
        private var bindPosition = 0

        private fun requestAdsLayout() {
            adsContainer?.requestLayout()
        }

        init {
            itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    // getVideo resolves the video by the current position and returns null for ad
                    // rows, so ads never reach onItemClick2.
                    getVideo()?.let { callback?.onItemClick2(it, bindPosition) }
                }
            })

            moreButton.setOnClickListener(object :
                DebouncedClickListener() {
                override fun onDebouncedClick(view: View?) {
                    getVideo()?.let { callback?.onMoreClick(it, bindPosition) }
                }
            })

            if (reorderable) {
                // Starts the drag as soon as the handle is touched, with no long press. Returning
                // false leaves the event unconsumed.
                dragHandle?.setOnTouchListener { _, event ->
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        touchHelper?.startDrag(this)
                    }
                    false
                }
            } else {
                itemView.setOnLongClickListener {
                    // Long click is only wired when the adapter is not reorderable, because in
                    // reorderable mode the handle owns the gesture.
                    getVideo()?.let { callback?.onItemLongClick(it) }
                    // Returning true consumes the long press so the normal click does not follow.
                    true
                }
            }
        }

        fun bind(video: Video) {
            bindPosition = absoluteAdapterPosition
            // For an ad entry, the content is hidden and the ad container is shown. An ad loads
            // only when both AdsUtils and the remote config allow it; otherwise the container
            // stays visible but empty.
            if (video.id == -101L) {
                contentView.visibility = View.GONE
                adsContainer?.visibility = View.VISIBLE


                if (AdsUtils.shouldShowAds(itemView.context)
                    && AdsRemoteConfig.getInstance().isListVideoAdEnabled
                ) {

                    adsContainer?.let {
                        // The ad row at position 0 gets the LIST_VIDEO native ad, and every other
                        // ad row uses showAd.
                        if (bindingAdapterPosition == 0) {
                            AdsModule.getInstance()
                                .showNativeAd(itemView.context, it, NativeAdType.LIST_VIDEO)
                        } else {
                            AdsModule.getInstance()
                                .showAd(itemView.context, it)
                        }
                    }

                }
                // Posted so the container is measured again after the ad view has been added.
                adsContainer?.post { requestAdsLayout() }

                dividerView?.hide()
            } else {
                adsContainer?.visibility = View.GONE
                contentView.visibility = View.VISIBLE

                titleView.text = video.displayName

                if (reorderable) {
                    dragHandle?.show()
                    val playingVideo = VideoPlayerManager.getInstance().queueManager.getCurrentVideo()
                    // Matches by id against the player's current video, not by playingIndex. In
                    // non-reorderable mode the title color is not set here at all.
                    if (playingVideo != null && playingVideo.id == video.id) {
                        titleView.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                MusicUtils.getThemeResId(itemView.context, R.attr.home_accent_color)
                            )
                        )
                    } else {
                        titleView.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                MusicUtils.getThemeResId(
                                    itemView.context,
                                    R.attr.home_text_main_color
                                )
                            )
                        )
                    }
                } else {
                    dragHandle?.hide()
                }

                durationView.text = MusicUtils.formatDuration(video.duration)

                // The play icon is shown only for videos that have a resolution value.
                playView.visibility = if (video.resolution.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                Glide.with(avatarView.context)
                    .load(video.data)
                    .placeholder(R.drawable.bg_video_default)
                    .centerCrop()
                    .into(avatarView)

                if (PreferenceHelper.hideDivLineEnabled) {
                    dividerView?.hide()
                } else {
                    dividerView?.show()
                }
            }
        }

        fun getVideo(): Video? {
            val index = absoluteAdapterPosition
            if (index in videos.indices) {
                val video = videos[index]
                // Ad entries and out-of-range positions, including NO_POSITION, return null, so
                // callbacks only ever receive real videos.
                return if (video.id == -101L) null else video
            }
            return null
        }

    } // end VideoViewHolder

    /**
     * onItemClick2 and onMoreClick receive the position captured at bind time. onItemLongClick
     * fires only when the adapter is not reorderable.
     */
    interface VideoListCallback {
        fun onItemClick2(video: Video, position: Int)
        fun onMoreClick(video: Video, position: Int)
        fun onItemLongClick(video: Video)
    }
}
