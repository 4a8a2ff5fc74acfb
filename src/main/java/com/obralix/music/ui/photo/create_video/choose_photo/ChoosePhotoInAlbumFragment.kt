/*
 * A screen for picking photos from one album to build a video. It reads an AlbumPhoto from its
 * arguments and shows an AlbumFolderPhotoFragment as a child in the detail container. It keeps the
 * toolbar subtitle, the check-all row and the next button in step with the selection count that
 * child screens report. Selection state lives in a PhotoSelectManager held by the activity-scoped
 * CreateVideoViewModel, so the next step reads it on an IO coroutine and stores the chosen photos
 * back in that view model. It then opens either ChooseTransitionFragment or ChooseMusicFragment,
 * depending on ChipModelReader.isChipSupported().
 */
package com.obralix.music.ui.photo.create_video.choose_photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.toh.mp3.music.player.R
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.base.Screen
import com.obralix.music.ui.base.ScreenStack
import com.obralix.music.ui.base.getCurrentChildScreen
import com.obralix.music.ui.base.getTopChildKey
import com.obralix.music.ui.base.isCurrentChildScreen
import com.obralix.music.ui.base.pushChildScreen
import com.obralix.music.ui.base.removeChildScreen
import com.obralix.music.ui.photo.create_video.CreateVideoViewModel
import com.obralix.music.ui.photo.create_video.choose_music.ChooseMusicFragment
import com.obralix.music.ui.photo.create_video.choose_photo.popup.ChooseType
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.folder.AlbumFolderPhotoFragment
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.SelectPhotoFragment
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter.PhotoSelectManager
import com.obralix.music.ui.photo.create_video.transformer.ChipModelReader
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.FragmentNavigator
import com.obralix.music.utils.getSerializableCompat
import com.obralix.music.utils.setViewEnabled
import analytics.FirebaseEvents
import app.dialog.DialogUtils
import transition.ChooseTransitionFragment
import io.paperdb.R as PaperR
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Open so subclasses can override setTypeVisible and confirmExit. The ScreenStack methods below
 * only delegate to the child-screen helpers, which reach this fragment's screens map through
 * getScreens.
 */
open class ChoosePhotoInAlbumFragment : BaseFragment(), ScreenStack {

    companion object {
        private const val EXTRA_ALBUM_PHOTO = "EXTRA_ALBUM_PHOTO"

        /**
         * The album is passed as a Serializable under EXTRA_ALBUM_PHOTO and read back in onCreate.
         * If the argument is missing, albumPhoto stays null and no detail screen is added.
         */
        fun newInstance(albumPhoto: AlbumPhoto): ChoosePhotoInAlbumFragment {
            val fragment = ChoosePhotoInAlbumFragment()
            val args = Bundle()
            args.putSerializable(EXTRA_ALBUM_PHOTO, albumPhoto)
            fragment.arguments = args
            return fragment
        }
    }

    private var toolbar: Toolbar? = null
    private var typeText: TextView? = null
    private var typeContainer: ViewGroup? = null
    private var checkAllBox: CheckBox? = null
    private var checkAllLayout: ViewGroup? = null
    private var actionsLayout: ViewGroup? = null
    private var nextButton: Button? = null

    private var photoContainer: ViewGroup? = null
    private var folderContainer: ViewGroup? = null
    private var detailContainer: ViewGroup? = null

    private var chooseViewModel: ChooseTypeViewModel? = null
    private var createVideoViewModel: CreateVideoViewModel? = null
    private var photoSelectManager: PhotoSelectManager? = null

    private var albumPhoto: AlbumPhoto? = null

    /**
     * A LinkedHashMap keeps screens in insertion order, which the top-key and current-screen
     * lookups depend on.
     */
    private val screens = linkedMapOf<String, Screen>()

    override fun getScreens(): LinkedHashMap<String, Screen> = screens

    override fun isEmpty2() = isCurrentChildScreen()

    override fun peek() = getCurrentChildScreen()

    override fun getStackTag() = getTopChildKey()

    override fun remove(screen: Screen) {
        removeChildScreen(screen)
    }

    override fun push(screen: Screen) {
        pushChildScreen(screen)
    }

    public override fun getTrackingName() = "create_video_choose_photo"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This view model is scoped to this fragment, so the selected type does not outlive the
        // screen.
        chooseViewModel = ViewModelProvider(this).get(ChooseTypeViewModel::class.java)
        // This view model is scoped to the activity, so the photo list and selection manager are
        // shared with the later screens of the video flow.
        createVideoViewModel = ViewModelProvider(requireActivity()).get(CreateVideoViewModel::class.java)
        albumPhoto = arguments?.getSerializableCompat(EXTRA_ALBUM_PHOTO, AlbumPhoto::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_choose_photo, container, false)
        baseActivity.updateTheme(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before bindListeners, because the listeners attach to the views that initViews
        // looks up.
        initViews()
        bindListeners()
    }

    private fun bindListeners() {
        toolbar?.setNavigationOnClickListener(onBackClick)
        nextButton?.setOnClickListener(onNextClick)
        checkAllLayout?.setOnClickListener(onCheckAllClick)
    }

    private fun initViews() {
        toolbar = view?.findViewById(R.id.toolbar)
        typeText = view?.findViewById(R.id.tv_type)
        typeContainer = view?.findViewById(R.id.ll_type)
        checkAllBox = view?.findViewById(PaperR.id.checkbox)
        checkAllLayout = view?.findViewById(R.id.ll_check_all)
        photoContainer = view?.findViewById(R.id.fr_content_photo)
        folderContainer = view?.findViewById(R.id.fr_content_folder)
        detailContainer = view?.findViewById(R.id.fr_content_detail)
        actionsLayout = view?.findViewById(R.id.rl_actions)
        nextButton = view?.findViewById(R.id.btn_next)
        // The step total shown in the title. For example, with chip support the title reads
        // "<select_image> (1/2)", otherwise "<select_image> (1/3)".
        val max = if (ChipModelReader.isChipSupported()) 2 else 3
        toolbar?.let {
            val stringSelect = getString(R.string.select_image)
            var stringTitle: String = String.format(Locale.getDefault(), "%s (%d/%d)", stringSelect, 1, max)
            it.title = stringTitle
        }

        // Starts with a count of 0, which sets a singular subtitle and disables the next button
        // until something is selected.
        updateSelectionTitle(0)
        nextButton?.show()
        // Adds the album detail child only when no child fragments exist. After recreation the
        // child manager already holds its restored children, so a second detail fragment is not
        // stacked on top.
        showInitialAlbumDetail()
        photoSelectManager = createVideoViewModel?.photoSelectManager
    }

    /**
     * A nonzero selection keeps the next button enabled. In that case back is consumed and a
     * confirmation dialog decides whether to finish the activity. With nothing selected, the
     * activity is finished at once and the base result is returned.
     */
    override fun canGoBack(): Boolean {
        if (nextButton?.isEnabled == true) {
            confirmExit(Runnable { finishActivity() })
            return true
        }
        activity?.finish()
        return super.canGoBack()
    }

    private fun setCheckAllVisible(visible: Boolean) {
        checkAllLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setCheckAllChecked(checked: Boolean) {
        checkAllBox?.isChecked = checked
    }

    protected open fun setTypeVisible(visible: Boolean) {
        typeContainer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateSelectionTitle(count: Int) {
        // Both 0 and 1 take the singular string; only counts above 1 use the plural. For example,
        // 3 gives "3 <items_selected>" and enables next, while 0 gives "0 <item_selected>" and
        // disables it.
        val unit = if (count > 1) getString(R.string.items_selected) else getString(R.string.item_selected)
        toolbar?.subtitle = "$count $unit"
        updateNextButton(count > 0)
    }

    /**
     * With animate set, the button is shown or hidden but its enabled flag is left alone. Without
     * it, the button stays visible and only its enabled state changes. canGoBack reads that
     * enabled state.
     */
    fun updateNextButton(enabled: Boolean, animate: Boolean = false) {
        if (animate) {
            if (enabled) nextButton?.show()
            else nextButton?.hide()
        } else {
            nextButton?.setViewEnabled(enabled)
        }
    }

    /**
     * Swaps the content area to the detail container and hides the type selector and check-all row
     * while the album's photos are shown.
     */
    fun showAlbumDetail(albumPhoto: AlbumPhoto) {
        detailContainer?.show()
        photoContainer?.hide()
        folderContainer?.hide()
        setTypeVisible(false)
        setCheckAllVisible(false)

        FragmentNavigator.addChildFragment(
            this,
            childFragmentManager,
            AlbumFolderPhotoFragment.newInstance(albumPhoto),
            R.id.fr_content_detail,
            false,
            false
        )
    }

    /**
     * Undoes showAlbumDetail's hiding. The check-all row appears only when the selected type is
     * PHOTO, and the box shows false when no matching child fragment exists.
     */
    fun refreshSelectionState() {
        detailContainer?.hide()
        setTypeVisible(true)
        val type = chooseViewModel?.getSelectedType()
        setCheckAllVisible(type == ChooseType.PHOTO)
        // Only an exact SelectPhotoFragment counts here, not a subclass
        val selectPhotoFragment = childFragmentManager.fragments
            .firstOrNull { it.javaClass == SelectPhotoFragment::class.java } as SelectPhotoFragment?
        val isAllSelected = selectPhotoFragment?.isAllPhotosSelected() ?: false
        setCheckAllChecked(isAllSelected)
    }

    /**
     * Does nothing if the fragment is detached and has no context. Only the positive button runs
     * the runnable; cancel just logs and dismisses.
     */
    open fun confirmExit(runnable: Runnable) {
        val context = context ?: return
        DialogUtils.createDialogBuilder(context)
            .content(R.string.msg_quit_photo_selection)
            .negativeText(R.string.cancel)
            .onNegative { dialog, action ->
                FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "popup_exit")
            }
            .positiveText(R.string.str_ok)
            .onPositive { dialog, action ->
                runnable.run()
                FirebaseEvents.logPopupEvent(getTrackingName(), "ok", "popup_exit")
            }
            .build().show()
    }

    private val onBackClick: (View) -> Unit = {
        canGoBack()
        FirebaseEvents.logPopupEvent(getTrackingName(), "back")
    }

    /**
     * The selection is checked on an IO coroutine with the application's exception handler. Each
     * UI touch switches to Main, and setPhotoList is called from the IO thread.
     */
    private val onNextClick: (View) -> Unit = {
        FirebaseEvents.logPopupEvent(getTrackingName(), "next")
        lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            createVideoViewModel?.let { vm ->
                vm.photoSelectManager?.let { selectManager ->
                    if (selectManager.isOutOfLimit()) {
                        // Over the limit, the selection listener is notified on Main so it can
                        // react, and navigation stops here.
                        withContext(Dispatchers.Main) {
                            selectManager.selectionListener?.onSelectionChanged()
                        }
                        return@launch
                    } else {
                        selectManager.getAllPhoto().let { listPhoto ->
                            if (listPhoto.isEmpty()) {
                                withContext(Dispatchers.Main) {
                                    ToastUtils.showShort(R.string.str_msg_add_at_least_one_photo)
                                }
                            } else {
                                createVideoViewModel?.setPhotoList(
                                    listPhoto
                                )
                                withContext(Dispatchers.Main) {
                                    // The next screen is added to the activity's content
                                    // container, not to this fragment's child stack.
                                    FragmentNavigator.addFragment(
                                        baseActivity,
                                        if (ChipModelReader.isChipSupported()) {
                                            ChooseTransitionFragment.newInstance()
                                        } else {
                                            ChooseMusicFragment.newInstance()
                                        },
                                        PaperR.id.content,
                                        false,
                                        false
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The box is read before the child toggles it, so a checked box logs "uncheck_all".
     * filterIsInstance also matches subclasses of SelectPhotoFragment, unlike the exact-class
     * match in refreshSelectionState. Only the first match is toggled.
     */
    private val onCheckAllClick: (View) -> Unit = {
        if (checkAllBox?.isChecked == true) {
            FirebaseEvents.logPopupEvent(getTrackingName(), "uncheck_all")
        } else {
            FirebaseEvents.logPopupEvent(getTrackingName(), "check_all")
        }
        childFragmentManager.fragments.filterIsInstance<SelectPhotoFragment>().firstOrNull()?.selectOrUnSelectAll()
    }

    /**
     * Passed as the confirm action from canGoBack, so the activity closes only after the user taps
     * OK.
     */
    private fun finishActivity() {
        activity?.finish()
    }

    // region internal
    private fun showInitialAlbumDetail() {
        if (childFragmentManager.fragments.size < 1) {
            albumPhoto?.let { showAlbumDetail(it) }
        }
    }
    // endregion

}
