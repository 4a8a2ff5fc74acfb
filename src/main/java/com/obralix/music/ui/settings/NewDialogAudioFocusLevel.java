/*
 * Builds and shows a dialog where the user picks one of five audio focus levels and whether
 * playback resumes after a call, then saves the choice. buildDialog resolves theme colors,
 * inflates the layout, binds the annotated fields and loads the saved level before showing the
 * dialog. This order matters because each step uses the results of the earlier ones. While the
 * dialog is open, level tracks the pending choice and confirmedLevel the saved one. Radio taps
 * update level and redraw the description texts, but only the confirm button writes the
 * preferences and notifies the listener, and cancel discards the pending choice.
 */
package com.obralix.music.ui.settings;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.firebase.events.screen_event.setting.SettingEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.dialogutils.CommonDialogActionButtonOption;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;
import com.obralix.music.utils.dialogutils.CommonDialogOptions;

import analytics.FirebaseEvents;

import java.util.List;

import app.dialog.DialogUtils;

public class NewDialogAudioFocusLevel {
    /**
     * The order must match the AudioFocusLevel constants, since a level's ordinal is used as an
     * index into this list.
     */
    @BindViews({R.id.rd_0, R.id.rd_1, R.id.rd_2, R.id.rd_3, R.id.rd_4})
    List<RadioButton> listRadioButton;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.tv_level_desc)
    TextView tvLevelDesc;
    @BindView(R.id.tv_description1)
    TextView tvDesc1;
    @BindView(R.id.tv_description2)
    TextView tvDesc2;
    @BindView(R.id.tv_description3)
    TextView tvDesc3;
    @BindView(R.id.cb_resume)
    CheckBox cbResume;
    private final AppCompatActivity activity;
    private OnLevelSelectedListener levelListener;

    /**
     * Holds the level saved in preferences when the dialog opened. onConfirm compares the new
     * choice against it.
     */
    AudioFocusLevel confirmedLevel = AudioFocusLevel.NONE;
    private AudioFocusLevel level = AudioFocusLevel.NONE;
    /**
     * Both colors stay -1 until buildDialog reads them from the theme. The strike helpers skip
     * coloring while secondTextColor is still -1.
     */
    private int mainTextColor = -1;
    private int secondTextColor = -1;

    public NewDialogAudioFocusLevel(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Strikes through each view and dims it to the secondary color. OR-ing in the strike bit keeps
     * any other paint flags the view already has.
     */
    private void applyStrike(TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (secondTextColor != -1) {
                textView.setTextColor(secondTextColor);
            }
        }
    }

    /**
     * Removes only the strike bit by masking it out and restores the main color, leaving other
     * paint flags as they were.
     */
    private void clearStrike(TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            if (secondTextColor != -1) {
                textView.setTextColor(mainTextColor);
            }
        }
    }

    private String getStringOf(@StringRes int stringResId) {
        return activity.getString(stringResId);
    }

    private void loadSavedLevel() {
        // The stored int is mapped back through from, so a stored value outside 0 to 4 yields null
        // and the method stops before touching any view.
        confirmedLevel = AudioFocusLevel.from(PreferenceHelper.getAudioFocusLevels(activity));
        level = confirmedLevel;
        if (level == null) return;

        cbResume.setChecked(PreferenceHelper.getResumeWhenCallEnded(activity));
        // The listener only logs analytics, and it is attached after the saved value is applied,
        // so restoring the state does not log a click. The checkbox state itself is saved only in
        // onConfirm.
        cbResume.setOnCheckedChangeListener((button, isChecked) ->
                FirebaseEvents.logClickEvent(isChecked ?
                        SettingEv.POPUP_RESUME_AUDIO_FOCUS_AFTER_CALL_END_CHECK :
                        SettingEv.POPUP_RESUME_AUDIO_FOCUS_AFTER_CALL_END_UNCHECK));

        // Checking the button here does not feed back into level, because onCheckChanged ignores
        // changes the user did not press.
        RadioButton selected = listRadioButton.get(level.ordinal());
        selected.setChecked(true);
        updateLevelView();
    }

    private void onConfirm(View view, Dialog dialog) {
        FirebaseEvents.logClickEvent(SettingEv.POPUP_AUDIO_FOCUS_CONFIRM);
        // Notify the music player when the level is raised during playback
        if (MusicPlayer.isPlayingAudio() && level.compareTo(confirmedLevel) > 0) {
            // For example, a saved LEVEL1 and a chosen LEVEL3 compare as ordinal 3 against 1, so
            // play is called if audio is playing. Lowering or keeping the level skips this call.
            MusicPlayer.play();
        }

        // Store level
        PreferenceHelper.setAudioFocusLevels(activity, level.ordinal());
        // Both preferences are written only on confirm. The level is stored as its ordinal, the
        // same 0 to 4 value that from turns back into a constant on the next load.
        PreferenceHelper.setResumeWhenCallEnded(activity, cbResume.isChecked());
        if (levelListener != null) {
            levelListener.onLevelSelected(level.ordinal());
        }
        dialog.dismiss();
    }

    /**
     * Static because it touches no dialog state. The pending level is simply dropped and is
     * reloaded from preferences the next time buildDialog runs.
     */
    private static void onCancel(View view, Dialog dialog) {
        FirebaseEvents.logClickEvent(SettingEv.POPUP_AUDIO_FOCUS_CANCEL);
        dialog.dismiss();
    }

    /**
     * Unlike clearStrike, this keeps the secondary color after removing the strike, so the text
     * reads as active but muted. It does nothing while the colors are unresolved.
     */
    private void resetStrike(TextView... views) {
        for (TextView view : views) {
            if (secondTextColor != -1) {
                view.setPaintFlags(view.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                view.setTextColor(secondTextColor);
            }
        }
    }

    private void setViewsVisible(boolean visible, View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Forces exactly the button at index level.ordinal() to be checked and all others unchecked,
     * whatever grouping the layout gives them.
     */
    private void syncRadioButtons() {
        for (int i = 0; i < listRadioButton.size(); i++) {
            RadioButton btn = listRadioButton.get(i);
            btn.setChecked(level.ordinal() == i);
        }
    }

    /**
     * Higher levels strike out fewer lines. NONE strikes all four texts and hides the resume
     * option, LEVEL1 strikes the three descriptions, LEVEL2 the last two, LEVEL3 only the third
     * while keeping the second muted, and LEVEL4 strikes none. Each case sets the strike state of
     * all four texts, since the views keep whatever the previous level left on them.
     */
    private void updateLevelView() {
        switch (level) {
            case LEVEL1:
                tvLevel.setText(getStringOf(R.string.str_audio_focus_level1));
                tvDesc2.setText(getStringOf(R.string.pause_music_or_lower_the_volume));
                setViewsVisible(true, cbResume);
                applyStrike(tvDesc1, tvDesc2, tvDesc3);
                clearStrike(tvLevelDesc);
                break;
            case LEVEL2:
                tvLevel.setText(getStringOf(R.string.str_audio_focus_level2));
                tvDesc2.setText(getStringOf(R.string.pause_music_or_lower_the_volume));
                setViewsVisible(true, cbResume);
                applyStrike(tvDesc2, tvDesc3);
                clearStrike(tvLevelDesc, tvDesc1);
                break;
            case LEVEL3:
                tvLevel.setText(getStringOf(R.string.str_audio_focus_level3));
                tvDesc2.setText(getStringOf(R.string.lower_the_volume));
                setViewsVisible(true, cbResume);
                // The second line is un-struck but left in the secondary color before the third
                // line is struck.
                resetStrike(tvDesc2);
                applyStrike(tvDesc3);
                clearStrike(tvLevelDesc, tvDesc1);
                break;
            case LEVEL4:
                tvLevel.setText(getStringOf(R.string.str_audio_focus_level4));
                tvDesc2.setText(getStringOf(R.string.pause_music_when_an_app_request_audio));
                setViewsVisible(true, cbResume);
                clearStrike(tvLevelDesc, tvDesc1, tvDesc2, tvDesc3);
                break;
            default:
                tvLevel.setText(getStringOf(R.string.disable));
                tvDesc2.setText(getStringOf(R.string.pause_music_or_lower_the_volume));
                setViewsVisible(false, cbResume);
                applyStrike(tvLevelDesc, tvDesc1, tvDesc2, tvDesc3);
                break;
        }
    }

    public void setListener(OnLevelSelectedListener listener) {
        levelListener = listener;
    }

    public CommonDialogFragment buildDialog() {
        // Colors are read before loadSavedLevel, because updateLevelView uses them on the first
        // draw.
        mainTextColor = ContextCompat.getColor(activity, MusicUtils.getThemeResId(activity, R.attr.home_text_main_color));
        secondTextColor = ContextCompat.getColor(activity, MusicUtils.getThemeResId(activity, R.attr.home_text_second_color));

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_select_audio_focus_level, null);
        // Binding fills the annotated fields and attaches the radio listeners. loadSavedLevel
        // below relies on both.
        ButterKnife.bind(this, dialogView);

        loadSavedLevel();

        CommonDialogOptions.Builder builder = new CommonDialogOptions.Builder();
        builder.setTitleRes(R.string.str_audio_focus_title)
                .setCustomView(dialogView)
                .setActionButtonOptions(
                        CommonDialogActionButtonOption.newPrimaryButton(MusicUtils.getThemeColor(activity, R.attr.home_accent_color),
                                R.string.confirm, this::onConfirm),
                        CommonDialogActionButtonOption.newSecondaryButton(R.string.cancel, NewDialogAudioFocusLevel::onCancel)
                );
        // Returns the fragment that DialogUtils shows. The confirm and cancel callbacks receive
        // the dialog they must dismiss.
        return DialogUtils.showDialogFragment(activity, builder.build());
    }

    @OnCheckedChanged({R.id.rd_0, R.id.rd_1, R.id.rd_2, R.id.rd_3, R.id.rd_4})
    void onCheckChanged(RadioButton rb) {
        // isPressed is true only for a change that comes from the user's touch. As a result,
        // setChecked calls from loadSavedLevel and syncRadioButtons, and the unchecking of the
        // previous button, do not re-enter this logic.
        if (rb.isPressed()) {
            switch (rb.getId()) {
                case R.id.rd_0:
                    level = AudioFocusLevel.NONE;
                    FirebaseEvents.logClickEvent(SettingEv.POPUP_AUDIO_FOCUS_LEVEL_0);
                    break;
                case R.id.rd_1:
                    level = AudioFocusLevel.LEVEL1;
                    FirebaseEvents.logClickEvent(SettingEv.POPUP_AUDIO_FOCUS_LEVEL_1);
                    break;
                case R.id.rd_2:
                    level = AudioFocusLevel.LEVEL2;
                    FirebaseEvents.logClickEvent(SettingEv.POPUP_AUDIO_FOCUS_LEVEL_2);
                    break;
                case R.id.rd_3:
                    level = AudioFocusLevel.LEVEL3;
                    FirebaseEvents.logClickEvent(SettingEv.POPUP_AUDIO_FOCUS_LEVEL_3);
                    break;
                case R.id.rd_4:
                    level = AudioFocusLevel.LEVEL4;
                    FirebaseEvents.logClickEvent(SettingEv.POPUP_AUDIO_FOCUS_LEVEL_4);
                    break;
            }
            updateLevelView();
            // The redraw happens before syncing. Syncing then unchecks the old button, which lands
            // here again but is filtered out by the isPressed check.
            syncRadioButtons();
        }
    }

    /**
     * Receives the confirmed level as its ordinal, from 0 for NONE through 4 for LEVEL4.
     */
    public interface OnLevelSelectedListener {
        void onLevelSelected(int level);
    }

    public enum AudioFocusLevel {
        NONE, LEVEL1, LEVEL2, LEVEL3, LEVEL4;

        /**
         * Maps the stored int back to a constant by position. Any other value, such as -1 or 5,
         * returns null rather than throwing.
         */
        public static AudioFocusLevel from(int index) {
            switch (index) {
                case 0:
                    return NONE;
                case 1:
                    return LEVEL1;
                case 2:
                    return LEVEL2;
                case 3:
                    return LEVEL3;
                case 4:
                    return LEVEL4;
            }
            return null;
        }
    }
}
