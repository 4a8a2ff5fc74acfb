/*
 * Shows album photo folders in a RecyclerView, one row per AlbumPhoto, with a title, a pluralized
 * count and an optional divider. updatePhotos replaces the adapter's own list and redraws every
 * row. onBindViewHolder stores each row's position in its holder before filling it, and the
 * holder's click listeners read that position back to find the item and pass it to the callback
 * given through setCallback. Clicks do nothing until a callback is set.
 */
package ui.folderphoto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.DebouncedClickListener
import java.util.Locale

class FolderPhotoAdapter:RecyclerView.Adapter<FolderPhotoAdapter.FolderPhotoViewHolder>() {
    /**
     * The adapter's own copy of the items; updatePhotos refills it and keeps no reference to the
     * caller's list.
     */
    private val photos = mutableListOf<AlbumPhoto>()
    private var callback:FolderPhotoCallBack? = null

    inner class FolderPhotoViewHolder (view: View): BaseViewHolder(view) {
        private val titleView = view.findViewById<TextView>(R.id.tv_folder_title)
        private val countView = view.findViewById<TextView>(R.id.tv_folder_count)
        private val contentView = view.findViewById<ViewGroup>(R.id.rl_content_view)
        /**
         * These two lookups are nullable, so the ad container and the divider are skipped when the
         * inflated layout lacks them.
         */
        private val adsContainer = view.findViewById<ViewGroup?>(R.id.item_ads_container)
        private val divider = view.findViewById<View?>(R.id.v_div_line)

        init {
            val listClickView = listOf(titleView, view)
            listClickView.forEach { view ->
                view.setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(v: View?) {
                        // This is the position stored by onBindViewHolder. It is checked against
                        // the list size, so a click that arrives after the list shrank is ignored.
                        val position = boundPosition
                        if (position >= 0 && position < photos.size) {
                            callback?.onPhotoClick(photos[position])
                        }
                    }
                })
            }
        }

        fun bind(albumPhoto: AlbumPhoto) {
            // Rows are recycled, so every bind hides the ad area and shows the content again.
            adsContainer?.visibility = View.GONE
            contentView.visibility = View.VISIBLE
            titleView.text = albumPhoto.albumName
            // Counts above 1 take the plural string, while 0 and 1 take the singular. For example,
            // 3 gives "3 " followed by the plural text.
            val photoString = if (albumPhoto.photoCount > 1) {
                countView.context.getString(R.string.photos)
            } else {
                countView.context.getString(R.string.photo)
            }
            countView.text = String.format(
                Locale.getDefault(),
                "%d %s",
                albumPhoto.photoCount,
                photoString
            )

            if (PreferenceHelper.hideDivLineEnabled) {
                divider?.hide()
            } else {
                divider?.show()
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FolderPhotoViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_folder_photo, parent, false)
        return FolderPhotoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    override fun onBindViewHolder(
        holder: FolderPhotoViewHolder,
        position: Int
    ) {
        // This must come before bind so the click listeners see this row's position.
        holder.setBoundPosition(position)
        holder.bind(photos[position])
    }

    fun updatePhotos(folderPhotoList: List<AlbumPhoto>, onNotify: Runnable?) {
        photos.clear()
        photos.addAll(folderPhotoList)
        notifyDataSetChanged()
        // Runs right after the full refresh is requested, on the same thread.
        onNotify?.run()
    }

    fun setCallback(folderPhotoCallBack: FolderPhotoCallBack) {
        this.callback = folderPhotoCallBack
    }

    /**
     * Callback interface for photo folder item events.
     */
    interface FolderPhotoCallBack {
        fun onPhotoClick(albumPhoto: AlbumPhoto)
    }
}
