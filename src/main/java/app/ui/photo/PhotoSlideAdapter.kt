/*
 * Shows Photo items in RecyclerView items, each with a zoomable TouchImageView and a fallback
 * ImageView that replaces it when loading fails. Holders are tracked while attached to the window,
 * so setPhotos can reload them and resetAllZoom can reset them. The first holder laid out measures
 * the image size, which is stored on the adapter and reused for every later scaled load. Taps are
 * passed to onPhotoClick: a single tap or fallback click passes true, and a double tap passes
 * false.
 */
package app.ui.photo

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestListener
import com.ortiz.touchview.TouchImageView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.MusicUtils
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import java.util.WeakHashMap

class PhotoSlideAdapter(
    private val onPhotoClick: ((visible: Boolean) -> Unit)? = null
) : RecyclerView.Adapter<PhotoSlideAdapter.PhotoViewHolder>() {

    /**
     * setPhotos replaces this list as a whole, and getPhotos returns the live list.
     */
    private var photos = mutableListOf<Photo>()
    /**
     * Set only while attached, and used to post reloads after list changes.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Zero until a holder has been measured; after that, loads in every holder share these values.
     */
    private var imageWidth = 0
    private var imageHeight = 0

    /**
     * Keys are the holders currently attached to the window, and the values are unused. Weak keys
     * do not keep holders in memory.
     */
    private val holders = WeakHashMap<PhotoViewHolder, Unit>()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * When the count changes, only the tail is notified, for example 3 to 5 gives inserted(3, 2)
     * and 5 to 3 gives removed(3, 2). A reload of the attached holders is then posted, because
     * items at positions that still exist may have changed without any notification. When the
     * count is equal, the whole set is notified as changed.
     */
    fun setPhotos(photos: Collection<Photo>) {
        val initCount = this.photos.size
        this.photos = ArrayList(photos)
        val diff = this.photos.size - initCount
        if (initCount != this.photos.size) {
            if (diff > 0) {
                notifyItemRangeInserted(initCount, diff)
            } else if (diff < 0) {
                notifyItemRangeRemoved(this.photos.size, -diff)
            }
            recyclerView?.post {
                reloadVisibleHolders()
            }

        } else {
            notifyDataSetChanged()
        }
    }

    private fun reloadVisibleHolders() {
        holders.keys.forEach { it.reloadPhoto() }
    }

    fun getPhotos() = photos

    fun getOnPhotoClick() = onPhotoClick

    /**
     * Returns null for an index out of range instead of throwing.
     */
    fun getPhoto(position: Int): Photo? {
        return if (position in 0 until photos.size) photos[position] else null
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        // Records the position so that reloadPhoto can look up the current photo later.
        holder.setBoundPosition(position)
        holder.bindPhoto(photos[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_photo_slide,
            parent,
            false
        )
        return PhotoViewHolder(view)
    }

    /**
     * Paired with the removal on detach, so holders holds only the holders on screen.
     */
    override fun onViewAttachedToWindow(holder: PhotoViewHolder) {
        holders[holder] = Unit
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: PhotoViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holders.remove(holder)
    }

    fun resetAllZoom() {
        holders.keys.forEach { it.resetZoom() }
    }

    override fun getItemCount() = photos.size

    inner class PhotoViewHolder(view: View) : BaseViewHolder(view) {

        /**
         * The last photo bound here. A matching id makes bindPhoto skip the reload.
         */
        private var photo: Photo? = null
        /**
         * Set on a double tap to the inverse of isZoomed as read at that moment. If set, the next
         * confirmed single tap skips reporting true once and then clears it.
         */
        private var zoomed = false
        /**
         * While true, taps on the touch image are not consumed, and the fallback image's click
         * reports instead.
         */
        private var loadFailed = false

        private val touchImage: TouchImageView = view.findViewById(R.id.touch_iv_preview)!!
        private val defaultImage: ImageView = view.findViewById(R.id.iv_preview_default)!!

        init {
            touchImage.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    if (loadFailed) return false
                    if (!zoomed) onPhotoClick?.invoke(true)
                    zoomed = false
                    return true
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    if (loadFailed) return false
                    zoomed = !touchImage.isZoomed
                    onPhotoClick?.invoke(false)
                    return true
                }

                override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                    return false
                }
            })
            defaultImage.setOnClickListener(this::onDefaultImageClick)
        }

        private fun onDefaultImageClick(view: View) {
            onPhotoClick?.invoke(true)
        }

        /**
         * Rebinding the same id does nothing and keeps the current zoom. A new photo resets the
         * zoom, shows the touch image and starts a load.
         */
        fun bindPhoto(photo: Photo) {
            if (this.photo?.id != photo.id) {
                this.photo = photo
                resetZoom()
                showTouchImage()
                // Without a size, the load waits until layout has run and then stores this view's
                // measured width and height for all holders.
                if (imageWidth == 0 || imageHeight == 0) {
                    touchImage.post {
                        imageWidth = touchImage.width
                        imageHeight = touchImage.height
                        MusicUtils.loadPhotoScaled(
                            touchImage.context, photo, R.drawable.ic_tab_photo_regular,
                            touchImage, imageWidth, imageHeight, PhotoLoadListener(this@PhotoViewHolder)
                        )
                    }
                } else {
                    // This listener does the same work as PhotoLoadListener, writing to this
                    // holder's state directly.
                    MusicUtils.loadPhotoScaled(
                        touchImage.context,
                        photo,
                        R.drawable.ic_tab_photo_regular,
                        touchImage,
                        imageWidth,
                        imageHeight,
                        object : RequestListener<String, GlideDrawable> {
                            override fun onResourceReady(
                                resource: GlideDrawable?,
                                model: String?,
                                target: Target<GlideDrawable>?,
                                fromCache: Boolean,
                                first: Boolean
                            ): Boolean {
                                loadFailed = false
                                // Returning false leaves Glide to put the resource on the target
                                // itself.
                                return false
                            }

                            override fun onException(
                                e: Exception?,
                                s: String?,
                                j: Target<GlideDrawable>?,
                                z: Boolean
                            ): Boolean {
                                // Swaps to the fallback image and turns off tap handling on the
                                // touch image.
                                showTouchImage(false)
                                loadFailed = true
                                return false
                            }
                        })
                }
            }
        }

        /**
         * Reads the photo again at the bound position from the current list. Because bindPhoto
         * checks the id, only changed photos are reloaded.
         */
        fun reloadPhoto() {
            if (boundPosition in 0 until photos.size) {
                (photos[boundPosition] as? Photo)?.let { photo: Photo ->
                    bindPhoto(photo)
                }
            }
        }

        fun resetZoom() = touchImage.resetZoom()

        /**
         * The two views are switched together, so only one of them is shown at a time.
         */
        fun showTouchImage(shown: Boolean = true) {
            if (shown) {
                touchImage.show()
                defaultImage.hide()
            } else {
                defaultImage.show()
                touchImage.hide()
            }
        }

        /**
         * Works through an explicitly passed holder. It is created only for the first load, after
         * measurement.
         */
        inner class PhotoLoadListener(private val holder: PhotoViewHolder) :
            RequestListener<String, GlideDrawable> {

            override fun onResourceReady(
                resource: GlideDrawable?,
                model: String?,
                target: Target<GlideDrawable>?,
                fromCache: Boolean,
                first: Boolean
            ): Boolean {
                holder.loadFailed = false
                return false
            }

            override fun onException(
                e: Exception?,
                s: String?,
                j: Target<GlideDrawable>?,
                z: Boolean
            ): Boolean {
                // Returning false after the swap leaves Glide's own error handling in place.
                holder.showTouchImage(false)
                holder.loadFailed = true
                return false
            }
        }
    }
}
