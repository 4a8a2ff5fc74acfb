/*
 * Builds the bottom-sheet menus for the photo screens: the header more menu, the per-photo menu,
 * and the sort and group-by choosers. Each show method creates option objects, passes them to
 * BottomMenuOptionsBuilder and hands the built options to
 * BottomMenuDialogFactory.createForActivity. screenTag decides which PreferenceHelper settings are
 * read and written (main photo tab or album detail), and it is passed to every analytics event.
 * The sort and group-by menus save on confirm and then call onChanged; the more and item menus
 * report the picked item id through onItemClick.
 */
package com.obralix.music.ui.photo

import android.content.Context
import analytics.FirebaseEvents as AnalyticsEvents
import bottomsheet.BottomMenuDialogFactory
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.utils.PhotoUtils
import com.obralix.music.utils.bottommenu.BottomMenuOptions
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption
import photoinfo.PhotoInfoBottomSheet

/**
 * Helper producing the bottom sheets used in the Photo screens (header more menu, photo item menu, sort, group by).
 */
class PhotoMenuHelper(private val activity: BaseActivity, private val screenTag: String?) {

    /**
     * Shows one switcher group (id 101) whose item ids 0, 1 and 2 are the stored group-by values
     * for date, month and year. Each change of selection is logged at once through
     * logGroupByChange, even if the user later cancels.
     */
    fun showGroupByMenu(onChanged: () -> Unit) {
        // For a screenTag other than the two known screens this is 0, so Date is preselected.
        val selectedId = currentGroupBy(activity)

        // Group by date, month or year
        val groupByMenuItem = BottomMenuGroupSwitcherOption.newInstance(
            101,
            listOf(
                BottomMenuItemSwitcherOption.newInstance(
                    0,
                    activity.getString(R.string.date)
                ),
                BottomMenuItemSwitcherOption.newInstance(
                    1,
                    activity.getString(R.string.month)
                ),
                BottomMenuItemSwitcherOption.newInstance(
                    2,
                    activity.getString(R.string.year)
                )
            )
        ).setSelectedId(selectedId)

        // On confirm, the choice is saved only when exactly one checked id comes back, which is
        // the selected item of the single group. Otherwise nothing is saved and onChanged is not
        // called, but the confirm event is still logged and the dialog is dismissed.
        val options = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(R.string.group_by)
            .setBottomMenuItems(listOf(groupByMenuItem))
            .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm) { _, dialog, _, checkedIds ->
                if (checkedIds != null && checkedIds.size == 1) {
                    // For example, picking Month gives checkedIds [1], and 1 is stored. For an
                    // unknown screenTag saveGroupBy writes nothing, yet onChanged below still
                    // runs.
                    saveGroupBy(activity, checkedIds[0])
                    onChanged()
                }
                AnalyticsEvents.logPopupEvent(screenTag, "confirm", "group_by")
                dialog.dismiss()
            })
            .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel) { _, dialog, _, _ ->
                dialog.dismiss()
                AnalyticsEvents.logPopupEvent(screenTag, "cancel", "group_by")
            })
            .setCheckChangeListener { parentId, itemId -> logGroupByChange(parentId, itemId) }
            .build()
        BottomMenuDialogFactory.createForActivity(activity, options)
    }

    /**
     * BottomMenu with the rename and set-as-wallpaper actions for the given photo, plus an info button.
     */
    fun showPhotoItemMenu(photo: Photo, onItemClick: ((Int) -> Unit)? = null) {
        // Item ids 1 and 2 are matched in the select callback below, so a change to an id here
        // must be made there too.
        val renameMenuItem = createIconItem(
            activity, 1, R.string.str_mi_rename,
            R.drawable.ic_rename_folder
        )
        val setAsWallpaperItem = createIconItem(
            activity, 2,
            R.string.set_wallpaper, R.drawable.ic_set_wallpaper
        )

        // The title is the photo's own title, and the item list starts with a divider line ahead
        // of the two actions.
        val options = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(photo.title)
            .setBottomMenuItems(arrayListOf<Any>(BottomMenuLineOption.newInstance(), renameMenuItem, setAsWallpaperItem))
            .setActionInfoButton(BottomMenuActionButtonOption.newButtonWithListener { _, dialog, checkedIds, checkedSwitcherIds ->
                showPhotoInfo(activity, photo, screenTag)
                // Unlike the item callback, this info listener does not call dialog.dismiss
                // itself.
                AnalyticsEvents.logPopupEvent(screenTag, "info", "popup_photo_item_more")
            })
            .setSingleSelectItemCallback { _, dialog, item, _ ->
                dialog.dismiss()
                // The sheet has already been dismissed above, so a null item just closes it with
                // no action, log or callback.
                if (item != null) {
                    when (item.id) {
                        1 -> {
                            PhotoUtils.showRenameDialog(activity, photo, screenTag)
                            AnalyticsEvents.logPopupEvent(screenTag, "rename", "popup_photo_item_more")
                        }
                        2 -> {
                            PhotoUtils.setWallpaper(activity, photo, "com.toh.mp3.music.player.provider")
                            AnalyticsEvents.logPopupEvent(screenTag, "set_wallpaper", "popup_photo_item_more")
                        }
                    }
                    // Runs after the built-in action for any non-null item, including ids not
                    // handled by the when, so the caller can react to the same id.
                    onItemClick?.invoke(item.id)
                }
            }
            .build()

        BottomMenuDialogFactory.createForActivity(activity, options)
    }

    /**
     * Sort menu (name, date added, size; ascending or descending). The chosen values are stored per screen.
     */
    fun showSortMenu(onChanged: () -> Unit) {
        // These defaults stay for any screenTag other than the two known screens. 0 matches none
        // of the sort item ids (1, 3, 6), so no sort option is preselected in that case.
        var currentSortBy = 0
        var currentSortDescending = false
        // Current sort settings of this screen
        when (screenTag) {
            "main_photo_tab_local" -> {
                currentSortBy = PreferenceHelper.getPhotoSortBy(activity)
                // The stored flag means ascending, so it is negated to fill the descending flag
                // that the order switcher uses.
                currentSortDescending = !PreferenceHelper.getPhotoSortAscending(activity)
            }
            "photo_album_detail" -> {
                currentSortBy = PreferenceHelper.getPhotoAlbumDetailSortBy(activity)
                currentSortDescending = !PreferenceHelper.getPhotoAlbumDetailSortAscending(activity)
            }
        }
        // Item ids 1, 3 and 6 are the stored sort codes. Code 3 (date added) is the one
        // showMoreMenu checks before it offers group-by.
        val sortByMenuItem = BottomMenuGroupSwitcherOption.newInstance(
            101,
            listOf(
                BottomMenuItemSwitcherOption.newInstance(
                    1,
                    activity.getString(R.string.str_name)
                ),
                BottomMenuItemSwitcherOption.newInstance(
                    3,
                    activity.getString(R.string.str_lbl_date_added)
                ),
                BottomMenuItemSwitcherOption.newInstance(
                    6,
                    activity.getString(R.string.lbl_size)
                )
            )
        ).setSelectedId(currentSortBy)

        // Order group 102 uses id 0 for ascending and 1 for descending. For example, a stored
        // ascending of false gives currentSortDescending true, so id 1 is preselected.
        val ascendingMenuItem = BottomMenuGroupSwitcherOption.newInstance(
            102,
            listOf(
                BottomMenuItemSwitcherOption.newInstance(
                    0,
                    activity.getString(R.string.str_lbl_ascending)
                ),
                BottomMenuItemSwitcherOption.newInstance(
                    1,
                    activity.getString(R.string.sort_descending)
                )
            )
        ).setSelectedId(if (currentSortDescending) 1 else 0)

        // The list holds the two switcher groups, each followed by a divider. Confirm saves only
        // when exactly two checked ids arrive and reads index 0 as the sort code and index 1 as
        // the order. For example, [3, 1] stores sort code 3 with ascending false.
        val options = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(R.string.str_lbl_sort_by)
            .setBottomMenuItems(listOf(sortByMenuItem, BottomMenuLineOption.newInstance(), ascendingMenuItem, BottomMenuLineOption.newInstance()))
            .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm) { _, dialog, _, checkedIds ->
                if (checkedIds != null && checkedIds.size == 2) {
                    val sortByCode = checkedIds[0]
                    // Order id 0 is ascending, 1 is descending
                    val isAscending = checkedIds[1] == 0
                    // For an unknown screenTag nothing is written, yet onChanged still runs.
                    when (screenTag) {
                        "main_photo_tab_local" -> {
                            PreferenceHelper.setPhotoSortBy(activity, sortByCode)
                            PreferenceHelper.setPhotoSortAscending(activity, isAscending)
                        }
                        "photo_album_detail" -> {
                            PreferenceHelper.setPhotoAlbumDetailSortBy(activity, sortByCode)
                            PreferenceHelper.setPhotoAlbumDetailSortAscending(activity, isAscending)
                        }
                    }
                    onChanged()
                }
                // The confirm event is logged whether or not the settings were saved.
                AnalyticsEvents.logPopupEvent(screenTag, "confirm", "popup_photo_sort")
                dialog.dismiss()
            })
            .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel) { _, dialog, _, _ ->
                AnalyticsEvents.logPopupEvent(screenTag, "cancel", "popup_photo_sort")
                dialog.dismiss()
            })
            .setCheckChangeListener { parentId, itemId -> logSortChange(parentId, itemId, 101, 102) }
            .build()
        BottomMenuDialogFactory.createForActivity(activity, options)
    }

    /**
     * BottomMenu of the more button in the header of the photo screens (main photo tab, photo album detail).
     * The group by item is only offered while the photos are sorted by date added.
     */
    fun showMoreMenu(onItemClick: (Int) -> Unit) {
        // Ids 0 and 2 are passed to onItemClick, and the caller decides what they trigger.
        val multiSelectMenuItem = createIconItem(
            activity, 0,
            R.string.multi_select, R.drawable.ic_toolbar_selection
        )
        val groupByMenuItem = createIconItem(
            activity, 2,
            R.string.group_by, R.drawable.ic_group_by
        )

        // When there is sort by date, there will be an option to group by date
        val isGroupBySortBy = (if (screenTag == "main_photo_tab_local")
            PreferenceHelper.getPhotoSortBy(activity)
        else
            PreferenceHelper.getPhotoAlbumDetailSortBy(activity)) == 3
        // Group-by is offered only when the stored sort code is 3 (date added). Here any screenTag
        // other than the main tab reads the album-detail sort, whereas the sort menu falls back to
        // defaults for unknown tags.
        val menuItems = if (isGroupBySortBy)
            arrayListOf<Any>(BottomMenuLineOption.newInstance(), multiSelectMenuItem, groupByMenuItem)
        else
            arrayListOf<Any>(BottomMenuLineOption.newInstance(), multiSelectMenuItem)

        val options = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(R.string.more)
            .setBottomMenuItems(menuItems)
            .setSingleSelectItemCallback { _, dialog, item, _ ->
                dialog.dismiss()
                if (item != null) {
                    when (item.id) {
                        0 -> AnalyticsEvents.logPopupEvent(screenTag, "multi_select", "popup_more")
                        2 -> AnalyticsEvents.logPopupEvent(screenTag, "group_by", "popup_more")
                    }
                    // Called for every non-null item after its event is logged. The divider line
                    // is built with no id here.
                    onItemClick(item.id)
                }
            }
            .build()
        BottomMenuDialogFactory.createForActivity(activity, options)
    }

    /**
     * Logs each selection change in the sort menu by matching parentId against the group ids
     * passed in (101 and 102 from showSortMenu). Only the main photo tab logs; the album detail
     * branch is empty, so its changes produce no events.
     */
    private fun logSortChange(parentId: Int, checkedId: Int, sortBySwitcherId: Int, orderSwitcherId: Int) {
        when (screenTag) {
            "main_photo_tab_local" -> {
                // click change sort
                if (parentId == sortBySwitcherId) {
                    when (checkedId) {
                        1 -> AnalyticsEvents.logPopupEvent(screenTag, "sort_by_title", "popup_photo_sort")
                        3 -> AnalyticsEvents.logPopupEvent(screenTag, "sort_by_date_added", "popup_photo_sort")
                        6 -> AnalyticsEvents.logPopupEvent(screenTag, "sort_by_size", "popup_photo_sort")
                    }
                }
                else if (parentId == orderSwitcherId) {
                    when (checkedId) {
                        0 -> AnalyticsEvents.logPopupEvent(screenTag, "order_by_ascending", "popup_photo_sort")
                        1 -> AnalyticsEvents.logPopupEvent(screenTag, "order_by_descending", "popup_photo_sort")
                    }
                }
            }
            "photo_album_detail" -> {

            }
        }
    }

    /**
     * parentId is not used, because the group-by menu has one group. Checked ids 0, 1 and 2 map to
     * the day, month and year event names.
     */
    private fun logGroupByChange(parentId: Int, checkedId: Int) {
        when (checkedId) {
            0 -> {
                AnalyticsEvents.logPopupEvent(screenTag, "day", "group_by")
            }
            1 -> {
                AnalyticsEvents.logPopupEvent(screenTag, "month", "group_by")
            }
            2 -> {
                AnalyticsEvents.logPopupEvent(screenTag, "year", "group_by")
            }
        }
    }

    /**
     * Opens the info sheet for the photo, passing screenTag on.
     */
    private fun showPhotoInfo(activity: BaseActivity, photo: Photo, screenTag: String?) {
        PhotoInfoBottomSheet.show(activity, photo, screenTag)
    }

    /**
     * The title string is resolved from the resource id when the item is built, using the given
     * context.
     */
    private fun createIconItem(context: Context, id: Int, titleRes: Int, iconRes: Int): BottomMenuItemOptionWithIconOption {
        return BottomMenuItemOptionWithIconOption.newInstance(id, context.getString(titleRes), iconRes)
    }

    /**
     * Reads the stored group-by value for this screen, with 0 (date) for any other tag.
     */
    private fun currentGroupBy(activity: BaseActivity): Int = when (screenTag) {
        "main_photo_tab_local" -> PreferenceHelper.getPhotoGroupBy(activity)
        "photo_album_detail" -> PreferenceHelper.getPhotoAlbumDetailGroupBy(activity)
        else -> 0
    }

    /**
     * Writes the group-by value to this screen's setting. Any other screenTag writes nothing.
     */
    private fun saveGroupBy(activity: BaseActivity, groupBy: Int) {
        when (screenTag) {
            "main_photo_tab_local" -> PreferenceHelper.setPhotoGroupBy(activity, groupBy)
            "photo_album_detail" -> PreferenceHelper.setPhotoAlbumDetailGroupBy(activity, groupBy)
        }
    }

}
