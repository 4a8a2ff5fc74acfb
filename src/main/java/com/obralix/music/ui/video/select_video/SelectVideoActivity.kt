/*
 * Shows a selectable list of videos supplied by SelectVideoViewModel and applies one action to the
 * chosen ones: play, save, add to the queue, remove, add to a playlist, favourite, delete or
 * share. onCreate creates the ViewModel and subscribes to its list, copies the intent extras into
 * it, binds the views, and then runs checkAndLoadData, which only loads once storage permission is
 * granted. Each list the ViewModel emits refills the adapter, scrolls once to the video passed in
 * the intent, and picks which actions are visible for the selection type. Selection changes come
 * back through VideoSelectionAdapter.Listener and refresh the title, the count, the select-all
 * state and the save button. A denied permission shows a snackbar that opens the app settings, and
 * returning from there or resuming re-runs the permission check.
 */
package com.obralix.music.ui.video.select_video

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.snackbar.Snackbar
import com.toh.mp3.music.player.R
import com.obralix.ads.AdsModule
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.firebase.events.screen_event.video.VideoSelectionEv
import com.obralix.music.ui.base.PlaybackActivity
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.floating.FloatingPermissionManager
import com.obralix.music.ui.main.AbsMainActivity
import com.obralix.music.ui.video.VideoObserver
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.VideoUtils
import com.obralix.music.utils.AdsUtils
import com.utility.DebugLog
import analytics.FirebaseEvents
import analytics.AdsRemoteConfig
import app.dialog.DialogUtils
import selection.VideoSelectionAdapter
import app.ui.decoration.DividerItemDecoration
import java.io.Serializable

/**
 * Acts as both the adapter's selection listener and the click listener for every action view; the
 * open members let subclasses replace the snackbar, the remove dialog and the check-all icon.
 */
open class SelectVideoActivity : PlaybackActivity(), VideoSelectionAdapter.Listener, View.OnClickListener {

    // region Properties
    private var toolbar: Toolbar? = null
    private var tvTitle: TextView? = null
    private var tvVideoSelected: TextView? = null
    private var llCheckAll: ViewGroup? = null
    private var ivCheckAll: ImageView? = null
    private var cbSelectAll: CheckBox? = null
    private var rvVideos: RecyclerView? = null
    private var llBannerBottom: ViewGroup? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var emptyAdView: EmptyAdView? = null

    private var rlActions: ViewGroup? = null
    private var ivSave: ImageView? = null
    private var tvPlay: TextView? = null
    private var tvRemoveFrom: TextView? = null
    private var tvAddTo: TextView? = null
    private var tvUnfavorite: TextView? = null
    private var tvFavorites: TextView? = null
    private var tvDelete: TextView? = null
    private var tvShare: TextView? = null
    private var llBottomActions: ViewGroup? = null

    private var dialog: MaterialDialog? = null
    /**
     * Created on first use; setupRecyclerView registers this activity as its listener before
     * attaching it to the list.
     */
    private val selectAdapter: VideoSelectionAdapter by lazy { VideoSelectionAdapter() }
    /**
     * One shared observer instance; it is added to this activity's lifecycle at most once, guarded
     * by isObserving.
     */
    private val videoObserver: VideoObserver by lazy { VideoObserver.getInstance() }
    private var snackbar: Snackbar? = null
    /**
     * Video taken from the intent; the first emitted list scrolls to its position and then clears
     * it, so later reloads keep the user's scroll position.
     */
    private var currentVideo: Video? = null
    private var viewModel: SelectVideoViewModel? = null
    /**
     * Set only after videoObserver is added; onDestroy removes the observer only when this is
     * true, and startObservingVideos returns early when it is already true.
     */
    private var isObserving = false
    /**
     * Nullable, so every method that needs a context returns early when it is null.
     */
    private val context: Context?
        get() = getContextRef()
    /**
     * Null when the drawable cannot be loaded, and in that case updateItemDecoration leaves the
     * list's decorations unchanged.
     */
    private val dividerDecoration by lazy {
        ContextCompat.getDrawable(this, R.drawable.item_decoration)
            ?.let { drawable -> DividerItemDecoration(drawable, resources.getDimensionPixelSize(R.dimen.item_list_padding_start)) }
    }

    /**
     * Registered in a field initializer because result launchers must be registered before the
     * activity reaches the started state.
     */
    private val permissionsLauncher: ActivityResultLauncher<Array<String>> =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result -> onPermissionsResult(result) }
    /**
     * Launches the app settings screen; onSettingsResult re-checks the permission when the user
     * comes back.
     */
    private var settingsLauncher: ActivityResultLauncher<Intent> =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onSettingsResult(result) }

    // endregion

    // region Lifecycle Methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_video)

        // Must run before readIntentData, which writes into the ViewModel, and it subscribes to
        // the list before any load starts, so the first emission is not missed.
        initViewModel()

        // Read intent data after ViewModel is ready
        readIntentData()

        // Views must exist before setupRecyclerView and setupListeners use them; bindViews also
        // hides every action until a non-empty list arrives.
        bindViews()

        setupRecyclerView()

        setupListeners()

        // Checks storage permission and loads data appropriately
        checkAndLoadData(true)
    }

    override fun onResume() {
        super.onResume()
        // Re-check permission while the permission snackbar is shown
        if (snackbar != null && snackbar!!.isShown()) {
            // Passing false here means resuming never re-opens the system permission dialog; it
            // only reloads if the user granted access elsewhere.
            checkAndLoadData(false)
        }
    }

    override fun onDestroy() {
        // Removes the observer only if startObservingVideos added it.
        if (isObserving) {
            lifecycle.removeObserver(videoObserver)
        }
        // Releases both launchers before the base class tears the activity down.
        settingsLauncher.unregister()
        permissionsLauncher.unregister()
        super.onDestroy()
    }

    override fun onUiResumed() {
        super.onUiResumed()
        // The banner is shown only on large screens when ads are allowed; the remote flag chooses
        // between the bottom banner and the standard banner in the same container.
        if (AbsMainActivity.isLargeScreen && AdsUtils.shouldShowAds(this)) {
            if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo) {
                AdsModule.getInstance().showBottomBanner(llBannerBottom)
            } else {
                AdsModule.getInstance().showBanner(llBannerBottom)
            }
        }
    }

    // endregion

    // region Public Methods

    /**
     * Checks storage permission and loads data appropriately.
     *
     * @param requestPermissionIfNeeded If true, automatically request permission when not granted;
     *                                  If false, only show the permission denied snackbar
     */
    fun checkAndLoadData(requestPermissionIfNeeded: Boolean = false) {
        val context = context ?: return
        // Runtime permissions start at API 23; on older versions storage access is granted at
        // install, so the data loads directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Granted: drop any snackbar, load the list, and start the video observer if it is not
            // already running.
            if (VideoUtils.hasStoragePermission(context)) {
                dismissPermissionSnackbar()
                checkDataAndStopRefresh()
                startObservingVideos()
            } else {
                // A rationale flag means the user has denied before, so the snackbar is shown
                // instead of asking again.
                if (VideoUtils.shouldShowPermissionRationale(context)) {
                    showPermissionDeniedSnackbar()
                    swipeRefresh?.setRefreshing(false)
                } else {
                    // Only onCreate passes true, so the system dialog appears on first open. Swipe
                    // refresh, resume and settings return all pass false and get the snackbar
                    // instead.
                    if(requestPermissionIfNeeded){
                        permissionsLauncher.launch(VideoUtils.getStoragePermissions())
                    }else{
                        showPermissionDeniedSnackbar()
                    }
                    // In every denied path the refresh spinner is stopped, because no load will
                    // end it.
                    swipeRefresh?.setRefreshing(false)
                }
            }
        } else {
            dismissPermissionSnackbar()
            checkDataAndStopRefresh()
        }
    }

    open fun showPermissionDeniedSnackbar() {
        // Keeps a second snackbar from stacking over the one already visible.
        if (snackbar?.isShown() == true) return
        val context = context ?: return
        // The blank lines above and below the message add padding inside the snackbar.
        val message = String.format("\n%s\n", getString(R.string.str_lbl_permission_storage_denied))
        val actionText = getString(R.string.str_lbl_grant)
        // The first lambda is the grant action and the second is the dismiss action.
        snackbar = FloatingPermissionManager.createSnackbar(
                this,
                message,
                actionText,
                {
                    val storagePermissions = VideoUtils.getStoragePermissions()
                    // Permission is checked again when the action is tapped, because it may have
                    // been granted since the snackbar appeared.
                    if (!PermissionUtils.isGranted(*storagePermissions)) {
                        if (VideoUtils.shouldShowPermissionRationale(context)) {
                            // Open the app details settings screen
                            val settingsIntent = IntentUtils.getLaunchAppDetailsSettingsIntent(
                                    packageName,
                                    false
                            )
                            // Launches only if some activity can handle the settings intent;
                            // otherwise the tap does nothing.
                            if (IntentUtils.isIntentAvailable(settingsIntent)) {
                                settingsLauncher.launch(settingsIntent)
                            }
                        } else {
                            // No rationale here means the request is denied without a dialog, so
                            // the app settings are opened instead.
                            val detailsIntent = IntentUtils.getLaunchAppDetailsSettingsIntent(
                                    packageName,
                                    false
                            )
                            // Both branches open the same app details screen, and its result
                            // re-runs checkAndLoadData(false).
                            if (IntentUtils.isIntentAvailable(detailsIntent)) {
                                settingsLauncher.launch(detailsIntent)
                            }
                        }
                    } else {
                        // Permission is already granted
                        checkDataAndStopRefresh()
                    }
                },
                { this.dismissPermissionSnackbar() }
        )
        snackbar?.show()
    }

    /**
     * Only a visible snackbar is dismissed and cleared; clearing the field lets
     * showPermissionDeniedSnackbar build a new one next time.
     */
    fun dismissPermissionSnackbar() {
        if (snackbar?.isShown() == true) {
            snackbar?.dismiss()
            snackbar = null
        }
    }

    open fun showRemoveFromPlaylistDialog() {
        // Returns if a dialog is already on screen, so repeated taps do not open duplicates.
        if (dialog?.isShowing == true) return

        dialog = DialogUtils.createDialogBuilder(context)
                .title(R.string.lbl_remove_video_from_playlist)
                .content(R.string.lbl_confirm_remove_video_from_playlist)
                .negativeText(R.string.cancel)
                .positiveText(R.string.str_ok)
                .onPositive { materialDialog, _ -> onRemoveConfirmed(materialDialog) }
                .onNegative { materialDialog, _ -> onRemoveCancelled(materialDialog) }
                .build()

        // If showing fails, for example while the activity is finishing, the exception is logged
        // and the screen does not crash.
        try {
            dialog?.show()
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
    }

    //endregion

    //region Private Methods

    /**
     * Reads data from intent extras into ViewModel.
     * Must be called after ViewModel initialization.
     */
    private fun readIntentData() {
        // Without an intent the ViewModel keeps its defaults and currentVideo stays null.
        if (intent == null) return

        viewModel?.readIntentExtras(intent)
        // Copied after the extras are parsed, so it holds the video named in the intent, if any.
        currentVideo = viewModel?.video
    }

    /**
     * Binds all view references and applies initial configuration.
     */
    private fun bindViews() {
        toolbar = findViewById(R.id.toolbar)
        tvTitle = findViewById(R.id.tv_title)
        tvVideoSelected = findViewById(R.id.tv_video_selected)
        llCheckAll = findViewById(R.id.ll_check_all)
        ivCheckAll = findViewById(R.id.iv_check_all)
        cbSelectAll = findViewById(R.id.checkbox)
        rvVideos = findViewById(R.id.rv_videos)
        llBannerBottom = findViewById(R.id.ll_banner_bottom)
        swipeRefresh = findViewById(R.id.swipe_refresh)
        emptyAdView = findViewById(R.id.empty_ad_view)

        rlActions = findViewById(R.id.rl_actions)
        ivSave = findViewById(R.id.iv_save)
        tvPlay = findViewById(R.id.tv_play)
        tvRemoveFrom = findViewById(R.id.tv_remove_from)
        tvAddTo = findViewById(R.id.tv_add_to)
        tvUnfavorite = findViewById(R.id.tv_unfavorite)
        tvFavorites = findViewById(R.id.tv_favorites)
        tvDelete = findViewById(R.id.tv_delete)
        tvShare = findViewById(R.id.tv_share)

        llBottomActions = findViewById(R.id.ll_bottom_actions)

        // The toolbar becomes the action bar, so its navigation click is handled in
        // setupListeners.
        setSupportActionBar(toolbar)
        updateTheme(findViewById(R.id.container))

        // Initialize UI state
        updateActionsVisibility(true)
    }

    /**
     * Sets up RecyclerView with adapter and layout manager.
     */
    private fun setupRecyclerView() {
        val context = context ?: return
        // The listener is set before the adapter is attached, so no selection callback is lost.
        selectAdapter.setListener(this)

        rvVideos?.layoutManager = WrapContentLinearLayoutManager(context)
        rvVideos?.setAdapter(selectAdapter)
        // Called once here, so at most one divider is added per creation.
        updateItemDecoration()
    }

    /**
     * Sets up all click listeners and callbacks.
     */
    private fun setupListeners() {
        toolbar?.setNavigationOnClickListener { onNavigateBack() }

        // The whole row and its icon both toggle select-all.
        listOf(llCheckAll, ivCheckAll).forEach { view ->
            view?.setOnClickListener { onToggleSelectAll() }
        }

        swipeRefresh?.setOnRefreshListener { onSwipeRefresh() }

        // Every action view shares onClick, which tells them apart by view id.
        listOf(ivSave, tvPlay, tvRemoveFrom, tvUnfavorite, tvAddTo, tvFavorites, tvDelete, tvShare)
                .forEach { view -> view?.setOnClickListener(this) }
    }

    /**
     * Called when user performs swipe-to-refresh gesture.
     * Re-checks the storage permission and reloads the data.
     */
    private fun onSwipeRefresh() {
        checkAndLoadData(false)
    }

    /**
     * Handles back navigation.
     * Navigates back to previous screen.
     */
    private fun onNavigateBack() {
        FirebaseEvents.logEvent(VideoSelectionEv.BACK)
        // Going through the dispatcher lets any registered back callbacks run before the activity
        // closes.
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Toggles select-all state.
     */
    private fun onToggleSelectAll() {
        FirebaseEvents.logEvent(VideoSelectionEv.TOGGLE_SELECT_ALL)
        // The adapter reports the new state back through onSelectAllChanged, which refreshes the
        // header.
        selectAdapter.toggleSelectAll()
    }

    //endregion

    //region Data Loading & Permissions

    private fun checkDataAndStopRefresh() {
        // When reloadVideos returns true, the refresh indicator stays on until the videosLiveData
        // observer calls hideLoadingProgress. When it returns false, it is stopped here.
        viewModel?.takeIf {
            // takeIf keeps the ViewModel only when loadVideos returns false, and only then is the
            // spinner hidden here. When it returns true, the list observer hides it later.
            !it.loadVideos(this)
        }?.also {
            hideLoadingProgress()
        }
    }

    private fun startObservingVideos() {
        val context = context ?: return
        // Prevents adding the same observer twice, since both initViewModel and the permission
        // paths call this.
        if(isObserving) return

        // Without permission nothing is added and isObserving stays false, so a later grant can
        // still start it.
        if (VideoUtils.hasStoragePermission(context)) {
            // Start video observer
            isObserving = true
            lifecycle.addObserver(videoObserver)
        }
    }

    private fun initViewModel() {
        startObservingVideos()
        // ViewModelProvider returns the same instance across configuration changes, so the loaded
        // list survives rotation.
        viewModel = ViewModelProvider(this).get(SelectVideoViewModel::class.java)
        // Each emission ends loading, refills the adapter, and recomputes the visible actions and
        // the empty state. For example, an empty or null list hides all actions and shows the
        // empty view.
        viewModel?.videoListLiveData?.observe(this) { videos ->
            hideLoadingProgress()
            selectAdapter.setData(videos, currentVideo)
            currentVideo?.let {
                rvVideos?.layoutManager?.let { layoutManager ->
                    if (layoutManager is LinearLayoutManager) {
                        // Scrolling needs a LinearLayoutManager; WrapContentLinearLayoutManager
                        // from setupRecyclerView passes this check only if it extends that class.
                        layoutManager.scrollToPosition(selectAdapter.getPosition(it))
                    }
                }
            }
            // Cleared so the scroll to the intent's video happens only on the first emission.
            currentVideo = null
            // Empty or null lists hide every action, so nothing can act on zero items.
            updateActionsVisibility(videos.isNullOrEmpty())
            updateEmptyState(videos.isNullOrEmpty())
        }
    }

    //endregion

    //region UI Updates

    /**
     * Shows or hides empty state indicator.
     *
     * @param isEmpty true to show empty state, false to hide
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            rvVideos?.visibility = View.GONE
            emptyAdView?.visibility = View.VISIBLE
            // The ad is requested each time the list becomes empty, not only the first time.
            emptyAdView?.showAd()
        } else {
            emptyAdView?.visibility = View.GONE
            rvVideos?.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the refresh indicator.
     */
    override fun showLoadingProgress() {
        swipeRefresh?.isRefreshing = true
    }

    /**
     * Hides the refresh indicator.
     */
    override fun hideLoadingProgress() {
        swipeRefresh?.isRefreshing = false
    }

    private fun updateItemDecoration() {
        // Without the divider drawable the preference is not applied at all.
        val decoration = dividerDecoration ?: return
        if (PreferenceHelper.hideDivLineEnabled) {
            // Removes every decoration on the list, not only the divider, looping until none
            // remain.
            while (rvVideos != null && rvVideos!!.getItemDecorationCount() > 0) {
                rvVideos!!.removeItemDecorationAt(0)
            }
        } else {
            // Adds the divider when the hide-divider preference is off.
            rvVideos?.addItemDecoration(decoration)
        }
    }

    private fun updateSaveButton() {
        // Only acts while the save button is visible (special select types). With no selection it
        // is disabled and dimmed to half opacity.
        if (ivSave?.visibility == View.VISIBLE) {
            val hasSelection = selectAdapter.getSelectedCount() > 0
            ivSave?.isEnabled = hasSelection
            ivSave?.alpha = if (hasSelection) 1f else 0.5f
        }
    }

    protected open fun updateCheckAllIcon(isSelectAll: Boolean) {
        // While all items are selected the icon shows the unselect image, so the next tap clears
        // the selection.
        if (ivCheckAll?.visibility == View.VISIBLE) {
            if (isSelectAll) {
                ivCheckAll?.setImageResource(R.drawable.ic_toolbar_unselect)
            } else {
                ivCheckAll?.setImageResource(R.drawable.ic_toolbar_selection)
            }
        }
    }

    override fun onSelectAllChanged(isSelectAll: Boolean) {
        // Update select all checkbox state internally
        updateSelectAllCheckbox(isSelectAll)

        // Update visual indicators
        updateCheckAllIcon(isSelectAll)
        // Under select-all the count is every adapter item; otherwise it is zero.
        updateSelectedCountText(if (isSelectAll) selectAdapter.getItemCount() else 0)
        updateTitle()

        // Update UI state
        updateSaveButton()
    }

    /**
     * Refreshes the same header pieces as onSelectAllChanged, using the values the adapter passes
     * in.
     */
    override fun onSelectionChanged(position: Int, isChecked: Boolean) {
        updateSelectAllCheckbox(isChecked)
        updateCheckAllIcon(isChecked)
        updateSelectedCountText(position)
        updateTitle()
        updateSaveButton()
    }

    /**
     * Does nothing while the ViewModel is null. hideAll is true before data arrives and whenever
     * the list is empty.
     */
    private fun updateActionsVisibility(hideAll: Boolean) {
        viewModel?.let {
            if (hideAll) {
                listOf(ivSave, ivCheckAll, rlActions, llBottomActions).forEach { view -> view?.hide() }
            } else {
                // Special types (save to playlist, add to queue) use the top bar with a save
                // button; every other type uses the bottom action bar.
                if (it.isSpecialSelectType()) {
                    ivCheckAll?.hide()
                    llBottomActions?.hide()
                    rlActions?.show()
                    ivSave?.show()
                    updateSelectedCountText(selectAdapter.getSelectedCount())
                    updateSelectAllCheckbox(selectAdapter.isAllSelected())
                    updateSaveButton()
                } else {
                    ivCheckAll?.show()
                    llBottomActions?.show()
                    rlActions?.hide()
                    ivSave?.hide()

                    // Favourites offers add and unfavourite; recent or most-played offers
                    // favourite and add; any other playlist offers remove and favourite.
                    if (it.isPlaylistSelectType()) {
                        if (it.isFavouritePlaylist()) {
                            tvFavorites?.hide()
                            tvRemoveFrom?.hide()
                            tvAddTo?.show()
                            tvUnfavorite?.show()
                        } else if (it.isRecentOrMostPlayed()) {
                            tvFavorites?.show()
                            tvAddTo?.show()
                            tvRemoveFrom?.hide()
                            tvUnfavorite?.hide()
                        } else {
                            tvRemoveFrom?.show()
                            tvFavorites?.show()
                            tvUnfavorite?.hide()
                            tvAddTo?.hide()
                        }
                    } else {
                        // Outside playlists only the two removal actions are hidden; add and
                        // favourite keep whatever visibility they already had.
                        tvUnfavorite?.hide()
                        tvRemoveFrom?.hide()
                    }

                    // Syncs the icon with the current selection, because the list may have been
                    // reloaded with selections kept.
                    updateCheckAllIcon(selectAdapter.isAllSelected())
                }
            }
            // Runs for every branch, so the title always matches the current mode.
            updateTitle()
        }
    }

    /**
     * Writes only while the label is visible. Counts above 1 use the plural string, so 3 gives "3"
     * plus videos_selected, while 0 and 1 use the singular string.
     */
    private fun updateSelectedCountText(position: Int) {
        if (tvVideoSelected?.visibility == View.VISIBLE) {
            val text = if (position > 1) {
                String.format("%d %s", position, getString(R.string.videos_selected))
            } else {
                String.format("%d %s", position, getString(R.string.video_selected))
            }
            tvVideoSelected?.text = text
        }
    }

    /**
     * Updates the select all checkbox state.
     *
     * @param isChecked true if all items are selected, false otherwise
     */
    private fun updateSelectAllCheckbox(isChecked: Boolean) {
        // Ignored while the checkbox is hidden, so its checked state is only updated when the user
        // can see it.
        if (cbSelectAll?.visibility == View.VISIBLE) {
            cbSelectAll?.isChecked = isChecked
        }
    }

    private fun updateTitle() {
        viewModel?.let {
            if (it.isSpecialSelectType()) {
                // 1: save to playlist, 5: add to queue
                when (it.selectVideoType) {
                    1 -> {
                        tvTitle?.text = viewModel?.playlist?.displayName
                    }
                    5 -> {
                        tvTitle?.text = getString(R.string.add_to_queue)
                    }
                }
            } else {
                // Non-special types show the live selected count as the title, with the same
                // plural rule as updateSelectedCountText.
                val length = selectAdapter.getSelectedCount()
                tvTitle?.let { title ->
                    title.text = if (length > 1) {
                        String.format("%d %s", length, getString(R.string.videos_selected))
                    } else {
                        String.format("%d %s", length, getString(R.string.video_selected))
                    }
                }
            }
        }
    }

    //endregion

    //region Helper Methods
    /**
     * Handles permission request result from system dialog.
     * If all permissions granted, loads data. Otherwise shows denied snackbar.
     *
     * @param permissions Map of permission names to grant status
     */
    private fun onPermissionsResult(permissions: Map<String, Boolean>) {
        // Runs before the destroyed check, so it happens for every permission result.
        setOverlayDismissed()
        if (isDestroyed) return

        // all() on an empty map returns true, so a result with no entries takes the granted path.
        val allGranted = permissions.values.all { it }
        if (allGranted) {
            checkDataAndStopRefresh()
            startObservingVideos()
        } else {
            showPermissionDeniedSnackbar()
        }
    }

    /**
     * Handles result from system settings activity.
     * Rechecks permission status and updates UI accordingly.
     *
     * @param result Activity result from settings launch
     */
    private fun onSettingsResult(result: ActivityResult) {
        // The result code is ignored; the permission state is read again and the request dialog is
        // not relaunched.
        checkAndLoadData(false)
    }

    private fun playSelectedVideos(video: Video, selectedVideos: List<Video>) {
        if (context != null) {
            // The queue starts at index 0, which is the same first selected video passed to the
            // player, and finish then closes this screen.
            VideoPlayerManager.getInstance().queueManager.setQueue(selectedVideos, 0)
            VideoPlayingActivity.start(this, video)
            finish()
        }
    }

    override fun getScreenName(): String {
        return "video_selection"
    }

    private fun onSaveClicked() {
        // 1: save to playlist, 5: add to queue
        when (viewModel?.selectVideoType) {
            // finish is passed as a callback, so the screen closes only when the ViewModel calls
            // it after adding the videos.
            1 -> viewModel?.addVideosToPlayList(selectAdapter.getSelectedVideos()) { this.finish() }
            5 -> {
                // Queue additions need no confirmation, so the screen closes right after the call.
                VideoPlayerManager.getInstance().queueManager.addToQueue(selectAdapter.getSelectedVideos())
                finish()
            }
        }
    }

    private fun onRemoveConfirmed(materialDialog: MaterialDialog) {
        FirebaseEvents.logEvent(VideoSelectionEv.POPUP_REMOVE_FROM_PLAYLIST_OK)
        // Removes the selected videos from the playlist held by the ViewModel.
        viewModel?.removePlayList(selectAdapter.getSelectedVideos())
    }

    private fun onRemoveCancelled(materialDialog: MaterialDialog) {
        FirebaseEvents.logEvent(VideoSelectionEv.POPUP_REMOVE_FROM_PLAYLIST_CANCEL)
    }

    // endregion

    override fun onClick(v: View?) {

        // The first when only logs the event, so a tap is recorded even when nothing is selected
        // and the action is then refused.
        when (v?.id) {
            ivSave?.id -> FirebaseEvents.logEvent(VideoSelectionEv.SAVE)
            tvPlay?.id -> FirebaseEvents.logEvent(VideoSelectionEv.PLAY)
            tvRemoveFrom?.id, tvUnfavorite?.id -> FirebaseEvents.logEvent(VideoSelectionEv.REMOVE)
            tvAddTo?.id -> FirebaseEvents.logEvent(VideoSelectionEv.ADD_TO)
            tvFavorites?.id -> FirebaseEvents.logEvent(VideoSelectionEv.FAVOURITE)
            tvDelete?.id -> FirebaseEvents.logEvent(VideoSelectionEv.DELETE)
            tvShare?.id -> FirebaseEvents.logEvent(VideoSelectionEv.SHARE)
        }
        val selectedVideos = selectAdapter.getSelectedVideos()
        // Every action needs at least one selected video; with none a toast is shown and nothing
        // else runs.
        if (selectedVideos.isEmpty()) {
            // Show toast with error if no item selected
            ToastUtils.showLong(getString(R.string.msg_error_empty_selected_item))
            return
        }

        when (v?.id) {
            ivSave?.id -> onSaveClicked()
            tvPlay?.id -> {
                val currentSelectedVideos = selectAdapter.getSelectedVideos()
                if (currentSelectedVideos.isNotEmpty()) {
                    currentSelectedVideos.firstOrNull()?.let {
                        playSelectedVideos(it, currentSelectedVideos)
                    }
                }
            }
            // Removing and unfavouriting both go through the same confirmation dialog.
            tvRemoveFrom?.id, tvUnfavorite?.id -> showRemoveFromPlaylistDialog()
            tvAddTo?.id -> viewModel?.showAddToPlaylistDialog(this, selectAdapter.getSelectedVideos())
            tvFavorites?.id -> viewModel?.addToFavouritesPlayList(this, selectAdapter.getSelectedVideos())
            tvDelete?.id -> viewModel?.deleteVideos(this, selectAdapter.getSelectedVideos())
            tvShare?.id -> viewModel?.shareVideos(this, selectAdapter.getSelectedVideos())
        }
    }

    //region Navigation
    companion object {
        /**
         * Key for the selection type that decides the mode, title and visible actions.
         */
        private const val EXTRA_SELECT_VIDEO_TYPE = "EXTRA_SELECT_VIDEO_TYPE"

        /**
         * The extra object may be a VideoPlaylist or a folder path String; any other type is
         * silently left out of the intent.
         */
        fun start(context: Context, selectVideoType: Int, video: Video?, bonusObject: Any?) {
            val intent = Intent(context, SelectVideoActivity::class.java).apply {
                putExtra(EXTRA_SELECT_VIDEO_TYPE, selectVideoType)
                putExtra("EXTRA_VIDEO", video)

                when (bonusObject) {
                    is VideoPlaylist -> putExtra("EXTRA_DATA_PLAYLIST", bonusObject as Serializable?)
                    is String -> putExtra("EXTRA_DATA_FOLDER", bonusObject)
                }
            }
            context.startActivity(intent)
        }
        /**
         * Starts the screen for a playlist without a focused video, so no initial scroll happens.
         */
        fun startForPlaylist(context: Context, selectVideoType: Int, playlist: VideoPlaylist?) {
            val intent = Intent(context, SelectVideoActivity::class.java).apply {
                putExtra(EXTRA_SELECT_VIDEO_TYPE, selectVideoType)
                putExtra("EXTRA_DATA_PLAYLIST", playlist)
            }
            context.startActivity(intent)
        }

        /**
         * The ids go in as a LongArray.
         */
        fun startForVideoIds(context: Context, selectVideoType: Int, videoIds: Collection<Long>) {
            val intent = Intent(context, SelectVideoActivity::class.java).apply {
                putExtra(EXTRA_SELECT_VIDEO_TYPE, selectVideoType)
                putExtra("EXTRA_VIDEO_ID_LIST", videoIds.toLongArray())
            }
            context.startActivity(intent)
        }

    }
    //endregion
}
