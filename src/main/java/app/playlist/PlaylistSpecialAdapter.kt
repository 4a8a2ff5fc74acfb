/*
 * Shows three fixed built-in playlists (favorite, recent, most played) in that order. The rows use
 * the same layout as PlaylistAdapter, with PlaylistViewHolder doing the binding. Disabling drops
 * the count to zero and refreshes the whole list. handleSpecialId refreshes single rows by
 * position, so it depends on the order of playlists.
 */
package app.playlist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.videos.PlaylistSpecial

@SuppressLint("NotifyDataSetChanged")
class PlaylistSpecialAdapter(
    private val mPlayListCallBack: PlaylistAdapter.PlayListCallback
) : RecyclerView.Adapter<PlaylistViewHolder>() {

    /**
     * This order fixes the positions: favorite at 0, recent at 1, most played at 2, which
     * handleSpecialId relies on.
     */
    private val playlists = listOf(
        PlaylistSpecial.favoritePlaylist,
        PlaylistSpecial.recentPlaylist,
        PlaylistSpecial.mostPlayPlaylist
    )
    private var enabled = true

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enable: Boolean) {
        // The list is refreshed only on a real change.
        if (enable != enabled) {
            enabled = enable
            notifyDataSetChanged()
        }
    }

    // The first id refreshes the favorite row, the other two refresh the remaining rows
    fun handleSpecialId(id: Long) {
        // A disabled adapter has no rows to refresh; ids that match no branch are also ignored.
        if (!enabled) return
        when (id) {
            -99999L -> {
                notifyItemChanged(0)
            }

            -1000L, -1001L -> {
                notifyItemRangeChanged(1, 2)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (enabled) {
            playlists.size
        } else {
            0
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every row shares one view type.
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_playlist_video, parent, false)
        return PlaylistViewHolder(itemView, mPlayListCallBack)
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        holder.bind(playlists[position])
    }
}
