/*
 * Base for video list pages shown inside a parent VideoFragment, where loading is gated on storage
 * permission. checkAndLoadData picks one of three paths: load, show the shared snackbar prompt, or
 * ask the system through permissionLauncher. When the main activity's splash flag is still set,
 * that request is deferred to ActivityFlagObserver. Permission and settings results return through
 * onPermissionResult and onSettingsResult, and both set permissionResultHandled so the next
 * onResume skips one duplicate check. Subclasses supply the search button, search type, refresh
 * layout and recycler view, and override loadVideos to do the actual loading.
 */
package com.obralix.music.ui.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.PermissionUtils
import com.toh.mp3.music.player.R
import com.obralix.music.BaseApplication
import com.obralix.music.ui.base.AsyncFragment
import com.obralix.music.ui.main.AbsMainActivity
import com.obralix.music.ui.search.SearchType
import com.obralix.music.ui.search.video.VideoSearchAllFragment
import com.obralix.music.utils.FragmentNavigator
import com.obralix.music.utils.VideoUtils
import analytics.FirebaseEvents
import app.dialog.DialogUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import video.adapter.VideoListAdapter

abstract class BaseSubVideoFragment : AsyncFragment(), VideoPermissionManager.PermissionListener {

    /**
     * Stops a second system request from launching while one is pending; onPermissionResult clears
     * it.
     */
    private var isRequestingPermission = false
    protected val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Created in a field initializer because the AndroidX Activity Result API requires launchers
     * to be registered before the fragment is created.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = this.registerForActivityResult(
        RequestMultiplePermissions()
    ) { result -> this.onPermissionResult(result) }
    
    private val settingsLauncher: ActivityResultLauncher<Intent> = this.registerForActivityResult(
        StartActivityForResult()
    ) { result -> this.onSettingsResult(result) }
    
    protected var contentView: View? = null
        private set
    /**
     * Cached grant state, refreshed in onViewCreated, checkAndLoadData and onPermissionResult; it
     * decides whether onResume and flushPendingAttach re-check.
     */
    private var permissionGranted: Boolean = false
    private var permissionDialog: MaterialDialog? = null
    /**
     * Set by either result callback and reset at the end of onResume, so a just-handled result
     * suppresses the re-check for that resume.
     */
    private var permissionResultHandled: Boolean = false
    
    /**
     * Lazy, so baseActivity and getTrackingName() are read on first access rather than when the
     * fragment is constructed.
     */
    private val videoMenuHelperLazy = kotlin.lazy { VideoMenuHelper(this.baseActivity, getTrackingName()) }
    protected val videoMenuHelper: VideoMenuHelper
        get() = videoMenuHelperLazy.value

    /**
     * Sets up the search
     * button click listener; opens SearchAll with this fragment's
     * search type.
     */
    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        this.contentView = view
        this.searchButton?.setOnClickListener { v -> this.onSearchClicked(v) }
    }

    private fun onSearchClicked(v: View) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "search", "")
        openSearchFragment(searchType)
    }

    protected abstract val searchButton: ImageView?
    protected abstract val searchType: SearchType

    /**
     * Re-checks the storage permission when the page becomes visible.
     */
    override fun flushPendingAttach(visible: Boolean) {
        super.flushPendingAttach(visible)
        // The page just became visible without storage access: check the permission again.
        if (pendingVisible != visible && contentLoaded && visible && !permissionGranted && !permissionResultHandled) {
            // A system request is asked for only when no snackbar is showing; otherwise
            // checkAndLoadData falls back to the snackbar prompt.
            checkAndLoadData(!VideoPermissionManager.isSnackBarShowing())
        }
        // Any refresh spinner is stopped on every visibility change, shown or hidden.
        if (refreshLayout != null) {
            refreshLayout?.isRefreshing = false
        }
        // Dismiss the partial-permission dialog when the page is no longer visible.
        if (!visible) {
            permissionDialog?.dismiss()
            permissionDialog = null
        }
    }

    protected fun showChildFragment(fragment: AsyncFragment) {
        // Nothing happens unless the parent is a VideoFragment. If it is, this page's menu is
        // cleared and the visible flags are swapped so the child becomes the visible page.
        val parent = parentFragment as? VideoFragment
        parent?.run {
            this@BaseSubVideoFragment.menu?.clear()
            showDetailFragment(fragment)
            fragment.setUserVisible(true)
            this@BaseSubVideoFragment.setUserVisible(false)
        }
    }

    protected abstract val refreshLayout: SwipeRefreshLayout?

    @Suppress("DEPRECATION")
    protected fun checkAndLoadData(requestPermission: Boolean = false) {
        // Example: permission missing, no rationale, no partial grant, requestPermission true, no
        // snackbar and splash flag true. The observer is attached and the method returns early,
        // leaving the refresh spinner as it was.
        val context = context ?: return
        if (VideoUtils.hasStoragePermission(context)) {
            VideoPermissionManager.dismissSnackBar()
            permissionGranted = true
            loadVideos()
        } else {
            val rationale = VideoUtils.shouldShowPermissionRationale(context)
            val hasVisualUserSelected = VideoUtils.hasVisualUserSelectedPermission(requireContext())
            if (rationale || hasVisualUserSelected) {
                showPermissionPrompt()
                refreshLayout?.isRefreshing = false
            } else {
                // While the main activity's flag is still set, wait for it to clear
                // before requesting the storage permission.
                if (requestPermission && !VideoPermissionManager.isSnackBarShowing()) {
                    if (context is AbsMainActivity &&
                        context.splashVisibilityLive.getValue() == true
                    ) {
                        // Removing this owner's observers first keeps repeated calls from stacking
                        // several ActivityFlagObserver instances.
                        context.splashVisibilityLive.removeObservers(viewLifecycleOwner)
                        context.splashVisibilityLive.observe(viewLifecycleOwner, ActivityFlagObserver(context, this))
                        return
                    }
                    requestStoragePermission()
                } else {
                    showPermissionPrompt()
                }
                refreshLayout?.isRefreshing = false
            }
        }
    }

    open fun showPermissionPrompt() {
        // The snackbar and listener are added only for an AppCompatActivity context, but
        // onPermissionReady is called in every case.
        val act = context
        if (act is AppCompatActivity) {
            VideoPermissionManager.showSnackBar(act)
            VideoPermissionManager.addListener(this)
        }
        onPermissionReady()
    }

    protected open fun onPermissionReady() {}

    protected open fun loadVideos() {
        // Subclasses call or extend this; the base only shows progress and registers the parent's
        // and application's media observers.
        showLoadingProgress()
        (parentFragment as? VideoFragment)?.registerVideoObserver()
        BaseApplication.getInstance()?.registerMediaObservers()
    }

    fun refreshData() {
        // Hidden pages only stop the spinner, and a visible page re-checks without asking the
        // system for permission.
        if (userVisible) {
            checkAndLoadData(false)
        } else {
            refreshLayout?.isRefreshing = false
        }
    }

    /**
     * Does nothing and returns false unless resumed. Otherwise it loads or opens app settings,
     * then returns true.
     */
    override fun isActive(): Boolean {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // If permission is not granted, both remaining branches open the same app-details
            // settings screen when some activity can handle it; the result returns to
            // onSettingsResult.
            if (PermissionUtils.isGranted(*VideoUtils.getStoragePermissions())) {
                loadVideos()
            } else if (VideoUtils.shouldShowPermissionRationale(requireContext()) || VideoUtils.hasVisualUserSelectedPermission(requireContext())) {
                val intent = IntentUtils.getLaunchAppDetailsSettingsIntent(requireContext().packageName, false)
                if (IntentUtils.isIntentAvailable(intent)) {
                    settingsLauncher.launch(intent)
                }
            } else {
                // No rationale here means the request is denied without a dialog, so the app
                // settings are opened instead.
                val intent = IntentUtils.getLaunchAppDetailsSettingsIntent(requireContext().packageName, false)
                if (IntentUtils.isIntentAvailable(intent)) {
                    settingsLauncher.launch(intent)
                }
            }
            return true
        }
        return false
    }

    private fun requestStoragePermission() {
        // Used both by the partial-permission dialog's Grant button and by the deferred retry, so
        // the guard applies to both.
        if (isRequestingPermission) return
        isRequestingPermission = true
        permissionLauncher.launch(VideoUtils.getStoragePermissions())
    }

    /**
     * The result map is not read; the grant is re-checked through VideoUtils. Granted loads; below
     * Android 14, or without the selected-media grant, denial is posted; otherwise the
     * partial-access dialog is shown.
     */
    private fun onPermissionResult(result: Map<String, Boolean>) {
        getBaseActivity().setOverlayDismissed()
        // Both flags are updated before the contentView check, so a later request can still launch
        // even when this result is otherwise ignored.
        isRequestingPermission = false
        permissionResultHandled = true
        // contentView is set in onContentCreated; before that there is nothing to load into.
        if (this.contentView == null) return
        permissionGranted = VideoUtils.hasStoragePermission(requireContext())
        if (permissionGranted) {
            loadVideos()
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
            androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) != PackageManager.PERMISSION_GRANTED) {
            // Posted through mainHandler, so onDestroyView's removeCallbacksAndMessages drops it
            // if the view goes away first.
            mainHandler.post { onPermissionDenied() }
        } else {
            // Any earlier dialog is dismissed so only one is shown; cancelable(false) forces a
            // button choice, and the dismiss listener clears the field.
            permissionDialog?.dismiss()
            permissionDialog = DialogUtils.createDialogBuilder(requireContext())
                .content(R.string.user_have_just_grant_partial_permission)
                .positiveText(R.string.str_lbl_grant)
                .onPositive { _, _ -> onRequestPermissionConfirmed() }
                .cancelable(false)
                .negativeText(R.string.cancel)
                .dismissListener { permissionDialog = null }
                .onNegative { _, _ -> onPermissionDialogCancelled() }.build()
            permissionDialog!!.show()
        }
    }

    private fun onRequestPermissionConfirmed() {
        requestStoragePermission()
    }

    private fun onPermissionDialogCancelled() {
        showPermissionPrompt()
    }

    private fun onPermissionDenied() {
        showPermissionPrompt()
    }

    private fun onSettingsResult(result: ActivityResult) {
        // The settings result itself is ignored; the check runs with requestPermission false, so
        // returning from settings never raises a system dialog.
        permissionResultHandled = true
        checkAndLoadData(false)
    }

    @SuppressLint("NotifyDataSetChanged")
    open fun notifyAdapterChanged(animated: Boolean) {
        // Rebinds every item of whatever adapter the subclass's recycler view holds, and does
        // nothing if either is null.
        recyclerView?.adapter?.run { notifyDataSetChanged() }
    }

    override fun openSearchFragment(searchType: SearchType?) {
        openSearchInContent(searchType, false)
    }

    override fun openSearchInContainer(searchType: SearchType?, closeAfterBack: Boolean, containerId: Int) {
        // The non-null assertion throws if searchType is null.
        val fragment = VideoSearchAllFragment.newInstance(searchType!!, closeAfterBack)
        FragmentNavigator.addFragment(activity as AppCompatActivity?, fragment, containerId, false, true)
    }

    override fun onDestroyView() {
        permissionDialog?.dismiss()
        // Clears posted work, including a denial callback or the observer's delayed retry, so none
        // of it runs after the view is gone.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * The launchers belong to the fragment, not its view, so a rebuilt view can still launch them.
     */
    override fun onDestroy() {
        settingsLauncher.unregister()
        permissionLauncher.unregister()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Nothing is checked until content has loaded and the page is the visible one.
        if (contentLoaded && userVisible) {
            // Check the permission again while it is not granted, unless a permission
            // or settings result has just been handled.
            if (!permissionGranted && !permissionResultHandled) {
                checkAndLoadData(!VideoPermissionManager.isSnackBarShowing())
            }
            val adapter = recyclerView?.adapter
            // Only a VideoListAdapter is scrolled to the playing video; other adapters are left
            // alone.
            if (adapter is VideoListAdapter) {
                adapter.scrollToPlayingVideo()
            }
        }
        // Reset on every resume, so a handled result suppresses exactly one check.
        permissionResultHandled = false
    }

    protected abstract val recyclerView: RecyclerView?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ignoreVisibility = false
        // With no context the method returns early and permissionGranted keeps its earlier value.
        permissionGranted = VideoUtils.hasStoragePermission(context ?: return)
    }

    /**
     * Single-use observer that is attached to [AbsMainActivity.splashVisibilityLive].
     *
     * When the flag turns false, it removes itself and requests the storage
     * permission after a short delay.
     */
    private class ActivityFlagObserver(
        private val context: Context,
        private val fragment: BaseSubVideoFragment
    ) : Observer<Boolean> {

        /**
         * A true value is ignored, so the observer keeps waiting. The cast holds because
         * checkAndLoadData attaches this observer only when the context is an AbsMainActivity.
         */
        fun onPermissionFlagChanged(permissionFlag: Boolean) {
            if (!permissionFlag) {
                val mainActivity = context as AbsMainActivity
                mainActivity.splashVisibilityLive.removeObserver(this)
                // The one-second retry is posted on the fragment's handler, so onDestroyView
                // cancels it if the view is destroyed first.
                fragment.mainHandler.postDelayed({ retryPermissionRequest() }, 1000L)
            }
        }

        private fun retryPermissionRequest() {
            // Goes through requestStoragePermission, so a request that is already pending is not
            // launched twice.
            fragment.requestStoragePermission()
        }

        override fun onChanged(value: Boolean) { onPermissionFlagChanged(value) }
    }
}
