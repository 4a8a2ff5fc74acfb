/*
 * Shows one album's photos by reusing the local-photo screen. newInstance stores the album under
 * ALBUM_KEY, onCreate reads it back and derives isFavourite, and initViews then uses both to set
 * the toolbar title. Photos load through the view model using the album's folder path. The
 * create-video and photo-selection screens open through one result launcher: it saves the view
 * model's shared result before launch and clears it on return. The main activity's bottom tabs
 * stay hidden while this view exists.
 */
package photoalbum

import android.os.Bundle
import android.view.View
import android.widget.Filter
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import analytics.FirebaseEvents
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.firebase.events.GeneralClickEvent
import com.obralix.music.ui.main.v2.MainActivity2
import com.obralix.music.ui.photo.PhotoFragment
import com.obralix.music.ui.photo.create_video.CreateVideoActivity
import com.obralix.music.ui.photo.local.PhotoLocalFragment
import com.obralix.music.ui.photo.local.adapter.PhotoAdapter
import com.obralix.music.ui.photo.selection.SelectPhotoActivity
import com.obralix.music.ui.video.youtube.makeInvisible
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.getSerializableCompat
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

class PhotoAlbumDetailFragment : PhotoLocalFragment(),
    PhotoAdapter.OnPhotoClickListener,
    Filter.FilterListener {
    private var mainBackground: ImageView? = null
    private var toolbar: Toolbar? = null
    private var albumPhoto: AlbumPhoto?=null
    /**
     * True only when the album reports isAlbumFavourite; it picks the favourite-album title and is
     * passed on to photo selection.
     */
    private var isFavourite = false

    override fun initViews() {
        super.initViews()
        toolbar = rootView?.findViewById(R.id.toolbar)
        baseActivity.setSupportActionBar(toolbar)
        toolbar?.setNavigationOnClickListener {
            FirebaseEvents.logClickEvent(GeneralClickEvent(trackingName, "back"))
            val parent = parentFragment
            // Inside a PhotoFragment, back navigation goes through the parent's canGoBack();
            // otherwise the activity's back dispatcher handles it.
            if (parent is PhotoFragment) parent.canGoBack() else activity?.onBackPressedDispatcher?.onBackPressed()
        }
        toolbar?.title = if (isFavourite) getString(R.string.lbl_favourite_album) else albumPhoto?.albumName
        mainBackground = rootView?.findViewById(R.id.iv_main_bg)
        mainBackground?.show()
        baseActivity.updateTheme(rootView)
        // The toolbar is hidden now and is shown with its menu cleared only in a runnable posted
        // to its queue, so both happen after work already queued on the view.
        toolbar?.makeInvisible()
        toolbar?.post {
            toolbar?.show()
            toolbar?.menu?.clear()
        }
    }

    /**
     * This is a property initializer, so registration happens at construction, before the fragment
     * is created, as the Activity Result API requires. The result is ignored: every return clears
     * the shared result.
     */
    private val photoPickerLauncher = registerForActivityResult(StartActivityForResult())
    { _ -> viewModel?.clearSharedResult() }

    override fun openCreateVideo() {
        viewModel?.saveSharedResult()
        photoPickerLauncher.launch(CreateVideoActivity.createIntent(requireContext(), albumPhoto))
    }

    /**
     * Opens photo selection from a photo click
     * */
    override fun openSelectPhoto(photo: Photo?) {
        viewModel?.saveSharedResult()
        // Falls back to an empty query when the search field or its text is null.
        val searchText = etSearch?.text?.toString() ?: ""
        photoPickerLauncher.launch(SelectPhotoActivity.createIntent(
            requireContext(), photo, isFavourite, true, searchText
        ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, albumPhoto stays null and isFavourite stays false.
        // loadPhotosIfAllowed then does nothing.
        arguments?.let {
            albumPhoto = it.getSerializableCompat(ALBUM_KEY, AlbumPhoto::class.java)
            // Comparing with true turns a null album into false.
            isFavourite = albumPhoto?.isAlbumFavourite == true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUserVisible(true)
        (activity as? MainActivity2)?.setBottomTabsVisible(false)
    }

    override fun onDestroyView() {
        // Restores the bottom tabs hidden in onViewCreated.
        super.onDestroyView()
        (activity as? MainActivity2)?.setBottomTabsVisible(true)
    }

    override fun getLayoutRes() = R.layout.fragment_album_photo_detail

    override fun getTrackingName() = "photo_album_detail"

    override fun loadPhotosIfAllowed() {
        // The !! follows the null check earlier in the same condition. Progress is hidden only
        // when loadAlbum returns false; a null viewModel yields null, which is not false, so
        // nothing happens.
        if (context != null && albumPhoto != null
            && viewModel?.loadAlbum(requireContext(), albumPhoto!!.folderPath) == false
        ) {
            hideLoadingProgress()
        }
    }

    companion object {
        private const val ALBUM_KEY = "ALBUM_KEY"
        fun newInstance(albumPhoto: AlbumPhoto) = PhotoAlbumDetailFragment().apply {
            // Read back in onCreate with getSerializableCompat under the same key.
            arguments = Bundle().apply { putSerializable(ALBUM_KEY, albumPhoto) }
        }
    }
}
