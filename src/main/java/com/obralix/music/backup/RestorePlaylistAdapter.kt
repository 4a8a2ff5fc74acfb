package com.obralix.music.backup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.Playlist
import com.obralix.music.ui.base.BaseViewHolder

/**
 * A RecyclerView adapter lets the user pick which backed-up playlists to restore. Selection is
 * kept in each Playlist's isSelected flag, not in the adapter, so it survives row recycling and
 * the caller can see it on its own objects. Tapping a row flips that flag and reports the new
 * state through OnPlaylistActionListener. Playlists flagged as already existing also show a marker
 * and an info icon, whose tap is reported separately.
 */
class RestorePlaylistAdapter : RecyclerView.Adapter<BaseViewHolder?>() {
    private var listener: OnPlaylistActionListener? = null
    /**
     * Entries are typed nullable, but setBoundPosition dereferences them with !!, so every entry
     * must be non-null.
     */
    private val playlists: MutableList<Playlist?> = mutableListOf()

    fun updateData(data: List<Playlist?>, onListener: OnPlaylistActionListener) {
        playlists.clear()
        playlists.addAll(data)
        listener = onListener
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return playlists.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_restore_playlist, parent, false)
        return PlaylistViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setBoundPosition(position)
    }

    interface OnPlaylistActionListener {
        fun onPlaylistChecked(playlist: Playlist?, check: Boolean)
        fun onPlaylistInfoClick(playlist: Playlist?)
    }

    inner class PlaylistViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val coverImage: AppCompatImageView = itemView.findViewById(R.id.iv_item_cover)
        private val nameText: TextView = itemView.findViewById(R.id.tv_item_name)
        private val infoText: TextView = itemView.findViewById(R.id.tv_item_info)
        private val alreadyExistText: TextView = itemView.findViewById(R.id.tv_already_exist)
        private val checkBox: CheckBox = itemView.findViewById(io.paperdb.R.id.checkbox)
        private val infoIcon: AppCompatImageView = itemView.findViewById(R.id.iv_info)
        override fun setBoundPosition(position: Int) {
            super.setBoundPosition(position)
            val playlist = playlists[position]
            // Only counts above 1 take the plural string. For example, 0 and 1 both show "song",
            // and 2 shows "songs".
            val songsString: String = if (playlist!!.noOfTracks > 1)
                itemView.context.getString(R.string.songs)
            else
                itemView.context.getString(R.string.song)
            nameText.text = playlist.showedPlaylistName
            // The 1 and 2 in the format are minimum field widths, not argument indexes. The
            // arguments are used in order, so 12 and "songs" give "12 songs".
            infoText.text = String.format("%1s %2s", playlist.noOfTracks, songsString)
            checkBox.isChecked = playlist.isSelected

            itemView.setOnClickListener { v: View? ->
                playlist.isSelected = !playlist.isSelected
                checkBox.isChecked = playlist.isSelected
                if (listener != null) {
                    listener!!.onPlaylistChecked(playlist, checkBox.isChecked)
                }
            }
            // Both branches set visibility because holders are reused, and a previous row's state
            // would otherwise stay visible.
            if (playlist.isAlreadyExist) {
                alreadyExistText.visibility = View.VISIBLE
                infoIcon.visibility = View.VISIBLE
            } else {
                alreadyExistText.visibility = View.GONE
                infoIcon.visibility = View.GONE
            }
            // The handler is attached on every bind, but it can only fire while the icon is
            // visible, which is only for existing playlists.
            infoIcon.setOnClickListener { v: View? ->
                if (listener != null) {
                    listener!!.onPlaylistInfoClick(playlist)
                }
            }
        }
    }
}
