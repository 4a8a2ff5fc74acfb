/*
 * Shows a set of photos as a swipeable, zoomable pager with favourite, edit, share and delete
 * actions, plus a timed fullscreen slideshow. The photo list arrives through a shared LiveData of
 * (updating flag, photos) pairs. It is filtered here by selected ids or a title keyword, unless an
 * album path is set, and then handed to the slide adapter. The current index, fullScreen and
 * slideShowRunning are shared by the page listener, the slideshow timer, the back handler and the
 * control-visibility methods. Editing copies the photo into a cache file, crops it, and saves the
 * result into the public Pictures folder.
 */
package com.obralix.music.ui.photo.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.obralix.ads.AdsModule
import com.obralix.customviews.viewpager3.ZoomViewPager
import com.obralix.customviews.viewpager3.widget.ViewPager3
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.firebase.events.screen_event.photo.PhotoDetailEv
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.photo.PhotoMenuHelper
import com.obralix.music.ui.photo.local.PhotoViewModel
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.PhotoUtils
import com.toh.mp3.music.player.R
import com.utility.KeyboardUtils
import com.utility.UtilsLib
import com.yalantis.ucrop.UCrop
import analytics.AdsRemoteConfig
import analytics.FirebaseEvents
import app.ui.photo.PhotoSlideAdapter
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoDetailActivity : BaseActivity() {
    private var bottomBannerLayout: ViewGroup? = null

    private var bottomActionsLayout: ViewGroup? = null

    private var playLayout: ViewGroup? = null

    private var unfavoriteText: TextView? = null

    private var favoriteText: TextView? = null

    private var editText: TextView? = null

    private var shareText: TextView? = null

    private var deleteText: TextView? = null

    private var viewPager: ZoomViewPager? = null

    private var toolbar: Toolbar? = null
    private var viewModel: PhotoDetailViewModel? = null
    /**
     * Tapping a slide while the slideshow runs pauses it. The pager's scale listener and a scroll
     * state of 1 do the same.
     */
    private val adapter by lazy {
        PhotoSlideAdapter{
            if (slideShowRunning) setFullscreenMode(false)
        }
    }
    private lateinit var windowInsetsControllerCompat: WindowInsetsControllerCompat
    /**
     * True only while the timer is advancing pages. fullScreen stays true after a pause, so back
     * and the play button can tell a paused slideshow from normal browsing.
     */
    private var slideShowRunning = false
    private val handler = Handler(Looper.getMainLooper())
    private var optionsMenu: Menu? = null
    private var cropFile: File? = null
    /**
     * Starts at -1 until displayPhotos finds the requested photo path or saved state restores an
     * index.
     */
    private var currentPosition = -1
    private var fullScreen = false
    private var selectedPhotoPath: String? = null
    /**
     * Back closes the screen when the view model reports an initial slideshow or when not
     * fullscreen. A paused or running slideshow is instead returned to normal browsing, and either
     * way fullScreen is cleared.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if ((viewModel != null && viewModel!!.isInitialSlideShow()) || !fullScreen) {
                finish()
            } else {
                resetControls()
            }
            fullScreen = false
        }
    }
    /**
     * Hides the bottom controls while the soft keyboard is visible.
     */
    private val keyboardToggleListener = KeyboardUtils.SoftKeyboardToggleListener { keyboardShown -> updateControlsVisibility(keyboardShown) }
    /**
     * Keeps currentPosition, the title and the favourite buttons in step with the page shown, and
     * resets zoom on the newly selected page.
     */
    private val mPageChangeListener: ViewPager3.OnPageChangeListener = object : ViewPager3.OnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Reselecting the same page does nothing, and nothing is touched once the activity is
            // destroyed.
            if (!isDestroyed && currentPosition != position) {
                if (position != adapter.itemCount) {
                    val holder = (viewPager?.recyclerView as RecyclerView)
                        .findViewHolderForAdapterPosition(position)
                    if (holder is PhotoSlideAdapter.PhotoViewHolder)  holder.resetZoom()
                }
                // Only indexes inside the adapter become current, so later getPhoto calls stay
                // within the list.
                if (position < adapter.itemCount) {
                    currentPosition = position
                    updateTitleAndFavorite()
                }
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            if (slideShowRunning && state == 1) {
                FirebaseEvents.logClickEvent(PhotoDetailEv.ITEM_CLICK)
                setFullscreenMode(false)
            }
        }
    }
    private val photoMenuHelper: PhotoMenuHelper by lazy {
        PhotoMenuHelper(this@PhotoDetailActivity, getScreenName())
    }

    override fun getScreenName(): String {
        return "photo_detail"
    }

    /**
     * Shows a banner in the bottom container when ads are allowed. A remote config flag picks
     * between the two banner calls.
     */
    public override fun onUiResumed() {
        super.onUiResumed()
        if (AdsUtils.shouldShowAds(this)) {
            if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo) {
                AdsModule.getInstance().showBottomBanner(bottomBannerLayout)
            } else {
                AdsModule.getInstance().showBannerAds(bottomBannerLayout)
            }
        }
    }

    /**
     * The view model is set up before the views. This works because LiveData only delivers to an
     * observer once the activity is started, and by then initViews has bound the pager and
     * adapter.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToastUtils.cancel()
        setContentView(R.layout.activity_photo_detail)
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        setupViewModel()
        initViews()
        setupListeners()
    }

    /**
     * During an initial slideshow no menu is inflated, so optionsMenu stays null and
     * setMenuItemsVisible does nothing.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (viewModel != null && !viewModel!!.isInitialSlideShow()) {
            val inflater = menuInflater
            inflater.inflate(R.menu.menu_photo_detail, menu)
            optionsMenu = menu
        }
        return true
    }

    /**
     * Stops the slideshow timer and drops the listeners and the keep-screen-on flag before
     * teardown, so no queued runnable touches a dead pager.
     */
    override fun onDestroy() {
        handler.removeCallbacks(slideShowRunnable)
        viewPager?.removeOnPageChangeListener(mPageChangeListener)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        KeyboardUtils.removeKeyboardToggleListener(keyboardToggleListener)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_more) {
            FirebaseEvents.logClickEvent(PhotoDetailEv.MORE)
            val photo = adapter.getPhoto(currentPosition)
            if (photo != null) photoMenuHelper.showPhotoItemMenu(photo)
        } else if (id == R.id.action_slide_show) {
            FirebaseEvents.logClickEvent(PhotoDetailEv.SLIDESHOW)
            setFullscreenMode(true)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the index so the same slide can be shown after recreation. displayPhotos may
        // replace it when photoPath matches a photo in the new list.
        outState.putInt(KEY_CURRENT_POSITION, currentPosition)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)
        if (bundle.containsKey(KEY_CURRENT_POSITION)) {
            currentPosition = bundle.getInt(KEY_CURRENT_POSITION)
        }
    }

    /**
     * Read lazily from the launch intent on first use and cached. The list observer later
     * overwrites it with the current photo's path, so a refreshed list reopens on the same photo
     * rather than on the old index.
     */
    private val photoPath: String?
        get() {
            if (selectedPhotoPath == null) {
                if (intent != null && intent.extras != null) {
                    val bundle = intent.extras
                    if (bundle!!.containsKey(KEY_PHOTO_PATH)) selectedPhotoPath = bundle.getString(KEY_PHOTO_PATH, "")
                }
            }
            return selectedPhotoPath
        }

    private fun setupListeners() {
        toolbar?.setNavigationOnClickListener { v -> onBackClick(v) }
        unfavoriteText?.setOnClickListener { v -> onUnFavouriteClick(v) }
        favoriteText?.setOnClickListener { v -> onFavouriteClick(v) }
        editText?.setOnClickListener { v -> onEditClick(v) }
        shareText?.setOnClickListener { v -> onShareClick(v) }
        deleteText?.setOnClickListener { v -> onDeleteClick(v) }
        playLayout?.setOnClickListener { v -> onContinuePlayClick(v) }
        viewPager?.setOnScaleListener {
            if (slideShowRunning) setFullscreenMode(false)
        }
        viewPager?.addOnPageChangeListener(mPageChangeListener)
        KeyboardUtils.addKeyboardToggleListener(this, keyboardToggleListener)
    }

    private fun onFavouriteClick(view: View?) {
        viewModel?.addToFavourites(adapter.getPhoto(currentPosition))
        FirebaseEvents.logClickEvent(PhotoDetailEv.FAVOURITE)
    }

    private fun onEditClick(view: View?) {
        requestCropImage()
        FirebaseEvents.logClickEvent(PhotoDetailEv.EDIT)
    }

    private fun onShareClick(view: View?) {
        val photo = adapter.getPhoto(currentPosition)
        PhotoUtils.sharePhotos(this, if (photo != null) listOf(photo) else emptyList())
        FirebaseEvents.logClickEvent(PhotoDetailEv.SHARE)
    }

    private fun onDeleteClick(view: View?) {
        viewModel?.deletePhoto(this, adapter.getPhoto(currentPosition), getScreenName())
        FirebaseEvents.logClickEvent(PhotoDetailEv.DELETE)
    }

    private fun onContinuePlayClick(view: View?) {
        setFullscreenMode(true)
        FirebaseEvents.logClickEvent(PhotoDetailEv.CONTINUE_PLAY)
    }

    private fun onBackClick(view: View?) {
        onBackPressedCallback.handleOnBackPressed()
        FirebaseEvents.logClickEvent(PhotoDetailEv.BACK)
    }

    private fun onUnFavouriteClick(view: View?) {
        viewModel?.removePhotoFromFavourites(adapter.getPhoto(currentPosition))
        FirebaseEvents.logClickEvent(PhotoDetailEv.UN_FAVOURITE)
    }

    /**
     * The view model gets the whole extras bundle, including search, selection and album keys
     * written by the companion factories.
     */
    private fun setupViewModel() {
        viewModel = ViewModelProvider(this).get(PhotoDetailViewModel::class.java)
        viewModel?.restoreArguments(intent?.extras)
        PhotoViewModel.sharedResult?.observe(this, Observer(fun(pairEvent: Pair<Boolean, List<Photo>>) {
            val updateSuccess = pairEvent.first
            val list: List<Photo> = pairEvent.second
            val model = viewModel ?: return

            // A true flag means an update is in progress. Only the loading indicator is shown
            // until a later emission brings the list.
            if (updateSuccess) {
                showLoadingProgress()
                return
            }

            // For an album the list is shown as given, without filtering. The slideShow flag is
            // cleared after starting the slideshow, so it starts only once.
            if (model.albumPath != null) {
                displayPhotos(list)
                hideLoadingProgress()
                if (model.slideShow) {
                    model.slideShow = false
                    setFullscreenMode(true)
                }
                return
            }

            lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
                // current position lại trong 1 list mới
                val currentPhoto = adapter.getPhoto(currentPosition)
                if (currentPhoto != null) {
                    selectedPhotoPath = currentPhoto.data
                }
                val result: MutableList<Photo> = ArrayList(list.size)
                // The keyword is trimmed and lowercased with Locale.ROOT, while titles use the
                // default locale. For example, " Beach " becomes "beach" and matches the title
                // "Beach Day". An empty keyword matches every non-empty title, and photos with an
                // empty title never match.
                val keyword = model.searchKeyword.trim().lowercase(Locale.ROOT)
                val hasSelection = model.hasSelection()
                var photo: Photo

                for (i in list.indices) {
                    photo = list[i]
                    // When ids are selected, only those ids are kept and the keyword is ignored.
                    if (hasSelection) {
                        if (model.selectedIdSet.contains(photo.id)) {
                            result.add(photo)
                        }
                        continue
                    }
                    if (!TextUtils.isEmpty(photo.title)) {
                        if (photo.title.lowercase(Locale.getDefault()).contains(keyword)) {
                            result.add(photo)
                        }
                    }
                }
                // Adapter and view updates go back to the main thread.
                withContext(Dispatchers.Main) {
                    displayPhotos(result)
                    hideLoadingProgress()
                    if (model.slideShow) {
                        model.slideShow = false
                        setFullscreenMode(true)
                    }
                }
            }
        }))
    }

    private fun initViews() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        viewPager = findViewById<ZoomViewPager>(R.id.pager)
        unfavoriteText = findViewById<TextView>(R.id.tv_unfavorite)
        favoriteText = findViewById<TextView>(R.id.tv_favorites)
        editText = findViewById<TextView>(R.id.tv_edit)
        shareText = findViewById<TextView>(R.id.tv_share)
        deleteText = findViewById<TextView>(R.id.tv_delete)
        bottomActionsLayout = findViewById<ViewGroup>(R.id.ll_bottom_actions)
        bottomBannerLayout = findViewById<ViewGroup>(R.id.fr_bottom_banner)
        playLayout = findViewById<ViewGroup>(R.id.ll_play)
        setSupportActionBar(toolbar)

        windowInsetsControllerCompat = WindowInsetsControllerCompat(window, window.decorView)

        // Keeps one page on each side alive, so neighbouring slides are ready for swipes and
        // slideshow steps.
        viewPager?.setOffscreenPageLimit(1)
        viewPager?.setAdapter(adapter)
    }

    /**
     * Has no effect in fullscreen, so the slideshow layout is not disturbed by keyboard changes.
     */
    private fun updateControlsVisibility(keyboardShown: Boolean) {
        if (!fullScreen) {
            if (keyboardShown) {
                bottomActionsLayout?.hide()
                bottomBannerLayout?.hide()
            } else {
                if (viewModel != null && viewModel!!.isInitialSlideShow()) {
                    bottomActionsLayout?.hide()
                } else {
                    playLayout?.hide()
                    bottomActionsLayout?.show()
                }
                bottomBannerLayout?.show()
            }
        }
    }

    /**
     * The crop target is a fixed file in cacheDir, reused across edits. It is created on the IO
     * dispatcher, then the crop intent is built and launched on main. Output is capped at
     * CROP_MAX_SIZE in each dimension, and the result goes to onCropResult.
     */
    private fun requestCropImage() {
        val photo = adapter.getPhoto(currentPosition)
        if (photo != null) {
            lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
                val file = File(cacheDir, CROP_FILENAME)
                if (!file.exists()) {
                    file.createNewFile()
                }
                cropFile = file
                withContext(Dispatchers.Main) {
                    val intentCrop = UCrop.of(Uri.fromFile(File(photo.data)), Uri.fromFile(cropFile))
                    intentCrop.withMaxResultSize(CROP_MAX_SIZE, CROP_MAX_SIZE)
                    val intent = buildCropIntent(intentCrop)
                    intent.putExtra(KEY_FROM_PHOTO_DETAIL, true)
                    activityResultLauncher.launch(intent)
                }
            }
        }
    }

    /**
     * Shows or hides the slideshow and more actions together.
     */
    private fun setMenuItemsVisible(visible: Boolean) {
        val menuItem = optionsMenu?.findItem(R.id.action_slide_show)
        menuItem?.isVisible = visible
        val moreItem = optionsMenu?.findItem(R.id.action_more)
        moreItem?.isVisible = visible
    }

    /**
     * Advances one page every 3000 ms and wraps to the start. For example, with 3 photos an index
     * of 2 becomes 3, then 0. With one photo or none it stops re-posting itself, so the timer
     * ends.
     */
    private val slideShowRunnable = object : Runnable {
        override fun run() {
            currentPosition++
            if (currentPosition >= adapter.itemCount) {
                currentPosition = 0
            }
            if (adapter.itemCount > 1) {
                viewPager?.setCurrentItem(currentPosition, false)
                handler.postDelayed(this, 3000)
            } else {
                handler.removeCallbacks(this)
            }
        }
    }

    /**
     * Leaves slideshow mode entirely and restores the toolbar, bottom actions, menu items and
     * system bars. Back uses it from fullscreen.
     */
    private fun resetControls() {
        handler.removeCallbacks(slideShowRunnable)
        slideShowRunning = false
        updateTitleAndFavorite()
        toolbar?.show()
        bottomActionsLayout?.show()
        playLayout?.hide()
        setMenuItemsVisible(true)
        windowInsetsControllerCompat.show(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * Pending steps are always removed first, so repeated calls never chain two timers. Enabling
     * hides all chrome and schedules the first step 3000 ms later.
     */
    private fun setFullscreenMode(enable: Boolean) {
        handler.removeCallbacks(slideShowRunnable)
        if (enable) {
            fullScreen = true
            adapter.resetAllZoom()
            slideShowRunning = true
            windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars())
            toolbar?.hide()
            bottomActionsLayout?.hide()
            playLayout?.hide()
            setMenuItemsVisible(true)
            handler.postDelayed(slideShowRunnable, 3000)
        } else {
            slideShowRunning = false
            updateTitleAndFavorite()
            toolbar?.show()
            bottomActionsLayout?.hide()
            if (fullScreen) {
                playLayout?.show()
                setMenuItemsVisible(false)
            }
            windowInsetsControllerCompat.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Deletes the temporary crop file off the main thread when it exists.
     */
    private fun deleteCropFile() {
        if (cropFile != null && cropFile!!.exists()) {
            lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
                cropFile?.delete()
            }
        }
    }

    /**
     * On success the cropped cache file is copied into Pictures/PHOTO_CROP under a timestamp name
     * ending in .png, replacing any same-named file. It is then added to the media store with the
     * width and height from the result intent, defaulting to 0, and a toast shows the saved path.
     */
    private fun onCropResult(resultMap: ActivityResult) {
        when (resultMap.resultCode) {
            RESULT_OK -> {
                val intent = resultMap.data
                val ctx = this
                val sourceFile = cropFile
                if (intent != null && ctx != null && sourceFile != null) {
                    lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
                        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + File.separatorChar + CROP_FOLDER)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        var filename: String? = UtilsLib.getDateTime(System.currentTimeMillis(), "yyyyMMdd_HHmmss")
                        filename += ".png"
                        val cropFileName = File(folder, filename)
                        sourceFile.copyTo(cropFileName, true)
                        PhotoUtils.addPhotoToMediaStore(ctx, cropFileName.absolutePath, intent.getIntExtra(UCROP_IMAGE_WIDTH, 0), intent.getIntExtra(UCROP_IMAGE_HEIGHT, 0))
                        withContext(Dispatchers.Main) {
                            val msg = String.format("%s: %s",
                                getString(R.string.msg_edit_photo_success), cropFileName.absolutePath)
                            ToastUtils.showShort(msg)
                        }
                    }
                } else {
                    ToastUtils.showShort(R.string.msg_error_common)
                    deleteCropFile()
                }
            }

            // Both an error and a cancel only remove the temporary file.
            UCrop.RESULT_ERROR -> deleteCropFile()
            else -> deleteCropFile()
        }
    }

    /**
     * An empty list finishes the activity. The method still runs on, so the adapter gets the empty
     * list.
     */
    private fun displayPhotos(list: List<Photo>) {
        if (list.isEmpty() && !isDestroyed) {
            finish()
        }
        val path = photoPath
        // The first photo whose data equals the requested path becomes current. With no match, the
        // previous index is kept.
        if (!path.isNullOrEmpty()) {
            for (i in list.indices) {
                if (TextUtils.equals(list[i].data, photoPath)) {
                    currentPosition = i
                    break
                }
            }
        }
        adapter.setPhotos(list)
        val model = viewModel
        // An initial slideshow hides the bottom actions. The play button shows only when the
        // slideshow is not running.
        if (model != null && model.isInitialSlideShow()) {
            bottomActionsLayout?.hide()
            if (!slideShowRunning) {
                playLayout?.show()
            }
        } else {
            bottomActionsLayout?.visibility = if (slideShowRunning) View.GONE else View.VISIBLE
            playLayout?.hide()
        }
        updateTitleAndFavorite()
        viewPager?.setCurrentItem(currentPosition, false)
    }

    /**
     * Updates the title and shows exactly one of the favourite and unfavourite buttons. Nothing
     * changes when the list is empty or the index has no photo.
     */
    private fun updateTitleAndFavorite() {
        if (adapter.getPhotos().isEmpty()) return
        val currentPhoto = adapter.getPhoto(currentPosition) ?: return
        toolbar?.setTitle(currentPhoto.title)
        if (currentPhoto.isFavorite) {
            unfavoriteText?.show()
            favoriteText?.hide()
        } else {
            unfavoriteText?.hide()
            favoriteText?.show()
        }
    }

    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the result API requires.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { ActivityResult -> onCropResult(ActivityResult) }

    companion object {
        private const val KEY_CURRENT_POSITION = "KEY_CURRENT_POSITION"
        private const val KEY_PHOTO_PATH = "KEY_PHOTO_PATH"
        private const val KEY_SEARCH = "KEY_SEARCH"
        private const val KEY_PHOTO_SELECTED_LIST = "KEY_PHOTO_SELECTED_LIST"
        private const val KEY_ALBUM_PATH = "KEY_ALBUM_PATH"
        private const val KEY_FROM_PHOTO_DETAIL = "KEY_FROM_PHOTO_DETAIL"
        private const val CROP_FILENAME = "temp_crop_photo"
        private const val CROP_FOLDER = "PHOTO_CROP"
        private const val CROP_MAX_SIZE = 512
        /**
         * Extra names read from the crop result intent to get the saved image size.
         */
        private const val UCROP_IMAGE_WIDTH = "com.yalantis.ucrop.ImageWidth"
        private const val UCROP_IMAGE_HEIGHT = "com.yalantis.ucrop.ImageHeight"

        /**
         * Opens the viewer with an optional search keyword and an optional path of the photo to
         * show first. Null arguments leave their extras out.
         */
        fun createIntent(context: Context, search: String? = null, photoPath: String? = null): Intent {
            val intent = Intent(context, PhotoDetailActivity::class.java)
            if (search != null) {
                intent.putExtra(KEY_SEARCH, search)
            }
            if (photoPath != null) {
                intent.putExtra(KEY_PHOTO_PATH, photoPath)
            }
            return intent
        }

        /**
         * Opens the viewer limited to the given photo ids. A null array adds no extra.
         */
        fun createSelectionIntent(context: Context, selectedIds: LongArray?): Intent {
            val intent = Intent(context, PhotoDetailActivity::class.java)
            if (selectedIds != null) {
                intent.putExtra(KEY_PHOTO_SELECTED_LIST, selectedIds)
            }
            return intent
        }

        /**
         * Opens the viewer for an album, whose photos are shown without keyword or selection
         * filtering.
         */
        fun createAlbumIntent(context: Context, albumPath: String): Intent {
            val intent = Intent(context, PhotoDetailActivity::class.java)
            intent.putExtra(KEY_ALBUM_PATH, albumPath)
            return intent
        }
    }
}
