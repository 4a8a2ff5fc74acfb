/*
 * Shows the photo albums tab as a two-column grid inside a parent photo fragment, with a toolbar
 * for sorting and searching and a menu of actions for each album. Setup starts at
 * onContentCreated, which calls setupView to register the view model observer, find views, hook up
 * search, build the adapter and then load data. Album lists from AlbumPhotoViewModel go into
 * AlbumPhotoAdapter, and typed search text reaches the adapter's filter after a 300 ms pause. The
 * filter's completion callback switches between the empty view and the list. Loading state is
 * shown through the parent's SwipeRefreshLayout.
 */
package com.obralix.music.ui.photo.album.list

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.di.AppModule
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.firebase.events.screen_event.photo.PhotoTabAlbumEv
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.WrapContentGridLayoutManager
import com.obralix.music.ui.photo.BasePhotoFragment
import com.obralix.music.ui.photo.PhotoFragment
import com.obralix.music.ui.photo.create_video.CreateVideoActivity
import com.obralix.music.ui.photo.detail.PhotoDetailActivity
import com.obralix.music.ui.photo.local.PhotoViewModel
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.PhotoUtils
import com.obralix.music.utils.tapEditTextDelayed
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import photoalbum.PhotoAlbumDetailFragment

class PhotoAlbumFragment : BasePhotoFragment(), AlbumPhotoListCallback, Filter.FilterListener {

    companion object {
        fun newInstance() = PhotoAlbumFragment()
    }

    private lateinit var albumPhotoMenuHelper: AlbumPhotoMenu

    private var viewModel: AlbumPhotoViewModel? = null
    private var adapter: AlbumPhotoAdapter? = null

    private var rvAlbums: RecyclerView? = null
    private var emptyView: EmptyAdView? = null
    private var ivListGrid: AppCompatImageView? = null
    private var tvTotalCount: TextView? = null

    // Toolbar
    private var rlTitle: ViewGroup? = null
    private var ivSort: AppCompatImageView? = null
    private var ivMore: AppCompatImageView? = null
    private var ivAction: AppCompatImageView? = null
    private var ivSearch: ImageView? = null

    // Search bar
    private var llSearch: ViewGroup? = null
    private var ivClose: View? = null

    private var etSearch: EditText? = null
    private var searchJob: Job? = null

    private var photoViewModel: PhotoViewModel? = null
    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is started; when the slideshow activity returns, the shared result saved
     * by the view model from menu action 3 is cleared and the reference dropped.
     */
    private val activityLauncher = registerForActivityResult(StartActivityForResult()) {
        photoViewModel?.clearSharedResult()
        photoViewModel = null
    }

    // ── ViewModel ─────────────────────────────────────────────────────────────

    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(AlbumPhotoViewModel::class.java)
        // Each result is a pair: first flags loading and second is the album list. The counts
        // passed on are size plus one, so three albums show "4" and an empty list still shows 1
        // and keeps the icons visible.
        viewModel!!.albums.observe(viewLifecycleOwner) { result ->
            if (result.first) showLoadingProgress() else hideLoadingProgress()
            val albums = result.second
            // A list that is already mutable is handed over as the same instance; any other list
            // is copied into an ArrayList first.
            adapter?.updateItems(if (albums is MutableList) albums else ArrayList(albums))
            setIconsVisible(result.second.size + 1)
            updateAlbumCount(result.second.size + 1)
        }

        viewModel!!.favoriteCount.observe(viewLifecycleOwner) {
            adapter?.setPhotoCount(it)
        }
    }

    // ── View init ─────────────────────────────────────────────────────────────

    private fun initView() {
        rvAlbums = getRootView()?.findViewById<RecyclerView>(R.id.rv_items)
        ivSearch = getRootView()?.findViewById<ImageView?>(R.id.iv_search)
        tvTotalCount = getRootView()?.findViewById<TextView>(R.id.tv_total_count)
        emptyView = getRootView()?.findViewById<EmptyAdView>(R.id.empty_view)
        ivListGrid = getRootView()?.findViewById<AppCompatImageView?>(R.id.iv_list_grid)
        ivSort = getRootView()?.findViewById<AppCompatImageView?>(R.id.iv_sort)

        rlTitle = getRootView()?.findViewById(R.id.rl_title)

        etSearch = getRootView()?.findViewById<EditText>(R.id.et_search)
        llSearch = getRootView()?.findViewById(R.id.ll_search)
        ivClose = getRootView()?.findViewById(R.id.iv_close)

        // setupView calls this before setupRecyclerView, so adapter is still null here and the
        // first label reads 1.
        val albumCount = (adapter?.itemCount ?: 0) + 1

        updateAlbumCount(albumCount)

        ivSort?.setOnClickListener { v -> onSortClicked(v) }

        ivMore?.show()
        ivSearch?.setOnClickListener { v -> onSearchClicked(v) }
        ivClose?.setOnClickListener { v -> onCloseSearchClicked(v) }

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit cancels the pending job and starts a new one, so only text left unchanged
            // for 300 ms reaches applyFilter. Null text filters with an empty string, and the job
            // belongs to lifecycleScope, so it is cancelled with the fragment.
            override fun afterTextChanged(s: Editable?) {
                searchJob?.cancel()
                searchJob = lifecycleScope.launch {
                    delay(300)
                    adapter?.applyFilter(s?.toString() ?: "")
                }
            }
        })
    }

    // Toolbar actions.
    private fun onSortClicked(v: View) {
        analytics.FirebaseEvents.logClickEvent(PhotoTabAlbumEv.SORT)
        // When the sort menu's callback fires, albums are reloaded using the clicked view's
        // context.
        albumPhotoMenuHelper.showSortMenu(childFragmentManager) {
            viewModel?.loadAlbums(v.context)
        }
    }

    private fun onSearchClicked(v: View) {
        analytics.FirebaseEvents.logClickEvent(PhotoTabAlbumEv.SEARCH)
        // Search replaces the title row with the search bar, and closing it does the reverse.
        rlTitle?.hide()
        llSearch?.show()
        etSearch?.tapEditTextDelayed()
    }

    private fun onCloseSearchClicked(v: View) {
        analytics.FirebaseEvents.logClickEvent(PhotoTabAlbumEv.CLOSE_SEARCH)
        rlTitle?.show()
        llSearch?.hide()
        // Clearing the text fires the watcher, so the filter is reset to an empty query after the
        // usual delay.
        etSearch?.setText("")
    }

    private fun setupSearchInput() {
        // The search key only clears focus and hides the keyboard, since the watcher already
        // filters as the user types. It returns true to consume that action and false for any
        // other.
        etSearch?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                etSearch?.clearFocus()
                KeyboardUtils.hideSoftInput(etSearch!!)
                true
            } else
                false
        }
    }

    private fun setupRecyclerView() {
        // Needs an attached context; without one, no adapter is created.
        if (context == null) return
        adapter = AlbumPhotoAdapter(this)
        adapter?.setFilterListener(this)

        rvAlbums?.apply {
            adapter = this@PhotoAlbumFragment.adapter
            layoutManager = createLayoutManager(this@PhotoAlbumFragment.adapter!!, 2)
        }
    }

    /**
     * Opens the album detail only when the parent is a PhotoFragment; otherwise the click is
     * logged and nothing else happens.
     */
    override fun onItemClick(data: AlbumPhoto) {
        analytics.FirebaseEvents.logClickEvent(PhotoTabAlbumEv.ITEM_CLICK)
        (parentFragment as? PhotoFragment)?.showDetailFragment(
            PhotoAlbumDetailFragment.newInstance(
                data
            )
        )
    }

    private fun setIconsVisible(albumCount: Int) {
        if (context == null) return
        if (albumCount > 0) {
            ivSort?.show()
            ivAction?.show()
            ivListGrid?.show()
        } else {
            ivSort?.hide()
            ivAction?.hide()
            ivListGrid?.hide()
        }
    }

    fun setupView(viewStub: View, savedInstanceState: Bundle?) {
        // The order matters: the menu helper needs a context, views must be found before the
        // recycler is set up, and checkAndLoadData runs last so the adapter exists when data
        // arrives.
        super.onViewCreated(viewStub, savedInstanceState)
        albumPhotoMenuHelper = AlbumPhotoMenu(requireContext())
        observeViewModel()
        initView()
        setupSearchInput()
        setupRecyclerView()
        checkAndLoadData(true)
    }

    private fun updateAlbumCount(albumCount: Int) {
        val ctx = context ?: return
        // Uses the plural label only above one, so 1 gives "1" with str_album and 2 gives "2" with
        // lbl_albums. The number is formatted in the default locale.
        val sRes = if (albumCount > 1) ctx.getString(R.string.lbl_albums)
        else ctx.getString(R.string.str_album)

        tvTotalCount?.text = String.format(Locale.getDefault(), "%d %s", albumCount, sRes)
    }

    /**
     * Also passed to the delete confirmation in the album menu.
     */
    override fun getTrackingName() = "main_photo_tab_folder"

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? =
        (parentFragment as? PhotoFragment)?.getSwipeRefresh()

    override fun refreshParentPhotoFragment() {
        super.refreshParentPhotoFragment()
        context?.let {
            // When loadAlbums returns false, the refresh indicator is turned off here rather than
            // by the albums observer.
            if (viewModel?.loadAlbums(it) == false) hideLoadingProgress()
        }
    }

    private fun createLayoutManager(adapter: AlbumPhotoAdapter, spanCount: Int) =
        WrapContentGridLayoutManager(context, spanCount).apply {
            // Positions the adapter marks as special span every column; with spanCount 2 such an
            // item fills the row, while the others take one cell each.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (adapter.isSpecialPosition(position)) spanCount else 1
            }
        }

    override fun hideLoadingProgress() {
        // Does nothing when the parent is not a PhotoFragment, because there is no refresh layout.
        getSwipeRefreshLayout()?.isRefreshing = false
    }

    override fun showLoadingProgress() {
        getSwipeRefreshLayout()?.isRefreshing = true
    }

    private fun updateEmptyView(isEmpty: Boolean) {
        // The ad is shown only while the fragment is userVisible and is cleared otherwise, so a
        // hidden tab does not keep an ad loaded.
        if (isEmpty) {
            emptyView?.visibility = View.VISIBLE
            if (userVisible)
                emptyView?.showAd()
            else
                emptyView?.clearAd()
        } else {
            emptyView?.visibility = View.GONE
            emptyView?.clearAd()
        }
    }

    override fun onFilterComplete(count: Int) {
        // The list counts as empty only if the filter matched nothing and the adapter is null or
        // has no items.
        val isEmpty = count == 0 && (adapter == null || adapter!!.itemCount == 0)
        if (isEmpty) {
            updateEmptyView(true)
            rvAlbums?.visibility = View.GONE
        } else {
            updateEmptyView(false)
            rvAlbums?.visibility = View.VISIBLE
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_album_photo

    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)
        setupView(view!!, savedInstanceState)
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Rechecks the empty view when the screen becomes ready, so the ad follows the current
        // visibility.
        updateEmptyView(adapter == null || adapter!!.itemCount == 0)
    }

    override fun flushPendingAttach(checkLoadData: Boolean) {
        super.flushPendingAttach(checkLoadData)
        // Same recheck after pending attach work is flushed.
        updateEmptyView(adapter == null || adapter!!.itemCount == 0)
    }

    override fun onItemMoreClicked(data: AlbumPhoto) {
        analytics.FirebaseEvents.logClickEvent(PhotoTabAlbumEv.ITEM_MORE)
        // The callback returns without acting if there is no base activity. Sorting follows the
        // detail screen's preferences, with desc set to 0 when ascending and 1 otherwise. The
        // favourite album is queried through the favourites list; any other album is queried by
        // its folder path.
        albumPhotoMenuHelper.showAlbumMenu(childFragmentManager, data) { itemId ->
            val activity = getBaseActivity() ?: return@showAlbumMenu
            val sortBy = PreferenceHelper.getPhotoAlbumDetailSortBy(requireContext())
            val desc =
                if (PreferenceHelper.getPhotoAlbumDetailSortAscending(requireContext())) 0 else 1
            val dao = AppModule.getInstance().photoDaoHelper
            val photosLive =
                if (data.isAlbumFavourite) dao.listPhotosInFavourite(sortBy, desc)
                else dao.listPhotoInAlbumLD(data.folderPath, sortBy, desc)
            when (itemId) {
                // These actions need the album's photos loaded first
                0, 1, 2, 3 -> {
                    // The observer removes itself on the first value, so each menu action reads
                    // the photos once. An empty album shows a toast and stops.
                    photosLive.observe(viewLifecycleOwner, object : Observer<List<Photo>> {
                        override fun onChanged(value: List<Photo>) {
                            photosLive.removeObserver(this)
                            if (value.isEmpty()) {
                                ToastUtils.showShort(R.string.no_photo)
                                return
                            }
                            when (itemId) {
                                0 -> {
                                    PhotoUtils.addToFavourites(activity, value)
                                }

                                1 -> {
                                    PhotoUtils.sharePhotos(activity, value)
                                }

                                2 -> {
                                    PhotoUtils
                                        .showDeleteConfirm(activity, value, getTrackingName())
                                }

                                3 -> {
                                    // For the slideshow, a PhotoViewModel scoped to this fragment
                                    // loads the album and saves a shared result. The detail
                                    // activity is then launched with KEY_SLIDE_SHOW, and the view
                                    // model is kept so the result callback can clear it.
                                    val vm = ViewModelProvider(this@PhotoAlbumFragment).get(
                                        PhotoViewModel::class.java
                                    )
                                    vm.loadAlbum(requireContext(), data.folderPath)
                                    vm.saveSharedResult()
                                    val intent = PhotoDetailActivity.createAlbumIntent(
                                        requireContext(), data.folderPath
                                    ).also {
                                        it.putExtra("KEY_SLIDE_SHOW", true)
                                    }
                                    activityLauncher.launch(intent)
                                    photoViewModel = vm
                                }
                            }
                        }
                    })
                }

                4 -> {
                    // Video creation receives the album itself and does not wait for photosLive;
                    // item ids outside 0 to 4 do nothing.
                    startActivity(CreateVideoActivity.createIntent(requireContext(), data))
                }
            }
        }
    }
}
