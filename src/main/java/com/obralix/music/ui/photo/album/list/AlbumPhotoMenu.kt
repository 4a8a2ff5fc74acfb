/*
 * Builds two bottom-sheet menus for the photo album list: an action menu for one album and a sort
 * menu. The action menu leaves out options that do not apply to the album, logs an analytics popup
 * event for the chosen option and passes its numeric id to the caller, who decides what it means.
 * The sort menu starts from the stored sort field and direction, saves both to preferences on
 * confirm and then calls back so the caller can reload.
 */
package com.obralix.music.ui.photo.album.list

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.utils.bottommenu.BottomMenuOptions
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption
import analytics.FirebaseEvents
import bottomsheet.BottomMenuDialogFactory

/**
 * screenName is passed to every analytics event and may be null.
 */
class AlbumPhotoMenu(private val context: Context, private val screenName: String? = null) {

    private fun createOption(context: Context, optionId: Int, titleStringId: Int, iconResId: Int): BottomMenuItemOptionWithIconOption {
        return BottomMenuItemOptionWithIconOption.newInstance(optionId, context.getString(titleStringId), iconResId)
    }

    /**
     * Option ids 0 to 4 are fixed here, and both the logging below and the caller's callback
     * switch on them.
     */
    fun showAlbumMenu(fm: FragmentManager, album: AlbumPhoto, callback: (Int) -> Unit) {
        val opShowToFavorite = createOption(context, 0, R.string.str_add_to_favorite, R.drawable.ic_favorites)
        val opShare = createOption(context, 1, R.string.v2_share, R.drawable.ic_share)
        val opDelete = createOption(context, 2, R.string.delete, R.drawable.ic_delete)
        val opSlideShow = createOption(context, 3, R.string.slide_show, R.drawable.ic_slide_show)
        val opCreateVideo = createOption(context, 4, R.string.create_video, R.drawable.ic_create_video)

        // For the favourite album with 3 photos the menu lists share, delete, slide show and
        // create video; for a normal album with 0 photos it lists add to favourite, share and
        // delete.
        val bottomMenu = arrayListOf<Any>().apply {
            if (!album.isAlbumFavourite) {
                add(opShowToFavorite)
            }
            add(opShare)
            add(opDelete)
            if (album.photoCount > 0) {
                add(opSlideShow)
                add(opCreateVideo)
            }
        }
        BottomMenuDialogFactory.createForFragment(
            fm,
            BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.more)
                .setBottomMenuItems(bottomMenu)
                .setSingleSelectItemCallback { _, dialog, item, _ ->
                    dialog.dismiss()
                    // With a null item the dialog still closes, but nothing is logged and the
                    // callback is not called.
                    if (item != null) {
                        // Each event is tagged with the same popup name, and only the action label
                        // differs.
                        when (item.id) {
                            0 -> {
                                FirebaseEvents.logPopupEvent(screenName, "add_to_favourite", "popup_photo_album_item_more")
                            }
                            1 -> {
                                FirebaseEvents.logPopupEvent(screenName, "share", "popup_photo_album_item_more")
                            }
                            2 -> {
                                FirebaseEvents.logPopupEvent(screenName, "delete", "popup_photo_album_item_more")
                            }
                            3 -> {
                                FirebaseEvents.logPopupEvent(screenName, "slide_show", "popup_photo_album_item_more")
                            }
                            4 -> {
                                FirebaseEvents.logPopupEvent(screenName, "create_video", "popup_photo_album_item_more")
                            }
                        }
                        // The callback runs after logging and receives the raw option id.
                        callback(item.id)
                    }
                }
                .build()
        )
    }

    /**
     * The callback takes no arguments; the caller must read the new sort settings back from
     * preferences.
     */
    fun showSortMenu(fm: FragmentManager, callback: () -> Unit) {
        val currentSortBy = PreferenceHelper.getPhotoAlbumSortBy(context)
        val currentSortAscending = PreferenceHelper.getPhotoAlbumSortAscending(context)

        // Group 101 offers sort field ids 1 (name) and 6 (photo count), stored as they are. Group
        // 102 uses 0 for ascending and 1 for descending, the same encoding
        // AlbumPhotoViewModel.loadAlbums builds from the stored flag.
        val items = listOf(
            BottomMenuGroupSwitcherOption
                .newInstance(
                    101, listOf(
                        BottomMenuItemSwitcherOption.newInstance(1, context.getString(R.string.str_name)),
                        BottomMenuItemSwitcherOption.newInstance(6, context.getString(R.string.number_of_photos)),
                    )
                )
                .setSelectedId(currentSortBy),
            BottomMenuLineOption.newInstance(),
            BottomMenuGroupSwitcherOption
                .newInstance(
                    102, listOf(
                        BottomMenuItemSwitcherOption.newInstance(0, context.getString(R.string.str_lbl_ascending)),
                        BottomMenuItemSwitcherOption.newInstance(1, context.getString(R.string.sort_descending))
                    )
                )
                .setSelectedId(if (currentSortAscending) 0 else 1),
            BottomMenuLineOption.newInstance()
        )
        BottomMenuDialogFactory.createForFragment(
            fm,
            BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.str_lbl_sort_by)
                .setBottomMenuItems(items)
                .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm) { _, dialog, _, list ->
                    if (list != null && list.size == 2) {
                        // Confirm acts only when exactly two selections come back; the first is
                        // read as the sort field id and the second as the direction id.
                        val sortBy = list[0] as Int
                        val sortAscending = list[1] as Int?
                        PreferenceHelper.setPhotoAlbumSortBy(context, sortBy)
                        // Only a direction id of 0 stores ascending; 1 or null stores descending.
                        PreferenceHelper.setPhotoAlbumSortAscending(context, sortAscending == 0)
                        // The callback runs only after both preferences are written.
                        callback()
                    }
                    // The dialog closes whether or not anything was saved.
                    dialog.dismiss()
                })
                .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel) { _, dialog, _, _ ->
                    dialog.dismiss()
                }).build()
        )
    }

}
