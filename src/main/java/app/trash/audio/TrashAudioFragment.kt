/*
 * Shows trashed songs in a selectable, searchable list. initViews creates TrashAudioPresenter,
 * attaches this fragment to it and starts loading, and initData sets up TrashSongAdapter on the
 * RecyclerView. Loaded songs come back through onSongsLoaded, which replaces the adapter data,
 * re-runs any active search, and refreshes the empty state and selection count. Selection changes
 * go through onSelectionChanged, which updates the count label, the action bar and the select-all
 * state. Restore and delete open dialogs for the selected songs, and onDestroyView detaches the
 * presenter.
 */
package app.trash.audio

import android.text.TextUtils
import android.view.View
import com.obralix.music.data.models.Song
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.trash.BaseTrashFragment
import com.obralix.music.ui.trash.audio.adapter.TrashSongAdapter
import com.obralix.music.utils.MusicUtils
import com.utility.UtilsLib
import analytics.FirebaseEvents
import app.songlist.SongActionHelper
import app.songlist.TrashSortDialog
import com.toh.mp3.music.player.R
import java.util.Locale

open class TrashAudioFragment : BaseTrashFragment(), TrashAudioMvpView {

    companion object {
        fun newInstance(): TrashAudioFragment = TrashAudioFragment()
    }

    private var songAdapter: TrashSongAdapter? = null
    private var trashLoader: TrashAudioPresenter? = null
    /**
     * Holds a TrashSortDialog, which onSort shows and recreates if it is null.
     */
    private var emptyTrashHelper: TrashSortDialog? = null

    override fun getLayoutRes(): Int = R.layout.fragment_trash

    override fun initViews() {
        super.initViews()
        ignoreVisibility = false
        emptyTrashHelper = TrashSortDialog(baseActivity)
        // attachView runs inside apply, before loadData, so the presenter already holds this
        // fragment when loading starts.
        trashLoader = TrashAudioPresenter(requireContext()).apply {
            attachView(this@TrashAudioFragment)
        }
        trashLoader?.loadData()
    }

    override fun initData() {
        super.initData()
        context?.let { ctx ->
            songAdapter = TrashSongAdapter(ctx, ArrayList(), this)
            recyclerView?.layoutManager = WrapContentLinearLayoutManager(ctx)
            recyclerView?.adapter = songAdapter
            selectedText?.text = String.format(
                Locale.getDefault(),
                "%d %s",
                0,
                getString(R.string.lbl_song_selected)
            )
        }
    }

    override fun onItemClick(itemView: View, song: Song, position: Int) {
        // Not handled in the trash list.
    }

    override fun onItemLongClick(song: Song, position: Int) {
        // Not handled in the trash list.
    }

    override fun onSongOptionSelected(song: Song, position: Int) {
        SongActionHelper.onSongAction(this, song, position)
    }

    override fun onSongsLoaded(songs: List<Song>?) {
        loaded = true
        // A null list is treated as empty, so the adapter is cleared and the search bar is hidden.
        val loadedSongs: List<Song> = (songs ?: ArrayList())
        songAdapter?.replaceSongs(loadedSongs)
        // Re-apply current search query against the newly loaded data.
        if (!TextUtils.isEmpty(searchQuery)) {
            // refreshData runs the adapter filter again, so the new data is shown narrowed by the
            // current query.
            refreshData()
        }
        searchContainer?.visibility = if (UtilsLib.isEmptyList(loadedSongs)) View.GONE else View.VISIBLE
        updateEmptyState()
        // Reflect the selection count after reload
        songAdapter?.let { onSelectionChanged(it.selectedCount) }
    }

    /**
     * For example, a count of 3 shows "3" with the plural label, and 1 shows the singular label. A
     * count of 0 shows "0" with the singular label and hides the action bar.
     */
    override fun onSelectionChanged(count: Int) {
        SongActionHelper.setSelectedCount(this, count)
        if (count > 0) {
            if (count > 1) {
                selectedText?.text = String.format(
                    Locale.getDefault(),
                    "%d %s",
                    count,
                    getString(
                        R.string.lbl_songs_selected
                    )
                )
            } else {
                selectedText?.text = String.format(
                    Locale.getDefault(),
                    "%d %s",
                    count,
                    getString(
                        R.string.lbl_song_selected
                    )
                )
            }
            // The Elvis operator binds tighter than >, so a null adapter counts as zero items and
            // the action bar is hidden.
            actionLayout?.visibility =
                if (songAdapter?.itemCount ?: 0 > 0) View.VISIBLE else View.GONE
        } else {
            selectedText?.text = String.format(
                Locale.getDefault(),
                "%d %s",
                0,
                getString(
                    R.string.lbl_song_selected
                )
            )
            actionLayout!!.visibility = View.GONE
        }
        // Trimming every character up to a space means a query of only blanks counts as no query.
        val hasQuery = searchQuery.trim { it <= ' ' }.isNotEmpty()
        val allCount = if (hasQuery) songAdapter?.itemCount ?: 0
                       else songAdapter?.displayedCount ?: 0
        updateSelectAllState(allCount)
    }

    override fun refreshData() {
        // The search text is set before filtering; Filter.filter runs in the background and
        // reports back to this fragment as its FilterListener.
        songAdapter?.setSearchText(searchQuery)
        songAdapter?.filter?.filter(searchQuery, this)
    }

    override fun onSelectAll() {
        super.onSelectAll()
        // isPressed is true only while the user touches the box, so check changes made in code do
        // not select or clear songs here.
        if (selectAllCheckBox?.isPressed == true) {
            if (selectAllCheckBox?.isChecked == true) {
                FirebaseEvents.logPopupEvent(getTrackingName(), "check_all")
                songAdapter?.selectAll()
            } else {
                FirebaseEvents.logPopupEvent(getTrackingName(), "uncheck_all")
                songAdapter?.deselectAll()
            }
            // After a bulk select or clear, the label and action bar are refreshed from the
            // adapter's new count.
            songAdapter?.let { onSelectionChanged(it.selectedCount) }
        }
    }

    override fun onItemCheckedChanged(isSelected: Boolean) {
        SongActionHelper.setAllSelected(this, isSelected)
        FirebaseEvents.logEvent(getTrackingName(), if (isSelected) "item_checked" else "item_unchecked", "")
    }

    override fun onRestore() {
        super.onRestore()
        // With no adapter or no selection, the list is empty and no dialog opens.
        val selectedSongs = songAdapter?.selectedSongs ?: emptyList()
        if (selectedSongs.isNotEmpty()) {
            MusicUtils.showRestoreDialog(context, selectedSongs, getTrackingName())
        }
    }

    override fun onDelete() {
        super.onDelete()
        val selectedSongs = songAdapter?.selectedSongs ?: emptyList()
        if (selectedSongs.isNotEmpty()) {
            MusicUtils.showDeleteConfirmDialog(context, selectedSongs, getTrackingName())
        }
    }

    override fun onSort() {
        super.onSort()
        if (emptyTrashHelper == null) {
            emptyTrashHelper = TrashSortDialog(baseActivity)
        }
        emptyTrashHelper?.show()
    }

    override fun onDestroyView() {
        // The presenter is detached along with the view, and initViews creates and attaches a new
        // one.
        trashLoader?.detachView()
        super.onDestroyView()
    }

    /**
     * This tag is used in the Firebase events and passed to the restore and delete dialogs.
     */
    override fun getTrackingName(): String = "manage_trash_audio"

    override fun clearSelection() {
        songAdapter?.clearSelection()
    }

    override fun onRefreshData2() {
        SongActionHelper.notifySelectionChanged(this)
    }
}
