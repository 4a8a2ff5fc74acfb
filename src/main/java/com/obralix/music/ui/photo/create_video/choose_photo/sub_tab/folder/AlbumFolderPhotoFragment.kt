/*
 * Reuses the folder photo list inside a ChoosePhotoInAlbumFragment parent, with multi-select
 * forced on. Tracking names, back navigation and selection-count updates go to that parent rather
 * than to a ChoosePhotoFragment. With a parent of any other type, these calls only return their
 * default or update the local check box.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.folder

import android.os.Bundle
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.ui.photo.create_video.choose_photo.ChoosePhotoInAlbumFragment

class AlbumFolderPhotoFragment : FolderPhotoFragment() {
    // always true
    override val isMultiSelect: Boolean get() = true

    override fun getTrackingName(): String? {
        return (parentFragment as? ChoosePhotoInAlbumFragment)?.getTrackingName()
    }

    override fun shouldTrackScreen(): Boolean = false

    /**
     * Returns true for any parent. With an album parent it first refreshes that parent's selection
     * state, then pops the parent's child back stack, which closes this page.
     */
    override fun canGoBack(): Boolean {
        (parentFragment as? ChoosePhotoInAlbumFragment)?.apply {
            refreshSelectionState()
            childFragmentManager.popBackStack()
        }
        return true
    }

    override fun onItemCheckedChanged(count: Int, checked: Boolean) {
        (parentFragment as? ChoosePhotoInAlbumFragment)?.updateSelectionTitle(count)
        getCheckBox()?.isChecked = checked
    }


    companion object {
        fun newInstance(album: AlbumPhoto): AlbumFolderPhotoFragment {
            val bundle = Bundle().apply {
                putSerializable("EXTRA_FOLDER_PHOTO", album)
            }
            return AlbumFolderPhotoFragment().apply {
                arguments = bundle
            }
        }
    }
}
