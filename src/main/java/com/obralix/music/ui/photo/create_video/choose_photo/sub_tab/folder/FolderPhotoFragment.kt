/*
 * Shows one album's photos as a selectable list, with a header naming the album and a check-all
 * row. It builds on SelectPhotoFragment. setupViews finds the header views after the base setup,
 * fills them from album and wires the check-all row to the adapter's select-all toggle.
 * onSelectAllChanged and onItemCheckedChanged keep the check box in step with the adapter and pass
 * the selected count to a ChoosePhotoFragment parent. Back navigation and tracking are also
 * forwarded to the parent when it is present.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.folder

import analytics.FirebaseEvents
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.ui.photo.create_video.choose_photo.ChoosePhotoFragment
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.SelectPhotoFragment
import com.obralix.music.ui.video.youtube.setVisible
import com.obralix.music.ui.video.youtube.show

open class FolderPhotoFragment : SelectPhotoFragment() {

    private var groupNameView: TextView? = null
    private var groupPathView: TextView? = null
    private var actionsView: ViewGroup? = null
    private var checkAllLayout: ViewGroup? = null
    private var checkBox: CheckBox? = null
    private var allChecked = false
    override val isMultiSelect: Boolean get() = allChecked

    protected fun getCheckBox(): CheckBox? {
        return checkBox
    }

    /**
     * Null unless the parent is a SelectFolderPhotoFragment or a ChoosePhotoFragment.
     */
    override fun getTrackingName(): String? {
        val choosePhotoFragment = parentFragment as? SelectFolderPhotoFragment
        return choosePhotoFragment?.getTrackingName()
            ?: (parentFragment as? ChoosePhotoFragment)?.getTrackingName()
    }

    override fun shouldTrackScreen(): Boolean = false

    /**
     * Always returns true. With a ChoosePhotoFragment parent it first refreshes that parent's
     * check-all state, then pops the parent's child back stack to close this page.
     */
    override fun canGoBack(): Boolean {
        (parentFragment as? ChoosePhotoFragment)?.apply {
            refreshCheckAllState()
            childFragmentManager.popBackStack()
        }
        return true
    }

    override fun onSelectAllChanged(selectAll: Boolean) {
        checkBox?.isChecked = selectAll
    }

    override fun onItemCheckedChanged(count: Int, checked: Boolean) {
        (parentFragment as? ChoosePhotoFragment)?.updateSelectedCount(count)
        checkBox?.isChecked = checked
    }

    /**
     * The event name comes from the check box state before the toggle, so a checked box logs
     * uncheck_all. The adapter then selects or clears every item.
     */
    private fun onCheckAllClicked(view: View) {
        if (checkBox?.isChecked == true) {
            FirebaseEvents.logPopupEvent(getTrackingName(), "uncheck_all")
        } else {
            FirebaseEvents.logPopupEvent(getTrackingName(), "check_all")
        }
        mSelectAdapter.selectOrUnSelectAll()
    }

    /**
     * Does nothing for a null album. A favourite album shows the localized favourite label and
     * hides the path row, blanking its text. Any other album shows its name and folder path.
     */
    private fun bindGroupHeader(album: AlbumPhoto?) {
        if (album == null) return
        val isFav = album.isAlbumFavourite
        groupNameView?.text = if (isFav) {
            getString(R.string.lbl_favourite_album)
        } else {
            album.albumName
        }
        groupPathView?.apply {
            text = if (isFav) "" else album.folderPath
            setVisible(!isFav)
        }
        actionsView?.show()
    }

    /**
     * The lookups go through view, so this must run once the view exists; before that every field
     * stays null. The header is bound only after super.setupViews has run.
     */
    override fun setupViews() {
        super.setupViews()
        groupNameView = view?.findViewById(R.id.tv_group_name)
        groupPathView = view?.findViewById(R.id.tv_group_path)
        actionsView = view?.findViewById(R.id.rl_actions)
        checkAllLayout = view?.findViewById(R.id.ll_check_all)
        checkBox = view?.findViewById(R.id.checkbox)
        bindGroupHeader(album)
        checkAllLayout?.setOnClickListener { onCheckAllClicked(it) }
    }

    companion object {
        /**
         * This factory and the album subclass's factory store the album under the same argument
         * key.
         */
        fun newInstance(album: AlbumPhoto): FolderPhotoFragment {
            val bundle = Bundle().apply {
                putSerializable("EXTRA_FOLDER_PHOTO", album)
            }
            return FolderPhotoFragment().apply {
                arguments = bundle
            }
        }
    }
}
