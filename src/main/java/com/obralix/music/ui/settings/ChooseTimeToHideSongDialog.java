/*
 * Shows a settings dialog for a duration threshold, used either for hiding short songs or, when
 * useSecondaryPrefs is true, for skipping short songs during a scan, and stores the choice in the
 * matching PreferenceHelper values. buildDialog reads the stored duration and enabled flag from
 * the selected set, shows them in the radio buttons and manual field, and displays the dialog. The
 * option handlers then keep selectedDuration and the check states in step. Confirm validates
 * manual input, saves, reports the choice to analytics and dismisses. Saving also notifies the
 * listener and posts HIDE_SHORT_SONG_CHANGED on the default EventBus; durations are held in
 * milliseconds, with -9999 meaning turned off.
 */
package com.obralix.music.ui.settings;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.evenbus.Event;
import com.obralix.music.utils.dialogutils.CommonDialogActionButtonOption;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;
import com.obralix.music.utils.dialogutils.CommonDialogOptions;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.List;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

import org.greenrobot.eventbus.EventBus;

public class ChooseTimeToHideSongDialog {

    //Add this listener to process after action
    private OnDurationSelectedListener listener;

    private final AppCompatActivity activity;
    /**
     * Chosen once at construction, this selects which duration and flag pair every read and write
     * uses.
     */
    private boolean useSecondaryPrefs = false;
    /**
     * Milliseconds, or -9999 when turned off. Typed input is in whole seconds.
     */
    private long selectedDuration = 0;

    @BindView(R.id.radio_group) RadioGroup radioGroupOption;
    @BindView(R.id.rd_other) RadioButton rdManualInput;
    @BindView(R.id.et_orther) EditText etManualInput;
    @BindViews({R.id.rd_option_turn_off, R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5})
    List<RadioButton> listRadioButton;

    /**
     * Passed as the first argument of every logAction call here. Set it before the dialog is used,
     * otherwise null is passed.
     */
    public String analyticsScreen = null;

    public ChooseTimeToHideSongDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public ChooseTimeToHideSongDialog(AppCompatActivity activity, boolean useSecondaryPrefs) {
        this.activity = activity;
        this.useSecondaryPrefs = useSecondaryPrefs;
    }

    /**
     * Reports the final choice only when remote config enables events: "custom" for the manual
     * option, "turn_off" for the sentinel, and otherwise the milliseconds as text, e.g. "5000" for
     * the 5-second preset. It reads the manual option's check state, so it must run before
     * clearManualInputFocus unchecks it.
     */
    private void trackSelection() {
        if (AdsRemoteConfig.Companion.getInstance().isFirebaseEventsEnabled()) {
            String option;
            if (rdManualInput.isChecked()) {
                option = "custom";
            } else {
                option = selectedDuration == -9999L ? "turn_off" : String.valueOf(selectedDuration);
            }
            FirebaseEvents.logSetting("hide_short_songs", option);
        }
    }

    private void focusManualInput() {
        etManualInput.setFocusable(true);
        etManualInput.setFocusableInTouchMode(true);
        etManualInput.requestFocus();
        KeyboardUtils.showSoftInput(etManualInput);
    }

    /**
     * Which enabled flag is checked depends on useSecondaryPrefs, so a disabled flag in the active
     * set forces the turn-off option.
     */
    private void applySelectedDuration(long duration) {
        if (duration == -9999L ||//if value is turn off hide song
                (!PreferenceHelper.getOnOffHideSong(activity) && !useSecondaryPrefs) ||//or off hide song prefs
                (!PreferenceHelper.getOnOffIgnoreSongByDurationWhenScan(activity) && useSecondaryPrefs)) {
            etManualInput.setText("");
            listRadioButton.get(0).setChecked(true);
        } else {
            // Int products such as 3 * 1000 widen to long for the comparison. The presets are 3,
            // 5, 10, 15 and 30 seconds.
            if (duration == 3 * 1000) {
                listRadioButton.get(1).setChecked(true);
            } else if (duration == 5 * 1000) {
                listRadioButton.get(2).setChecked(true);
            } else if (duration == 10 * 1000) {
                listRadioButton.get(3).setChecked(true);
            } else if (duration == 15 * 1000) {
                listRadioButton.get(4).setChecked(true);
            } else if (duration == 30 * 1000) {
                listRadioButton.get(5).setChecked(true);
            } else {
                // Other durations show in whole seconds, truncated by integer division: 45000
                // shows "45" and 2500 shows "2".
                String s = String.valueOf(duration / 1000);
                rdManualInput.setChecked(true);
                etManualInput.setText(s);
                etManualInput.setSelection(s.length());
            }
        }
    }

    private void uncheckManualInput() {
        if (rdManualInput != null && rdManualInput.isChecked())
            rdManualInput.setChecked(false);
    }

    private void clearOptionGroup() {
        if (radioGroupOption != null)
            radioGroupOption.clearCheck();
    }

    /**
     * This also unchecks the manual option, and the null checks let it run after the bindings have
     * been cleared.
     */
    public void clearManualInputFocus() {
        if (etManualInput != null && rdManualInput != null) {
            etManualInput.clearFocus();
            etManualInput.setFocusable(false);
            KeyboardUtils.hideSoftInput(etManualInput);
            rdManualInput.setChecked(false);
        }
    }

    /**
     * Hides the keyboard on the listed IME actions. Returning false keeps the editor's default
     * handling of the action.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_DONE:
                UtilsLib.showOrHideKeyboard(activity, false);
                break;
        }
        return false;
    }

    /**
     * Focus gained by any route switches the selection to the manual option.
     */
    private void onEditFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            radioGroupOption.clearCheck();
            rdManualInput.setChecked(true);
            focusManualInput();
        }
    }

    /**
     * The confirm action is logged before validation, so it is recorded even when the input is
     * rejected.
     */
    private void onConfirmClick(View v, Dialog dialog) {
        FirebaseEvents.logAction(analyticsScreen, "confirm", "duration_less_than");
        // Empty, non-numeric, zero or negative manual text shows an error toast and keeps the
        // dialog open.
        if (rdManualInput.isChecked() && (TextUtils.isEmpty(etManualInput.getText().toString()) || !isPositiveNumber(etManualInput.getText().toString()))) {
            MusicUtils.showToastRes(activity, R.string.str_msg_error_input, "ctthsd");
        } else {
            // Order matters: saveSelection and trackSelection both read the manual option, which
            // clearManualInputFocus then unchecks.
            saveSelection();
            trackSelection();
            clearManualInputFocus();
            dialog.dismiss();
        }
    }

    /**
     * Text that Long.valueOf cannot parse, such as "1.5" or a number past the long range, counts
     * as not positive.
     */
    private boolean isPositiveNumber(String text) {
        try {
            return Long.valueOf(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Leaves the stored preferences unchanged.
     */
    private void onCancelClick(View v, Dialog dialog) {
        FirebaseEvents.logAction(analyticsScreen, "cancel", "duration_less_than");
        clearManualInputFocus();
        dialog.dismiss();
    }

    @OnClick(R.id.et_orther)
    public void onClickEdit() {
        rdManualInput.setChecked(true);
        radioGroupOption.clearCheck();
        focusManualInput();
    }

    @OnClick({R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5, R.id.rd_option_turn_off})
    public void onOptionChoose(View view) {
        clearManualInputFocus();
        // Unchecking the manual option is repeated via post after this click has been dispatched,
        // so only the preset stays checked.
        rdManualInput.post(this::uncheckManualInput);
        radioGroupOption.check(view.getId());
        switch (view.getId()) {
            case R.id.rd_option_turn_off:
                FirebaseEvents.logAction(analyticsScreen, "turn_off", "duration_less_than");
                // Turn-off keeps only the sentinel, so saveSelection writes the enabled flag as
                // false and leaves the stored duration as it was.
                selectedDuration = -9999L;
                break;
            case R.id.rd_option_1:
                FirebaseEvents.logAction(analyticsScreen, "3_seconds", "duration_less_than");
                selectedDuration = 3 * 1000;
                break;
            case R.id.rd_option_2:
                FirebaseEvents.logAction(analyticsScreen, "5_seconds", "duration_less_than");
                selectedDuration = 5 * 1000;
                break;
            case R.id.rd_option_3:
                FirebaseEvents.logAction(analyticsScreen, "10_seconds", "duration_less_than");
                selectedDuration = 10 * 1000;
                break;
            case R.id.rd_option_4:
                FirebaseEvents.logAction(analyticsScreen, "15_seconds", "duration_less_than");
                selectedDuration = 15 * 1000;
                break;
            case R.id.rd_option_5:
                FirebaseEvents.logAction(analyticsScreen, "30_seconds", "duration_less_than");
                selectedDuration = 30 * 1000;
                break;
        }
    }

    @OnClick(R.id.rd_other)
    public void onOptionOther() {
        FirebaseEvents.logAction(analyticsScreen, "other", "duration_less_than");
        rdManualInput.setChecked(true);
        // The preset group is cleared after this click has been handled, leaving only the manual
        // option checked.
        radioGroupOption.post(this::clearOptionGroup);
        focusManualInput();
    }

    /**
     * Typed seconds become milliseconds, so "20" becomes 20000. The text is expected to have
     * passed onConfirmClick's check, since Long.valueOf throws on non-numeric text.
     */
    public void saveSelection() {
        if (rdManualInput.isChecked() && !TextUtils.isEmpty(etManualInput.getText().toString()))
            selectedDuration = Long.valueOf(etManualInput.getText().toString()) * 1000;

        // The duration is stored only when enabled, in the scan or hide set chosen by
        // useSecondaryPrefs.
        if (selectedDuration != -9999L) {
            if (useSecondaryPrefs) {
                PreferenceHelper.setDurationIgnoreSongWhenScan(activity, selectedDuration);
            } else
                PreferenceHelper.setDurationHideSong(activity, selectedDuration);
        }

        // The flag is written on every save, in the same set as the duration.
        if (useSecondaryPrefs) {
            PreferenceHelper.setOnOffIgnoreSongByDurationWhenScan(activity, selectedDuration != -9999L);
        } else
            PreferenceHelper.setHideSongAndNotify(activity, selectedDuration != -9999L);

        if (listener != null)
            listener.onDurationSelected(selectedDuration);

        // Posted after every save, for either preference set.
        EventBus.getDefault().post(Event.HIDE_SHORT_SONG_CHANGED);
    }

    /**
     * Returns this so the call can be chained before buildDialog.
     */
    public ChooseTimeToHideSongDialog setListener(OnDurationSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialogFragment buildDialog() {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_select_time_hide_song, null);
        ButterKnife.bind(this, dialogView);

        // A stored duration is used only when its set's flag is on; otherwise the dialog opens on
        // the turn-off option.
        if (useSecondaryPrefs) {
            if (PreferenceHelper.getOnOffIgnoreSongByDurationWhenScan(activity))
                selectedDuration = PreferenceHelper.getDurationIgnoreSongWhenScan(activity);
            else
                selectedDuration = -9999L;
        } else if (PreferenceHelper.getOnOffHideSong(activity))
            selectedDuration = PreferenceHelper.getDurationHideSong(activity);
        else
            selectedDuration = -9999L;

        // Starts with the manual field unfocused and unchecked, before applySelectedDuration may
        // check it again for a custom duration.
        clearManualInputFocus();
        etManualInput.setOnEditorActionListener(this::onEditorAction);
        etManualInput.setOnFocusChangeListener(this::onEditFocusChanged);
        applySelectedDuration(selectedDuration);

        CommonDialogOptions.Builder builder = new CommonDialogOptions.Builder();
        builder.setTitleRes(R.string.lbl_duration_less_than)
                .setCustomView(dialogView)
                .setActionButtonOptions(
                        CommonDialogActionButtonOption.newPrimaryButton(
                                MusicUtils.getThemeColor(activity, R.attr.home_accent_color), R.string.confirm, this::onConfirmClick
                        ),
                        CommonDialogActionButtonOption.newSecondaryButton(R.string.cancel, this::onCancelClick)
                );
        return DialogUtils.showDialogFragment(activity, builder.build());
    }

    /**
     * Called from saveSelection with milliseconds or -9999, after the preferences have been
     * written.
     */
    public interface OnDurationSelectedListener {
        void onDurationSelected(long duration);
    }
}
