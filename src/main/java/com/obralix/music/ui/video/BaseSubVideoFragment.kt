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
import androidx.appcompat.app.d_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.l0_2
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
import e.a_2
import e.c_2
import f.b_2
import f.d_2
import video.adapter.VideoListAdapter

abstract class BaseSubVideoFragment : AsyncFragment(), VideoPermissionManager.PermissionListener {

    private var isRequestingPermission = false
    protected val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Launchers must be registered while the fragment is constructed, before it is created.
     */
    private val permissionLauncher: c_2<Array<String>> = this.registerForActivityResult(
        b_2()
    ) { result -> this.onPermissionResult(result) }
    
    private val settingsLauncher: c_2<Intent> = this.registerForActivityResult(
        d_2()
    ) { result -> this.onSettingsResult(result) }
    
    protected var contentView: View? = null
        private set
    private var permissionGranted: Boolean = false
    private var permissionDialog: MaterialDialog? = null
    private var permissionResultHandled: Boolean = false
    
    /**
     * Lazy so baseActivity is read only on first use, not at construction.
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
        this.getSearchButton()?.setOnClickListener { v -> this.onSearchClicked(v) }
    }

    private fun onSearchClicked(v: View) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "search", "")
        openSearchFragment(getSearchType())
    }

    protected abstract fun getSearchButton(): ImageView?
    protected abstract fun getSearchType(): SearchType

    /**
     * Re-checks the storage permission when the page becomes visible.
     */
    override fun flushPendingAttach(visible: Boolean) {
        super.flushPendingAttach(visible)
        // The page just became visible without storage access: check the permission again.
        if (pendingVisible != visible && contentLoaded && visible && !permissionGranted && !permissionResultHandled) {
            // Only ask the system when the snackbar is not already showing.
            checkAndLoadData(!VideoPermissionManager.isSnackBarShowing())
        }
        if (getRefreshLayout() != null) {
            getRefreshLayout()?.isRefreshing = false
        }
        // Dismiss the partial-permission dialog when the page is no longer visible.
        if (!visible) {
            permissionDialog?.dismiss()
            permissionDialog = null
        }
    }

    protected fun showChildFragment(fragment: AsyncFragment) {
        val parent = parentFragment as? VideoFragment
        parent?.run {
            // Clears this page's menu and hands visibility to the child fragment.
            this@BaseSubVideoFragment.menu?.clear()
            showDetailFragment(fragment)
            fragment.setVisibleToUser(true)
            this@BaseSubVideoFragment.setVisibleToUser(false)
        }
    }

    protected abstract fun getRefreshLayout(): SwipeRefreshLayout?

    @Suppress("DEPRECATION")
    protected fun checkAndLoadData(requestPermission: Boolean = false) {
        val context = context ?: return
        if (VideoUtils.hasStoragePermission(context)) {
            VideoPermissionManager.dismissSnackBar()
            permissionGranted = true
            loadVideos()
        } else {
            val rationale = VideoUtils.shouldShowPermissionRationale(context)
            val hasVisualUserSelected = VideoUtils.hasVisualUserSelectedPermission(requireContext())
            // With a rationale or partial access, show the in-app prompt rather than the system
            // dialog.
            if (rationale || hasVisualUserSelected) {
                showPermissionPrompt()
                getRefreshLayout()?.isRefreshing = false
            } else {
                // While the main activity's flag is still set, wait for it to clear
                // before requesting the storage permission.
                if (requestPermission && !VideoPermissionManager.isSnackBarShowing()) {
                    // While the splash flag is true, defer the request; the observer requests once
                    // the flag turns false.
                    if (context is AbsMainActivity &&
                        context.splashVisibilityLive.getValue() == true
                    ) {
                        // Drops earlier observers for this owner so repeated calls do not stack
                        // several retries.
                        context.splashVisibilityLive.removeObservers(viewLifecycleOwner)
                        context.splashVisibilityLive.observe(viewLifecycleOwner, ActivityFlagObserver(context, this))
                        return
                    }
                    requestStoragePermission()
                } else {
                    showPermissionPrompt()
                }
                getRefreshLayout()?.isRefreshing = false
            }
        }
    }

    open fun showPermissionPrompt() {
        val act = context
        if (act is d_2) {
            VideoPermissionManager.showSnackBar(act)
            VideoPermissionManager.addListener(this)
        }
        // Called whether or not the snackbar could be shown.
        onPermissionReady()
    }

    protected open fun onPermissionReady() {}

    protected open fun loadVideos() {
        hideEmpty()
        (parentFragment as? VideoFragment)?.registerVideoObserver()
        BaseApplication.getInstance()?.registerMediaObservers()
    }

    fun refreshData() {
        // A hidden page only stops the refresh spinner.
        if (userVisible) {
            checkAndLoadData(false)
        } else {
            getRefreshLayout()?.isRefreshing = false
        }
    }

    /**
     * Does nothing and returns false unless resumed. Otherwise it loads, opens app settings, or
     * requests, then returns true.
     */
    override fun isActive(): Boolean {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            if (PermissionUtils.isGranted(*VideoUtils.getStoragePermissions())) {
                loadVideos()
            } else if (VideoUtils.shouldShowPermissionRationale(requireContext()) || VideoUtils.hasVisualUserSelectedPermission(requireContext())) {
                val intent = IntentUtils.getLaunchAppDetailsSettingsIntent(requireContext().packageName, false)
                // Settings are opened only if some activity can handle the intent.
                if (IntentUtils.isIntentAvailable(intent)) {
                    settingsLauncher.a(intent)
                }
            } else {
                checkAndLoadData(true)
            }
            return true
        }
        return false
    }

    private fun requestStoragePermission() {
        // Only one permission request runs at a time; the flag is cleared only when the result
        // arrives.
        if (isRequestingPermission) return
        isRequestingPermission = true
        permissionLauncher.a(VideoUtils.getStoragePermissions())
    }

    private fun onPermissionResult(result: Map<String, Boolean>) {
        getBaseActivity().setOverlayDismissed()
        isRequestingPermission = false
        // Marks the result as handled so the onResume that follows the system dialog does not
        // check and request again.
        permissionResultHandled = true
        // Before content is created there is no view to load into, but the flags above are still
        // reset.
        if (this.contentView == null) return
        permissionGranted = VideoUtils.hasStoragePermission(requireContext())
        if (permissionGranted) {
            loadVideos()
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
            androidx.core.content.a_2.a(requireContext(), android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) != PackageManager.PERMISSION_GRANTED) {
            // Posted so it runs after this callback; onDestroyView drops it if the view goes
            // first.
            mainHandler.post { onPermissionDenied() }
        } else {
            permissionDialog?.dismiss()
            permissionDialog = DialogUtils.createDialogBuilder(requireContext())
                .k(R.string.user_have_just_grant_partial_permission)
                .Q(R.string.str_lbl_grant)
                .N { _, _ -> onRequestPermissionConfirmed() }
                .g(false)
                .E(R.string.cancel)
                .q { permissionDialog = null }
                .L { _, _ -> onPermissionDialogCancelled() }.f()
            // Assigned just above; the dismiss listener sets it back to null.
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

    private fun onSettingsResult(result: a_2) {
        permissionResultHandled = true
        checkAndLoadData(false)
    }

    @SuppressLint("NotifyDataSetChanged")
    open fun notifyAdapterChanged(animated: Boolean) {
        // Rebinds every item; animated is not used here.
        getRecyclerView()?.adapter?.run { notifyDataSetChanged() }
    }

    override fun openSearchFragment(searchType: SearchType?) {
        openSearchInContent(searchType, false)
    }

    override fun openSearchInContainer(searchType: SearchType?, closeAfterBack: Boolean, containerId: Int) {
        // searchType must not be null here, or this throws.
        val fragment = VideoSearchAllFragment.newInstance(searchType!!, closeAfterBack)
        FragmentNavigator.addFragment(activity as d_2?, fragment, containerId, false, true)
    }

    /**
     * Dismiss the dialog and cancel queued callbacks, such as the denial prompt and the delayed
     * retry, before the view is gone.
     */
    override fun onDestroyView() {
        permissionDialog?.dismiss()
        mainHandler.removeCallbacksAndMessages(null)
        settingsLauncher.c()
        permissionLauncher.c()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (contentLoaded && userVisible) {
            // Check the permission again while it is not granted, unless a permission
            // or settings result has just been handled.
            if (!permissionGranted && !permissionResultHandled) {
                checkAndLoadData(!VideoPermissionManager.isSnackBarShowing())
            }
            val adapter = getRecyclerView()?.adapter
            if (adapter is VideoListAdapter) {
                adapter.scrollToPlayingVideo()
            }
        }
        // Reset on every resume, so a handled result skips exactly one recheck.
        permissionResultHandled = false
    }

    protected abstract fun getRecyclerView(): RecyclerView?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ignoreVisibility = false
        // Leaves permissionGranted unchanged when not attached.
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
    ) : l0_2<Boolean> {

        fun onPermissionFlagChanged(permissionFlag: Boolean) {
            if (!permissionFlag) {
                // This observer is only created when the context is an AbsMainActivity.
                val mainActivity = context as AbsMainActivity
                mainActivity.splashVisibilityLive.n(this)
                // The 1000 ms retry goes through the fragment's handler, so onDestroyView cancels
                // it.
                fragment.mainHandler.postDelayed({ retryPermissionRequest() }, 1000L)
            }
        }

        private fun retryPermissionRequest() {
            fragment.requestStoragePermission()
        }

        override fun onChanged(value: Boolean) { onPermissionFlagChanged(value) }
    }
}
