/*
 * Shows a settings dialog for choosing the file-size threshold below which songs are skipped
 * during a scan, and writes the choice to PreferenceHelper. buildDialog inflates the layout, binds
 * the views, loads the stored size and shows it in the radio buttons. The option handlers then
 * keep selectedSize and the check states of the grouped presets and the separate manual option in
 * step. On confirm the manual entry is validated, saveSelection stores the value and the enabled
 * flag and notifies the listener, and the dialog is dismissed. Sizes are held in bytes, with -9999
 * marking the turned-off state.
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
import com.obralix.music.firebase.events.screen_event.setting.ScanMusicEv;
import com.obralix.music.utils.dialogutils.CommonDialogActionButtonOption;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;
import com.obralix.music.utils.dialogutils.CommonDialogOptions;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.List;

import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

public class ChooseSizeIgnoreSongDialog {

    //Add this listener to process after action
    private OnSizeSelectedListener listener;

    private final AppCompatActivity activity;
    /**
     * Current choice in bytes, or -9999 when turned off. It is set from preferences in
     * buildDialog, by each preset click, and from the typed KB value in saveSelection.
     */
    private long selectedSize = 0;

    @BindView(R.id.radio_group) RadioGroup radioGroupOption;
    @BindView(R.id.rd_other) RadioButton rdManualInput;
    @BindView(R.id.et_orther) EditText etManualInput;
    /**
     * Order matters because applySelectedSize checks by index: 0 is the turn-off option and 1 to 5
     * are the presets from 30 KB to 200 KB.
     */
    @BindViews({R.id.rd_option_turn_off, R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5})
    List<RadioButton> listRadioButton;

    public ChooseSizeIgnoreSongDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * clearManualInputFocus makes the edit field non-focusable, so focusability is restored here
     * before asking for focus and the soft keyboard.
     */
    private void focusManualInput() {
        etManualInput.setFocusable(true);
        etManualInput.setFocusableInTouchMode(true);
        etManualInput.requestFocus();
        KeyboardUtils.showSoftInput(etManualInput);
    }

    /**
     * Maps a byte size to the matching control. A disabled flag in preferences forces the turn-off
     * option even when a real size is passed.
     */
    private void applySelectedSize(long size) {
        //select the option matching the size
        if (size == -9999L ||
                !PreferenceHelper.getOnOffIgnoreSongBySizeWhenScan(activity)) {
            //if value is turn off or the option is off in prefs, clear input and check Off option
            etManualInput.setText("");
            listRadioButton.get(0).setChecked(true);
        } else {
            // Each preset is KB times 1024, e.g. 30720 = 30 * 1024, which matches the conversion
            // in saveSelection.
            if (size == 30720L) {
                listRadioButton.get(1).setChecked(true);
            } else if (size == 51200L) {
                listRadioButton.get(2).setChecked(true);
            } else if (size == 102400L) {
                listRadioButton.get(3).setChecked(true);
            } else if (size == 153600L) {
                listRadioButton.get(4).setChecked(true);
            } else if (size == 204800L) {
                listRadioButton.get(5).setChecked(true);
            } else {
                //convert size to KB and display on manual input
                String sizeKB = String.valueOf(size / 1024);
                // Any other size goes into the manual field in whole KB, truncated by integer
                // division: 76800 shows as "75" and 1500 as "1". The cursor is placed after the
                // text.
                rdManualInput.setChecked(true);
                etManualInput.setText(sizeKB);
                etManualInput.setSelection(sizeKB.length());
            }
        }
    }

    /**
     * The null check makes the posted call do nothing if the bindings have been cleared by then.
     */
    private void uncheckManualInput() {
        if (rdManualInput != null && rdManualInput.isChecked())
            rdManualInput.setChecked(false);
    }

    private void clearOptionGroup() {
        if (radioGroupOption != null)
            radioGroupOption.clearCheck();
    }

    /**
     * This also unchecks the manual option, so callers that need to read that option must do so
     * first.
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
     * Only hides the keyboard. Returning false leaves the editor's default handling of the action
     * in place.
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
     * Gaining focus by any route moves the selection to the manual option and clears the preset
     * group.
     */
    private void onEditFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            radioGroupOption.clearCheck();
            rdManualInput.setChecked(true);
            focusManualInput();
        }
    }

    /**
     * With the manual option checked, empty, non-numeric, zero or negative text shows an error
     * toast and keeps the dialog open: "0" or "abc" fail, while "40" passes.
     */
    private void onConfirmClick(View v, Dialog dialog) {
        //check input value manual control correct or not
        if (rdManualInput.isChecked() && (TextUtils.isEmpty(etManualInput.getText().toString()) || !isPositiveNumber(etManualInput.getText().toString()))) {
            MusicUtils.showToastRes(activity, R.string.str_msg_error_input, "ctthsd");
        } else {
            // saveSelection must run before clearManualInputFocus, because the latter unchecks the
            // manual option and the typed value would then be ignored.
            saveSelection();
            clearManualInputFocus();
            dialog.dismiss();

            FirebaseEvents.logEvent(ScanMusicEv.POPUP_IGNORE_SIZE_CONFIRM);
        }
    }

    /**
     * Long.valueOf rejects a lone sign, decimals and values past the long range with
     * NumberFormatException, which counts here as not positive.
     */
    private boolean isPositiveNumber(String text) {
        try {
            return Long.valueOf(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Dismisses without saving. selectedSize may have changed, but the preferences stay as they
     * were.
     */
    private void onCancelClick(View v, Dialog dialog) {
        clearManualInputFocus();
        dialog.dismiss();

        FirebaseEvents.logEvent(ScanMusicEv.POPUP_IGNORE_SIZE_CANCEL);
    }

    @OnClick(R.id.et_orther)
    public void onClickEdit() {
        rdManualInput.setChecked(true);
        radioGroupOption.clearCheck();
        focusManualInput();
    }

    /**
     * Records the preset's size. The manual option is unchecked now and again, via post, after
     * this click has been dispatched.
     */
    @OnClick({R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5, R.id.rd_option_turn_off})
    public void onOptionChoose(View view) {
        clearManualInputFocus();
        rdManualInput.post(this::uncheckManualInput);
        radioGroupOption.check(view.getId());

        switch (view.getId()) {
            case R.id.rd_option_turn_off:
                FirebaseEvents.logEvent(ScanMusicEv.POPUP_IGNORE_SIZE_TURN_OFF);

                // Turn-off keeps only the sentinel, so saveSelection clears the enabled flag
                // without overwriting the stored size.
                selectedSize = -9999L;
                break;
            case R.id.rd_option_1:
                FirebaseEvents.logEvent(ScanMusicEv.POPUP_IGNORE_SIZE_30KB);

                selectedSize = 30720L;
                break;
            case R.id.rd_option_2:
                FirebaseEvents.logEvent(ScanMusicEv.POPUP_IGNORE_SIZE_50KB);

                selectedSize = 51200L;
                break;
            case R.id.rd_option_3:
                FirebaseEvents.logEvent(ScanMusicEv.POPUP_IGNORE_SIZE_100KB);

                selectedSize = 102400L;
                break;
            case R.id.rd_option_4:
                FirebaseEvents.logEvent(ScanMusicEv.POPUP_IGNORE_SIZE_150KB);

                selectedSize = 153600L;
                break;
            case R.id.rd_option_5:
                FirebaseEvents.logEvent(ScanMusicEv.POPUP_IGNORE_SIZE_200KB);

                selectedSize = 204800L;
                break;
        }
    }

    @OnClick(R.id.rd_other)
    public void onOptionOther() {
        rdManualInput.setChecked(true);
        // Clearing the group is posted so it happens after this click has been handled, leaving
        // only the manual option checked.
        radioGroupOption.post(this::clearOptionGroup);
        focusManualInput();

        FirebaseEvents.logEvent(ScanMusicEv.POPUP_IGNORE_SIZE_OTHER);
    }

    /**
     * Typed text is read as KB and multiplied by 1024, so "40" becomes 40960 bytes. The text is
     * expected to have passed the check in onConfirmClick, since Long.valueOf throws on
     * non-numeric text.
     */
    public void saveSelection() {
        //parse size from input to save
        if (rdManualInput.isChecked() && !TextUtils.isEmpty(etManualInput.getText().toString()))
            selectedSize = Long.valueOf(etManualInput.getText().toString()) * 1024; //convert KB to bytes and save

        //Save size ignore song
        if (selectedSize != -9999L)
            PreferenceHelper.setSizeIgnoreSongWhenScan(activity, selectedSize);
        // The enabled flag is written on every save, so turning off keeps the last stored size for
        // when the option is enabled again.
        PreferenceHelper.setOnOffIgnoreSongBySizeWhenScan(activity, selectedSize != -9999L);

        // The listener receives either bytes or -9999.
        if (listener != null)
            listener.onSizeSelected(selectedSize);
    }

    /**
     * Returns this so the call can be chained before buildDialog.
     */
    public ChooseSizeIgnoreSongDialog setListener(OnSizeSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * return a dialog that display to screen
     */
    public CommonDialogFragment buildDialog() {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_select_ignore_size, null);
        // Binding must happen before any of the view fields below are used.
        ButterKnife.bind(this, dialogView);

        // A stored size is ignored when the flag is off, so the dialog opens on the turn-off
        // option.
        selectedSize = PreferenceHelper.getSizeIgnoreSongWhenScan(activity);
        if (!PreferenceHelper.getOnOffIgnoreSongBySizeWhenScan(activity))
            selectedSize = -9999L;
        // Starts with the manual field unfocused and unchecked; applySelectedSize may check it
        // again for a custom size.
        clearManualInputFocus();

        etManualInput.setOnEditorActionListener(this::onEditorAction);
        etManualInput.setOnFocusChangeListener(this::onEditFocusChanged);
        applySelectedSize(selectedSize);

        CommonDialogOptions.Builder builder = new CommonDialogOptions.Builder();
        builder.setTitleRes(R.string.str_size_less_than)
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
     * Called from saveSelection after the preferences have been written.
     */
    public interface OnSizeSelectedListener {
        void onSizeSelected(long size);
    }
}
