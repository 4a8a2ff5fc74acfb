/*
 * Dialog for choosing how far back the recently added playlist reaches, either a preset number of
 * days or a custom number typed into a text field. createDialog inflates and binds the layout,
 * restores the saved choice from IntervalPreferences and shows it as a CommonDialogFragment. The
 * click and focus handlers keep the preset radio group and the separate custom radio from both
 * being checked, while selectedDays carries the preset's day count to onConfirmClicked. Confirm
 * validates custom input, stores the custom flag and day count, and passes the resulting label to
 * the listener set through setListener.
 */
package com.obralix.music.ui.settings.display;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.firebase.events.screen_event.setting.SettingEv;
import com.obralix.music.utils.dialogutils.CommonDialogActionButtonOption;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;
import com.obralix.music.utils.dialogutils.CommonDialogOptions;

import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

import app.media.IntervalPreferences;

public class SmartPlayListTracking {

    @BindView(R.id.radio_group)
    RadioGroup radioGroupOption;
    @BindView(R.id.rd_custom)
    RadioButton radCustom;
    @BindView(R.id.edt_custom)
    EditText etManualInput;

    private final AppCompatActivity activity;
    /**
     * Optional, and read only when Confirm succeeds, so setting it any time before that is enough.
     */
    private TrackLimitListener listener;

    /**
     * Days of the preset chosen in this dialog, restored from the saved preset when it opens.
     */
    private int selectedDays;

    public SmartPlayListTracking(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Tapping the field switches to custom mode. The click still arrives while resetCustomInput
     * has made the field non-focusable, because a view with a click listener is clickable.
     */
    @OnClick(R.id.edt_custom)
    public void onClickEdit() {
        radCustom.setChecked(true);
        radioGroupOption.clearCheck();
        showCustomInputKeyboard();
    }

    /**
     * Maps each preset to days: today 1, this week 7, month 30, 3 months 90, 6 months 180, year
     * 365 and forever 100000. Example: tapping the 3 months button sets selectedDays to 90, and
     * confirming then stores 90 and logs the tag ending in 90.
     */
    @OnClick({R.id.rd_today, R.id.rd_this_week, R.id.rd_month, R.id.rd_3_month, R.id.rd_6_month, R.id.rd_year, R.id.rd_forever})
    public void onOptionChoose(View view) {
        resetCustomInput();
        // resetCustomInput has already unchecked the custom radio; this posted call unchecks it
        // again after the current click has finished being handled.
        radCustom.post(() -> uncheckCustomRadio());
        radioGroupOption.check(view.getId());

        switch (view.getId()) {
            case R.id.rd_today:
                FirebaseEvents.logClickEvent(SettingEv.POPUP_RECENT_ADDED_PLAYLIST_TODAY);
                selectedDays = 1;
                break;

            case R.id.rd_this_week:
                FirebaseEvents.logClickEvent(SettingEv.POPUP_RECENT_ADDED_PLAYLIST_THIS_WEEK);
                selectedDays = 7;
                break;

            case R.id.rd_month:
                FirebaseEvents.logClickEvent(SettingEv.POPUP_RECENT_ADDED_PLAYLIST_THIS_MONTH);
                selectedDays = 30;
                break;

            case R.id.rd_3_month:
                FirebaseEvents.logClickEvent(SettingEv.POPUP_RECENT_ADDED_PLAYLIST_PAST_3M);
                selectedDays = 90;
                break;

            case R.id.rd_6_month:
                FirebaseEvents.logClickEvent(SettingEv.POPUP_RECENT_ADDED_PLAYLIST_PAST_6M);
                selectedDays = 180;
                break;

            case R.id.rd_year:
                FirebaseEvents.logClickEvent(SettingEv.POPUP_RECENT_ADDED_PLAYLIST_THIS_YEAR);
                selectedDays = 365;
                break;

            case R.id.rd_forever:
                FirebaseEvents.logClickEvent(SettingEv.POPUP_RECENT_ADDED_PLAYLIST_FOREVER);
                selectedDays = 100000;
                break;

        }
    }

    @OnClick(R.id.rd_custom)
    public void onOptionOther() {
        FirebaseEvents.logClickEvent(SettingEv.POPUP_RECENT_ADDED_PLAYLIST_CUSTOM);
        radCustom.setChecked(true);
        // The preset group is cleared on a posted call, after the current click has been handled,
        // so a preset and the custom radio are not left checked together.
        radioGroupOption.post(() -> clearRadioSelection());
        showCustomInputKeyboard();
    }

    private void uncheckCustomRadio() {
        if (radCustom != null && radCustom.isChecked())
            radCustom.setChecked(false);
    }

    private void clearRadioSelection() {
        if (radioGroupOption != null)
            radioGroupOption.clearCheck();
    }

    /**
     * Focus is re-enabled first because resetCustomInput turns it off, and requestFocus has no
     * effect on a non-focusable view.
     */
    private void showCustomInputKeyboard() {
        etManualInput.setFocusable(true);
        etManualInput.setFocusableInTouchMode(true);
        etManualInput.requestFocus();
        KeyboardUtils.showSoftInput(etManualInput);
    }

    /**
     * Leaves custom mode. Making the field non-focusable keeps it from regaining focus on its own,
     * which would fire onCustomFocusChanged and select custom again. Before the views are bound it
     * does nothing.
     */
    public void resetCustomInput() {
        if (etManualInput != null && radCustom != null) {
            etManualInput.clearFocus();
            etManualInput.setFocusable(false);
            KeyboardUtils.hideSoftInput(etManualInput);
            radCustom.setChecked(false);
        }
    }

    public void setListener(TrackLimitListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: bind comes first because every bound field is null before it, and
     * resetCustomInput runs before the saved state is restored so the field starts unfocused. The
     * preset buttons are looked up here because the binding keeps no fields for them. Returns the
     * dialog fragment that DialogUtils shows.
     */
    @SuppressLint("SetTextI18n")
    public CommonDialogFragment createDialog() {
        IntervalPreferences intervalPrefs = IntervalPreferences.getInstance(activity);

        // Inflated with no parent because it becomes the dialog's custom content.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_tracking_limit, null);
        ButterKnife.bind(this, dialogView);
        RadioButton radToday = dialogView.findViewById(R.id.rd_today);
        RadioButton radThisWeek = dialogView.findViewById(R.id.rd_this_week);
        RadioButton radMonth = dialogView.findViewById(R.id.rd_month);
        RadioButton rad3Months = dialogView.findViewById(R.id.rd_3_month);
        RadioButton rad6Month = dialogView.findViewById(R.id.rd_6_month);
        RadioButton radYear = dialogView.findViewById(R.id.rd_year);
        RadioButton radForever = dialogView.findViewById(R.id.rd_forever);

        resetCustomInput();

        CommonDialogOptions options = new CommonDialogOptions.Builder()
                .setCustomView(dialogView)
                .setTitle(activity.getString(R.string.recent_added_playlist_track_time))
                .setActionButtonOptions(
                        CommonDialogActionButtonOption.newPrimaryButton(
                                activity,
                                R.string.confirm,
                                (view, dialog) -> onConfirmClicked(intervalPrefs, view, dialog)
                        ),
                        CommonDialogActionButtonOption.newSecondaryButton(
                                R.string.cancel,
                                (view, dialog) -> onCancelClicked(view, dialog)
                        )
                )
                .build();

        etManualInput.setOnEditorActionListener((v, actionId, event) -> onCustomEditorAction(v, actionId, event));

        // For a saved custom range the field shows the stored label and selectedDays is left
        // untouched, since Confirm reads the typed number instead.
        if (intervalPrefs.isPlaylistIntervalCustom()) {
            radCustom.setChecked(true);
            etManualInput.setText(intervalPrefs.getAddedIntervalLabel(activity));
        } else {
            radToday.setChecked(intervalPrefs.isAddedOneDay());
            radThisWeek.setChecked(intervalPrefs.isAddedOneWeek());
            radMonth.setChecked(intervalPrefs.isAddedOneMonth());
            rad3Months.setChecked(intervalPrefs.isAddedThreeMonths());
            rad6Month.setChecked(intervalPrefs.isAddedSixMonths());
            radYear.setChecked(intervalPrefs.isAddedOneYear());
            radForever.setChecked(intervalPrefs.isAddedForever());
            // Checks the flags in the same order as the radios above and takes the first one that
            // is set, or 0 when none is. Example: with only the one-month flag set, the chain
            // yields 30.
            selectedDays = intervalPrefs.isAddedOneDay() ? 1
                    : intervalPrefs.isAddedOneWeek() ? 7
                    : intervalPrefs.isAddedOneMonth() ? 30
                    : intervalPrefs.isAddedThreeMonths() ? 90
                    : intervalPrefs.isAddedSixMonths() ? 180
                    : intervalPrefs.isAddedOneYear() ? 365
                    : intervalPrefs.isAddedForever() ? 100000 : 0;
        }

        etManualInput.setOnFocusChangeListener((v, hasFocus) -> onCustomFocusChanged(v, hasFocus));

        return DialogUtils.showDialogFragment(activity, options);
    }

    /**
     * For a preset, timeTag is the day count, such as "7", and the custom flag is stored as false.
     * For custom, the trimmed text must parse as a positive int; otherwise a toast is shown, the
     * dialog stays open and nothing is saved. Example: "45" sets selectedDays to 45 and timeTag to
     * "custom", stores the custom flag and 45, and logs
     * st_other_recent_playlist_track_time_custom.
     */
    private void onConfirmClicked(IntervalPreferences intervalPrefs, View view, Dialog dialog) {
        FirebaseEvents.logClickEvent(SettingEv.POPUP_RECENT_ADDED_PLAYLIST_CONFIRM);

        String timeTag = String.valueOf(selectedDays);

        if (radCustom.isChecked()) {
            if (etManualInput.getText() == null || etManualInput.getText().toString().trim().isEmpty() ||
                    parseCustomDays() <= 0) {
                Toast.makeText(activity, activity.getString(R.string.input_track_limit_wrong), Toast.LENGTH_SHORT).show();
                return;
            } else {
                selectedDays = parseCustomDays();
                timeTag = "custom";
            }
        }

        intervalPrefs.setPlaylistIntervalCustom(radCustom.isChecked());
        // The day count is stored in both modes; only the custom flag tells them apart.
        intervalPrefs.setLastAddedInterval(selectedDays);

        String intervalRecentTag = "st_other_recent_playlist_track_time_" + timeTag;
        FirebaseEvents.logExtraEvent("settings_function", intervalRecentTag);

        // The label is read back from the preferences after saving, so the caller shows what was
        // actually stored.
        if (listener != null)
            listener.onTrackLimitSelected(intervalPrefs.getTrackLimitLabel(activity));
        resetCustomInput();
        dialog.dismiss();
    }

    // Returns -1 when the typed value is not a valid number
    private int parseCustomDays() {
        try {
            return Integer.parseInt(etManualInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Closes without storing anything.
     */
    private void onCancelClicked(View view, Dialog dialog) {
        FirebaseEvents.logClickEvent(SettingEv.POPUP_RECENT_ADDED_PLAYLIST_CANCEL);
        resetCustomInput();
        dialog.dismiss();
    }

    /**
     * The Done key only hides the keyboard and drops focus, keeping custom mode and the typed
     * text; returning true consumes the action. Any other action returns false and keeps its
     * default handling.
     */
    private boolean onCustomEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            etManualInput.clearFocus();
            KeyboardUtils.hideSoftInput(etManualInput);
            return true;
        }
        return false;
    }

    /**
     * Gaining focus by any route selects custom mode; losing focus changes nothing.
     */
    private void onCustomFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            radioGroupOption.clearCheck();
            radCustom.setChecked(true);
            showCustomInputKeyboard();
        }
    }

    /**
     * Receives the label of the newly stored range after a successful Confirm.
     */
    public interface TrackLimitListener {

        void onTrackLimitSelected(String trackLimit);
    }
}
