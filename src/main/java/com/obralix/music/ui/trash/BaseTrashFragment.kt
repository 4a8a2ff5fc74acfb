/*
 * Base for the trash screens: it finds the search box, sort, select-all, restore and delete
 * controls in the root view and sends their events to overridable hooks. Typed search text is
 * debounced, normalized into searchQuery and then handed to the subclass through refreshData.
 * onContentCreated must store rootView before initViews, initListeners and initData run, because
 * every view lookup goes through it. The empty state and the action bar depend on the adapter's
 * item count and the loaded flag, and they are rechecked on attach and when a filter completes;
 * each recheck also asks ActivityTrash to refresh its sort menu item.
 */
package com.obralix.music.ui.trash

import analytics.FirebaseEvents
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Filter
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ui.videotrash.VideoTrashAdapter
import com.blankj.utilcode.util.KeyboardUtils
import com.toh.mp3.music.player.R
import com.obralix.music.ui.base.AsyncFragment
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.trash.audio.adapter.TrashSongAdapter
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.utility.UtilsLib
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseTrashFragment : AsyncFragment(), Filter.FilterListener {

  var recyclerView: RecyclerView? = null
    private set
  var emptyAdView: EmptyAdView? = null
    private set
  private var searchEditText: EditText? = null
  private var searchButton: ImageButton? = null
  private var clearButton: ImageButton? = null
  var selectedText: TextView? = null
    private set
  protected var actionLayout: ViewGroup? = null
    private set
  private var sortLayout: ViewGroup? = null
  private var sortButton: AppCompatImageView? = null
  protected var searchContainer: ViewGroup? = null
    private set
  private var restoreLayout: ViewGroup? = null
  private var deleteLayout: ViewGroup? = null
  var selectAllCheckBox: CheckBox? = null
    private set

  /**
   * The empty view appears only once this is true, so a zero item count before loading does not
   * show it.
   */
  var loaded: Boolean = false

  var searchJob: Job? = null

  /**
   * Holds the trimmed, lowercased and accent-stripped query that subclasses read inside
   * refreshData.
   */
  protected var searchQuery: String = ""
    private set
  protected open var rootView: View? = null
  /**
   * If rootView is null, every view field stays null and all later safe calls on them do nothing.
   */
  protected open fun initViews() {
    setHasOptionsMenu(true)
    rootView?.apply {
      recyclerView = findViewById(R.id.rv_items)
      emptyAdView = findViewById(R.id.empty_ad_view)
      searchEditText = findViewById(R.id.et_search)
      searchButton = findViewById(R.id.iv_search)
      clearButton = findViewById(R.id.iv_clear)
      selectedText = findViewById(R.id.tv_selected)
      actionLayout = findViewById(R.id.ll_action)
      sortLayout = findViewById(R.id.ctl_sort)
      searchContainer = findViewById(R.id.container_search)
      selectAllCheckBox = findViewById(io.paperdb.R.id.checkbox)
      sortButton = findViewById(R.id.iv_sort)
      restoreLayout = findViewById(R.id.ll_restore)
      deleteLayout = findViewById(R.id.ll_delete)
      searchEditText?.clearFocus()
    }
  }

  protected open fun initListeners() {
    searchEditText?.apply {
      addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
          if (editable != null) {
            // Cancelling the pending job means that only an edit followed by 300 ms without typing
            // triggers a search, so typing "abc" quickly leads to one onSearchTextChanged call.
            searchJob?.cancel()
            // Debounce typing before applying the search
            searchJob = lifecycleScope.launch {
              delay(300)
              onSearchTextChanged(editable)
            }
          }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      })

      setOnEditorActionListener { _, actionId, _ ->
        when (actionId) {
          EditorInfo.IME_ACTION_SEARCH -> KeyboardUtils.hideSoftInput(searchEditText!!)
          else -> Unit
        }
        // Returning false lets the default editor action handling still run after the keyboard is
        // hidden.
        return@setOnEditorActionListener false
      }
    }
    clearButton?.setOnClickListener {
      FirebaseEvents.logButtonEvent(trackingName, "clear")
      // Emptying the text fires the watcher, so the query resets through the same debounced path.
      searchEditText?.setText("")
    }
    sortButton?.setOnClickListener { onSort() }
    // This fires on every change of checked state, including the programmatic ones made in
    // updateSelectAllState.
    selectAllCheckBox?.setOnCheckedChangeListener { _, _ -> onSelectAll() }
    restoreLayout?.setOnClickListener {
      FirebaseEvents.logButtonEvent(trackingName, "restore")
      onRestore()
    }
    deleteLayout?.setOnClickListener {
      FirebaseEvents.logButtonEvent(trackingName, "delete")
      onDelete()
    }
  }

  protected open fun initData() {}

  override fun onContentCreated(view: View, savedInstanceState: Bundle?) {
    rootView = view
    initViews()
    initListeners()
    initData()
  }

  override fun flushPendingAttach(isAttached: Boolean) {
    super.flushPendingAttach(isAttached)
    // On attach the empty state is recomputed, and on detach the soft keyboard is hidden.
    if (isAttached) {
      // Update empty state
      updateEmptyState()
    } else {
      searchEditText?.let { KeyboardUtils.hideSoftInput(it) }
    }
  }

  protected open fun onSelectAll() {}

  abstract fun refreshData()

  open fun onSort() {
    FirebaseEvents.logButtonEvent(trackingName, "sort")
  }

  protected open fun onRestore() {}

  protected open fun onDelete() {}

  fun isSearchEmpty(): Boolean {
    // This is true only when the list has no items and the clear button's visibility is exactly
    // GONE.
    return if (recyclerView?.adapter?.itemCount == 0 && clearButton?.visibility == View.GONE) {
      true
    } else false
  }

  open fun onSearchTextChanged(s: Editable) {
    // A debounced job can finish after the view is gone, so it stops here without touching views.
    if (rootView == null || isDetached) return

    // The predicate strips every leading and trailing char at or below a space, so "  Abc\t"
    // becomes "Abc".
    searchQuery = s.toString().trim { it <= ' ' }
    // The button swap is based on the trimmed text, so input made only of spaces keeps the search
    // icon showing.
    if (searchQuery.isEmpty()) {
      clearButton?.hide()
      searchButton?.show()
    } else {
      clearButton?.show()
      searchButton?.hide()
    }

    // Lowercase and remove accents
    searchQuery = UtilsLib.removeAccents(searchQuery.lowercase())
    refreshData()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // lifecycleScope follows the fragment rather than its view, so a pending search is cancelled
    // here.
    searchJob?.cancel()
  }

  open fun updateEmptyState() {
    // If the list has items or loading is not done, the action bar is shown only when the adapter
    // has at least one selected item. Adapters of other types leave actionLayout as it was.
    if (recyclerView?.adapter?.itemCount == 0 && loaded) {
      emptyAdView?.show()
      emptyAdView?.showAd()
      sortLayout?.hide()
      actionLayout?.hide()
    } else {
      emptyAdView?.hide()
      emptyAdView?.clearAd()
      when (recyclerView?.adapter) {
        is TrashSongAdapter -> {
          actionLayout?.visibility = if ((recyclerView?.adapter as TrashSongAdapter).selectedCount > 0) View.VISIBLE else View.GONE
        }
        is VideoTrashAdapter -> {
          actionLayout?.visibility = if ((recyclerView?.adapter as VideoTrashAdapter).getSelectedCount() > 0) View.VISIBLE else View.GONE
        }
      }
      sortLayout?.show()
    }
    updateActivityState()
  }

  /**
   * The Filter calls this with the filtered result count once filtering ends.
   */
  override fun onFilterComplete(count: Int) {
    updateEmptyState()
    updateSelectAllState(count)
    updateActivityState()
  }

  open fun updateActivityState() {
    val activity = activity as? ActivityTrash
    activity?.updateSortMenuItem()
  }

  open fun updateSelectAllState(count: Int) {
    when (recyclerView?.adapter) {
      is TrashSongAdapter -> {
        // Requiring count > 0 keeps select-all unchecked when the filtered list is empty, even if
        // isAllSelected returns true.
        selectAllCheckBox?.isChecked = count > 0 && (recyclerView?.adapter as TrashSongAdapter).isAllSelected()
      }
      is VideoTrashAdapter -> {
        selectAllCheckBox?.isChecked = count > 0 && (recyclerView?.adapter as VideoTrashAdapter).isAllSelected()
      }
    }
  }
}
