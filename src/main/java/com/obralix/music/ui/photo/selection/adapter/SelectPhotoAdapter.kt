/*
 * Shows photos in a grid and lets the user tick them, keeping the selection both as an ordered
 * list and as a set of ids. Each bind starts a short background thread that posts a Glide
 * thumbnail load back to the main looper. Holders that are on screen are tracked weakly so that
 * any selection change can rebind them in place. Attaching and detaching a holder drives a small
 * state machine that cancels unfinished loads and forces a reload on the next bind.
 */
package com.obralix.music.ui.photo.selection.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.FirebaseEvents.logPopupEvent
import app.image.ResourceReadyTarget
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.video.youtube.setVisible
import com.obralix.music.utils.MusicUtils
import com.utility.UtilsLib
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import java.util.Locale
import java.util.WeakHashMap

class SelectPhotoAdapter(val screenName: String, context: Context) :
    RecyclerView.Adapter<SelectPhotoAdapter.PhotoViewHolder>() {
    /**
     * Copied on each setPhotos, so changes the caller makes to its own list later do not affect
     * this adapter.
     */
    private var photos: List<Photo> = ArrayList()

    /**
     * Holds the selection in the order the photos were ticked, and selectedIds mirrors it for fast
     * lookup. Both are always replaced or changed together.
     */
    private var selectedPhotos = ArrayList<Photo>()
    private var selectedIds = HashSet<Long>()
    private var selectAll = false

    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The reference is kept so that setPhotos can post updateHolders after the next layout
        // pass.
        this.recyclerView = recyclerView
        // Limit pool to prevent pre-allocated ViewHolders + images from occupying memory
        recyclerView.recycledViewPool.setMaxRecycledViews(0, 8)
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Two dp in pixels. bindPhoto uses multiples of it to size the badge padding.
     */
    private val paddingVertical by lazy { UtilsLib.convertDPtoPixel(context, 2) }

    /**
     * Used as a set of the holders that are on screen. Weak keys let a holder that RecyclerView
     * drops be collected without being removed here.
     */
    private val holders = WeakHashMap<PhotoViewHolder, Unit>()
    private var photoLocalCallBack: PhotoLocalCallBack? = null

    fun getSelectedPhotoList(): ArrayList<Photo> {
        return selectedPhotos
    }

    fun getSelectedCount(): Int {
        return selectedPhotos.size
    }

    /**
     * True only when the selection is non-empty and matches the photo count. For example, 5 photos
     * with 5 selected gives true. This relies on setPhotos removing selections whose photos are
     * gone.
     */
    fun isAllSelected(): Boolean =
        photos.isNotEmpty() && selectedPhotos.isNotEmpty() && selectedPhotos.size == photos.size

    fun getSelectAll(): Boolean {
        return selectAll
    }

    /**
     * Returns null rather than an empty array when nothing is selected. Ids come out in selection
     * order.
     */
    fun getSelectedIdArray(): LongArray? {
        if (selectedPhotos.isEmpty()) {
            return null
        }
        val size = selectedPhotos.size
        val selected = LongArray(size)
        for (idx in 0 until size) {
            selected[idx] = selectedPhotos[idx].id
        }
        return selected
    }

    /**
     * indexOf uses Photo equality, and an unknown photo gives -1, which is clamped to 0, so
     * callers land on the first item.
     */
    fun getPosition(photo: Photo): Int {
        if (photos.isEmpty()) {
            return 0
        }
        return Math.max(photos.indexOf(photo), 0)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder?.let {
            // The position is stored first so that rebindCurrent can later find this holder's
            // photo again.
            it.setBoundPosition(position)
            it.bindPhoto(photos[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        return PhotoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photo_selection, parent, false)
        )
    }

    override fun onViewAttachedToWindow(holder: PhotoViewHolder) {
        // onAttach rebinds if the holder was not freshly bound, for example when it is reattached
        // from the cache without a new bind.
        holders[holder] = Unit
        holder.onAttach()
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: PhotoViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Unregistering first keeps updateHolders from rebinding a holder whose load is being
        // cancelled.
        holders.remove(holder)
        holder.onDetach()
    }

    /**
     * Flips between selecting everything and nothing. With 10 photos and 3 selected, all 10 become
     * selected, and a second call clears them. The collections are replaced rather than cleared,
     * so lists handed out earlier by getSelectedPhotoList are left as they were.
     */
    fun toggleSelectAll() {
        if (photos.isEmpty()) return
        val wasAllSelected = selectedPhotos.size == photos.size
        if (!wasAllSelected) {
            selectedPhotos = ArrayList(photos)
            selectedIds = HashSet<Long>(selectedPhotos.size).apply {
                for (photo in selectedPhotos) {
                    add(photo.id)
                }
            }
        } else {
            selectedPhotos = ArrayList()
            selectedIds = HashSet()
        }
        photoLocalCallBack?.onSelectAllChanged(!wasAllSelected)
        updateHolders()
    }

    /**
     * A null list is ignored. Selections whose ids are still present are kept, and newPhoto is
     * added to them. The rebuilt selection follows the order of allPhotos, not the order of
     * clicks.
     */
    fun setPhotos(allPhotos: List<Photo>?, newPhoto: Photo?) {
        if (allPhotos == null) return
        val prevItemCount = photos.size
        photos = ArrayList(allPhotos)

        val newSelectedPhotos =
            ArrayList<Photo>(Math.min(selectedIds.size, allPhotos.size))
        val newSelectedIds = HashSet<Long>(Math.min(selectedIds.size, allPhotos.size))
        val tempIds = selectedIds
        // tempIds is the same set as selectedIds. It is replaced a few lines below, so adding to
        // it here is short-lived.
        newPhoto?.let { tempIds.add(it.id) }
        for (photo in allPhotos) {
            if (tempIds.contains(photo.id)) {
                newSelectedPhotos.add(photo)
                newSelectedIds.add(photo.id)
            }
        }

        selectedIds = newSelectedIds
        selectedPhotos = newSelectedPhotos
        // Only the change in size is notified. Going from 10 to 12 inserts 2 items at 10, and
        // going from 12 to 9 removes 3 items at 9. Items that stay in place are refreshed by the
        // posted updateHolders.
        val newCount = photos.size - prevItemCount
        if (newCount > 0) notifyItemRangeInserted(prevItemCount, newCount)
        else if (newCount < 0) notifyItemRangeRemoved(photos.size, -(newCount))

        recyclerView?.post { updateHolders() }
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    fun setPhotoLocalCallBack(photoLocalCallBack: PhotoLocalCallBack) {
        this.photoLocalCallBack = photoLocalCallBack
    }

    /**
     * Each holder reloads its photo from its bound position, which picks up changes in both
     * checked state and numbering.
     */
    private fun updateHolders() {
        for (holder in holders.keys) {
            holder.rebindCurrent()
        }
    }

    interface PhotoLocalCallBack {
        fun onSelectionChanged(totalSelected: Int, isAllSelected: Boolean)
        fun onSelectAllChanged(newSelectedAll: Boolean)
    }

    inner class PhotoViewHolder(view: View) : BaseViewHolder(view) {
        private val thumbnail = view.findViewById<ImageView>(R.id.iv_image)
        private val checkBox = view.findViewById<View>(io.paperdb.R.id.checkbox)
        private val frame = view.findViewById<View>(R.id.frame)
        private val positionText = view.findViewById<TextView>(R.id.tv_position)

        /**
         * The Glide target from the last load, which onDetach clears if the load has not finished.
         */
        private var imageRequest: com.bumptech.glide.request.target.Target<GlideDrawable>? = null

        /**
         * Written on the load thread and read on the main thread, hence volatile.
         */
        @Volatile
        private var pendingTask: Runnable? = null

        @Volatile
        private var loadThread: Thread? = null
        private val handler = Handler(Looper.getMainLooper())
        private var photo: Photo? = null
        private var checked = false
        private var bindState = 0 // ZERO NONE, ONE BIND, TWO ATTACH, THREE DETACH
        /**
         * Set by onDetach when a load is cut short. It makes the posted task skip its work and
         * makes the next bindPhoto reload even for the same photo.
         */
        private var cancelled = false

        init {
            itemView.setOnClickListener {
                // A click before any photo is bound does nothing. Otherwise the photo is toggled
                // in both collections, and the callback then gets the new count.
                photo?.let { photoClick ->
                    if (checked) {
                        logPopupEvent(screenName, "item_unchecked")
                        selectedIds.remove(photoClick.id)
                        selectedPhotos.remove(photoClick)
                    } else {
                        logPopupEvent(screenName, "item_checked")
                        selectedIds.add(photoClick.id)
                        selectedPhotos.add(photoClick)
                    }
                    val newChecked = !checked
                    // In selectAll mode every number after the clicked item shifts, so all
                    // attached holders are rebound instead of just this one.
                    if (selectAll) {
                        updateHolders()
                    } else {
                        setCheckVisible(newChecked)
                    }
                    checked = newChecked
                    photoLocalCallBack?.onSelectionChanged(
                        selectedPhotos.size,
                        isAllSelected()
                    )
                }
            }
        }

        @Suppress("SuspiciousEqualsCombination")
        @SuppressLint("SetTextI18n")
        fun bindPhoto(photo: Photo) {
            val oldPhoto = this.photo
            this.photo = photo
            // Reload thumbnail if bind to a new photo never load (recycled ViewHolder is reuse by Recyclerview)
            if (oldPhoto == null || photo.id != oldPhoto.id || cancelled) {
                cancelled = false
                // The GIF check runs on this thread. The Glide load is then posted to the main
                // looper, where view work must happen.
                val bindThread = Thread {
                    val isGifFile = MusicUtils.isGifFile(photo.data)
                    val loadCoverTask = Runnable {
                        pendingTask = null
                        // Skips the load if the holder was detached or rebound to another photo
                        // after the thread started, so a stale image never replaces the current
                        // one.
                        if (cancelled || this@PhotoViewHolder.photo?.id != photo.id) return@Runnable
                        imageRequest = MusicUtils.loadCoverConditional(isGifFile, thumbnail.context, photo.data, R.drawable.ic_tab_photo_regular, thumbnail)
                    }
                    pendingTask = loadCoverTask
                    handler.post(loadCoverTask)
                    loadThread = null
                }
                loadThread = bindThread
                bindThread.start()
            }

            // The check views change only when the state differs, which keeps a rebind cheap.
            val isChecked = selectedIds.contains(photo.id)
            if (checked != isChecked) {
                checked = isChecked
                if (!selectAll) {
                    setCheckVisible(checked)
                }
            }
            if (selectAll) {
                positionText?.setVisible(checked)
                if (checked) {
                    // The badge shows the 1-based place in selection order, so the third photo
                    // ticked shows 3. Longer numbers get smaller text and narrower side padding.
                    // Below 10 the side padding is 8dp, below 100 it is 4dp, and from 100 on it is
                    // 2dp at 13sp or 12sp.
                    val position = selectedPhotos.indexOf(photo) + 1
                    positionText?.text = String.format(Locale.getDefault(), "%d", position)
                    if (position < 10) {
                        positionText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        positionText?.setPadding(
                            paddingVertical * 4,
                            paddingVertical,
                            paddingVertical * 4,
                            paddingVertical
                        )
                    } else if (position < 100) {
                        positionText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        positionText?.setPadding(
                            paddingVertical * 2,
                            paddingVertical,
                            paddingVertical * 2,
                            paddingVertical
                        )
                    } else if (position < 1000) {
                        positionText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                        positionText?.setPadding(
                            paddingVertical,
                            (paddingVertical * 2.5f).toInt(),
                            paddingVertical,
                            (paddingVertical * 2.5f).toInt()
                        )
                    } else {
                        positionText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        positionText?.setPadding(
                            paddingVertical,
                            (paddingVertical * 4f).toInt(),
                            paddingVertical,
                            (paddingVertical * 4f).toInt()
                        )
                    }
                }
                frame?.setVisible(checked)
            }
            // Marks the holder as freshly bound so that the next onAttach does not bind it a
            // second time.
            bindState = 1
        }

        /**
         * Uses the stored adapter position when it is inside the current list, and falls back to
         * the last bound photo. If neither exists, it does nothing.
         */
        fun rebindCurrent() {
            val pos = boundPosition
            if (pos > RecyclerView.NO_POSITION && pos < photos.size) {
                bindPhoto(photos[pos])
            } else {
                photo?.let {
                    bindPhoto(it)
                }
            }
        }

        fun setCheckVisible(visible: Boolean) {
            checkBox?.setVisible(visible)
            frame?.setVisible(visible)
        }

        fun onAttach() {
            if (bindState != 1) {
                rebindCurrent()
            }
            // The holder is now attached, so a later attach without a new bind will rebind it.
            bindState = 2
        }

        /**
         * Cancels work in three stages: the load thread, the main-thread task it posted, and the
         * Glide request. Each stage sets cancelled, so the next bind reloads.
         */
        fun onDetach() {
            loadThread?.let { thread ->
                cancelled = true
                loadThread = null
                if (thread.isAlive) {
                    // Interrupt on a background thread so we never call it on the main thread.
                    Thread {
                        try {
                            thread.interrupt()
                        } catch (_: Exception) {
                        }
                    }.start()
                }
            }
            pendingTask?.let {
                cancelled = true
                handler.removeCallbacks(it)
            }
            imageRequest?.let {
                // A finished request is left in place so its thumbnail stays in the view. Only a
                // load still in progress is cleared.
                if (it.request?.isComplete != true) {
                    cancelled = true
                    Glide.clear(it)
                    imageRequest = null
                }
            }
            // The holder is now detached, so the next onAttach will rebind it unless a bind
            // happens first.
            bindState = 3
        }
    }
}
