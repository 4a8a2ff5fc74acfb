/*
 * Shows a list of videos, each with a check box, and keeps a set of selected videos through
 * clicks, select-all and list changes. A row click or setAllSelected changes the set, tells the
 * SelectionCallback, then rebinds every holder now attached to the window so the check boxes match
 * the set. The attach and detach hooks keep attached holders in a weak map. filterVideos keeps
 * only those selected videos that are still in the new list.
 */
package app.ui.videotrash

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.video.adapter.VideoFilterAdapter
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.Video
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.DebouncedClickListener
import com.obralix.music.utils.MusicUtils
import com.utility.UtilsLib
import com.bumptech.glide.Glide
import java.util.WeakHashMap

class VideoTrashAdapter : VideoFilterAdapter() {
    /**
     * Selection depends on Video equality and hashing; filterVideos replaces the whole set, which
     * is why this is a var.
     */
    private var selectedVideos: HashSet<Video> = hashSetOf()
    private var callback: SelectionCallback? = null
    /**
     * Weak keys let holders that are no longer referenced be collected; the Unit values carry
     * nothing, so the map acts as a set.
     */
    private val attachedHolders = WeakHashMap<BaseViewHolder, Unit>()

    fun getSelectedCount(): Int = getSelectedVideos().size

    fun getSelectedVideos(): Collection<Video> {
        return selectedVideos
    }

    /**
     * Returns false for an empty list, where containsAll alone would return true.
     */
    fun isAllSelected(): Boolean = getVideos().isNotEmpty() && selectedVideos.containsAll(getVideos())

    override fun onBindViewHolder(holder: BaseViewHolder, pos: Int) {
        (holder as? VideoViewHolder)?.bindVideo(getVideos()[pos])
    }

    override fun getItemCount(): Int = getVideos().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return VideoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_video_trash, parent, false)
        )
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        attachedHolders[holder] = Unit
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        attachedHolders.remove(holder)
        super.onViewDetachedFromWindow(holder)
    }

    public override fun filterVideos(videos: List<Video>) {
        super.filterVideos(videos)
        // Example: a selection of {A, B} with a new list [B, C] leaves {B}. When
        // UtilsLib.isEmptyList reports the list empty, the selection is cleared. No callback is
        // fired here.
        selectedVideos =
            if (UtilsLib.isEmptyList(videos)) hashSetOf()
            else videos.filter { selectedVideos.contains(it) }.toHashSet()
    }

    fun setCallback(videoLocalCallBack: SelectionCallback) {
        this.callback = videoLocalCallBack
    }

    fun setAllSelected(selectAll: Boolean) {
        // With no videos, nothing changes and the callback is not called.
        if (getVideos().isEmpty()) return
        if (selectAll) {
            selectedVideos.addAll(getVideos())
        } else {
            selectedVideos.removeAll(getVideos().toSet())
        }
        callback?.onAllSelectionToggled(selectAll)
        refreshBoundHolders()
    }

    interface SelectionCallback {
        fun onSelectionChanged(selectedCount: Int, allSelected: Boolean, selected: Boolean)

        fun onAllSelectionToggled(selectAll: Boolean)
    }

    /**
     * Only holders attached to the window are rebound; detached ones pick up the current state
     * when they are bound again.
     */
    private fun refreshBoundHolders() {
        for (holder in attachedHolders.keys) {
            (holder as? VideoViewHolder)?.rebindAtPosition()
        }
    }

    inner class VideoViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val tvVideoTitle = itemView.findViewById<TextView>(R.id.tv_video_title)
        private val tvVideoDuration = itemView.findViewById<TextView>(R.id.tv_video_duration)
        private val imgVideoAvatar = itemView.findViewById<ImageView>(R.id.iv_video_avatar)
        private val imgPlay = itemView.findViewById<ImageView>(R.id.iv_play)
        private val ibItemVideoMore = itemView.findViewById<ImageButton>(R.id.ib_item_video_more)
        private val cbVideoSelect = itemView.findViewById<CheckBox>(io.paperdb.R.id.checkbox)
        private val rlContentView = itemView.findViewById<ViewGroup>(R.id.rl_content_view)
        private val vDivLine = itemView.findViewById<View>(R.id.v_div_line)

        fun bindVideo(video: Video) {
            rlContentView.visibility = View.VISIBLE
            tvVideoTitle.text = video.displayName
            ibItemVideoMore.hide()
            cbVideoSelect.show()

            tvVideoDuration.text = MusicUtils.formatDuration(video.duration)
            imgPlay.visibility = if (video.resolution.isEmpty()) View.GONE else View.VISIBLE
            // The check box is set from the set on every bind, which is how refreshBoundHolders
            // updates it.
            cbVideoSelect.isChecked = video in selectedVideos

            Glide.with(imgVideoAvatar.context)
                .load(video.data)
                .placeholder(R.drawable.bg_video_default)
                .centerCrop()
                .into(imgVideoAvatar)

            if (PreferenceHelper.hideDivLineEnabled) vDivLine?.hide() else vDivLine?.show()

            // Each bind sets a new listener that captures this video; a debounced click toggles
            // the video in the set.
            itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    val isSelected = if (video in selectedVideos) {
                        selectedVideos.remove(video)
                        false
                    } else {
                        selectedVideos.add(video)
                        true
                    }
                    // Passes the new count, whether every listed video is now selected, and
                    // whether this video was just selected.
                    callback?.onSelectionChanged(selectedVideos.size, isAllSelected(), isSelected)
                    refreshBoundHolders()
                }
            })
        }

        fun rebindAtPosition() {
            val position = bindingAdapterPosition
            // Skips holders with no valid binding position, such as -1, or with a position past
            // the end of the current list.
            if (position <= -1 || position >= getVideos().size) return
            bindVideo(getVideos()[position])
        }
    }
}
