package app.photo.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.custom.RatioFrameLayout
import com.obralix.music.ui.photo.create_video.preview.ratio.Ratio
import com.obralix.music.utils.MusicUtils
import java.util.WeakHashMap

class PhotoPreviewAdapter : RecyclerView.Adapter<PhotoPreviewAdapter.PhotoViewHolder>() {

    private var photos: MutableList<Photo> = mutableListOf()
    private var ratio: Float = Ratio.RATIO_9_16.ratio
    private var recyclerView: RecyclerView? = null
    /**
     * Weak keys, so this set alone never keeps a holder alive; entries are added on attach and
     * removed on recycle, so a detached holder kept in the view cache is refreshed too.
     */
    private val boundHolders = WeakHashMap<PhotoViewHolder, Unit>()

    var previewWidth = 0
        private set
    var previewHeight = 0
        private set

    private fun refreshHolders() {
        for (holder in boundHolders.keys) {
            holder.rebindCurrentPhoto()
        }
    }

    fun setPhotos(photoList: Collection<Photo>) {
        val oldSize = photos.size
        photos = photoList.toMutableList()
        // Only the size change is notified, and only at the tail. For example, 5 to 8 inserts
        // positions 5..7, and 8 to 5 removes 5..7. Positions both lists share are refreshed later
        // by refreshHolders.
        val delta = photos.size - oldSize
        when {
            delta > 0 -> notifyItemRangeInserted(oldSize, delta)
            delta < 0 -> notifyItemRangeRemoved(photos.size, -delta)
        }
        // Once the RecyclerView has handled the change, rebind the bound holders.
        recyclerView?.post { refreshHolders() }
    }

    fun getPhoto(position: Int): Photo? {
        return photos.getOrNull(position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_photo_preview, parent, false)
        return PhotoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val photo = photos[position]
        holder.bindPhoto(photo)
    }

    override fun onViewAttachedToWindow(holder: PhotoViewHolder) {
        // Holders are tracked from attach to recycle so that list or ratio changes can rebind them.
        boundHolders[holder] = Unit
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewRecycled(holder: PhotoViewHolder) {
        super.onViewRecycled(holder)
        boundHolders.remove(holder)
    }

    override fun getItemCount(): Int = photos.size

    inner class PhotoViewHolder(view: View) : BaseViewHolder(view) {
        private val imageView: ImageView = itemView.findViewById(R.id.iv_preview_default)
        private val ratioFrameLayout: RatioFrameLayout = itemView.findViewById(R.id.frame_ratio)
        private var photo: Photo? = null

        fun bindPhoto(photo: Photo) {
            this.photo = photo
            // The size is cached for the whole adapter from the first holder that is measured.
            // Until then, loading waits for a post so the view has laid-out dimensions.
            if (previewWidth != 0 && previewHeight != 0) {
                MusicUtils.loadPhotoScaled(
                    imageView.context,
                    photo,
                    R.drawable.ic_tab_photo_regular,
                    imageView,
                    previewWidth,
                    previewHeight,
                    null
                )
            } else {
                imageView.post {
                    previewWidth = imageView.width
                    previewHeight = imageView.height
                    MusicUtils.loadPhotoScaled(
                        imageView.context,
                        photo,
                        R.drawable.ic_tab_photo_regular,
                        imageView,
                        previewWidth,
                        previewHeight,
                        null
                    )
                }
            }

            ratioFrameLayout.setRatio(ratio)
        }

        fun rebindCurrentPhoto() {
            // Rebinds only when absoluteAdapterPosition is a valid index into photos; -1 or an index past the end is
            // ignored.
            val position = absoluteAdapterPosition
            if (position > -1 && position < photos.size) {
                bindPhoto(photos[position])
            }
        }
    }

    fun setRatio(newRatio: Float) {
        ratio = newRatio
        // Bound holders get the new ratio at once; the others get it on their next bind.
        refreshHolders()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
