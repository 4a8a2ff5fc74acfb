/*
 * Shows photos in a RecyclerView grid where the user picks one or many, with each picked cell
 * showing its 1-based order in the selection. Selection state lives in PhotoSelectManager; the
 * adapter registers as its listener on construction, rebinds every attached holder on each change,
 * and reports counts and the "all selected" flag to the host through PhotoLocalCallBack. setData
 * and the select-all toggle compute off the main thread in the manager's scope and swap or notify
 * on Main. Each holder loads its thumbnail on a worker thread that checks for GIF and then posts
 * the Glide load to the main looper; detaching cancels whichever stage is still pending.
 * removeManagerListener must be called to end the registration made at construction.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import analytics.FirebaseEvents
import app.image.ResourceReadyTarget
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.video.youtube.setVisible
import com.obralix.music.utils.MusicUtils
import com.utility.UtilsLib
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import java.util.Locale
import java.util.WeakHashMap

/**
 * The adapter is both the manager's data-change listener and a selection listener; multiple is
 * passed to every manager call that maps or compares wrappers.
 */
class SelectPhotoAdapter(
    val screenTag: String,
    context: Context,
    val photoSelectManager: PhotoSelectManager,
    val multiple: Boolean
) : RecyclerView.Adapter<SelectPhotoAdapter.ViewHolder>(), PhotoDataChangeListener, PhotoSelectionListener {

    /**
     * Host-side notifications: a count plus the all-selected flag after a single toggle or data
     * load, the new all-selected state when select-all is toggled, and the count once a bulk add
     * or remove finishes.
     */
    interface PhotoLocalCallBack {
        fun onItemCheckedChanged(count: Int, isCheckAll: Boolean)
        fun onSelectAllChanged(isCheckAll: Boolean)
        fun onSelectionCountChanged(selectCount: Int)
    }

    init {
        // This registration lasts until removeManagerListener is called; nothing else in the
        // adapter removes it.
        @Suppress("LeakingThis")
        photoSelectManager.addListener(this)
    }

    /**
     * The 2 dp to pixel conversion runs once, on the first bind that shows a position badge.
     */
    private val paddingVerticalLazy = lazy {
        UtilsLib.convertDPtoPixel(context, 2)
    }
    private val paddingVertical: Int
        get() = paddingVerticalLazy.value

    private var photoLocalCallBack: PhotoLocalCallBack? = null
    private var dataListener: PhotoSelectionListener? = null
    /**
     * Replaced as a whole on Main by setData and indexed by adapter position in onBindViewHolder
     * and rebindAtPosition.
     */
    private var photoWrappers: List<PhotoWrapper> = arrayListOf()
    private var recyclerView: RecyclerView? = null

    // Track attached view holders so we can refresh them in batch when selection changes.
    private val boundHolders: MutableMap<ViewHolder, Unit> = WeakHashMap()

    /**
     * Rebinds each attached holder to whatever wrapper now sits at its position, so selection
     * badges update without notifying the adapter.
     */
    private fun refreshBoundHolders() {
        for (holder in boundHolders.keys) {
            holder.rebindAtPosition()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // getItemViewType is not overridden, so 0 is the only view type; the pool keeps at most 8
        // spare holders of it.
        recyclerView.recycledViewPool.setMaxRecycledViews(0, 8)
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindPhoto(photoWrappers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_photo_selection, parent, false)
        return ViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        // Added before onViewAttached runs so that refreshes triggered from then on reach this
        // holder.
        boundHolders[holder] = Unit
        holder.onViewAttached()
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Removed before cancelling so a refresh cannot rebind a holder that is being torn down.
        boundHolders.remove(holder)
        holder.onViewDetached()
    }

    override fun getItemCount(): Int {
        return photoWrappers.size
    }

    /**
     * Forwards the manager's selection event unchanged to the optional external listener.
     */
    override fun onSelectionChanged() {
        dataListener?.onSelectionChanged()
    }

    override fun onDataChange() {
        // Selection state changed — refresh all attached items so their indicators
        // reflect the new selection order / count.
        refreshBoundHolders()

        // The count and the all-selected check are read inside the Main coroutine, after the
        // holders have been refreshed.
        photoSelectManager.scope.launch(Dispatchers.Main) {
            photoLocalCallBack?.let {
                val selectCount = photoSelectManager.selectedCount
                val isContainAll = photoSelectManager.isContainAll(photoWrappers, multiple)
                it.onItemCheckedChanged(selectCount, isContainAll)
            }
        }
    }

    fun removeManagerListener() {
        photoSelectManager.removeListener(this)
    }

    /**
     * Toggle: if every current wrapper is already selected, all are removed; otherwise all are
     * added. The host hears the new state (!isCheckALl) before the manager changes it, and the
     * count only in the manager's completion callback. With an empty list, nothing is called.
     */
    fun selectOrUnSelectAll() {
        if (photoWrappers.isEmpty()) return
        photoSelectManager.scope.launch(Dispatchers.Default) {
            val isCheckALl = photoSelectManager.isContainAll(photoWrappers, multiple)
            withContext(Dispatchers.Main) {
                photoLocalCallBack?.onSelectAllChanged(!isCheckALl)
            }
            if (isCheckALl) {
                photoSelectManager.removeAll(photoWrappers) {
                    photoLocalCallBack?.onSelectionCountChanged(photoSelectManager.selectedCount)
                }
            } else {
                photoSelectManager.addAll(photoWrappers) {
                    photoLocalCallBack?.onSelectionCountChanged(photoSelectManager.selectedCount)
                }
            }
        }
    }

    /**
     * A null list is ignored. Mapping to wrappers runs on Default, and the swap runs on Main,
     * where RecyclerView reads the list.
     */
    fun setData(list: List<Photo>?) {
        list ?: return
        photoSelectManager.scope.launch(Dispatchers.Default) {
            val mapped = photoSelectManager.mapToWrapper(list, multiple)
            withContext(Dispatchers.Main) {
                // Read on Main right before the swap, so a second call's swap sees the first one's list.
                val previousSize = photoWrappers.size
                photoWrappers = mapped
                val deltaItem = photoWrappers.size - previousSize
                // Check if any visible holders need refreshing (boundHolders tracks visible items)
                val needsRefresh = boundHolders.isNotEmpty()
                // Only the size change is notified. For example, 10 items becoming 14 inserts
                // positions 10 through 13, while 10 becoming 6 removes 4 items starting at
                // position 6. Rows at positions that still exist are not notified, so their
                // visible holders are brought up to date by refreshBoundHolders.
                if (deltaItem > 0) {
                    notifyItemRangeInserted(previousSize, deltaItem)
                } else if (deltaItem < 0) {
                    notifyItemRangeRemoved(photoWrappers.size, -deltaItem)
                }
                // Refresh indicators for already-bound views whose content may have changed
                if (needsRefresh) {
                    refreshBoundHolders()
                }
            }
            // Runs back on Default after the swap has finished, so it checks the new list.
            val isCheckALl = photoSelectManager.isContainAll(photoWrappers, multiple)
            withContext(Dispatchers.Main) {
                photoLocalCallBack?.onItemCheckedChanged(photoSelectManager.selectedCount, isCheckALl)
            }
        }
    }

    fun setDataListener(listener: PhotoSelectionListener?) {
        this.dataListener = listener
    }

    fun setPhotoLocalCallBack(callBack: PhotoLocalCallBack) {
        this.photoLocalCallBack = callBack
    }

    /**
     * Implements PhotoAdapterBinder so a wrapper it registers with can ask it to rebind through
     * bindListener.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view), PhotoAdapterBinder {
        private val imageView: ImageView = view.findViewById(R.id.iv_image)
        private val checkBox: View? = view.findViewById(io.paperdb.R.id.checkbox)
        private val frame: View? = view.findViewById(R.id.frame)
        private val positionText: TextView? = view.findViewById(R.id.tv_position)
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Kept so onViewDetached can clear a Glide load that has not finished.
         */
        private var loadingTask: com.bumptech.glide.request.target.Target<GlideDrawable>? = null

        /**
         * Volatile because the worker thread writes it (setting it to null) while the main thread
         * reads it on detach.
         */
        @Volatile
        private var loadThread: Thread? = null

        @Volatile
        private var pendingRunnable: Runnable? = null

        private var photoWrapper: PhotoWrapper? = null
        /**
         * Set on detach while any load stage is pending; applyThumbnail then skips loading, and
         * the next bindPhoto starts a fresh load even for the same photo.
         */
        private var cancelled = false
        /**
         * onViewAttached skips its rebind only when the value is 1, meaning onBindViewHolder ran
         * since the last attach or detach.
         */
        private var bindState = 0 // 0 = idle, 1 = bound, 2 = attached, 3 = detached

        init {
            itemView.setOnClickListener { onItemClicked(this@SelectPhotoAdapter) }
        }

        /**
         * The logged event reflects the state before the toggle. Once the manager has toggled the
         * item, the all-selected flag is recomputed on Default and reported on Main.
         */
        private fun onItemClicked(adapter: SelectPhotoAdapter) {
            val item = photoWrapper ?: return
            if (isChecked()) {
                FirebaseEvents.logPopupEvent(adapter.screenTag, "item_unchecked")
            } else {
                FirebaseEvents.logPopupEvent(adapter.screenTag, "item_checked")
            }
            adapter.photoSelectManager.addOrRemove(item) {
                adapter.photoSelectManager.scope.launch(Dispatchers.Default) {
                    val isCheckAll = adapter.photoSelectManager.isContainAll(adapter.photoWrappers, adapter.multiple)
                    withContext(Dispatchers.Main) {
                        adapter.photoLocalCallBack?.onItemCheckedChanged(
                            adapter.photoSelectManager.selectedCount,
                            isCheckAll
                        )
                    }
                }
            }
        }

        /**
         * Runs on a background thread: checks whether the file is a GIF,
         * then posts the image load to the main thread.
         */
        private fun loadThumbnail(photo: Photo) {
            val isGif = MusicUtils.isGifFile(photo.data)
            // Wrap in a Runnable so onViewDetached can call handler.removeCallbacks on cancel.
            val task = Runnable { applyThumbnail(isGif, photo) }
            pendingRunnable = task
            handler.post(task)
            // Cleared once the post is queued, so a later detach cancels through pendingRunnable
            // instead of interrupting a finished worker.
            loadThread = null
        }

        private fun applyThumbnail(isGif: Boolean, photo: Photo) {
            // The result is dropped if the holder was rebound to a different photo id while the
            // worker ran.
            if (currentPhoto?.id != photo.id) return
            pendingRunnable = null
            if (cancelled) return
            loadingTask = MusicUtils.loadCoverConditional(
                isGif, imageView.context, photo.data, R.drawable.ic_tab_photo_regular, imageView
            )
        }

        override fun bindListener(photoWrapper: PhotoWrapper) {
            // Posted to the view's queue, then applied only if the holder still holds this same
            // wrapper instance, so notifications for a wrapper the holder has moved off are
            // ignored.
            itemView.post { rebindIfCurrent(photoWrapper) }
        }

        private fun rebindIfCurrent(photoWrapper: PhotoWrapper) {
            if (this.photoWrapper === photoWrapper) {
                bindPhoto(photoWrapper)
            }
        }

        fun bindPhoto(photoWrapper: PhotoWrapper) {
            val photo = photoWrapper.photo
            // Drops the callback on the previous wrapper so it no longer drives this holder.
            if (photoWrapper !== this.photoWrapper) {
                this.photoWrapper?.unregisterCallback(this)
            }
            photoWrapper.registerCallback(this)
            val oldPhoto = currentPhoto
            this.photoWrapper = photoWrapper
            val isChecked = photoWrapper.getIndex() >= 0
            // A new worker starts only when the photo id changed or the previous load was
            // cancelled, so rebinds caused only by selection changes keep the image already shown.
            if (oldPhoto == null || photo.id != oldPhoto.id || cancelled) {
                cancelled = false
                val thread = Thread(Runnable { loadThumbnail(photo) })
                loadThread = thread
                thread.start()
            }
            if (positionText != null) {
                positionText.setVisible(isChecked)
            }
            if (isChecked) {
                // getIndex is the 0-based selection order; -1 means not selected, so the badge
                // shows index + 1.
                val position = photoWrapper.getIndex() + 1
                positionText?.text = java.lang.String.format(Locale.getDefault(), "%d", position)

                val vPadding = paddingVertical
                // Wider numbers get less horizontal and more vertical padding. With
                // paddingVertical = 4 px, position 7 gets 16,4,16,4; position 42 gets 8,4,8,4;
                // position 250 gets 4,10,4,10 at 13sp; position 1200 gets 4,16,4,16 at 12sp.
                if (position < 10) {
                    positionText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    positionText?.setPadding(vPadding * 4, vPadding, vPadding * 4, vPadding)
                } else if (position < 100) {
                    positionText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    positionText?.setPadding(vPadding * 2, vPadding, vPadding * 2, vPadding)
                } else if (position < 1000) {
                    positionText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    positionText?.setPadding(
                        vPadding,
                        (vPadding * 2.5f).toInt(),
                        vPadding,
                        (vPadding * 2.5f).toInt()
                    )
                } else {
                    positionText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    positionText?.setPadding(
                        vPadding,
                        (vPadding * 4f).toInt(),
                        vPadding,
                        (vPadding * 4f).toInt()
                    )
                }
            }
            if (frame != null) {
                frame.setVisible(isChecked)
            }
            bindState = 1
        }

        /**
         * Re-binds this ViewHolder to the item at its current adapter position,
         * or to its current item when the position is not valid.
         */
        fun rebindAtPosition() {
            val pos = bindingAdapterPosition
            // NO_POSITION is -1, and the bounds check covers a list that shrank before layout
            // caught up. Otherwise the holder rebinds its own wrapper.
            if (pos > RecyclerView.NO_POSITION && pos < photoWrappers.size) {
                bindPhoto(photoWrappers[pos])
            } else {
                photoWrapper?.let { bindPhoto(it) }
            }
        }

        val currentPhoto: Photo?
            get() = photoWrapper?.photo

        private fun isChecked(): Boolean {
            return photoWrapper != null && photoWrapper!!.getIndex() > -1
        }

        /**
         * Called when the ViewHolder is attached to the RecyclerView window.
         * Re-binds the item now at its position unless it has just been bound.
         */
        fun onViewAttached() {
            // A holder reattached without passing through onBindViewHolder re-reads its position,
            // because selection or data may have changed while it was off screen.
            if (bindState != 1) {
                rebindAtPosition()
            }
            bindState = 2
        }

        /**
         * Called when the ViewHolder is detached from the RecyclerView window.
         * Cancels pending work, unregisters callbacks and interrupts
         * the background thread.
         */
        fun onViewDetached() {
            // Unregistering stops wrapper updates from rebinding an off-screen holder.
            photoWrapper?.unregisterCallback(this)

            // Interrupt the background thread if still running
            val thread = loadThread
            if (thread != null) {
                cancelled = true
                loadThread = null
                if (thread.isAlive) {
                    // Interrupt from a different thread
                    Thread { interruptThread(thread) }.start()
                }
            }

            // Remove pending handler post
            val pending = pendingRunnable
            if (pending != null) {
                cancelled = true
                handler.removeCallbacks(pending)
            }

            // Cancel the image load if it has not finished
            val task = loadingTask
            // Completed loads are left in place, so a reattached holder keeps its image.
            if (task != null && task.request?.isComplete != true) {
                cancelled = true
                Glide.clear(task)
                loadingTask = null
            }
            bindState = 3
        }

        /**
         * Any exception thrown by interrupt, such as a SecurityException, is ignored.
         */
        private fun interruptThread(thread: Thread) {
            try {
                thread.interrupt()
            } catch (_: Exception) {
            }
        }
    }
}
