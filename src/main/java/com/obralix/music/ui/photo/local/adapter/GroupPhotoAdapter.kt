/*
 * Shows a mixed list in which String entries are date-group headers and Photo entries are
 * thumbnails. showFilteredItems replaces the list but only notifies the size change. It then posts
 * refreshHolders, which rebinds every attached holder from its stored position. Each photo holder
 * loads its thumbnail on a short worker thread, which posts a main-thread runnable that starts a
 * Glide load. Detaching the holder cancels any stage still pending. filterItems regroups the list
 * given to setPhotoList using the type given to setGroupType, so both should be set before
 * filtering.
 */
package com.obralix.music.ui.photo.local.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.data.models.photo.mapToGroupDate
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.playlist.addsong.FilterableListAdapter
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.DebouncedClickListener
import com.obralix.music.utils.MusicUtils
import com.utility.UtilsLib
import app.image.ResourceReadyTarget
import com.bumptech.glide.Glide
import java.util.ArrayList
import java.util.Locale
import java.util.WeakHashMap
import com.bumptech.glide.load.resource.drawable.GlideDrawable

class GroupPhotoAdapter(private val context: Context) : FilterableListAdapter<Any>() {

    companion object {
        private const val TYPE_GROUP = 0
        private const val TYPE_ITEM = 1
    }

    /**
     * Held only while attached, so the refresh after a list change can be posted to its message
     * queue.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }


    private var photoLocalCallback: PhotoAdapter.OnPhotoClickListener? = null
    private var groupType = 0
    /**
     * A value of -1 means "not counted yet". It is reset whenever the list is replaced.
     */
    private var cachedPhotoCount = -1
    private val displayedItems: MutableList<Any> = ArrayList()
    /**
     * Tracks the holders currently attached to the window. Its weak keys let holders that the
     * RecyclerView discards without a detach be collected.
     */
    private val boundHolders = WeakHashMap<BaseViewHolder, Unit>()
    /**
     * Used only to rebuild groups for a non-empty query. An empty query returns the base items
     * instead.
     */
    private var photoList: List<Photo> = emptyList()

    override fun showAllItems(items: List<Any>) {
        showFilteredItems(items)
    }

    override fun showFilteredItems(items: List<Any>) {
        // For example, going from 10 to 7 entries notifies removal of positions 7 to 9 only.
        // Positions 0 to 6 get their new content through the posted refreshHolders.
        val oldSize = displayedItems.size
        cachedPhotoCount = -1
        displayedItems.clear()
        displayedItems.addAll(items)
        // Only the size change is notified; attached holders are refreshed after the post below
        val diff = displayedItems.size - oldSize
        if (diff > 0) {
            notifyItemRangeInserted(oldSize, diff)
        } else if (diff < 0) {
            notifyItemRangeRemoved(displayedItems.size, -diff)
        }
        // Posting runs the refresh in a later main-thread message, after the RecyclerView has
        // handled the range notification.
        recyclerView?.post { refreshHolders() }
    }

    fun getPhotoCount(): Int {
        if (cachedPhotoCount == -1) {
            // Counts photos only and excludes header strings, so it is the number shown, not
            // getItemCount.
            cachedPhotoCount = displayedItems.count { it is Photo }
        }
        return cachedPhotoCount
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        // Registered before onViewAttached, so a holder that rebinds here is already known to
        // refreshHolders.
        boundHolders[holder] = Unit
        (holder as? PhotoItemViewHolder)?.onViewAttached()
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        boundHolders.remove(holder)
        (holder as? PhotoItemViewHolder)?.onViewDetached()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The position stored here is what refreshPhoto, refreshHeader and getPhotoWithPosition
        // read back later.
        holder.setBoundPosition(position)
        when (holder) {
            is PhotoItemViewHolder -> {
                val photo = displayedItems[position] as Photo
                holder.bind(photo)
            }

            is GroupHeaderViewHolder -> {
                val header = displayedItems[position] as String
                holder.setHeader(header)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
            return PhotoItemViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_photo, parent, false)
            return GroupHeaderViewHolder(view)
        }
    }

    /**
     * Any entry that is not a Photo becomes a header. onBindViewHolder then casts it to String, so
     * entries must be Photo or String.
     */
    override fun getItemViewType(position: Int): Int =
        when (displayedItems[position]) {
            is Photo -> TYPE_ITEM
            else -> TYPE_GROUP
        }

    /**
     * A null or empty base list yields an empty result. A query that is blank after trimming
     * returns the base items unchanged. Otherwise photos are matched case-insensitively by title,
     * so " Beach " matches "My BEACH day", and the matches are regrouped by groupType.
     */
    override fun filterItems(sequence: CharSequence): List<Any> {
        if (UtilsLib.isEmptyList(items) == false) {
            val text = sequence.toString().trim().lowercase(Locale.getDefault())
            return if (TextUtils.isEmpty(text)) {
                items!!
            } else {
                photoList.mapToGroupDate(groupType) { photo ->
                    !TextUtils.isEmpty(photo.title) && photo.title.lowercase(Locale.getDefault()).contains(text)
                }
            }
        }
        return ArrayList()
    }

    override fun onFilterCleared() {
    }

    override fun getItemCount(): Int {
        return displayedItems.size
    }

    inner class GroupHeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val totalCountView: TextView = itemView.findViewById(R.id.tv_total_count)

        fun setHeader(header: String) {
            totalCountView.text = header
        }

        fun refreshHeader() {
            val pos = getBoundPosition()
            if (pos in 0..<displayedItems.size) {
                (displayedItems[pos] as? String)?.let { setHeader(it) }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class PhotoItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private val avatarView: ImageView = itemView.findViewById(R.id.iv_photo_avatar)
        private val favView: ImageView = itemView.findViewById(R.id.iv_fav)

        /**
         * Bound to the main looper, so the thumbnail is applied on the UI thread even though the
         * load starts on a worker thread.
         */
        private val handler = Handler(Looper.getMainLooper())

        /**
         * Volatile because the worker thread clears it in loadThumbnail while the main thread
         * reads it on detach.
         */
        @Volatile
        private var loadThread: Thread? = null
        @Volatile
        private var pendingRunnable: Runnable? = null
        /**
         * The Glide target of the last load. Keeping it lets a detach clear a request that has not
         * finished.
         */
        private var loadTask: com.bumptech.glide.request.target.Target<GlideDrawable>? = null

        init {
            itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    // The photo and position are looked up at click time. Nothing is sent if the
                    // holder has no photo or its position is out of range.
                    getPhotoWithPosition()?.let { photo ->
                        photoLocalCallback?.onPhotoClick(photo.first, photo.second)
                    }
                }
            })
            itemView.setOnLongClickListener {
                getPhotoWithPosition()?.let { photo ->
                    photoLocalCallback?.onPhotoLongClick(photo.first)
                }
                // Returning true consumes the long press, so no normal click fires after it.
                true
            }
        }

        private var photo: Photo? = null
        private var cancelled = false
        /**
         * 0 means never bound, 1 bound, 2 attached and 3 detached. onViewAttached uses it to tell
         * whether a bind happened since the last detach.
         */
        private var bindState = 0

        fun bind(photo: Photo) {
            val oldPhoto = this.photo
            this.photo = photo

            // Rebinding the same photo id, as refreshHolders does, skips the reload unless the
            // earlier load was cancelled.
            if (oldPhoto == null || photo.id != oldPhoto.id ||
                cancelled
            ) {
                cancelled = false
                val thread = Thread { loadThumbnail(photo) }
                loadThread = thread
                thread.start()
            }

            // Skip favourite update if state hasn't changed
            if (oldPhoto == null || photo.isFavorite != oldPhoto.isFavorite) {
                if (photo.isFavorite)
                    favView.show()
                else
                    favView.hide()
            }
            bindState = 1
        }

        fun refreshPhoto() {
            val pos = getBoundPosition()
            if (pos == RecyclerView.NO_POSITION || pos < 0 || pos >= displayedItems.size) return
            (displayedItems[pos] as? Photo)?.let { bind(it) }
        }

        fun getPhotoWithPosition(): Pair<Photo, Int>? {
            val pos = getBoundPosition()
            return if (pos < 0 || pos >= displayedItems.size || photo == null) null else photo!! to pos
        }

        fun onViewAttached() {
            // A holder reattached without a bind since its detach is rebound to the photo now at
            // its position; cancelled is then true, so the thumbnail load restarts.
            if (bindState != 1) {
                refreshPhoto()
            }
            // Marks the holder as attached, so a later attach not preceded by a fresh bind will
            // refresh it.
            bindState = 2
        }

        fun onViewDetached() {
            // Cancel pending thread
            loadThread?.also { thread ->
                cancelled = true
                loadThread = null
                if (thread.isAlive) {
                    // Interrupt on a background thread
                    Thread { interruptThread(thread) }.start()
                }
            }
            pendingRunnable?.also {
                cancelled = true
                handler.removeCallbacks(it)
            }
            loadTask?.also {
                // A completed request is left in place, so the loaded image stays visible.
                if (it.request?.isComplete != true) {
                    cancelled = true
                    Glide.clear(it)
                    loadTask = null
                }
            }
            bindState = 3
        }

        private fun interruptThread(thread: Thread?) {
            try {
                // Any exception from the interrupt is ignored, since the holder has already let go
                // of the thread.
                thread?.interrupt()
            } catch (_: Exception) {
            }
        }

        /**
         * Runs on the worker thread: the GIF check happens off the main thread, and the Glide load
         * itself is handed to the handler.
         */
        private fun loadThumbnail(photo: Photo) {
            val isGif = MusicUtils.isGifFile(photo.data)
            val runnable = Runnable { applyThumbnail(isGif, photo) }
            pendingRunnable = runnable
            handler.post(runnable)
            loadThread = null
        }

        private fun applyThumbnail(isGif: Boolean, photo: Photo) {
            // Drops the result if the holder was rebound to another photo while this runnable
            // waited.
            if (this.photo?.id != photo.id) return
            pendingRunnable = null
            // pendingRunnable is cleared first, so a detach after this point no longer marks the
            // holder cancelled because of this runnable.
            if (cancelled) return
            loadTask = MusicUtils.loadCoverConditional(
                isGif,
                avatarView.context, photo.data, R.drawable.ic_tab_photo_regular, avatarView
            )
        }
    }

    private fun refreshHolders() {
        // Each attached holder reloads its entry from displayedItems at its stored position, which
        // updates rows whose positions were not notified.
        for (holder in boundHolders.keys) {
            when (holder) {
                is PhotoItemViewHolder -> holder.refreshPhoto()
                is GroupHeaderViewHolder -> holder.refreshHeader()
            }
        }
    }

    /**
     * Only affects the next filterItems call. It does not regroup or refresh the current list.
     */
    fun setGroupType(type: Int) {
        this.groupType = type
    }

    fun setPhotoLocalCallback(photoLocalCallback: PhotoAdapter.OnPhotoClickListener) {
        this.photoLocalCallback = photoLocalCallback
    }

    /**
     * Read only by filterItems for non-empty queries. Setting it does not change what is
     * displayed.
     */
    fun setPhotoList(items: List<Photo>) {
        this.photoList = items
    }
}
