/*
 * Shows the device's photos in a four-column grid, either as items grouped by `mapToGroupDate` or
 * as a flat grid. From here the user can search, sort and regroup the photos, and open the detail,
 * selection, slideshow or create-video screens. Data flows from `PhotoViewModel`'s result LiveData
 * into `initObserver`, which builds the grouped list on a background coroutine. It then switches
 * to the main thread to swap adapters and refresh the count label, toolbar icons and empty view.
 * Search text is debounced and handed to the attached adapter's filter, and `onFilterComplete`
 * refreshes the same label and visibility state. Every launched screen first saves the view
 * model's shared result, and `onPhotoPickResult` clears it when any screen returns.
 */
package com.obralix.music.ui.photo.local

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.data.models.photo.mapToGroupDate
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.WrapContentGridLayoutManager
import com.obralix.music.ui.photo.BasePhotoFragment
import com.obralix.music.ui.photo.PhotoFragment
import com.obralix.music.ui.photo.PhotoMenuHelper
import com.obralix.music.ui.photo.create_video.CreateVideoActivity
import com.obralix.music.ui.photo.detail.PhotoDetailActivity
import com.obralix.music.ui.photo.local.adapter.GroupPhotoAdapter
import com.obralix.music.ui.photo.local.adapter.PhotoAdapter
import com.obralix.music.ui.photo.selection.SelectPhotoActivity
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.setVisible
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.PhotoUtils
import com.obralix.music.utils.tapEditTextDelayed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import analytics.FirebaseEvents
import java.util.Locale

/**
 * The class is open so subclasses can replace where the list lives, how views are found, how
 * loading starts and which screens the open methods launch. It implements the adapters' click and
 * filter listener interfaces, so both adapters call back into this instance.
 */
open class PhotoLocalFragment : BasePhotoFragment(), PhotoAdapter.OnPhotoClickListener,
    Filter.FilterListener {

    /**
     * Stays null until `onCreate` runs. Subclasses can read it but only this class assigns it.
     */
    protected var viewModel: PhotoViewModel? = null
        private set

    // UI Components
    private var rvItems: RecyclerView? = null
    /**
     * This view also hosts an ad, which is shown only while the fragment is user-visible and
     * cleared otherwise.
     */
    private var emptyView: EmptyAdView? = null

    // Adapters
    private var photoAdapter: PhotoAdapter? = null
    private var groupAdapter: GroupPhotoAdapter? = null

    // Feature buttons
    private var llFeatureBtns: ViewGroup? = null
    private var llBtnCreateVideo: View? = null
    private var llBtnSlideshow: View? = null
    private var ivSort: AppCompatImageView? = null
    private var tvTotalCount: TextView? = null
    private var ivMore: ImageView? = null
    private var ivSearch: ImageView? = null

    // Search views
    private var rlTitle: ViewGroup? = null
    private var ivClear: ImageView? = null
    private var llSearch: ViewGroup? = null
    protected var etSearch: EditText? = null
        private set
    private var ivClose: ImageView? = null
    /**
     * Set when search mode is closed. The next `onFilterComplete` consumes it to bring back the
     * title and hide the search bar, because clearing the text finishes filtering asynchronously.
     */
    private var searchCleared: Boolean = false
    /**
     * Cancelled and replaced on every keystroke, so only the last edit within the debounce window
     * reaches a filter.
     */
    private var searchJob: Job? = null
    /**
     * Cancelled on every new result, so a slower grouping of an older list cannot overwrite a
     * newer one.
     */
    private var groupJob: Job? = null

    // Lazy helpers
    private val photoMenuHelperLazy
            by lazy { PhotoMenuHelper(baseActivity, trackingName) }

    private var searchIconView: ImageView? = rootView?.findViewById(R.id.iv_search)

    // Activity result launcher
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onPhotoPickResult)

    //===================================================
    //              COMPANION OBJECT
    //===================================================

    companion object {
        // Takes no arguments; the fragment reads everything it needs from its view model and
        // views.
        fun newInstance() = PhotoLocalFragment()
    }

    //===================================================
    //            LIFECYCLE METHODS
    //===================================================

    override fun getLayoutRes(): Int = R.layout.fragment_photo_local

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment. It must exist before `setupView`, because
        // `initObserver` returns early without it.
        viewModel = ViewModelProvider(this).get(PhotoViewModel::class.java)
    }

    override fun onContentCreated(rootView: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(rootView, savedInstanceState)
        // The non-null assertion requires the base class to pass a root view here; a null root
        // throws.
        setupView(rootView!!, savedInstanceState)
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Loading is requested only once the base class reports the screen as ready.
        loadPhotosIfAllowed()
    }

    override fun flushPendingAttach(checkPending: Boolean) {
        super.flushPendingAttach(checkPending)
        // Posted so the empty check runs in a later main-thread message, after the base attach
        // work in this call has completed.
        mainHandler.post { checkEmptyState() }
    }

    fun setupView(rootView: View, savedInstanceState: Bundle?) {
        // `super.onViewCreated` is called by hand with the content root, because the content is
        // created through `onContentCreated` rather than the usual view callback.
        super.onViewCreated(rootView, savedInstanceState)
        initViews()
        initListeners()
        initObserver()
        // Views, listeners and the observer are set up before data is requested, so the first
        // result finds them ready.
        checkAndLoadData(true)
    }

    //===================================================
    //              INITIALIZATION
    //===================================================

    override fun getTrackingName(): String = "main_photo_tab_local"

    /**
     * The refresh indicator belongs to the parent `PhotoFragment`. With any other parent this
     * returns null, and `showLoadingProgress`/`hideLoadingProgress` then do nothing.
     */
    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? =
        (parentFragment as? PhotoFragment)?.getSwipeRefresh()

    /**
     * Every RecyclerView access in this class goes through this getter, so an override redirects
     * all of it.
     */
    protected open fun getRecyclerView(): RecyclerView? = rvItems

    open fun setRecyclerView(recyclerView: RecyclerView?) {
        rvItems = recyclerView
    }

    /**
     * Initialize all views from rootView
     */
    protected open fun initViews() {
        tvTotalCount = rootView?.findViewById(R.id.tv_total_count)
        emptyView = rootView?.findViewById(R.id.empty_view)

        // Feature buttons
        ivSort = rootView?.findViewById(R.id.iv_sort)
        rlTitle = rootView?.findViewById(R.id.rl_title)
        ivClear = rootView?.findViewById(R.id.iv_clear)
        llSearch = rootView?.findViewById(R.id.ll_search)
        etSearch = rootView?.findViewById(R.id.et_search)
        ivMore = rootView?.findViewById(R.id.iv_more)
        ivSearch = rootView?.findViewById(R.id.iv_search)
        ivClose = rootView?.findViewById(R.id.iv_close)

        // RecyclerView
        setRecyclerView(rootView?.findViewById(R.id.rv_items))

        // Feature buttons container
        llFeatureBtns = rootView?.findViewById(R.id.ll_feature_btns)
        llBtnCreateVideo = rootView?.findViewById(R.id.ll_btn_create_video)
        llBtnSlideshow = rootView?.findViewById(R.id.ll_btn_slideshow)

        // Fixed size lets RecyclerView skip relayout of itself when items change. Keeping 10
        // off-screen views avoids rebinding nearby thumbnails while scrolling.
        getRecyclerView()?.setHasFixedSize(true)
        getRecyclerView()?.setItemViewCacheSize(10)

        // A count of 0 is not above 1, so the label starts with the singular string, e.g. "0
        // photo".
        updateTotalCount(0)
    }

    /**
     * Initialize listeners
     */
    private fun initListeners() {
        // Feature buttons
        ivSort?.setOnClickListener { onSortClick(it) }
        ivMore?.setOnClickListener { onMoreClick(it) }
        ivClose?.setOnClickListener { onCloseSearchClick(it) }
        ivSearch?.setOnClickListener { onSearchClick(it) }
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit, including the programmatic clear in `setSearchMode(false)`, restarts the
            // debounced search.
            override fun afterTextChanged(s: Editable?) {
                searchData()
            }
        })
        // Handles only the keyboard's search action; see `onSearchEditorAction`.
        etSearch?.setOnEditorActionListener(::onSearchEditorAction)

        // Feature buttons
        llBtnCreateVideo?.setOnClickListener { onCreateVideoClick(it) }
        llBtnSlideshow?.setOnClickListener { onSlideShowClick(it) }
    }

    /**
     * Initialize observers
     */
    private fun initObserver() {
        // Without a view model nothing is observed, and the list never fills.
        val vm = viewModel ?: return

        // The first value of the pair is a loading flag and the second is the photo list. A
        // loading emission only starts the spinner and does not touch the list.
        vm.getResultLiveData().observe(viewLifecycleOwner) { pair ->
            val isLoading = pair.first
            val photos = pair.second

            if (isLoading) {
                // The spinner is shown only when storage permission is held; otherwise a loading
                // state leaves the screen as it is.
                if (PhotoUtils.hasStoragePermission(requireContext()))
                    showLoadingProgress()
                return@observe
            }

            groupJob?.cancel()
            groupJob = lifecycleScope.launch(Dispatchers.Default) {
                val groupedItems = mutableListOf<Any>()

                // The count is the plain list size in both modes. Only grid mode builds grouped
                // items; the flat mode passes an empty group list, which `updateAdapter` ignores.
                val productCount = if (viewModel?.isGrid == true) {
                    groupedItems.addAll(photos.mapToGroupDate(viewModel!!.sortType) { true })
                    photos.size
                } else {
                    photos.size
                }

                // The adapter is updated before the count and buttons, in separate main-thread
                // hops, so the views below refer to a list that is already bound.
                withContext(Dispatchers.Main) { updateAdapter(photos, groupedItems) }

                withContext(Dispatchers.Main) {
                    updateTotalCount(productCount)
                    updateFeatureButtons(productCount)
                }

                withContext(Dispatchers.Main) {
                    // The feature buttons stay hidden while the search bar is open, even when
                    // there are photos.
                    llFeatureBtns?.setVisible(productCount > 0 && !isSearchVisible)
                    showEmptyView(productCount == 0)
                    // hideLoadingProgress only stops the refresh indicator; the empty view
                    // is handled by showEmptyView on the line above.
                    hideLoadingProgress()
                }
            }
        }
    }

    //===================================================
    //              UI UPDATE METHODS
    //===================================================

    /**
     * Update RecyclerView adapter based on layout type
     */
    private fun updateAdapter(photoList: List<Photo>, groupList: List<Any>) {
        // Both guards return silently, e.g. when a result arrives after the fragment lost its
        // context or list.
        val ctx = context ?: return
        val rv = getRecyclerView() ?: return

        if (viewModel?.isGrid == true) {
            // Grid layout with groups
            if (groupAdapter == null) {
                groupAdapter = GroupPhotoAdapter(ctx).apply {
                    setFilterListener(this@PhotoLocalFragment)
                    setPhotoLocalCallback(this@PhotoLocalFragment)
                }
            }
            // The group type is set before the items are pushed, so the new items are handled with
            // the current sort. The flat photo list is kept alongside for the adapter's own use.
            groupAdapter?.apply {
                viewModel?.let { setGroupType(it.sortType) }
                updateItems(groupList)
                setPhotoList(photoList)
            }

            // The layout manager and adapter are swapped only when the mode changes. Otherwise
            // repeated results would reset the layout on every update.
            if (rv.adapter !is GroupPhotoAdapter) {
                rv.layoutManager = createGridLayoutManager(groupAdapter, 4)
                rv.adapter = groupAdapter
            }
        } else {
            // Plain grid without groups
            if (photoAdapter == null) {
                photoAdapter = PhotoAdapter().apply {
                    setFilterListener(this@PhotoLocalFragment)
                    setListener(this@PhotoLocalFragment)
                }
            }
            photoAdapter?.updateItems(photoList)

            if (rv.adapter !is PhotoAdapter) {
                rv.layoutManager = WrapContentGridLayoutManager(ctx, 4)
                rv.adapter = photoAdapter
            }
        }
    }

    /**
     * Update total photo count display
     */
    private fun updateTotalCount(count: Int) {
        val ctx = context ?: return
        // For example, 5 gives "5 photos", while 1 and 0 give "1 photo" and "0 photo".
        val text = if (count > 1) {
            String.format(Locale.getDefault(), "%d %s", count, ctx.getString(R.string.photos))
        } else {
            String.format(Locale.getDefault(), "%d %s", count, ctx.getString(R.string.photo))
        }
        tvTotalCount?.text = text
    }

    /**
     * Update search bar and toolbar buttons visibility based on item count
     */
    private fun updateFeatureButtons(itemCount: Int) {
        // While searching, only the search bar is forced visible; the sort, more and search icons
        // keep whatever state they had.
        if (isSearchVisible) {
            llSearch?.show()
        } else {
            llSearch?.hide()
            if (itemCount > 0) {
                ivSort?.show()
                ivMore?.show()
                ivSearch?.show()
            } else {
                ivSort?.hide()
                ivMore?.hide()
                ivSearch?.hide()
            }
        }
    }

    /**
     * Create GridLayoutManager with proper span adjustment
     */
    private fun createGridLayoutManager(
        adapter: GroupPhotoAdapter?,
        spanCount: Int
    ): GridLayoutManager {
        val gridLayoutManager = WrapContentGridLayoutManager(context, spanCount)

        // With a span count of 4, a view type 1 item fills one of the four columns and any other
        // type takes the whole row. Without an adapter, every position spans all 4 columns.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View type 1 takes a single column, every other type spans the whole row
                return adapter?.let {
                    if (it.getItemViewType(position) == 1) 1 else spanCount
                } ?: spanCount
            }
        }
        return gridLayoutManager
    }

    /**
     * Show/hide empty view
     */
    private fun showEmptyView(isEmpty: Boolean) {
        if (isEmpty) {
            emptyView?.visibility = View.VISIBLE
            // The ad is shown only when the fragment is user-visible, so hidden tabs keep the
            // empty view without an ad.
            if (userVisible) emptyView?.showAd() else emptyView?.clearAd()
        } else {
            emptyView?.visibility = View.GONE
            emptyView?.clearAd()
        }
    }

    /**
     * Check empty state based on adapter item count
     */
    private fun checkEmptyState() {
        // With no adapter, the safe calls yield null, which is not equal to 0, so the view is
        // treated as non-empty.
        val isEmpty = getRecyclerView()?.adapter?.itemCount == 0
        showEmptyView(isEmpty)
    }

    /**
     * Stop the refresh indicator
     */
    override fun hideLoadingProgress() {
        getSwipeRefreshLayout()?.isRefreshing = false
    }

    /**
     * Start the refresh indicator
     */
    override fun showLoadingProgress() {
        getSwipeRefreshLayout()?.isRefreshing = true
    }

    /**
     * Check if the search bar is visible
     */
    private val isSearchVisible: Boolean
        get() = llSearch?.visibility == View.VISIBLE

    /**
     * Ask the view model to load photos; stop refreshing when it does not
     */
    protected open fun loadPhotosIfAllowed() {
        val ctx = context ?: return
        // The spinner is stopped only on an explicit false. A missing view model gives null, which
        // leaves the indicator unchanged.
        if (viewModel?.loadPhotosFromPreference(ctx) == false) {
            hideLoadingProgress()
        }
    }

    //===================================================
    //              SEARCH FUNCTIONALITY
    //===================================================

    /**
     * Toggle search mode
     */
    private fun setSearchMode(isSearchMode: Boolean) {
        // Entering search hides the feature buttons and title. Leaving it shows the buttons only
        // when the view model's photo list is non-empty.
        if (isSearchMode) {
            llFeatureBtns?.hide()
            rlTitle?.hide()
            llSearch?.show()
        } else {
            llFeatureBtns?.let {
                val count = viewModel?.getPhotoList()?.value?.size ?: 0
                it.setVisible(count > 0)
            }
            // Clearing the text triggers a search with an empty query. The flag set next lets that
            // filter's completion restore the title and hide the search bar.
            etSearch?.setText("")
            searchCleared = true
        }
    }

    /**
     * Perform search with debounce
     */
    private fun searchData() {
        searchJob?.cancel()
        searchJob = lifecycleScope.launch {
            // The query is read after the 300 ms delay, so it always reflects the latest text
            // rather than the keystroke that started the job.
            delay(300L)

            val query = etSearch?.text?.toString() ?: return@launch

            // The filter goes to whichever adapter is attached. With no adapter attached, the
            // query is dropped.
            when (getRecyclerView()?.adapter) {
                is PhotoAdapter -> photoAdapter?.applyFilter(query)
                is GroupPhotoAdapter -> groupAdapter?.applyFilter(query)
            }
        }
    }

    //===================================================
    //              EVENT HANDLERS
    //===================================================

    /**
     * Handle sort button click
     */
    private fun onSortClick(view: View) {
        FirebaseEvents.logPopupEvent(trackingName, "sort")
        // After a sort choice, the data is reloaded through the base class with `false`, unlike
        // the initial load, which passes `true`.
        photoMenuHelperLazy.showSortMenu {
            checkAndLoadData(false)
        }
    }

    /**
     * Handle more button click
     */
    private fun onMoreClick(view: View) {
        FirebaseEvents.logPopupEvent(trackingName, "more")
        photoMenuHelperLazy.showMoreMenu { index ->
            when (index) {
                0 -> openSelectPhoto(null)
                // The group-by menu is opened 200 ms later and only if the fragment still has a
                // view, since it may be destroyed during the delay.
                2 -> mainHandler.postDelayed({
                    if (this@PhotoLocalFragment.view != null) {
                        photoMenuHelperLazy.showGroupByMenu {
                            checkAndLoadData(false)
                        }
                    }
                }, 200L)
            }
        }
    }

    /**
     * Handle close search click
     */
    private fun onCloseSearchClick(view: View) {
        FirebaseEvents.logPopupEvent(trackingName, "close_search")
        setSearchMode(false)
    }

    /**
     * Handle search button click
     */
    private fun onSearchClick(view: View) {
        FirebaseEvents.logPopupEvent(trackingName, "search")
        setSearchMode(true)
        // The focus tap is delayed so the search bar has been shown before the field is focused.
        etSearch?.tapEditTextDelayed()
    }

    /**
     * Handle search editor action (Search button)
     */
    private fun onSearchEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the search action. The keyboard is hidden after focus is
        // cleared, and other actions fall through to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            etSearch?.clearFocus()
            KeyboardUtils.hideSoftInput(etSearch!!)
            return true
        }
        return false
    }

    /**
     * Handle create video button click
     */
    private fun onCreateVideoClick(view: View) {
        FirebaseEvents.logPopupEvent(trackingName, "create_video")
        openCreateVideo()
    }

    /**
     * Handle slide show button click
     */
    private fun onSlideShowClick(view: View) {
        FirebaseEvents.logPopupEvent(trackingName, "slide_show")
        openSlideShow()
    }

    /**
     * Handle photo click
     */
    override fun onPhotoClick(photo: Photo, position: Int) {
        val ctx = context ?: return
        FirebaseEvents.logPopupEvent(trackingName, "item_clicked")
        // The shared result is saved before launching; `onPhotoPickResult` clears it on return.
        viewModel?.saveSharedResult()

        // The current search text goes with the photo's data to the detail screen, with slideshow
        // mode off.
        val intent = PhotoDetailActivity.createIntent(ctx, etSearch?.text.toString(), photo.data)
            .apply { putExtra("KEY_SLIDE_SHOW", false) }

        resultLauncher.launch(intent)
    }

    /**
     * Open the selection screen for the photo
     */
    override fun onPhotoLongClick(photo: Photo) {
        // Long press opens the selection screen with the pressed photo preselected.
        openSelectPhoto(photo)
    }

    /**
     * Handle filter completion
     */
    override fun onFilterComplete(count: Int) {
        var productCount = count
        val currentAdapter = getRecyclerView()?.adapter
        // For the grouped adapter, the filter's count is replaced by `getPhotoCount`, so the label
        // and empty view use the adapter's photo count.
        if (currentAdapter is GroupPhotoAdapter) {
            productCount = groupAdapter?.getPhotoCount() ?: 0
        }

        updateTotalCount(productCount)
        showEmptyView(productCount == 0)

        // This branch runs only for the filter that follows closing search, and the flag is reset
        // so later searches leave the title alone.
        if (searchCleared) {
            searchCleared = false
            rlTitle?.show()
            llSearch?.hide()
        }

        // Buttons are refreshed last so they match the filtered count rather than the full list.
        updateFeatureButtons(productCount)
    }

    //===================================================
    //              NAVIGATION METHODS
    //===================================================

    /**
     * Open photo selection screen
     */
    protected open fun openSelectPhoto(item: Photo?) {
        viewModel?.saveSharedResult()
        val intent = SelectPhotoActivity.createIntent(
            requireContext(), item,
            filter = etSearch?.text?.toString().orEmpty()
        )
        resultLauncher.launch(intent)
    }

    /**
     * Open create video screen
     */
    protected open fun openCreateVideo() {
        viewModel?.saveSharedResult()
        resultLauncher.launch(CreateVideoActivity.createIntent(requireContext()))
    }

    /**
     * Open slide show
     */
    private fun openSlideShow() {
        viewModel?.saveSharedResult()
        val intent = PhotoDetailActivity.createIntent(requireContext())
            .apply { putExtra("KEY_SLIDE_SHOW", true) }
        resultLauncher.launch(intent)
    }

    /**
     * Handle the result of any launched screen
     */
    private fun onPhotoPickResult(result: ActivityResult) {
        // The shared result is cleared whatever the returned result code, for every screen
        // launched through this launcher.
        viewModel?.clearSharedResult()
    }

    //===================================================
    //              HELPER METHODS
    //===================================================

    /**
     * Re-check the empty state after the base refresh
     */
    override fun refreshParentPhotoFragment() {
        super.refreshParentPhotoFragment()
        // After the base refresh, the empty view is recomputed from the attached adapter's item
        // count.
        checkEmptyState()
    }
}
