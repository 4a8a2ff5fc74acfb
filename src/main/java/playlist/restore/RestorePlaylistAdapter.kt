/*
 * Shows a list of video playlists as checkable rows and reports user choices through a listener.
 * updateItems replaces the whole list and the listener, then redraws every row. Each bind passes
 * through setBoundPosition in the inner holder, which reads the shared list by position. Row taps
 * change the selection stored on the playlist object itself.
 */
package playlist.restore

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.base.BaseViewHolder

class RestorePlaylistAdapter : RecyclerView.Adapter<BaseViewHolder>() {

	/**
	 * Selection lives on these playlist objects, so it survives row recycling and rebinding.
	 */
	private val items = mutableListOf<VideoPlaylist>()
	private var listener: OnPlaylistListener? = null

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.item_restore_playlist, parent, false)
		return PlaylistViewHolder(view)
	}

	override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
		// All binding work happens in the holder, which needs this position to index items.
		holder.setBoundPosition(position)
	}

	/**
	 * Update ui items
	 *
	 * @param data items
	 * @param onListener listener
	 */
	@SuppressLint("NotifyDataSetChanged")
	fun updateItems(data: List<VideoPlaylist>, onListener: OnPlaylistListener) {
		// Clearing first makes data replace the old rows rather than append to them.
		items.clear()
		items.addAll(data)

		// Until the first call, the listener is null and the taps below change selection without
		// reporting it.
		this.listener = onListener
		notifyDataSetChanged()
	}

	override fun getItemCount(): Int = items.size

	inner class PlaylistViewHolder(itemView: View) : BaseViewHolder(itemView) {

		private val coverImage = itemView.findViewById<AppCompatImageView>(R.id.iv_item_cover)
		private val nameText = itemView.findViewById<TextView>(R.id.tv_item_name)
		private val infoText = itemView.findViewById<TextView>(R.id.tv_item_info)
		private val existText = itemView.findViewById<TextView>(R.id.tv_already_exist)
		private val checkBox = itemView.findViewById<CheckBox>(io.paperdb.R.id.checkbox)
		private val infoIcon = itemView.findViewById<AppCompatImageView>(R.id.iv_info)

		override fun setBoundPosition(position: Int) {
			super.setBoundPosition(position)
			val item = items[position]

			// Plural only above one: videoCount 3 picks videos, while 1, 0 or null pick video.
			val totalVideos = if ((item.videoCount ?: 0) > 1) {
				itemView.context.getString(R.string.videos)
			} else {
				itemView.context.getString(R.string.video)
			}

			nameText.text = item.displayName
			infoText.text = String.format("%1s %2s", item.videoCount, totalVideos)
			checkBox.isChecked = item.isSelected

			// The listener gets the already toggled value, so it never reads a stale isSelected.
			itemView.setOnClickListener {
				val selected = !item.isSelected
				item.isSelected = selected
				checkBox.isChecked = selected
				listener?.onItemSelected(item, selected)
			}

			// The info icon shows only for existing playlists, so onItemClick can fire only for
			// them.
			if (item.isAlreadyExist) {
				existText.visibility = View.VISIBLE
				infoIcon.visibility = View.VISIBLE
			} else {
				existText.visibility = View.GONE
				infoIcon.visibility = View.GONE
			}

			infoIcon.setOnClickListener {
				listener?.onItemClick(item)
			}
		}
	}

	interface OnPlaylistListener {
		fun onItemClick(playlist: VideoPlaylist)
		fun onItemSelected(playlist: VideoPlaylist, selected: Boolean)
	}
}
