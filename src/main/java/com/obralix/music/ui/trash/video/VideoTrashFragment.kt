/*
 * Shows trashed videos in a list where the user can select, restore or delete them and change how
 * they are sorted. The view model's videos LiveData feeds the adapter, which filters by the search
 * query and reports selection changes back through SelectionCallback. Each selection change
 * updates the count text, the action layout and the select-all box. Restore and delete hand a copy
 * of the selection to the view model, and the sort menu reloads data after the user confirms.
 */
package com.obralix.music.ui.trash.video

import android.view.View
import androidx.lifecycle.ViewModelProvider
import analytics.FirebaseEvents
import app.ui.videotrash.VideoTrashAdapter
import com.toh.mp3.music.player.R
import com.obralix.music.ui.trash.BaseTrashFragment
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.utility.UtilsLib
import java.util.Locale

class VideoTrashFragment : BaseTrashFragment(), VideoTrashAdapter.SelectionCallback {
    
    companion object {
        fun create(): VideoTrashFragment = VideoTrashFragment()
    }
    
    /**
     * Created on first use and registers this fragment both for selection callbacks and as the
     * adapter's filter listener.
     */
    private val adapter by lazy {
        VideoTrashAdapter().apply {
            setCallback(this@VideoTrashFragment)
            setFilterListener(this@VideoTrashFragment)
        }
    }
    
    override fun getLayoutRes(): Int = R.layout.fragment_trash

    private var viewModel: VideoTrashViewModel? = null

    override fun getTrackingName(): String = "manage_trash_video"

    /**
     * The adapter calls this on each item toggle. It refreshes the UI, then logs item_checked or
     * item_unchecked with an empty third argument.
     */
    override fun onSelectionChanged(selectedCount: Int, isAllItemSelected: Boolean, isChecked: Boolean) {
        updateSelectionUi(selectedCount)
        FirebaseEvents.logPopupEvent(
            trackingName,
            if (isChecked) "item_checked" else "item_unchecked",
            ""
        )
    }

    /**
     * The count is read back from the adapter rather than derived from the flag.
     */
    override fun onAllSelectionToggled(isAllSelected: Boolean) {
        updateSelectionUi(adapter.getSelectedCount())
    }
    
    /**
     * Example: with 0 selected it shows "0" with the singular label and hides the action layout.
     * With 1 selected it uses the singular label, and with 3 the plural label. The action layout
     * also needs the adapter to hold at least one item.
     */
    fun updateSelectionUi(selectedCount: Int) {
        if (selectedCount <= 0) {
            selectedText?.text = String.format(Locale.getDefault(), "%d %s", 0, getString(R.string.video_selected))
            actionLayout?.visibility = View.GONE
        } else {
            if (selectedCount > 1) {
                selectedText?.text = String.format(Locale.getDefault(), "%d %s", selectedCount, getString(R.string.videos_selected))
            } else {
                selectedText?.text = String.format(Locale.getDefault(), "%d %s", selectedCount, getString(R.string.video_selected))
            }
            actionLayout?.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
        }
        // With a blank query, after trimming characters up to space, the select-all box is judged
        // against all videos. During a search it is judged against only the filtered items shown.
        if (searchQuery.trim { it <= ' ' }.toString().isEmpty()) {
            val itemCount = adapter.getAllVideosCount()
            updateSelectAllState(itemCount)
        } else {
            updateSelectAllState(adapter.itemCount)
        }
    }
    
    override fun initViews() {
        super.initViews()
        emptyAdView?.setMessage(R.string.no_videos)
        // Scoped to this fragment, so it is kept across configuration changes for as long as the
        // fragment lives.
        viewModel = ViewModelProvider(this).get(VideoTrashViewModel::class.java)
        // On each emission it marks the data loaded, refilters the adapter, then refreshes the
        // empty state and selection UI. The search box is hidden when the list is empty.
        viewModel?.videos?.observe(viewLifecycleOwner) { videos ->
            loaded = true
            adapter.filterVideos(videos)
            updateEmptyState()
            updateSelectionUi(adapter.getSelectedCount())
            searchContainer?.visibility = if (UtilsLib.isEmptyList(videos)) View.GONE else View.VISIBLE

        }
        // Builds the query from the saved sort and deletion-time settings.
        loadData()
    }
    
    override fun initData() {
        super.initData()
        // Skipped while the fragment has no context.
        context?.let { ctx ->
            recyclerView?.layoutManager = WrapContentLinearLayoutManager(ctx)
            recyclerView?.adapter = adapter
            selectedText?.text = String.format(Locale.getDefault(), "%d %s", 0, getString(R.string.video_selected))
        }
    }
    
    override fun onSelectAll() {
        super.onSelectAll()
        // Acts only while the box is pressed, which is a user tap. Checked changes set in code are
        // ignored here, so they do not select or clear every item.
        if (selectAllCheckBox?.isPressed == true) {
            val isChecked = selectAllCheckBox?.isChecked == true
            if (isChecked) {
                FirebaseEvents.logPopupEvent(trackingName, "check_all")
            } else {
                FirebaseEvents.logPopupEvent(trackingName, "uncheck_all")
            }
            adapter.setAllSelected(isChecked)
            updateSelectionUi(adapter.getSelectedCount())
        }
    }
    
    override fun onRestore() {
        super.onRestore()
        context?.let {
            // Passes a copy of the selection. The view model only opens a confirmation dialog.
            viewModel?.restoreVideos(it, adapter.getSelectedVideos().toMutableList(), trackingName)
        }
    }

    override fun onDelete() {
        super.onDelete()
        context?.let {
            viewModel?.deleteVideos(it, adapter.getSelectedVideos().toMutableList(), trackingName)
        }
    }
    
    override fun onSort() {
        super.onSort()
        // Data is reloaded only after the menu's confirm button has saved the new settings.
        videoTrashMenu.show { loadData() }
    }
    
    private fun loadData() {
        context?.let { ctx ->
            viewModel?.loadVideos(ctx)
        }
    }
    
    override fun refreshData() {
        // Stores the query on the adapter before running its filter, and this fragment receives
        // the result.
        adapter.setTextFilter(searchQuery)
        adapter.getFilter().filter(searchQuery, this)
    }
    
    /**
     * Built from the hosting activity the first time the sort menu is opened.
     */
    private val videoTrashMenu by lazy { VideoTrashMenu(baseActivity) }
}
