/*
 * Lists photo albums for picking, backed by SelectFolderPhotoViewModel. onViewCreated first wires
 * the list and asks the ViewModel to load, then observes its (isLoading, albums) pairs. Each
 * finished result fills the adapter and shows either the list or, when empty, an ad view. It also
 * passes the empty state to a ChoosePhotoFragment parent to set its actions and next button.
 * Tapping an album hands it to that parent to open its detail page and logs a popup event.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.folder

import analytics.FirebaseEvents
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager
import com.obralix.music.ui.photo.create_video.choose_photo.ChoosePhotoFragment
import ui.folderphoto.FolderPhotoAdapter

class SelectFolderPhotoFragment : BaseFragment(), FolderPhotoAdapter.FolderPhotoCallBack {
    private var recyclerView: RecyclerView? = null
    private var emptyAdView: EmptyAdView? = null
    /**
     * Scoped to this fragment in onCreate, so the attached query and its last result outlive view
     * recreation.
     */
    private var viewModel: SelectFolderPhotoViewModel? = null
    private val mSelectAdapter by lazy { FolderPhotoAdapter() }

    /**
     * Only one of the list and the empty ad view is visible at a time. The ad is asked to show
     * each time the empty state is applied.
     */
    private fun setEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            recyclerView?.visibility = View.GONE
            emptyAdView?.let {
                it.visibility = View.VISIBLE
                it.showAd()
            }
        } else {
            emptyAdView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    /**
     * An empty result hides the parent's actions and passes false as the first argument for its
     * next button. A non-empty result shows the actions and passes true.
     */
    private fun updateParentState(isEmpty: Boolean) {
        val parentFragment = parentFragment as? ChoosePhotoFragment
        parentFragment?.apply {
            setActionsVisible(!isEmpty)
            updateStateBtnNext(!isEmpty, true)
        }
    }

    private fun initObserver() {
        // Observing after loadPhotos still works because LiveData hands the latest pair to a new
        // observer. After view recreation loadPhotos may skip the query, and this redelivery alone
        // fills the list.
        viewModel?.photoPairs?.observe(viewLifecycleOwner, { photoResult ->
            val (isLoading, photos) = photoResult
            if (isLoading) {
                showLoadingProgress()
            } else {
                hideLoadingProgress()
                val isEmpty = photos.isEmpty()
                mSelectAdapter.updatePhotos(photos, null)
                setEmptyState(isEmpty)
                updateParentState(isEmpty)
            }
        })
    }

    private fun setupViews() {
        recyclerView = view?.findViewById(R.id.rv_items)
        emptyAdView = view?.findViewById(R.id.empty_ad_view)

        recyclerView?.layoutManager = WrapContentLinearLayoutManager(requireContext())
        recyclerView?.adapter = mSelectAdapter
        // Nothing loads without a context, and the ViewModel ignores a repeat call with unchanged
        // sort settings.
        context?.let { viewModel?.loadPhotos(it) }
        mSelectAdapter.setCallback(this)
    }

    private fun showAlbumDetail(albumPhoto: AlbumPhoto) {
        (parentFragment as? ChoosePhotoFragment)?.showAlbumDetail(albumPhoto)

    }

    /**
     * Public so that FolderPhotoFragment can read it from its parent. Returns null without a
     * ChoosePhotoFragment parent.
     */
    public override fun getTrackingName(): String? {
        return (parentFragment as? ChoosePhotoFragment)?.getTrackingName()
    }

    override fun shouldTrackScreen(): Boolean = false

    override fun onPhotoClick(albumPhoto: AlbumPhoto) {
        showAlbumDetail(albumPhoto)
        FirebaseEvents.logPopupEvent(getTrackingName(), "folder_item_clicked")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(SelectFolderPhotoViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_select_folder_photo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        initObserver()
    }

    companion object {
        fun newInstance(): SelectFolderPhotoFragment = SelectFolderPhotoFragment()
    }
}
