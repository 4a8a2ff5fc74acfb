/*
 * Hosts the photo-picking flow for building a video and shares one CreateVideoViewModel with its
 * fragments. createIntent cancels work tagged "TAG_WORKER" and clears the shared photo selection
 * before each launch. onCreate reads an optional album extra and adds either the album-specific
 * chooser or the general chooser. When fragments already exist, it only restores view-model state
 * instead of adding a fragment. Back presses go first to the top BaseFragment, and finish clears
 * pending work, TransformerState and the selection.
 */
package com.obralix.music.ui.photo.create_video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.dialog.DialogUtils
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.toh.mp3.music.player.R
import com.obralix.ads.AdsModule
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.base.Screen
import com.obralix.music.ui.base.ScreenStack
import com.obralix.music.ui.base.getCurrentChildScreen
import com.obralix.music.ui.base.getTopChildKey
import com.obralix.music.ui.base.isCurrentChildScreen
import com.obralix.music.ui.base.pushChildScreen
import com.obralix.music.ui.base.removeChildScreen
import com.obralix.music.ui.photo.PhotoObserver
import com.obralix.music.ui.photo.create_video.choose_photo.ChoosePhotoFragment
import com.obralix.music.ui.photo.create_video.choose_photo.ChoosePhotoInAlbumFragment
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter.PhotoSelectManager
import com.obralix.music.ui.photo.create_video.transformer.TransformerState
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.FragmentNavigator
import com.obralix.music.utils.PhotoUtils
import com.obralix.music.utils.getSerializableExtraCompat
import analytics.FirebaseEvents
import androidx.work.WorkManager

class CreateVideoActivity : BaseActivity(), ScreenStack {
    companion object {
        private const val EXTRA_FROM_ALBUM = "EXTRA_FROM_ALBUM"

        /**
         * Clearing the selection and cancelling tagged work here means every new launch starts
         * with no selected photos and no pending jobs. The album is only put in the intent when
         * non-null, so onCreate reads null for the general chooser.
         */
        fun createIntent(context: Context, photo: AlbumPhoto? = null): Intent {
            WorkManager.getInstance(context).cancelAllWorkByTag("TAG_WORKER")
            PhotoSelectManager.instance.clearAllSelect()
            val intent = Intent(context, CreateVideoActivity::class.java)
            photo?.let {
                intent.putExtra(EXTRA_FROM_ALBUM, it)
            }
            return intent
        }
    }

    private val photoObserver: PhotoObserver by lazy { PhotoObserver.getInstance() }

    private var viewModel: CreateVideoViewModel? = null
    private var bannerContainer: ViewGroup? = null
    private var albumPhoto: AlbumPhoto? = null
    private var photoObserverAttached = false

    /**
     * Attaches the observer at most once, guarded by photoObserverAttached. It returns without
     * attaching when contextRef is null or storage permission is missing, and onCreate is the only
     * caller, so nothing retries after permission is granted later.
     */
    private fun registerPhotoObserver() {
        val context = contextRef ?: return
        if (photoObserverAttached) return

        if (PhotoUtils.hasStoragePermission(context)) {
            photoObserverAttached = true
            lifecycle.addObserver(photoObserver)
        }
    }

    /**
     * Runs only while the preference flag is true, and the flag is set to false right after
     * showing, so later calls skip the dialog. The message is the string resource followed by the
     * number 500.
     */
    private fun showMaxPhotoDialog() {
        if (PreferenceHelper.getFirstDialogPhotoLimit(this)) {
            val contentText =
                "${getString(R.string.msg_max_number_photo)} 500"

            DialogUtils.createDialogBuilder(this)
                .title(R.string.create_video)
                .content(contentText)
                .positiveText(R.string.ok_got_it)
                .cancelable(false)
                .onPositive { dialog, action -> onMaxPhotoDialogAction(dialog, action) }
                .show()

            PreferenceHelper.setFirstDialogPhotoLimit(this, false)
        }
    }

    /**
     * The action argument is not used; every positive press logs the same popup event and then
     * dismisses.
     */
    private fun onMaxPhotoDialogAction(
        dialog: MaterialDialog,
        action: DialogAction
    ) {
        FirebaseEvents.logPopupEvent(
            "create_video_choose_photo",
            "ok",
            "note_limit_photo"
        )
        dialog.dismiss()
    }

    // region Content Screen
    private fun setupContent() {
        bannerContainer = findViewById(R.id.ll_banner_bottom)
        // An empty fragment manager means first creation. A non-empty one means the system
        // restored fragments after recreation, so adding another would stack a duplicate chooser;
        // only view-model state is reloaded instead.
        if (supportFragmentManager.fragments.size == 0) {
            val photo = albumPhoto
            if (photo != null) {
                FragmentNavigator.addFragment(
                    this,
                    ChoosePhotoInAlbumFragment.newInstance(photo),
                    R.id.content,
                    false,
                    false
                )
            } else {
                FragmentNavigator.addFragment(
                    this,
                    ChoosePhotoFragment.newInstance(),
                    R.id.content,
                    false,
                    false
                )
            }
        } else {
            viewModel?.restoreState()
        }
    }

    /**
     * An insertion-ordered map exposed through getScreens; the ScreenStack overrides below all
     * forward to the child-screen helpers that work on this stack.
     */
    private val callbacks: LinkedHashMap<String, Screen> = LinkedHashMap()

    override fun getScreens(): LinkedHashMap<String, Screen> = callbacks

    override fun isEmpty2() = isCurrentChildScreen()

    override fun peek() = getCurrentChildScreen()

    override fun getStackTag() = getTopChildKey()

    override fun remove(screen: Screen) {
        removeChildScreen(screen)
    }

    override fun push(screen: Screen) {
        pushChildScreen(screen)
    }

    override fun onUiResumed() {
        super.onUiResumed()
        // bannerContainer is assigned in setupContent during onCreate, so it is already looked up
        // by the time the UI resumes.
        if (AdsUtils.shouldShowAds(this)) {
            AdsModule.getInstance().showBannerAds(bannerContainer)
        }
    }
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_video)
        viewModel = ViewModelProvider(this).get(CreateVideoViewModel::class.java)
        albumPhoto = intent.getSerializableExtraCompat(EXTRA_FROM_ALBUM, AlbumPhoto::class.java)
        setupContent()
        registerPhotoObserver()
    }

    override fun onResume() {
        super.onResume()
        // Posting with a 250 ms delay shows the dialog after the resume has finished rather than
        // during it. Because the flag gates it, repeated resumes do not show it twice.
        uiHandler.postDelayed({ showMaxPhotoDialog() }, 250L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the observer only if registerPhotoObserver actually added it.
        if (photoObserverAttached) {
            lifecycle.removeObserver(photoObserver)
        }
    }

    /**
     * If the top fragment is a BaseFragment whose canGoBack returns true, the press is consumed.
     * Otherwise the fragment just below it gets onScreenReady before the default back pops the top
     * one. For example, with [chooser, preview] where preview does not handle back, the chooser is
     * told it is ready and then preview is removed.
     */
    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        if (fragments.size > 0) {
            val fragment = fragments[fragments.size - 1]
            if (fragment is BaseFragment) {
                if (fragment.canGoBack()) {
                    //fragment handle back action
                    return
                }
            }
            if (fragments.size > 1) {
                val fragmentReady = fragments[fragments.size - 2]
                if (fragmentReady is BaseFragment) {
                    fragmentReady.onScreenReady()
                }
            }
        }
        super.onBackPressed()
    }

    override fun finish() {
        super.finish()
        // Repeats the cleanup from createIntent so that leaving the flow also drops tagged work,
        // transformer state and the selection.
        WorkManager.getInstance(this).cancelAllWorkByTag("TAG_WORKER")
        TransformerState.INSTANCE.clear()
        viewModel?.photoSelectManager?.clearAllSelect()
    }
}
