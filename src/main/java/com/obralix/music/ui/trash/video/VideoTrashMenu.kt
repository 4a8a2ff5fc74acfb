/*
 * Builds and shows a bottom-sheet dialog for sorting trashed videos and for filtering them by
 * deletion time. show reads the saved sort key, direction and deletion interval, and preselects
 * them in two switcher groups and a custom radio view. Each interaction is logged. Only Confirm
 * writes the choices back to preferences and then calls onSortChanged. Cancel, or a confirm that
 * returns other than two selected ids, leaves the settings unchanged.
 */
package com.obralix.music.ui.trash.video

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import analytics.FirebaseEvents as EventTracker
import app.media.IntervalPreferences
import bottomsheet.BottomMenuDialogFactory
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.utils.bottommenu.BottomMenuOptions
import com.obralix.music.utils.bottommenu.model.BaseBottomMenuItem
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemCustomViewOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption

class VideoTrashMenu(private val context: BaseActivity) {

    fun show(onSortChanged: (() -> Unit)?) {
        val intervalPreferences = IntervalPreferences.getInstance(context)
        val orderType = PreferenceHelper.getVideoSortByInTrash(context)
        // Encoded as 1 for ascending and 0 for descending, so it can be flipped into an item id
        // below.
        val sortAscending = if (PreferenceHelper.getVideoSortAscendingInTrash(context)) 1 else 0

        val customView = LayoutInflater.from(context).inflate(R.layout.custom_filter_deletion_time, null)
        val rdToday = customView.findViewById<RadioButton>(R.id.rd_today)
        val rdLast2Days = customView.findViewById<RadioButton>(R.id.rd_last_2_days)
        val rdLast7Days = customView.findViewById<RadioButton>(R.id.rd_last_7_days)
        val rdAnyTime = customView.findViewById<RadioButton>(R.id.rd_any_time)
        // Each radio mirrors its own stored flag.
        rdToday.isChecked = intervalPreferences.isVideoDeletedOneDay()
        rdLast2Days.isChecked = intervalPreferences.isVideoDeletedTwoDays()
        rdLast7Days.isChecked = intervalPreferences.isVideoDeletedOneWeek()
        rdAnyTime.isChecked = intervalPreferences.isVideoDeletedForever()
        // The click handlers sit on the rows, not on the radios. Each handler checks its own radio
        // and clears the other three, so the rows act as a manual radio group. The choice lives
        // only in these views until Confirm.
        customView.findViewById<View>(R.id.ll_today).setOnClickListener {
            EventTracker.logPopupEvent("manage_trash_video", "filter_by_delete_today", "popup_video_sort")
            rdToday.isChecked = true
            rdLast2Days.isChecked = false
            rdLast7Days.isChecked = false
            rdAnyTime.isChecked = false
        }
        customView.findViewById<View>(R.id.ll_2_days).setOnClickListener {
            EventTracker.logPopupEvent("manage_trash_video", "filter_by_delete_last_2days", "popup_video_sort")
            rdToday.isChecked = false
            rdLast2Days.isChecked = true
            rdLast7Days.isChecked = false
            rdAnyTime.isChecked = false
        }
        customView.findViewById<View>(R.id.ll_7_days).setOnClickListener {
            EventTracker.logPopupEvent("manage_trash_video", "filter_by_delete_last_7days", "popup_video_sort")
            rdToday.isChecked = false
            rdLast2Days.isChecked = false
            rdLast7Days.isChecked = true
            rdAnyTime.isChecked = false
        }
        customView.findViewById<View>(R.id.ll_anytime).setOnClickListener {
            EventTracker.logPopupEvent("manage_trash_video", "filter_by_delete_anytime", "popup_video_sort")
            rdToday.isChecked = false
            rdLast2Days.isChecked = false
            rdLast7Days.isChecked = false
            rdAnyTime.isChecked = true
        }
        // These group ids let onItemMoved tell the sort-key group apart from the direction group.
        val orderItemsId = 101
        val arrangeItemsId = 102
        // Item ids here are the same values saved by setVideoSortByInTrash, so the stored
        // orderType preselects its matching item. onItemMoved maps the same ids to event names.
        val orderItems = ArrayList<BottomMenuItemSwitcherOption>()
        orderItems.add(
            BottomMenuItemSwitcherOption.newInstance(10, context.getString(R.string.time_of_deletion))
        )
        orderItems.add(BottomMenuItemSwitcherOption.newInstance(1, context.getString(R.string.str_name)))
        orderItems.add(
            BottomMenuItemSwitcherOption.newInstance(3, context.getString(R.string.str_lbl_date_added))
        )
        orderItems.add(
            BottomMenuItemSwitcherOption.newInstance(2, context.getString(R.string.str_lbl_duration))
        )
        orderItems.add(BottomMenuItemSwitcherOption.newInstance(6, context.getString(R.string.lbl_size)))
        orderItems.add(
            BottomMenuItemSwitcherOption.newInstance(8, context.getString(R.string.str_s_most_played))
        )

        val arrangeItems = ArrayList<BottomMenuItemSwitcherOption>()
        // Id 0 means ascending and id 1 means descending, matching the arrangedItemId == 0 check
        // on confirm.
        arrangeItems.add(BottomMenuItemSwitcherOption.newInstance(0, context.getString(R.string.str_lbl_ascending)))
        arrangeItems.add(BottomMenuItemSwitcherOption.newInstance(1, context.getString(R.string.sort_descending)))
        val bottomMenuItems = ArrayList<BaseBottomMenuItem>()
        bottomMenuItems.add(BottomMenuGroupSwitcherOption.newInstance(orderItemsId, orderItems).setSelectedId(orderType))
        bottomMenuItems.add(BottomMenuLineOption.newInstance())
        // Flips the stored flag into an item id. Ascending gives 1 xor 1 = 0, the ascending item.
        // Descending gives 0 xor 1 = 1, the descending item.
        bottomMenuItems.add(
            BottomMenuGroupSwitcherOption.newInstance(arrangeItemsId, arrangeItems).setSelectedId(sortAscending xor 1)
        )
        bottomMenuItems.add(BottomMenuLineOption.newInstance())
        // The deletion-time radios sit below the two groups as a custom view. Their state is read
        // directly on confirm, not through selectedItemIds.
        bottomMenuItems.add(BottomMenuItemCustomViewOption.newInstance(customView))

        val options = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(R.string.str_lbl_sort_by)
            .setBottomMenuItems(bottomMenuItems as List<Any>)
            .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm) { _: View?, dialog: Dialog, _: List<Any?>?, selectedItemIds: List<Int>? ->
                EventTracker.logPopupEvent("manage_trash_video", "confirm", "popup_video_sort")
                // Expects one id per switcher group. The first id is taken as the sort key and the
                // second as the direction. Any other count skips saving, but the dialog is still
                // dismissed.
                if (selectedItemIds != null && selectedItemIds.isNotEmpty() && selectedItemIds.size == 2) {
                    val orderItemId = selectedItemIds[0]
                    val arrangedItemId = selectedItemIds[1]
                    PreferenceHelper.setVideoSortByInTrash(context, orderItemId)
                    // Stored as ascending only when the ascending item, id 0, was chosen.
                    PreferenceHelper.setVideoSortAscendingInTrash(context, arrangedItemId == 0)
                    // Checked in the order today, 2 days, 7 days. Example: with the 2-day row
                    // chosen, 2 is stored. If none of these three is checked, including when no
                    // radio is checked at all, 100000 is stored.
                    if (rdToday.isChecked) {
                        intervalPreferences.setLastVideoDeletedInterval(1)
                    } else if (rdLast2Days.isChecked) {
                        intervalPreferences.setLastVideoDeletedInterval(2)
                    } else if (rdLast7Days.isChecked) {
                        intervalPreferences.setLastVideoDeletedInterval(7)
                    } else {
                        intervalPreferences.setLastVideoDeletedInterval(100000)
                    }
                    // Called only after every preference is written, so the caller's reload reads
                    // the new values.
                    onSortChanged?.invoke()
                }
                dialog.dismiss()
            })
            .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel) { _: View?, dialog: Dialog, _: List<Any?>?, _: List<Int>? ->
                EventTracker.logPopupEvent("manage_trash_video", "cancel", "popup_video_sort")
                // Radio and switcher changes are discarded, because nothing is saved on this path.
                dialog.dismiss()
            })
            .setCheckChangeListener(object : bottomsheet.ItemMoveListener {
                override fun onItemMoved(groupID: Int, checkedID: Int) {
                    var event: String? = null
                    // Group ids of zero or below are ignored without logging.
                    if (groupID <= 0) {
                        return
                    }
                    if (groupID == orderItemsId) {
                        // Any id not listed here, including 8, logs sort_by_most_played.
                        event = when (checkedID) {
                            1 -> "sort_by_title"
                            2 -> "sort_by_duration"
                            6 -> "sort_by_size"
                            3 -> "sort_by_date_added"
                            10 -> "sort_by_time_of_deletion"
                            else -> "sort_by_most_played"
                        }
                    } else if (groupID == arrangeItemsId) {
                        // Id 0 logs ascending, and any other id logs descending.
                        event = if (checkedID == 0) "order_by_ascending" else "order_by_descending"
                    }
                    EventTracker.logPopupEvent("manage_trash_video", event, "popup_video_sort")
                }
            })
            .build()

        // The sheet is created for the activity passed to the constructor.
        BottomMenuDialogFactory.createForActivity(context, options)
    }
}
