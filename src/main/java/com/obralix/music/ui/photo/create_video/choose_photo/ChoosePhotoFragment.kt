/*
 * Photo selection step of a video-creation flow. A popup switches between an all-photos tab and a
 * folder tab, and child fragments are shown in three containers: photo, folder and album detail.
 * The selected tab lives in a fragment-scoped ChooseTypeViewModel, is saved to the bundle as an
 * ordinal, and is restored in onViewCreated before the views are built. Child fragments call the
 * public methods (updateSelectedCount, setCheckAllChecked, showAlbumDetail, refreshCheckAllState)
 * to keep the toolbar, the check-all row and the Next button in sync. Next copies the selection
 * into the activity-scoped CreateVideoViewModel and opens the next step.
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
import analytics.FirebaseEvents
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.ToastUtils
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.base.getCurrentChildScreen
import com.obralix.music.ui.base.getTopChildKey
import com.obralix.music.ui.base.isCurrentChildScreen
import com.obralix.music.ui.base.pushChildScreen
import com.obralix.music.ui.base.removeChildScreen
import com.obralix.music.ui.base.Screen
import com.obralix.music.ui.base.ScreenStack
import com.obralix.music.ui.photo.create_video.CreateVideoViewModel
import com.obralix.music.ui.photo.create_video.choose_music.ChooseMusicFragment
import com.obralix.music.ui.photo.create_video.choose_photo.popup.ChooseType
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.folder.FolderPhotoFragment
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.folder.SelectFolderPhotoFragment
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.SelectPhotoFragment
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter.PhotoSelectManager
import com.obralix.music.ui.photo.create_video.transformer.ChipModelReader
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.FragmentNavigator
import com.obralix.music.utils.setViewEnabled
import com.toh.mp3.music.player.R
import app.dialog.DialogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import popup.ChooseTypePopup
import transition.ChooseTransitionFragment
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Acts as a ScreenStack for its child screens, backed by fragmentMap, and can be subclassed
 * through its open members.
 */
open class ChoosePhotoFragment : BaseFragment(), ScreenStack {

    private var toolbar: Toolbar? = null
    private var tvType: TextView? = null
    private var llType: ViewGroup? = null
    private var checkBox: CheckBox? = null
    private var llCheckAll: ViewGroup? = null
    private var rlActions: ViewGroup? = null
    private var btnNext: Button? = null

    private var photoContainer: ViewGroup? = null
    private var folderContainer: ViewGroup? = null
    private var detailContainer: ViewGroup? = null

    private var chooseTypeViewModel: ChooseTypeViewModel? = null
    private var createVideoViewModel: CreateVideoViewModel? = null

    private var photoSelectManager: PhotoSelectManager? = null
    /**
     * Read once in onCreate and used only to pick the step total shown in the toolbar title.
     */
    private var isChipSupport: Boolean = false
    /**
     * Built lazily on first tap, so llType must already be bound by initViews; the initial type is
     * captured only at that moment. The callback updates the ViewModel, the label and the
     * check-all row, then calls showChildFragments so the chosen tab's fragment is added on first
     * use.
     */
    private val mPopupChoosePhotoType by lazy {
        ChooseTypePopup(
            requireContext(), llType!!, chooseTypeViewModel?.getSelectedType() ?: ChooseType.PHOTO,
            trackingName,
        ) { chooseType ->
            chooseTypeViewModel?.setSelectedType(chooseType)
            if (chooseType == ChooseType.PHOTO) {
                tvType?.text = getString(R.string.all_photos)
                setCheckAllVisible(true)
            } else {
                tvType?.text = getString(R.string.media_folder)
                setCheckAllVisible(false)
            }
            showChildFragments()
        }
    }

    /**
     * Insertion-ordered map returned by getScreens for the ScreenStack helpers.
     */
    private val fragmentMap = linkedMapOf<String, Screen>()

    companion object {
        fun newInstance() = ChoosePhotoFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type ViewModel is scoped to this fragment, but CreateVideoViewModel is scoped to the
        // activity so later steps see the same photo list.
        chooseTypeViewModel = ViewModelProvider(this)[ChooseTypeViewModel::class.java]
        createVideoViewModel = ViewModelProvider(requireActivity())[CreateVideoViewModel::class.java]
        isChipSupport = ChipModelReader.isChipSupported()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_photo, container, false).also {
            baseActivity.updateTheme(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null selection falls back to PHOTO, so an ordinal is always written under the key read
        // back in onViewCreated.
        val chooseType = if (chooseTypeViewModel?.getSelectedType() == null) {
            ChooseType.PHOTO
        } else {
            chooseTypeViewModel?.getSelectedType()!!
        }
        outState.putInt("EXTRA_TYPE_CHOOSE_PHOTO", chooseType.ordinal)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.also {
            // getInt returns 0 when the key is absent, and an unknown ordinal falls back to PHOTO.
            // Restoring before initViews lets showChildFragments use the restored tab.
            val position = it.getInt("EXTRA_TYPE_CHOOSE_PHOTO")
            chooseTypeViewModel?.setSelectedType(ChooseType.fromOrdinal(position) ?: ChooseType.PHOTO)
        }
        initViews()
        initListener()
    }

    private fun initListener() {
        toolbar?.setNavigationOnClickListener {
            // The Boolean result is ignored here; canGoBack may show the exit dialog or finish the
            // activity itself.
            canGoBack()

            FirebaseEvents.logEvent(trackingName, "back")
        }

        llType?.setOnClickListener {
            mPopupChoosePhotoType.show()

            FirebaseEvents.logEvent(trackingName, "choose_filter_type")
        }

        btnNext?.setOnClickListener {
            FirebaseEvents.logEvent(trackingName, "next")
            // Selection is checked off the main thread; UI work switches back to the main thread
            lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
                val viewModel = createVideoViewModel ?: return@launch
                val photoSelectManager = viewModel.photoSelectManager ?: return@launch

                // When the selection exceeds the limit, the selection listener is fired again on
                // the main thread and nothing is navigated.
                if (photoSelectManager.isOutOfLimit()) {
                    withContext(Dispatchers.Main) {
                        photoSelectManager.selectionListener?.onSelectionChanged()
                    }
                    return@launch
                }

                val allPhotoSelected = photoSelectManager.getAllPhoto()
                if (allPhotoSelected.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort(R.string.str_msg_add_at_least_one_photo)
                    }
                    return@launch
                }
                // The list is stored while still on the IO dispatcher, before switching to Main to
                // add the next fragment.
                createVideoViewModel?.setPhotoList(allPhotoSelected)
                withContext(Dispatchers.Main) {
                    // Chip support is queried again here rather than read from isChipSupport. The
                    // transition screen follows only on supported chips; otherwise the music
                    // screen follows.
                    val fragment = if (ChipModelReader.isChipSupported()) {
                        ChooseTransitionFragment.newInstance()
                    } else {
                        ChooseMusicFragment.newInstance()
                    }
                    FragmentNavigator.addFragment(
                        baseActivity, fragment, R.id.content,
                        false, true
                    )
                }
            }
        }
        llCheckAll?.setOnClickListener {
            // The checkbox state is read before the toggle, so a checked box logs "uncheck_all".
            val isChecked = checkBox?.isChecked ?: false
            FirebaseEvents.logEvent(
                trackingName, if (isChecked) {
                    "uncheck_all"
                } else {
                    "check_all"
                }
            )
            // The `is` check also matches subclasses of SelectPhotoFragment, unlike the exact
            // class match in refreshCheckAllState.
            val allSelectPhotoFragment =
                childFragmentManager.fragments.firstOrNull { it is SelectPhotoFragment } as? SelectPhotoFragment
            allSelectPhotoFragment?.selectOrUnSelectAll()
        }
    }

    private fun initViews() {
        toolbar = view?.findViewById(R.id.toolbar)
        tvType = view?.findViewById(R.id.tv_type)
        llType = view?.findViewById(R.id.ll_type)
        checkBox = view?.findViewById(R.id.checkbox)
        llCheckAll = view?.findViewById(R.id.ll_check_all)
        photoContainer = view?.findViewById(R.id.fr_content_photo)
        folderContainer = view?.findViewById(R.id.fr_content_folder)
        detailContainer = view?.findViewById(R.id.fr_content_detail)

        rlActions = view?.findViewById(R.id.rl_actions)
        btnNext = view?.findViewById(R.id.btn_next)

        // With isChipSupport the title reads "%s (1/2)", otherwise "%s (1/3)".
        val total = if (isChipSupport) 2 else 3
        toolbar?.title = String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.select_image), 1, total)
        // Starting at zero disables Next until a child fragment reports a selection.
        updateSelectedCount(0)
        showChildFragments()
        photoSelectManager = createVideoViewModel?.photoSelectManager
    }

    private fun setCheckAllVisible(isVisible: Boolean) {
        if (isVisible) {
            llCheckAll?.visibility = View.VISIBLE
        } else {
            llCheckAll?.visibility = View.GONE
        }
    }

    protected open fun setTypeContainerVisible(isVisible: Boolean) {
        if (isVisible) {
            llType?.visibility = View.VISIBLE
        } else {
            llType?.visibility = View.GONE
        }
    }

    fun setActionsVisible(isVisible: Boolean) {
        if (isVisible) {
            rlActions?.visibility = View.VISIBLE
        } else {
            rlActions?.visibility = View.GONE
        }
    }

    fun setCheckAllChecked(checked: Boolean) {
        checkBox?.isChecked = checked
    }

    /**
     * With alpha set, the button's visibility changes through show or hide; otherwise only its
     * enabled state changes via setViewEnabled.
     */
    fun updateStateBtnNext(enable: Boolean, alpha: Boolean = false) {
        if (alpha) {
            if (enable) {
                btnNext?.show()
            } else {
                btnNext?.hide()
            }
        } else {
            btnNext?.setViewEnabled(enable)
        }
    }

    fun updateSelectedCount(count: Int) {
        // Only counts above 1 use the plural string. For example, 3 gives "3 " plus
        // items_selected, while 0 and 1 use item_selected. Any count above 0 enables Next.
        val textItem = if (count > 1) getString(R.string.items_selected) else getString(R.string.item_selected)
        val subtitle = "$count $textItem"
        toolbar?.subtitle = subtitle
        updateStateBtnNext(count > 0)
    }

    private fun showContentForType(type: ChooseType) {
        if (type == ChooseType.PHOTO) {
            photoContainer?.show()
            folderContainer?.hide()
        } else {
            photoContainer?.hide()
            folderContainer?.show()
        }
    }

    /**
     * Decides from the child fragment list which tab fragment to add and which containers to show.
     */
    private fun showChildFragments() {
        val fragments = childFragmentManager.fragments

        // Kiểm tra xem các fragment con đã tồn tại chưa
        var photoFragmentExists = false
        var folderFragmentExists = false

        // Detail fragments match neither branch, so they only raise the list size.
        for (fragment in fragments) {
            when (fragment) {
                is SelectPhotoFragment -> photoFragmentExists = true
                is SelectFolderPhotoFragment -> folderFragmentExists = true
                // Với detail fragment, chúng ta sẽ không thêm mới ở đây mà chỉ hiển thị
            }
        }

        // Example: on first open with PHOTO there are no fragments, so SelectPhotoFragment is
        // added. Switching to folder finds one fragment, so SelectFolderPhotoFragment is added.
        // Switching back finds both, so only the containers toggle.
        val selectedType = chooseTypeViewModel?.getSelectedType() ?: ChooseType.PHOTO
        // Nếu chưa có fragment con, thì thêm mới
        if (fragments.size < 2) {
            // chỉ add fragment của tab người dùng đang bấm vào
            if (selectedType == ChooseType.PHOTO) {
                if (!photoFragmentExists) {
                    FragmentNavigator.addChildFragment(
                        this, childFragmentManager, SelectPhotoFragment.newInstance(),
                        R.id.fr_content_photo, false, true
                    )
                }
            } else {
                if (!folderFragmentExists) {
                    FragmentNavigator.addChildFragment(
                        this, childFragmentManager, SelectFolderPhotoFragment.newInstance(),
                        R.id.fr_content_folder, false, true
                    )
                }
            }
            showContentForType(selectedType)
        } else {
            // Nếu đã có fragment con, chỉ cần hiển thị/ẩn container thích hợp
            if (photoFragmentExists && folderFragmentExists && fragments.size == 2) {
                showContentForType(selectedType)
            } else {
                detailContainer?.show()
                photoContainer?.hide()
                folderContainer?.hide()
                setTypeContainerVisible(false)
                setCheckAllVisible(false)
            }
        }
    }

    /**
     * Hides both tab containers and the type and check-all rows, then adds a new
     * FolderPhotoFragment for the album. Every call adds another instance.
     */
    fun showAlbumDetail(albumPhoto: AlbumPhoto) {
        detailContainer?.show()
        photoContainer?.hide()
        folderContainer?.hide()
        setTypeContainerVisible(false)
        setCheckAllVisible(false)
        FragmentNavigator.addChildFragment(
            this, childFragmentManager, FolderPhotoFragment.newInstance(albumPhoto),
            R.id.fr_content_detail,
            false, true
        )
    }

    /**
     * Push and remove, along with the stack queries below, delegate to the child-screen helpers
     * from ui.base.
     */
    override fun remove(screen: Screen) {
        removeChildScreen(screen)
    }

    override fun push(screen: Screen) {
        pushChildScreen(screen)
    }

    /**
     * Called when a detail page closes. The folder container is shown whatever the current type,
     * and the check-all row only for PHOTO.
     */
    fun refreshCheckAllState() {
        // Update UI when returning from detail page
        detailContainer?.hide()
        folderContainer?.show()
        setTypeContainerVisible(true)
        val selectedType = chooseTypeViewModel?.getSelectedType()
        setCheckAllVisible(selectedType == ChooseType.PHOTO)

        // Exact class comparison, so subclasses of SelectPhotoFragment are not picked up. If none
        // is found, the box is left unchecked.
        val allSelectPhotoFragment = childFragmentManager.fragments.firstOrNull {
            it::class.java == SelectPhotoFragment::class.java
        } as? SelectPhotoFragment
        setCheckAllChecked(allSelectPhotoFragment?.isAllPhotosSelected() ?: false)
    }

    override fun getScreens(): LinkedHashMap<String, Screen> = fragmentMap

    public override fun getTrackingName() = "create_video_choose_photo"

    override fun isEmpty2() = isCurrentChildScreen()

    override fun peek() = getCurrentChildScreen()

    override fun getStackTag() = getTopChildKey()

    /**
     * Does nothing when the fragment has no context. On OK, the runnable runs before the event is
     * logged; Cancel only logs.
     */
    open fun showExitConfirmDialog(runnable: Runnable) {
        context?.let { context ->
            DialogUtils.createDialogBuilder(context)
                .content(R.string.msg_quit_photo_selection)
                .negativeText(R.string.cancel)
                .onNegative { _, _ ->
                    FirebaseEvents.logEvent(trackingName, "cancel", "popup_exit")
                }
                .positiveText(R.string.str_ok)
                .onPositive { _, _ ->
                    runnable.run()
                    FirebaseEvents.logEvent(trackingName, "ok", "popup_exit")
                }
                .build()
                .show()
        }
    }

    /**
     * A fragment in the detail container takes priority: its top child in the stack is asked
     * first, and true is returned if that child handles back. If not, execution falls through and
     * finishes the activity. Without a detail page, an enabled Next button means photos are
     * selected, so the exit dialog is shown and the activity finishes only on OK. In every other
     * case the activity is finished and the base result is returned.
     */
    override fun canGoBack(): Boolean {
        val isFragmentDetailPageVisible = childFragmentManager.findFragmentById(R.id.fr_content_detail) != null

        if (isFragmentDetailPageVisible) {
            // getTopInStack from the utilcode library returns the top fragment of the child
            // manager's stack. That fragment is asked only if it is a BaseFragment.
            val topScreen = FragmentUtils.getTopInStack(childFragmentManager)
            if (topScreen is BaseFragment) {
                val goBack = topScreen.canGoBack()
                if (goBack) {
                    return true
                }
            }
        } else if (btnNext?.isEnabled == true) {
            showExitConfirmDialog(Runnable { activity?.finish() })
            return true
        }
        activity?.finish()
        return super.canGoBack()
    }
}
