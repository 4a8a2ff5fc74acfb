/*
 * Builds and shows a bottom-sheet dialog that sets how trash items are sorted and how far back, by
 * deletion time, they are filtered. It opens on the values saved in PreferenceHelper and
 * IntervalPreferences. It has one switcher group for the sort field, one for ascending or
 * descending, and a custom view with four radio rows for the time window. Confirm writes the
 * choices back and posts TRASH_SONG_SORT, cancel only closes, and row clicks, option changes and
 * both buttons are logged through FirebaseEvents.
 */
package app.songlist;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.sorts.TrashSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BaseBottomMenuItem;
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemCustomViewOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption;
import com.utility.UtilsLib;

import app.events.EventEnvelope;
import app.media.IntervalPreferences;
import analytics.FirebaseEvents;
import bottomsheet.BottomMenuDialogFactory;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrashSortDialog {
    /**
     * Host used for strings, layout inflation, preferences and the dialog itself.
     */
    private final BaseActivity activity;

    public TrashSortDialog(BaseActivity activity) {
        this.activity = activity;
    }

    public void show() {
        IntervalPreferences intervalPreferences = IntervalPreferences.getInstance(activity);
        // Read once per show; these preselect the two switcher groups.
        TrashSort trashSort = PreferenceHelper.getTrashSort(activity);
        boolean isSortAscending = PreferenceHelper.isTrashSortAsc(activity);

        // Inflated with a null parent; the view is placed into the dialog later as a
        // BottomMenuItemCustomViewOption.
        View filterTrashView = LayoutInflater.from(activity).inflate(R.layout.custom_filter_deletion_time, null);

        // Item ids are sort type values: setSelectedId preselects with trashSort.getType(), and
        // onConfirm turns the chosen id back with TrashSort.getSongSort. Artist (3) is listed
        // before album (2), so the list order differs from the id order.
        List<BottomMenuItemSwitcherOption> songSortItems = new ArrayList<>(Arrays.asList(
                BottomMenuItemSwitcherOption.newInstance(0, activity.getString(R.string.time_of_deletion))
                , BottomMenuItemSwitcherOption.newInstance(1, activity.getString(R.string.str_lbl_title))
                , BottomMenuItemSwitcherOption.newInstance(3, activity.getString(R.string.str_artist))
                , BottomMenuItemSwitcherOption.newInstance(2, activity.getString(R.string.str_album))
                , BottomMenuItemSwitcherOption.newInstance(4, activity.getString(R.string.str_lbl_duration)
                )
        ));

        // Ids 16 and 17 lie outside the sort ids 0 to 4, so onConfirm can pick the order out of
        // the single selectedIds list that carries both groups' choices.
        List<BottomMenuItemSwitcherOption> orderSortOptions = Arrays.asList(
                BottomMenuItemSwitcherOption.newInstance(16, activity.getString(R.string.str_lbl_ascending))
                , BottomMenuItemSwitcherOption.newInstance(17, activity.getString(R.string.sort_descending))
        );

        // Group ids 101 and 102 are what onSortOptionSelected switches on to name the logged
        // event.
        List<Object> sortDialogOptions = new ArrayList<>(Arrays.asList(
                BottomMenuGroupSwitcherOption.newInstance(101, songSortItems).setSelectedId(trashSort.getType())
                , BottomMenuLineOption.newInstance()
                , BottomMenuGroupSwitcherOption.newInstance(102, orderSortOptions).setSelectedId(isSortAscending ? 16 : 17)
                , BottomMenuLineOption.newInstance()
                , BottomMenuItemCustomViewOption.newInstance(filterTrashView)
        ));

        // Looked up before the listeners, so every lambda and onConfirm share the same four radio
        // objects.
        final RadioButton rdToDay = filterTrashView.findViewById(R.id.rd_today);
        final RadioButton rdLast2Days = filterTrashView.findViewById(R.id.rd_last_2_days);
        final RadioButton rd7Days = filterTrashView.findViewById(R.id.rd_last_7_days);
        final RadioButton rdAny = filterTrashView.findViewById(R.id.rd_any_time);

        rdToDay.setChecked(intervalPreferences.isDeletedOneDay());
        rdLast2Days.setChecked(intervalPreferences.isDeletedTwoDays());
        rd7Days.setChecked(intervalPreferences.isDeletedOneWeek());
        rdAny.setChecked(intervalPreferences.isDeletedForeverOption());

        // Listeners sit on the row layouts, so tapping anywhere on a row selects its radio.
        filterTrashView.findViewById(R.id.ll_today).setOnClickListener(v -> {
            onTodayChecked(rdToDay, rdLast2Days, rd7Days, rdAny, v);
        });

        filterTrashView.findViewById(R.id.ll_2_days).setOnClickListener(v -> {
            onLast2DaysChecked(rdToDay, rdLast2Days, rd7Days, rdAny, v);
        });

        filterTrashView.findViewById(R.id.ll_7_days).setOnClickListener(v -> {
            onLast7DaysChecked(rdToDay, rdLast2Days, rd7Days, rdAny, v);
        });

        filterTrashView.findViewById(R.id.ll_anytime).setOnClickListener(v -> {
            onAnyTimeChecked(rdToDay, rdLast2Days, rd7Days, rdAny, v);
        });

        BottomMenuDialogFactory.createForActivity(activity
                , new BottomMenuOptions.BottomMenuOptionsBuilder()
                        .setTitle(R.string.str_lbl_sort_by)
                        .setBottomMenuItems(sortDialogOptions)
                        .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm, (view, dialog, items, selectedIds) -> {
                            // rdAny is not passed, because any time is the fallback branch in
                            // onConfirm.
                            onConfirm(rdToDay, intervalPreferences, rdLast2Days, rd7Days, view, dialog, items, selectedIds);
                        }))
                        .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel, (view, dialog, items, selectedIds) -> {
                            onCancel(view, dialog, items, selectedIds);
                        }))
                        .setCheckChangeListener((groupId, itemId) -> {
                            onSortOptionSelected(groupId, itemId);
                        })
                        .build());

    }

    /**
     * Checks its own radio and unchecks the other three, so after a row click exactly one of the
     * four is checked; the three handlers below follow the same pattern.
     */
    private static void onTodayChecked(RadioButton rdToDay, RadioButton rdLast2Days, RadioButton rd7Days, RadioButton rdAny, View v) {
        FirebaseEvents.logPopupEvent("manage_trash_audio", "filter_by_delete_today", "popup_song_sort");
        rdToDay.setChecked(true);
        rdLast2Days.setChecked(false);
        rd7Days.setChecked(false);
        rdAny.setChecked(false);
    }

    private static void onLast2DaysChecked(RadioButton rdToDay, RadioButton rdLast2Days, RadioButton rd7Days, RadioButton rdAny, View v) {
        FirebaseEvents.logPopupEvent("manage_trash_audio", "filter_by_delete_last_2days", "popup_song_sort");
        rdToDay.setChecked(false);
        rdLast2Days.setChecked(true);
        rd7Days.setChecked(false);
        rdAny.setChecked(false);
    }

    private static void onLast7DaysChecked(RadioButton rdToDay, RadioButton rdLast2Days, RadioButton rd7Days, RadioButton rdAny, View v) {
        FirebaseEvents.logPopupEvent("manage_trash_audio", "filter_by_delete_last_7days", "popup_song_sort");
        rdToDay.setChecked(false);
        rdLast2Days.setChecked(false);
        rd7Days.setChecked(true);
        rdAny.setChecked(false);
    }

    private static void onAnyTimeChecked(RadioButton rdToDay, RadioButton rdLast2Days, RadioButton rd7Days, RadioButton rdAny, View v) {
        FirebaseEvents.logPopupEvent("manage_trash_audio", "filter_by_delete_anytime", "popup_song_sort");
        rdToDay.setChecked(false);
        rdLast2Days.setChecked(false);
        rd7Days.setChecked(false);
        rdAny.setChecked(true);
    }

    /**
     * Saves only when the menu reports a selection. Example: selectedIds [3, 17] gives descending;
     * removing 17 leaves [3], so the sort becomes TrashSort.getSongSort(3). [16] alone leaves an
     * empty list after removal, so the saved sort is kept, now ascending.
     */
    private void onConfirm(RadioButton rdToDay, IntervalPreferences intervalPreferences, RadioButton rdLast2Days, RadioButton rd7Days, View v, Dialog dialog, List<Object> items, List<Integer> selectedItems) {
        FirebaseEvents.logPopupEvent("manage_trash_audio", "confirm", "popup_song_sort");
        if (!UtilsLib.isEmptyList(selectedItems)) {
            boolean isSortAscending = selectedItems.contains(16);
            TrashSort currTrashSort = PreferenceHelper.getTrashSort(activity);
            // Integer.valueOf makes this List.remove(Object); remove(16) with an int would mean
            // index 16.
            selectedItems.remove(Integer.valueOf(isSortAscending ? 16 : 17));
            // Whatever id is first after that removal is read as the sort field.
            TrashSort trashSort = selectedItems.size() > 0 ? TrashSort.getSongSort(selectedItems.get(0)) : currTrashSort;

            PreferenceHelper.setTrashSort(activity, trashSort);
            PreferenceHelper.setTrashSortAsc(activity, isSortAscending);
            // Interval by radio: today stores 1, last 2 days 2, last 7 days 7; the else branch,
            // taken for any time or when none is checked, stores 100000.
            if (rdToDay.isChecked()) {
                intervalPreferences.setDeleteInterval(1);
            } else if (rdLast2Days.isChecked()) {
                intervalPreferences.setDeleteInterval(2);
            } else if (rd7Days.isChecked()) {
                intervalPreferences.setDeleteInterval(7);
            } else {
                intervalPreferences.setDeleteInterval(100000);
            }

            // Only a saved change is announced; with an empty selection, no event is posted.
            EventBus.getDefault().post(new EventEnvelope(Event.TRASH_SONG_SORT));
        }
        // The dialog closes whether or not anything was saved.
        dialog.dismiss();
    }

    /**
     * Cancel saves nothing; it only logs and closes.
     */
    private static void onCancel(View v, Dialog dialog, List<Object> items, List<Integer> selected) {
        FirebaseEvents.logPopupEvent("manage_trash_audio", "cancel", "popup_song_sort");
        dialog.dismiss();
    }

    private static void onSortOptionSelected(int groupId, int itemId) {
        // Only positive group ids are handled; item ids map to event names per group, with 2 for
        // album and 3 for artist, matching the ids set in show.
        if (groupId > 0) {
            // A radio button or checkbox clicked
            //noinspection SwitchStatementWithoutDefaultBranch
            String event = null;
            switch (groupId) {
                case 101:
                    switch (itemId) {
                        case 0:
                            event = "sort_by_time_of_deletion";
                            break;
                        case 1:
                            event = "sort_by_title";
                            break;
                        case 2:
                            event = "sort_by_album";
                            break;
                        case 3:
                            event = "sort_by_artist";
                            break;
                        case 4:
                            event = "sort_by_duration";
                            break;
                    }
                    break;
                case 102:
                    if (itemId == 16) {
                        event = "order_by_ascending";
                    } else if (itemId == 17) {
                        event = "order_by_descending";
                    }
                    break;
            }
            FirebaseEvents.logPopupEvent("manage_trash_audio", event, "popup_song_sort");
        }
    }
}
