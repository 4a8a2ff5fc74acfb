/*
 * Shows a filterable list of Photo items in a RecyclerView, with one thumbnail and a favorite
 * badge per row. onBindViewHolder calls PhotoViewHolder.bind, which checks for a GIF on a new
 * thread and then posts the actual image load to the main thread through the holder's handler.
 * onViewAttachedToWindow and onViewDetachedFromWindow call resumeLoading and cancelLoading and
 * keep attachedHolders up to date, so showFilteredItems can rebind the visible rows after the list
 * changes. filterItems matches titles against the query, and the result reaches the screen through
 * showFilteredItems, which replaces photos.
 */
package com.obralix.music.ui.photo.local.adapter

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.playlist.addsong.FilterableListAdapter
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.DebouncedClickListener
import com.obralix.music.utils.MusicUtils
import com.utility.UtilsLib
import java.util.Locale
import java.util.WeakHashMap

class PhotoAdapter : FilterableListAdapter<Photo>() {
    private var recyclerView: RecyclerView? = null
    /**
     * The list on screen; getItemCount, onBindViewHolder, currentPhoto and rebind all index into
     * it, and only showFilteredItems replaces it.
     */
    private var photos: List<Photo> = emptyList()
    /**
     * Used as a set of holders between attach and detach; weak keys mean a holder that is never
     * removed is not kept reachable by this map alone.
     */
    private val attachedHolders = WeakHashMap<PhotoViewHolder, Unit>()
    private var listener: OnPhotoClickListener? = null

    interface OnPhotoClickListener {
        fun onPhotoClick(photo: Photo, position: Int)
        fun onPhotoLongClick(photo: Photo)
    }

    fun setListener(listener: OnPhotoClickListener?) {
        this@PhotoAdapter.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class PhotoViewHolder(view: View) : BaseViewHolder(view) {
        private val avatarView: ImageView = view.findViewById(R.id.iv_photo_avatar)
        private val favoriteView: ImageView = view.findViewById(R.id.iv_fav)
        /**
         * Written only by the click listener, just before onPhotoClick is called.
         */
        private var position = 0
        /**
         * The photo from the last bind; bind compares the new photo against it to skip reloading
         * the same id or resetting an unchanged favorite badge.
         */
        private var boundPhoto: Photo? = null

        // Set when a pending load was cancelled, so the next bind loads again
        private var cancelled = false

        // 1 = bound, 2 = attached to window, 3 = detached from window
        private var state = 0
        private val handler = Handler(Looper.getMainLooper())

        @Volatile
        private var loadThread: Thread? = null

        @Volatile
        private var pendingLoad: Runnable? = null
        /**
         * The Glide target from the latest load; cancelLoading clears it only while its request
         * has not completed.
         */
        private var loadTask: com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable>? = null

        init {
            // A click reports currentPhoto, the item now at the adapter position, which can differ
            // from boundPhoto until rebindHolders runs; a long click reports boundPhoto.
            itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    position = absoluteAdapterPosition
                    val photo = currentPhoto
                    if (photo != null) listener?.onPhotoClick(photo, position)
                }
            })

            itemView.setOnLongClickListener {
                boundPhoto?.let { listener?.onPhotoLongClick(it) }
                true
            }
        }

        fun bind(photo: Photo) {
            val previous = boundPhoto
            boundPhoto = photo

            // For example, the first bind loads because previous is null; a rebind with the same
            // id after cancelLoading loads again because cancelled is true; the same id without a
            // cancel keeps the current image.
            val shouldLoad = previous == null || photo.id != previous.id || cancelled
            if (shouldLoad) {
                cancelled = false
                val t = Thread {
                    val isGif = MusicUtils.isGifFile(photo.data)
                    val run = Runnable {
                        // This runs on the main thread. If the holder was cancelled or rebound to
                        // another id while the worker ran, the result is dropped, so a slow worker
                        // cannot draw an old photo over a newer one.
                        if (cancelled || boundPhoto?.id != photo.id) return@Runnable
                        pendingLoad = null
                        loadTask = MusicUtils.loadCoverConditional(
                            isGif, avatarView.context, photo.data, R.drawable.ic_tab_photo_regular, avatarView
                        )
                    }
                    // Stored before posting so cancelLoading can take the runnable off the handler
                    // queue.
                    pendingLoad = run
                    handler.post(run)
                    loadThread = null
                }
                loadThread = t
                t.start()
            }

            if (previous == null || photo.isFavorite != previous.isFavorite) {
                if (photo.isFavorite) favoriteView.show()
                else favoriteView.hide()
            }

            // Marks a fresh bind so that resumeLoading, which runs on attach, does not bind a
            // second time.
            state = 1
        }

        val currentPhoto: Photo?
            get() {
                val pos = absoluteAdapterPosition
                // Returns null when the index from absoluteAdapterPosition is outside photos, e.g. after the list
                // shrank.
                return if (pos in 0 until photos.size) {
                    photos[pos]
                } else {
                    null
                }
            }

        fun rebind() {
            val pos = absoluteAdapterPosition
            // A position of -1 or one past the end of photos is skipped, and the holder keeps its
            // old content.
            if (pos > -1 && pos < photos.size) {
                bind(photos[pos])
            }
        }

        fun resumeLoading() {
            // A holder reattached without a fresh bind (state 0 or 3) binds the photo now at its
            // position. bind reloads only if the id changed or a load was cancelled.
            if (state != 1) {
                rebind()
            }
            state = 2
        }

        /**
         * A load can be pending in three stages: the worker thread, the posted runnable, or the
         * Glide request. Each stage still pending sets cancelled so the next bind reloads even for
         * the same id, and state 3 makes the next attach rebind.
         */
        fun cancelLoading() {
            val t = loadThread
            if (t != null) {
                cancelled = true
                loadThread = null
                if (t.isAlive) {
                    Thread {
                        try {
                            t.interrupt()
                        } catch (ignored: Exception) {
                        }
                    }.start()
                }
            }
            val run = pendingLoad
            if (run != null) {
                cancelled = true
                handler.removeCallbacks(run)
            }
            val task = loadTask
            // A completed request is left alone, so an image that has finished loading stays
            // visible.
            if (task != null && task.request?.isComplete != true) {
                cancelled = true
                com.bumptech.glide.Glide.clear(task)
                loadTask = null
            }
            state = 3
        }
    }

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        // Kept for the post in showFilteredItems; while it is null that post does not happen.
        recyclerView = rv
        super.onAttachedToRecyclerView(rv)
    }

    override fun onDetachedFromRecyclerView(rv: RecyclerView) {
        recyclerView = null
        super.onDetachedFromRecyclerView(rv)
    }

    /**
     * An empty query returns items itself. Otherwise a photo is kept when its lowercased title
     * contains q, so "bea" keeps "Beach.jpg"; null photos and empty titles are skipped. The scan
     * returns an empty list as soon as q differs from the adapter's current query.
     */
    override fun filterItems(query: CharSequence?): List<Photo> {
        if (UtilsLib.isEmptyList(items)) return mutableListOf()
        var filteredItems: MutableList<Photo> = ArrayList()
        val q = query.toString().trim().lowercase(Locale.getDefault())
        if (q.isEmpty()) {
            filteredItems = items!!
        } else {
            for (photo in items) {
                if (!TextUtils.equals(q, this.query.lowercase(Locale.getDefault()))) {
                    return mutableListOf()
                }
                if (photo != null && !photo.title.isNullOrEmpty()) {
                    val nameLower = photo.title.lowercase(Locale.getDefault())
                    if (nameLower.contains(q)) filteredItems.add(photo)
                }
            }
        }
        return filteredItems
    }

    /**
     * Does nothing.
     */
    override fun onFilterCleared() {}

    override fun showAllItems(items: List<Photo>) {
        showFilteredItems(items)
    }

    override fun showFilteredItems(filteredItems: List<Photo>) {
        val prevCount = photos.size
        photos = filteredItems
        val currentCount = filteredItems.size

        // Only the count change is signalled, at the tail. For example, 10 to 7 items calls notifyItemRangeRemoved(7,
        // 3), and 4 to 9 calls notifyItemRangeInserted(4, 5). Rows that stay are refreshed by rebindHolders.
        val countDiff = currentCount - prevCount

        if (countDiff > 0) {
            notifyItemRangeInserted(prevCount, countDiff)
        } else if (countDiff < 0) {
            // photos.size here equals currentCount, so 10 to 7 removes rows 7 through 9.
            notifyItemRangeRemoved(photos.size, -countDiff)
        }

        // Posted so the rebind runs after the RecyclerView handles the notify call; bind reloads
        // only rows whose photo id changed.
        recyclerView?.post { rebindHolders() }
    }

    fun rebindHolders() {
        for (holder in attachedHolders.keys) {
            holder.rebind()
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is PhotoViewHolder) {
            // position comes from the RecyclerView and stays below getItemCount, which is
            // photos.size.
            holder.bind(photos[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
        return PhotoViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        if (holder is PhotoViewHolder) {
            holder.resumeLoading()
            attachedHolders[holder] = Unit
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        // Leaving the set before cancelling means a rebindHolders pass that runs later skips this
        // holder.
        super.onViewDetachedFromWindow(holder)
        if (holder is PhotoViewHolder) {
            attachedHolders.remove(holder)
            holder.cancelLoading()
        }
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same layout, so there is one fixed view type.
        return 1
    }
}
