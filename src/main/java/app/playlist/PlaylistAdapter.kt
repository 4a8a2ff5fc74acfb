/*
 * Lists video playlists, with an optional title row at the top. The title is stored as a null
 * entry in items, and getItemViewType maps null to type 0 and real playlists to type 1, which
 * onCreateViewHolder uses to pick the layout. Taps on a row and on its more button go through the
 * inner PlaylistItemHolder to the adapter's callback, so setCallback must be called before taps
 * have any effect.
 */
package app.playlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.DebouncedClickListener

class PlaylistAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var enabled = false
    /**
     * Position 0 holds null when setPlaylists added a title; every other entry is a playlist.
     */
    private val items: MutableList<VideoPlaylist?> = ArrayList()
    /**
     * Stays null until setCallback is called, and taps before then do nothing.
     */
    private var callback: PlayListCallback? = null

    interface PlayListCallback {
        fun onPlaylistMore(playlist: VideoPlaylist)
        fun onPlaylistClick(playlist: VideoPlaylist)
    }

    /**
     * Drops the title placeholder so callers see only playlists.
     */
    fun getPlaylists(): List<VideoPlaylist> {
        return items.filterNotNull()
    }

    /**
     * Index of the final item: 5 items give 4, and one or zero items give 0.
     */
    fun getLastPosition(): Int {
        return if (items.size > 1) items.size - 1 else 0
    }

    /**
     * Replaces the whole list and refreshes every row, then runs the runnable right after the
     * refresh call on the same thread. For example, three playlists with addTitle give four items,
     * with the playlists at positions 1 to 3. An empty list gets no title.
     */
    fun setPlaylists(
        playLists: List<VideoPlaylist>, addTitle: Boolean = true, runnable: Runnable? = null
    ) {
        items.clear()
        if (playLists.isNotEmpty() && addTitle) {
            items.add(null)
        }
        items.addAll(playLists)
        notifyDataSetChanged()
        runnable?.run()
    }

    /**
     * Rows are not refreshed here; the new value applies as rows are next bound, where true hides
     * the more button.
     */
    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    fun setCallback(playListCallBack: PlayListCallback) {
        callback = playListCallBack
    }

    class TitleViewHolder(view: View) : BaseViewHolder(view)

    /**
     * Inner, so its click handlers and bind read the adapter's callback and enabled fields.
     */
    inner class PlaylistItemHolder(view: View) : BaseViewHolder(view) {
        private lateinit var mPlayList: VideoPlaylist
        private val avatarView: ImageView = view.findViewById(R.id.iv_playlist_avatar)
        private val titleView: TextView = view.findViewById(R.id.tv_playlist_title)
        private val countView: TextView = view.findViewById(R.id.tv_playlist_count)
        private val moreButton: ImageButton = view.findViewById(R.id.ib_item_playlist_more)
        private val contentView: ViewGroup = view.findViewById(R.id.rl_content_view)
        private val adsContainer: ViewGroup? = view.findViewById(R.id.item_ads_container)
        private val divider: View? = view.findViewById(R.id.v_div_line)

        init {
            // Both the title text and the whole row open the playlist.
            listOf(titleView, view).forEach {
                it.setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(v: View) {
                        callback?.onPlaylistClick(mPlayList)
                    }
                })
            }
            moreButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    callback?.onPlaylistMore(mPlayList)
                }
            })
        }

        fun bind(VideoPlaylist: VideoPlaylist?) {
            // A null entry leaves the row unchanged.
            if (VideoPlaylist == null) return
            mPlayList = VideoPlaylist
            contentView.visibility = View.VISIBLE
            // A recycled row may still carry old ad views, so the container is emptied and hidden
            // on every bind.
            adsContainer?.removeAllViews()
            adsContainer?.visibility = View.GONE
            titleView.text = VideoPlaylist.displayName
            val count = VideoPlaylist.videoCount
            // Only counts above one get the plural string; a count of 1, 0 or null gets the
            // singular.
            val childText =
                if (count != null && count > 1) countView.context.getString(R.string.videos) else countView.context.getString(
                    R.string.video
                )
            val text = String.format("%d %s", count, childText)
            countView.text = text
            avatarView.setImageResource(R.drawable.ic_video_playlist)
            moreButton.visibility = if (enabled) View.GONE else View.VISIBLE
            // Read on every bind, so a change to the preference shows as rows are rebound.
            val hideDivLineEnabled = PreferenceHelper.hideDivLineEnabled
            if (hideDivLineEnabled)
                divider?.hide()
            else
                divider?.show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0, the title placeholder, gets the title layout; any other type gets the playlist
        // row layout.
        return if (viewType == 0) {
            val titleItemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_type_title, parent, false)
            TitleViewHolder(titleItemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_playlist_video, parent, false)
            PlaylistItemHolder(itemView)
        }
    }

    /**
     * Title rows are not PlaylistItemHolder, so the safe cast skips them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? PlaylistItemHolder)?.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (items.isNotEmpty()) {
            // A null entry maps to 0 and a playlist maps to 1.
            if (items[position] == null) 0 else 1
        } else {
            super.getItemViewType(position)
        }
    }

    companion object
}
