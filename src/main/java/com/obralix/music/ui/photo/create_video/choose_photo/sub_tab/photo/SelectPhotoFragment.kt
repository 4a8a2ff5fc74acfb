/*
 * Shows a four-column grid of photos to select for a video, either all photos or those of the
 * folder passed in the arguments. onCreate builds the adapter around the activity-scoped selection
 * manager from CreateVideoViewModel, so selections are shared across the create-video flow.
 * Results from SelectPhotoViewModel's resultLiveData fill the adapter, toggle the empty view and
 * update a ChoosePhotoFragment parent, and adapter callbacks keep that parent's select-all box and
 * selected count in step.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DialogUtils
import analytics.FirebaseEvents as AnalyticsEvents
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.WrapContentGridLayoutManager
import com.obralix.music.ui.photo.create_video.CreateVideoViewModel
import com.obralix.music.ui.photo.create_video.choose_photo.ChoosePhotoFragment
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter.PhotoSelectionListener
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter.SelectPhotoAdapter
import com.obralix.music.utils.getSerializableCompat

open class SelectPhotoFragment : BaseFragment(), SelectPhotoAdapter.PhotoLocalCallBack, PhotoSelectionListener {

    companion object {
        fun newInstance() = SelectPhotoFragment()
    }

    private var recyclerView: RecyclerView? = null
    private var emptyAdView: EmptyAdView? = null
    open var album: AlbumPhoto? = null
    private var viewModel: SelectPhotoViewModel? = null
    protected lateinit var mSelectAdapter: SelectPhotoAdapter
    private var createVideoViewModel: CreateVideoViewModel? = null
    /**
     * Read once in onCreate when the adapter is built, so a subclass override fixes single or
     * multi selection for the fragment's lifetime.
     */
    open val isMultiSelect: Boolean = true

    override fun shouldTrackScreen() = false

    override fun onSelectAllChanged(isSelectAll: Boolean) {
        (parentFragment as? ChoosePhotoFragment)?.setCheckAllChecked(isSelectAll)
    }

    override fun onItemCheckedChanged(selectedItemCount: Int, isSelectAll: Boolean) {
        (parentFragment as? ChoosePhotoFragment)?.let {
            it.setCheckAllChecked(isSelectAll)
            it.updateSelectedCount(selectedItemCount)
        }
    }

    override fun onSelectionCountChanged(selectedCount: Int) {
        (parentFragment as? ChoosePhotoFragment)?.updateSelectedCount(selectedCount)
    }

    override fun onSelectionChanged() {
        // The dialog is skipped while the fragment is not visible, which also keeps requireContext
        // from being reached when the fragment is not added; the message ends with the limit 500.
        if (isVisible)
            DialogUtils.createDialogBuilder(requireContext())
                .content(
                    getString(R.string.msg_limit_photo_select) + "\n" +
                            getString(R.string.msg_limit_photo_select2) + " 500"
                )
                .positiveText(R.string.str_ok)
                .onPositive(::onMaxImageDialogOk)
                .show()
    }

    private fun onMaxImageDialogOk(dialog: MaterialDialog, dialogAction: DialogAction) {
        AnalyticsEvents.logPopupEvent(getTrackingName(), "ok", "popup_select_max_image_reached")
        dialog.dismiss()
    }

    override fun getTrackingName() = (parentFragment as? ChoosePhotoFragment)?.getTrackingName()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(SelectPhotoViewModel::class.java)
        createVideoViewModel = ViewModelProvider(requireActivity()).get(CreateVideoViewModel::class.java)
        // The adapter is created here rather than with the view, so it outlives each view; the
        // tracking name comes from the parent and falls back to an empty string.
        mSelectAdapter = SelectPhotoAdapter(
            getTrackingName() ?: "",
            requireContext(),
            createVideoViewModel!!.photoSelectManager, isMultiSelect
        ).apply {
            setDataListener(this@SelectPhotoFragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_select_photo, container, false)
    }

    override fun onDestroyView() {
        // Because the adapter survives view destruction, it is detached from the shared selection
        // manager here so callbacks stop reaching a destroyed view.
        mSelectAdapter.removeManagerListener()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: loadFolderPhotos must set the view model's folderPath before setupViews
        // calls refreshPhotos, or all photos would load instead of the folder; observing starts
        // last.
        loadFolderPhotos()
        setupViews()
        observePhotos()
    }

    private fun loadFolderPhotos() {
        val bundle = arguments
        // Without the extra, folderPath keeps its previous value, which is empty on a fresh view
        // model.
        if (bundle?.containsKey("EXTRA_FOLDER_PHOTO") == true) {
            album =
                bundle.getSerializableCompat<AlbumPhoto>("EXTRA_FOLDER_PHOTO", AlbumPhoto::class.java)
            viewModel?.folderPath = album?.folderPath ?: ""
        }
    }

    open fun setupViews() {
        recyclerView = view?.findViewById(R.id.rv_items)
        emptyAdView = view?.findViewById(R.id.empty_ad_view)
        recyclerView?.layoutManager =
            WrapContentGridLayoutManager(context, 4)
        recyclerView?.adapter = mSelectAdapter
        // refreshPhotos can keep the current query when folder and sort settings are unchanged, so
        // a recreated view reuses the retained result.
        context?.let {
            viewModel?.refreshPhotos(it)
        }
        mSelectAdapter.setPhotoLocalCallBack(this)
    }

    private fun observePhotos() {
        // The pair is (loading, photos); the photos are applied only when loading is false.
        viewModel?.resultLiveData?.observe(viewLifecycleOwner) { pair ->
            val loadingState = pair.first
            if (loadingState) {
                showLoadingProgress()
            } else {
                hideLoadingProgress()
                val photos = pair.second
                applyPhotos(photos)
            }
        }
    }

    /**
     * True when the shared manager's selected count equals the adapter's item count, for example
     * 12 of 12; false when the view model is missing.
     */
    fun isAllPhotosSelected(): Boolean =
        createVideoViewModel?.photoSelectManager?.let {
            mSelectAdapter.itemCount == it.selectedCount
        } == true

    fun selectOrUnSelectAll() {
        mSelectAdapter.selectOrUnSelectAll()
    }

    private fun applyPhotos(photos: List<Photo>) {
        val isEmpty = photos.isEmpty()
        mSelectAdapter.setData(photos)
        toggleEmptyView(isEmpty)
        updateParentState(isEmpty)
    }

    private fun toggleEmptyView(isEmpty: Boolean) {
        if (isEmpty) {
            recyclerView?.visibility = View.GONE
            emptyAdView?.visibility = View.VISIBLE
            emptyAdView?.showAd()
        } else {
            emptyAdView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    /**
     * An empty list hides the parent's actions and passes false to updateStateBtnNext; any photo
     * passes true.
     */
    private fun updateParentState(isEmpty: Boolean) {
        (parentFragment as? ChoosePhotoFragment)?.let {
            it.setActionsVisible(!isEmpty)
            it.updateStateBtnNext(!isEmpty, true)
        }
    }
}
