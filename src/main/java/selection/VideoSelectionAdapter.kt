/*
 * Backs a checkable video list whose selection is a set of video ids, not positions. setData swaps
 * the list, keeps only ids still present and reports the count. Row taps and toggleSelectAll
 * change the set. Row taps report through onSelectionChanged with the selected count and an
 * all-selected flag, while toggleSelectAll reports through onSelectAllChanged. getSelectedVideos
 * rebuilds the selected videos from the current list.
 */
package selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obralix.music.data.models.videos.Video
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.VideoUtils
import com.toh.mp3.music.player.R

/**
 * Checkable video list of SelectVideoActivity. Selection follows ids, so it survives a reload of
 * the list; videos gone from a new list drop out of it.
 */
class VideoSelectionAdapter : RecyclerView.Adapter<VideoSelectionAdapter.ViewHolder>() {

    interface Listener {
        fun onSelectAllChanged(isSelectAll: Boolean)

        /**
         * @param position the number of selected videos
         * @param isChecked whether every video is selected
         */
        fun onSelectionChanged(position: Int, isChecked: Boolean)
    }

    private var videos: List<Video> = emptyList()
    /**
     * Ids of selected videos; adding an id already present changes nothing.
     */
    private val selectedIds = LinkedHashSet<Long>()
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * The given video, if any, is selected as well.
     */
    fun setData(videos: List<Video>?, currentVideo: Video?) {
        this.videos = videos ?: emptyList()
        // The current video's id is added before pruning, so it stays selected only if the new
        // list contains it.
        currentVideo?.let { selectedIds.add(it.id) }
        val ids = this.videos.mapTo(HashSet()) { it.id }
        // For example, with {1, 2, 5} selected and new list ids {1, 2, 3}, id 5 drops out and the
        // count reported below is 2.
        selectedIds.retainAll(ids)
        notifyDataSetChanged()
        listener?.onSelectionChanged(getSelectedCount(), isAllSelected())
    }

    /**
     * 0 when the video is not in the list.
     */
    fun getPosition(video: Video): Int = maxOf(videos.indexOfFirst { it.id == video.id }, 0)

    fun getSelectedCount(): Int = selectedIds.size

    /**
     * Compares sizes only. An empty list is never all selected.
     */
    fun isAllSelected(): Boolean = videos.isNotEmpty() && selectedIds.size == videos.size

    /**
     * In list order.
     */
    fun getSelectedVideos(): List<Video> = videos.filter { selectedIds.contains(it.id) }

    fun toggleSelectAll() {
        if (videos.isEmpty()) return
        // When everything is already selected this clears the set; with none or some selected it
        // selects every video.
        val selectAll = !isAllSelected()
        selectedIds.clear()
        if (selectAll) videos.forEach { selectedIds.add(it.id) }
        notifyDataSetChanged()
        // Only onSelectAllChanged is called here, not onSelectionChanged.
        listener?.onSelectAllChanged(selectAll)
    }

    override fun getItemCount(): Int = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video_selection, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(videos[position])
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.tv_video_title)
        private val durationView: TextView = view.findViewById(R.id.tv_video_duration)
        private val avatarView: ImageView = view.findViewById(R.id.iv_video_avatar)
        private val checkBox: CheckBox = view.findViewById(R.id.checkbox)
        private var video: Video? = null

        init {
            view.setOnClickListener { toggle() }
            checkBox.setOnClickListener { toggle() }
        }

        fun bind(video: Video) {
            this.video = video
            titleView.text = video.displayName
            durationView.text = MusicUtils.convertToReadableTime(video.duration)
            VideoUtils.loadThumbnail(avatarView, video)
            // Rows are recycled, so the box is set from the id set on every bind rather than kept
            // in the view.
            checkBox.isChecked = selectedIds.contains(video.id)
        }

        private fun toggle() {
            val video = video ?: return
            // remove returns false when the id was absent, so this one line flips the membership.
            if (!selectedIds.remove(video.id)) selectedIds.add(video.id)
            // The box is set from the set after the flip, so it agrees with the selection whether
            // the row or the box itself was tapped.
            checkBox.isChecked = selectedIds.contains(video.id)
            listener?.onSelectionChanged(getSelectedCount(), isAllSelected())
        }
    }
}
