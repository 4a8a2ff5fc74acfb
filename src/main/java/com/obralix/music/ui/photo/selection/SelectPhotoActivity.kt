/*
 * Shows a four-column grid of photos where the user picks several at once, then runs slide show,
 * favourite, unfavourite, delete or share on the picked set. Photos come from the shared LiveData
 * in PhotoViewModel. Each delivery is filtered by a case-insensitive title match on the IO
 * dispatcher and then handed to SelectPhotoAdapter on the main thread. The adapter reports
 * selection changes back through PhotoLocalCallBack, and those callbacks keep the checkbox,
 * check-all icon, counter label and toolbar title in step. Storage permission is handled by
 * checkAndLoadData, a snackbar with a Grant action, and two Activity Result launchers. onCreate
 * must read the intent extras before binding views and observing data, because both steps use
 * those values.
 */
package com.obralix.music.ui.photo.selection

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.snackbar.Snackbar
import com.obralix.ads.AdsModule
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.firebase.events.screen_event.photo.PhotoSelectionEv
import com.obralix.music.ui.base.PlaybackActivity
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.WrapContentGridLayoutManager
import com.obralix.music.ui.floating.FloatingPermissionManager
import com.obralix.music.ui.main.MainActivity
import com.obralix.music.ui.photo.PhotoObserver
import com.obralix.music.ui.photo.detail.PhotoDetailActivity
import com.obralix.music.ui.photo.local.PhotoViewModel
import com.obralix.music.ui.photo.selection.adapter.SelectPhotoAdapter
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.ui.video.youtube.setVisible
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.PhotoUtils
import com.obralix.music.utils.getSerializableExtraCompat
import com.toh.mp3.music.player.R
import app.di.AppModule
import app.dialog.DialogUtils
import analytics.AdsRemoteConfig
import analytics.FirebaseEvents.logClickEvent
import analytics.FirebaseEvents.logPopupEvent
import analytics.FirebaseEvents.logPopupEvent as logScreenEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Open so subclasses can override view binding, listeners, back handling and bottom-action layout.
 * It is the click listener for every bottom action view and the selection callback for the
 * adapter.
 */
open class SelectPhotoActivity : PlaybackActivity(), View.OnClickListener,
    SelectPhotoAdapter.PhotoLocalCallBack {
    private var toolBar: Toolbar? = null
    private var tvSelectedPhoto: TextView? = null
    private var llCheckAll: ViewGroup? = null
    private var rl_actions: ViewGroup? = null
    private var rvPhotos: RecyclerView? = null
    private var checkBox: CheckBox? = null
    private var bannerBottom: ViewGroup? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var empty_ad_view: EmptyAdView? = null

    private var ivCheckAll: ImageView? = null
    private var tvPlay: TextView? = null
    private var tvRemoveFrom: TextView? = null
    private var tvAddTo: TextView? = null
    private var tvUnFavourite: TextView? = null
    private var tvFavorites: TextView? = null
    private var tvDelete: TextView? = null
    private var tvShare: TextView? = null
    /**
     * Open so a subclass can point it at its own bottom bar. updateBottomActions shows or hides it
     * depending on whether the list is empty.
     */
    open var llBottomActions: ViewGroup? = null


    /**
     * Built on first access with this activity as its callback. setupRecyclerView sets the same
     * callback again before attaching the adapter.
     */
    protected val selectAdapter: SelectPhotoAdapter by lazy {
        SelectPhotoAdapter(screenName(), this)
    }
    /**
     * Photo from the intent that the grid should scroll to. It is used after the first list
     * delivery and then set to null, so later deliveries keep the user's scroll position.
     */
    private var photo: Photo? = null
    private var isFavorite: Boolean = false
    private var fromDetail: Boolean = false
    /**
     * Title filter taken from the intent. An empty value lets every photo through in initObserver.
     */
    private var filter: String = ""
    private var viewModel: SelectPhotoViewModel? = null
    private val photoObserver: PhotoObserver by lazy {
        PhotoObserver.getInstance()
    }
    /**
     * Stops the lifecycle observer from being added twice, and tells onDestroy whether there is an
     * observer to remove.
     */
    private var isContentObserverRegistered = false


    override fun getScreenName(): String = screenName()

    fun screenName(): String {
        return "photo_selection"
    }

    companion object {
        const val EXTRA_VIDEO = "EXTRA_VIDEO"
        const val EXTRA_FROM_DETAIL = "EXTRA_FROM_DETAIL"
        const val EXTRA_FAVOURITE = "EXTRA_FAVOURITE"
        const val EXTRA_KEY_FILTER = "EXTRA_KEY_FILTER"

        /**
         * The Photo travels under EXTRA_VIDEO and may be null, meaning no scroll target. The
         * filter is trimmed here, so a value of "  beach " is matched as "beach".
         */
        fun createIntent(
            context: Context,
            photo: Photo?,
            isFavorite: Boolean = false,
            fromDetail: Boolean = false,
            filter: String = ""
        ): Intent {
            val intent = Intent(context, SelectPhotoActivity::class.java)
            intent.putExtra(EXTRA_VIDEO, photo)
            intent.putExtra(EXTRA_FAVOURITE, isFavorite)
            intent.putExtra(EXTRA_FROM_DETAIL, fromDetail)
            intent.putExtra(EXTRA_KEY_FILTER, filter.trim())
            return intent
        }
    }

    private var snackbar: Snackbar? = null

    /**
     * On Marshmallow and later there are three outcomes: permission held loads and registers the
     * observer, a due rationale shows the snackbar, and a first-time state either launches the
     * system dialog (only when requestPermission is true) or shows the snackbar. The two
     * non-loading outcomes stop the refresh spinner.
     */
    fun checkAndLoadData(requestPermission: Boolean = false) {

        val context = this

        // Marshmallow+ Permission APIs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PhotoUtils.hasStoragePermission(context)) {
                dismissSnackbar()
                loadPhotos()
                registerContentObserver()
            } else if (PhotoUtils.shouldShowStoragePermissionRationale(context)) {
                showPermissionDeniedMessage()
                swipeRefreshLayout?.isRefreshing = false
            } else {
                if (requestPermission) {
                    permissionLauncher.launch(PhotoUtils.storagePermissions)
                } else {
                    showPermissionDeniedMessage()
                }
                swipeRefreshLayout?.isRefreshing = false
            }
        } else { // Pre-Marshmallow
            // Below Marshmallow, storage permission is granted at install, so loading starts
            // without a runtime check.
            dismissSnackbar()
            loadPhotos()
        }
    }


    /**
     * Adds the observer only once permission is held. Otherwise the flag stays false, so a later
     * call after a grant can still register it.
     */
    private fun registerContentObserver() {

        if (isContentObserverRegistered) {
            return
        }

        val context = this

        if (PhotoUtils.hasStoragePermission(context)) {
            isContentObserverRegistered = true
            lifecycle.addObserver(photoObserver)
        }
    }

    // Photos arrive through the PhotoViewModel result observer registered in initObserver().
    private fun loadPhotos() {
    }

    /**
     * Returns early while a snackbar is already visible, so repeated denials do not stack
     * messages. The newlines around the text give it extra vertical space, and the second lambda
     * closes the snackbar.
     */
    open fun showPermissionDeniedMessage() {
        if (snackbar?.isShown == true) {
            return
        }

        val context = this

        val message = String.format("\n%s\n", getString(R.string.str_lbl_permission_storage_denied))
        val action = getString(R.string.str_lbl_grant)
        snackbar = FloatingPermissionManager.createSnackbar(this, message, action, {
            @Suppress("DEPRECATION")
            if (!PermissionUtils.isGranted(*PhotoUtils.storagePermissions)) {
                // When a rationale is due, the Grant action opens the app's settings page.
                // Otherwise it calls checkAndLoadData with requestPermission true, which launches
                // the system dialog.
                if (PhotoUtils.shouldShowStoragePermissionRationale(context)) {
                    val intent = IntentUtils.getLaunchAppDetailsSettingsIntent(
                        packageName, false
                    )
                    if (IntentUtils.isIntentAvailable(intent)) {
                        settingsLauncher.launch(intent)
                    }
                } else {
                    checkAndLoadData(true)
                }
            } else {
                // The Grant action reached this point with permission already held, so loading
                // proceeds directly.
                loadPhotos()
            }
        }, {
            dismissSnackbar()
        })
        snackbar?.show()
    }

    /**
     * Clears the reference only when the snackbar is showing. A snackbar that was created but
     * never shown is kept.
     */
    fun dismissSnackbar() {
        if (snackbar != null && snackbar!!.isShown) {
            snackbar?.dismiss()
            snackbar = null
        }
    }


    /**
     * Missing extras fall back to no photo, not favourite, not from detail and no filter.
     */
    private fun readIntentExtras() {
        val intent = intent ?: return

        photo = intent.getSerializableExtraCompat(EXTRA_VIDEO, Photo::class.java)
        isFavorite = intent.getBooleanExtra(EXTRA_FAVOURITE, false)
        fromDetail = intent.getBooleanExtra(EXTRA_FROM_DETAIL, false)
        filter = intent.getStringExtra(EXTRA_KEY_FILTER) ?: ""
    }

    private fun setupRecyclerView() {

        val context = this
        selectAdapter.setPhotoLocalCallBack(this)
        // Four columns per row.
        rvPhotos?.layoutManager = WrapContentGridLayoutManager(context, 4)
        rvPhotos?.adapter = selectAdapter
    }

    /**
     * Asks for confirmation only when at least one photo is selected, so an empty selection exits
     * at once.
     */
    open fun handleBackPress() {
        if (selectAdapter.getSelectedCount() > 0) {
            showDialogWarning { finish() }
        } else {
            finish()
        }
    }

    /**
     * Sends the toolbar arrow through the back dispatcher so it reaches the same callback as the
     * system back gesture.
     */
    private fun onBackClicked(view: View?) {
        logScreenEvent(screenName(), "back")
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * The state is read after toggling, so the event logged describes the new state.
     */
    private fun onCheckAllClicked(view: View?) {
        selectAdapter.toggleSelectAll()
        if (selectAdapter.isAllSelected()) {
            logScreenEvent(screenName(), "check_all")
        } else {
            logScreenEvent(screenName(), "uncheck_all")
        }
    }

    /**
     * Both launchers are created as property initializers, during construction, because the
     * Activity Result API requires registration before the activity reaches STARTED.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result: Map<String, Boolean> ->
            onPermissionsResult(
                result
            )
        }
    /**
     * Whatever the settings screen returns, permission is checked again from scratch.
     */
    private var settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            checkAndLoadData()
        }

    /**
     * Every requested permission must be granted. An empty result map counts as granted, because
     * all() returns true on an empty map. The isDestroyed check stops UI work on an activity that
     * is already finishing.
     */
    private fun onPermissionsResult(result: Map<String, Boolean>) {
        onPermissionResultReceived()
        if (isDestroyed) return

        val isGranted = result.all { it.value }
        if (isGranted) {
            loadPhotos()
            registerContentObserver()
        } else {
            showPermissionDeniedMessage()
        }
    }

    /**
     * OK runs the given action first and then logs. Cancel only logs and lets the dialog close.
     */
    open fun showDialogWarning(runnable: Runnable) {
        val context = this

        DialogUtils.createDialogBuilder(context)
            .content(R.string.msg_quit_photo_selection)
            .negativeText(R.string.cancel).onNegative { dialog: MaterialDialog, _: DialogAction ->
                logPopupEvent(
                    screenName(),
                    "cancel", "popup_exit"
                )
            }
            .positiveText(R.string.str_ok)
            .onPositive { dialog: MaterialDialog, which: DialogAction ->
                runnable.run()
                logPopupEvent(
                    screenName(), "ok", "popup_exit"
                )
            }
            .build().show()
    }

    /**
     * The enabled back callback replaces default back handling with handleBackPress.
     * Pull-to-refresh only stops the spinner straight away. All action views share this activity
     * as their listener, and onClick tells them apart by view id.
     */
    protected open fun setupListeners() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        })

        toolBar?.setNavigationOnClickListener { view: View? ->
            onBackClicked(
                view
            )
        }
        for (view in listOf(
            llCheckAll, ivCheckAll
        )) {
            view?.setOnClickListener { clickedView: View? -> onCheckAllClicked(clickedView) }
        }
        swipeRefreshLayout?.setOnRefreshListener { swipeRefreshLayout?.isRefreshing = false }
        for (view in listOf(
            tvPlay, tvRemoveFrom, tvFavorites, tvAddTo, tvUnFavourite, tvDelete, tvShare
        )) {
            view?.setOnClickListener(this)
        }

    }

    /**
     * viewModel is assigned here, and until then updateBottomActions and updateToolbarTitle return
     * early. If PhotoViewModel.sharedResult is null, nothing is observed and the grid stays
     * unfilled. The first value of each result pair drives the refresh spinner.
     */
    open fun initObserver() {
        registerContentObserver()
        viewModel = ViewModelProvider(this).get(SelectPhotoViewModel::class.java)
        val resultLiveData = PhotoViewModel.sharedResult ?: return
        resultLiveData.observe(this) { result: Pair<Boolean, List<Photo>> ->
            if (result.first) {
                showLoadingProgress()
            } else {
                hideLoadingProgress()
            }
            lifecycleScope.launch(Dispatchers.IO) {
                // Filtering runs off the main thread. A filter of "beach" keeps titles like
                // "Beach_trip.jpg" and drops "sunset.jpg".
                val listData = ArrayList<Photo>(result.second.size)
                result.second.filterTo(listData) { p: Photo ->
                    filter.isEmpty() || p.title.contains(
                        filter, ignoreCase = true
                    )
                }
                withContext(Dispatchers.Main) {
                    selectAdapter.setPhotos(listData, photo)
                    photo?.let {
                        // The scroll is posted so it runs after the current main-thread work that
                        // applies the new adapter data.
                        mainHandler.post {
                            val linearLayoutManager = rvPhotos?.layoutManager as? LinearLayoutManager
                            linearLayoutManager?.scrollToPosition(
                                selectAdapter.getPosition(it)
                            )
                        }
                    }
                    photo = null
                    // An empty filtered list hides the check-all and action views and shows the
                    // empty view with its ad.
                    updateBottomActions(listData.isEmpty())
                    showEmptyState(listData.isEmpty())
                }
            }
        }
    }

    /**
     * Changes the checkbox only while it is visible.
     */
    private fun setCheckBoxChecked(selectAll: Boolean) {
        if (checkBox?.visibility == View.VISIBLE) {
            checkBox?.isChecked = selectAll
        }
    }

    /**
     * Asks the empty view to show its ad every time an empty list arrives.
     */
    private fun showEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            rvPhotos?.visibility = View.GONE
            empty_ad_view?.visibility = View.VISIBLE
            empty_ad_view?.showAd()
        } else {
            empty_ad_view?.visibility = View.GONE
            rvPhotos?.visibility = View.VISIBLE
        }
    }

    /**
     * Skipped while the label is hidden. Counts of 0 and 1 use the singular string, so 1 gives "1
     * " plus photo_selected and 3 gives "3 " plus photos_selected.
     */
    private fun updateSelectedCount(selectedCount: Int) {
        if (tvSelectedPhoto?.visibility != View.VISIBLE) {
            return
        }

        val text: String = if (selectedCount > 1) String.format(
            "%d %s",
            selectedCount,
            getString(R.string.photos_selected)
        )
        else String.format("%d %s", selectedCount, getString(R.string.photo_selected))

        tvSelectedPhoto?.text = text
    }

    /**
     * Must run after setContentView and readIntentExtras, because isFavorite decides whether the
     * unfavourite or the favourite action is visible.
     */
    open fun bindViews() {
        toolBar = findViewById(R.id.toolbar)
        tvSelectedPhoto = findViewById(R.id.tv_photo_selected)
        llCheckAll = findViewById(R.id.ll_check_all)
        rvPhotos = findViewById(R.id.rv_photos)
        checkBox = findViewById(R.id.checkbox)
        bannerBottom = findViewById(R.id.ll_banner_bottom)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        empty_ad_view = findViewById(R.id.empty_ad_view)
        rl_actions = findViewById(R.id.rl_actions)
        ivCheckAll = findViewById(R.id.iv_check_all)
        tvPlay = findViewById(R.id.tv_play)
        tvRemoveFrom = findViewById(R.id.tv_remove_from)
        tvAddTo = findViewById(R.id.tv_add_to)
        tvUnFavourite = findViewById(R.id.tv_unfavorite)
        tvFavorites = findViewById(R.id.tv_favorites)
        tvDelete = findViewById(R.id.tv_delete)
        tvShare = findViewById(R.id.tv_share)
        llBottomActions = findViewById(R.id.ll_bottom_actions)
        tvUnFavourite?.setVisible(isFavorite)
        tvFavorites?.setVisible(!isFavorite)
        updateTheme(findViewById(R.id.container))
    }

    /**
     * Does nothing until initObserver has created viewModel. The check-all icon is refreshed after
     * the show call because updateCheckAllIcon skips views that are not visible.
     */
    open fun updateBottomActions(isListEmpty: Boolean) {
        if (viewModel == null) {
            return
        }

        if (isListEmpty) {
            for (view in listOf(ivCheckAll, rl_actions, llBottomActions)) {
                view?.hide()
            }
        } else {
            // For a non-empty list, check-all and the bottom actions are shown and rl_actions is
            // hidden.
            ivCheckAll?.show()
            llBottomActions?.show()
            rl_actions?.hide()
            updateCheckAllIcon(selectAdapter.isAllSelected())
        }
        updateToolbarTitle()
    }


    /**
     * When all photos are selected the icon shows the unselect drawable, otherwise the selection
     * drawable. Nothing changes while the icon is missing or hidden.
     */
    protected open fun updateCheckAllIcon(isAllSelected: Boolean) {
        if (ivCheckAll == null || ivCheckAll?.visibility != View.VISIBLE) {
            return
        }
        if (isAllSelected) {
            ivCheckAll?.setImageResource(R.drawable.ic_toolbar_unselect)
        } else ivCheckAll?.setImageResource(R.drawable.ic_toolbar_selection)
    }

    /**
     * The banner is shown only on large screens when ads are allowed. The remote config flag
     * chooses between the two banner calls.
     */
    override fun onUiResumed() {
        super.onUiResumed()

        if (MainActivity.isLargeScreen && AdsUtils.shouldShowAds(this)) {
            if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo) {
                AdsModule.getInstance().showBottomBanner(bannerBottom)
            } else {
                AdsModule.getInstance().showBanner(bannerBottom)
            }
        }
    }


    /**
     * The count comes from the adapter's item count when everything is selected, and is 0
     * otherwise.
     */
    override fun onSelectAllChanged(isAllselected: Boolean) {
        setCheckBoxChecked(isAllselected)
        updateCheckAllIcon(isAllselected)
        updateSelectedCount(if (isAllselected) selectAdapter.itemCount else 0)
        updateToolbarTitle()
    }

    override fun hideLoadingProgress() {
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun showLoadingProgress() {
        swipeRefreshLayout?.isRefreshing = true
    }

    override fun onSelectionChanged(selectedCount: Int, isAllselected: Boolean) {
        setCheckBoxChecked(isAllselected)
        updateCheckAllIcon(isAllselected)
        updateSelectedCount(selectedCount)
        updateToolbarTitle()
    }

    /**
     * Uses the same singular-or-plural rule as updateSelectedCount, with the count read from the
     * adapter rather than passed in.
     */
    open fun updateToolbarTitle() {
        if (viewModel == null) {
            return
        }
        val selectedCount = selectAdapter.getSelectedCount()
        val title: String
        if (selectedCount > 1) {
            title =
                String.format("%d %s", selectedCount, getString(R.string.photos_selected))
        } else {
            title = String.format("%d %s", selectedCount, getString(R.string.photo_selected))
        }
        toolBar?.title = title
    }

    /**
     * The first when only logs the tapped action. The selection check that follows applies to
     * every click, so an empty selection shows a toast and nothing runs.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            tvPlay?.id -> {
                logClickEvent(PhotoSelectionEv.SLIDE_SHOW)
            }

            tvUnFavourite?.id -> {
                logClickEvent(PhotoSelectionEv.UN_FAVOURITE)
            }

            tvFavorites?.id -> {
                logClickEvent(PhotoSelectionEv.FAVOURITE)
            }

            tvDelete?.id -> {
                logClickEvent(PhotoSelectionEv.DELETE)
            }

            tvShare?.id -> {
                logClickEvent(PhotoSelectionEv.SHARE)
            }

            else -> {

            }
        }

        val photos: ArrayList<Photo> = selectAdapter.getSelectedPhotoList()
        if (photos.isEmpty()) {
            ToastUtils.showLong(getString(R.string.msg_error_empty_selected_item))
            return
        }
        when (v?.id) {
            tvPlay?.id -> {
                // The slide show receives only the ids of the selected photos.
                startActivity(PhotoDetailActivity.createSelectionIntent(this, selectAdapter.getSelectedIdArray()))
            }

            tvUnFavourite?.id -> {
                // Unfavouriting writes through the DAO on the IO dispatcher and stops the spinner
                // back on the main thread.
                showLoadingProgress()
                lifecycleScope.launch(Dispatchers.IO) {
                    AppModule.getInstance().photoDaoHelper.removeFromFavourite(photos)
                    withContext(Dispatchers.Main) {
                        hideLoadingProgress()
                    }
                }
            }

            tvFavorites?.id -> {
                // Favourite, delete and share are handed to SelectPhotoViewModel with this
                // activity and the selected list.
                viewModel?.addToFavourites(this, photos)
            }

            tvDelete?.id -> {
                viewModel?.deletePhotos(this, photos)
            }

            tvShare?.id -> {
                viewModel?.sharePhotos(this, photos)
            }
        }
    }

    /**
     * The order matters: the layout must exist before bindViews, the extras before the views and
     * the observer use them, and the adapter before data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_photo)

        readIntentExtras()
        bindViews()
        setupRecyclerView()
        setupListeners()
        initObserver()
    }

    /**
     * Removes the observer only if it was added. Both launchers are unregistered before the
     * superclass teardown.
     */
    override fun onDestroy() {
        if (isContentObserverRegistered) {
            lifecycle.removeObserver(photoObserver)
        }
        settingsLauncher.unregister()
        permissionLauncher.unregister()
        super.onDestroy()
    }

    /**
     * A snackbar still showing means permission was missing, so returning, for example from app
     * settings, checks again and loads if access is now granted.
     */
    override fun onResume() {
        super.onResume()

        if (snackbar != null && snackbar!!.isShown) {
            checkAndLoadData()
        }
    }
}
