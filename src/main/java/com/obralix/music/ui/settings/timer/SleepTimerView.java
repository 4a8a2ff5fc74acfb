/*
 * A sleep-timer picker shown as the custom content of a MaterialDialog: the user picks 15, 30, 45
 * or 60 minutes or a custom seek-bar value, and the choice goes to MusicPlayer. showDialog builds
 * the dialog and keeps a weak reference to it. When the view is attached, restoreState either
 * shows a live countdown with a cancel-timer button or the option list, and then the radio
 * listener is installed. Radio and seek-bar changes set presetMinutes and customMinutes, which
 * applyTimer saves and turns into milliseconds on confirm. Each user action logs an analytics
 * event.
 */
package com.obralix.music.ui.settings.timer;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.player.HasMinSeekBar;
import com.obralix.music.utils.DeviceUtils;

import listeners.SimpleSeekBarListener;

import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SleepTimerView extends FrameLayout {

    @BindView(R.id.rg_timer)
    RadioGroup mRgTimer;
    @BindView(R.id.rg_after_end)
    RadioGroup mRgAfterEnd;
    @BindView(R.id.tv_count_down)
    TextView tvDuration;
    @BindView(R.id.sb_custom_timer)
    HasMinSeekBar mMinSeekBar;
    @BindView(R.id.rb_custom)
    AppCompatRadioButton mRbCustom;
    @BindView(R.id.rb_15m)
    AppCompatRadioButton mRb15;
    @BindView(R.id.rb_30m)
    AppCompatRadioButton mRb30;
    @BindView(R.id.rb_45m)
    AppCompatRadioButton mRb45;
    @BindView(R.id.rb_60m)
    AppCompatRadioButton mRb60;
    @BindView(R.id.rl_custom)
    View rlCustom;

    /**
     * Weak so this view does not keep the dialog alive; it is empty until showDialog runs and
     * again after detach, and setButtonVisibility then does nothing.
     */
    WeakReference<MaterialDialog> dialogRef = new WeakReference<>(null);

    Context context;
    /**
     * Minutes that applyTimer sends; -1 means nothing has been chosen yet and makes applyTimer
     * return early, while 0 sends a zero-length timer.
     */
    int customMinutes = -1;
    /**
     * Value stored through setTimerMenu: 15, 30, 45 or 60 for a preset, or -1 for the custom
     * option.
     */
    int presetMinutes = -1;
    /**
     * Passed as the source of every analytics event; public so callers can set it, and null until
     * they do.
     */
    public String trackingSource = null;

    final String screenName = "popup_sleep_timer";
    long remainingMillis = 0;
    boolean timerRunning = false;

    private final String customLabel;
    private final String customLabelFormat;
    private final String turnOffFormat;
    /**
     * True while the latest progress change came from the user, so that a drag logs a single seek
     * event when it is released.
     */
    private boolean userSeeking;

    public SleepTimerView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater
                .from(context)
                .inflate(R.layout.sleep_timer_view, this);
        ButterKnife.bind(this);

        customLabel = context.getString(R.string.custom);
        // One %d slot for the custom minute count, used as the label of the custom radio button.
        customLabelFormat = customLabel + " (%d " + context.getString(R.string.str_timer_minutes) + ")";
        // Two %s slots: the remaining time in bold and the clock time the timer ends in italics,
        // rendered as HTML by setTime.
        turnOffFormat = "<b>%s</b> " + context.getString(R.string.str_music_turn_off).toLowerCase() + ", " + context.getString(R.string.str_music_turn_off_2).toLowerCase() + " <i>%s</i>.";
        // setup behaviors
        setupSeekBar();
    }

    private void applyTimer() {
        if (customMinutes < 0) {
            return;
        }

        // -1 means custom, so the seek-bar value is saved as well and showCustomSelection can
        // restore it next time.
        PreferenceHelper.setTimerMenu(context, presetMinutes);
        if (presetMinutes == -1) {
            PreferenceHelper.setTimerCustom(context, mMinSeekBar.getProgress());
        }

        // The long multiply keeps large values from overflowing int; for example, 45 minutes gives
        // 2,700,000 ms.
        long milliseconds = customMinutes * 60000L;
        MusicPlayer.setSleepTimer(milliseconds);
        // A cancel sends 0 and shows no toast.
        if (customMinutes > 0) {
            // The toast shows formatMillis of the duration, for example 2,700,000 ms as "45:00",
            // followed by the end time read back from MusicPlayer.
            showTurnOffToast((int) milliseconds);
        }
    }

    private void showCustomSelection(boolean show) {
        if (!show) {
            rlCustom.setVisibility(View.GONE);
            mRbCustom.setText(customLabel);
        } else {
            // Reloads the last saved custom minutes, so reopening the custom option shows the
            // value used before.
            customMinutes = PreferenceHelper.getTimerCustom(context);
            mMinSeekBar.setProgress(customMinutes);
            rlCustom.setVisibility(View.VISIBLE);
            mRbCustom.setText(String.format(Locale.getDefault(), customLabelFormat, customMinutes));
        }
    }

    private String formatMillis(long millis) {
        // Minutes are not wrapped at 60, so 90 minutes prints "90:00"; 125,000 ms gives 2 minutes
        // and 5 seconds, "02:05".
        long minutes = millis / (60 * 1000);
        long seconds = (millis / 1000) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    private void setupSeekBar() {
        mMinSeekBar.setMinValue(1);
        mMinSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, fromUser);
                // Every progress change, from the user or from code, becomes the minutes to apply
                // and refreshes the custom label.
                customMinutes = progress;
                // update custom text
                mRbCustom.setText(String.format(Locale.getDefault(), customLabelFormat, customMinutes));
                userSeeking = fromUser;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                // Only a release that follows a user-made change is logged, and the flag is reset
                // so each drag logs once.
                if (userSeeking) {
                    // user released after dragging
                    userSeeking = false;
                    FirebaseEvents.logPopupEvent(trackingSource, "seek", "popup_sleep_timer");
                }
            }
        });
    }

    /**
     * Registered only after restoreState has run, so the checks restoreState makes do not reach
     * this listener or log events.
     */
    private void onTimerOptionChanged(RadioGroup group, int checkedId) {
        selectOption(checkedId, true);
    }

    private void onConfirmClicked(MaterialDialog dialog, DialogAction dialogAction) {
        FirebaseEvents.logPopupEvent(trackingSource, "confirm", "popup_sleep_timer");
        applyTimer();
    }

    private void onCancelClicked(MaterialDialog dialog, DialogAction dialogAction) {
        FirebaseEvents.logPopupEvent(trackingSource, "cancel", "popup_sleep_timer");
        dialog.dismiss();
    }

    private void onCancelTimerClicked(MaterialDialog dialog, DialogAction dialogAction) {
        // A value of 0 passes applyTimer's negative check, so MusicPlayer gets a 0 ms timer and no
        // toast is shown.
        customMinutes = 0;
        applyTimer();
        dialog.dismiss();
        FirebaseEvents.logPopupEvent(trackingSource, "cancel_timer", "popup_sleep_timer");
    }

    private void setTime(String time) {
        if (tvDuration != null) {
            // The end clock time is read fresh from MusicPlayer on each call, while the remaining
            // time comes from the local countdown.
            String pos = DeviceUtils.formatTime(MusicPlayer.getSleepTimerEnd());
            String html = String.format(turnOffFormat, time, pos);
            Spanned result = Html.fromHtml(html);
            tvDuration.setText(result);
        }
    }

    private void showTurnOffToast(int duration) {
        String pos = DeviceUtils.formatTime(MusicPlayer.getSleepTimerEnd());
        ToastUtils.showShort(
                formatMillis(duration)
                        + " " + context.getString(R.string.str_music_turn_off).toLowerCase() + ", "
                        + context.getString(R.string.str_music_turn_off_2).toLowerCase() + " " + pos
        );
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Once the bound views are cleared, the tick does nothing and is not posted again,
            // which ends the loop.
            if (tvDuration != null && mRgTimer != null) {
                // Counts down locally in one-second steps instead of re-reading MusicPlayer on
                // each tick.
                remainingMillis -= 1000;
                setTime(formatMillis(remainingMillis));
                // At zero the view switches back to the option list and the confirm button, as in
                // the idle branch of restoreState.
                if (remainingMillis <= 0) {
                    tvDuration.setVisibility(View.GONE);
                    setButtonVisibility(DialogAction.NEUTRAL, false);
                    setButtonVisibility(DialogAction.POSITIVE, true);
                    mRgTimer.setVisibility(VISIBLE);
                    timerRunning = false;
                } else {
                    postDelayed(this, 1000);
                }
            }
        }
    };

    private void startCountdown(long duration) {
        remainingMillis = duration;
        timerRunning = true;
        // The first tick runs on the next pass of the message loop and subtracts at once, so the
        // first value shown is one second below the duration.
        post(countdownTask);
    }

    private void stopCountdown() {
        // Acts only when a countdown was started, so detaching an idle view changes nothing.
        if (timerRunning) {
            removeCallbacks(countdownTask);
            timerRunning = false;
            remainingMillis = 0;
        }
    }

    /**
     * Maps the checked radio id to presetMinutes and customMinutes; for custom, the minutes come
     * from the saved custom value. Any other id, such as -1 when nothing is checked, changes no
     * state and logs nothing.
     */
    private void selectOption(int checkedId, boolean trackEvent) {
        String event = null;
        switch (checkedId) {
            case R.id.rb_custom:
                presetMinutes = -1;
                showCustomSelection(true);
                event = "custom";
                break;
            case R.id.rb_15m:
                showCustomSelection(false);
                presetMinutes = 15;
                customMinutes = 15;
                event = "15_minutes";
                break;
            case R.id.rb_30m:
                showCustomSelection(false);
                presetMinutes = 30;
                customMinutes = 30;
                event = "30_minutes";
                break;
            case R.id.rb_45m:
                showCustomSelection(false);
                presetMinutes = 45;
                customMinutes = 45;
                event = "45_minutes";
                break;
            case R.id.rb_60m:
                showCustomSelection(false);
                presetMinutes = 60;
                customMinutes = 60;
                event = "60_minutes";
                break;
        }
        if (trackEvent && event != null) {
            FirebaseEvents.logPopupEvent(trackingSource, event, "popup_sleep_timer");
        }
    }

    private void restoreState() {
        long currentPosition = MusicPlayer.getSleepTimerEnd();
        // A timer counts as running only if it has not fired, has a positive end time and has time
        // remaining; showDialog uses the same test to decide whether to add the cancel-timer
        // button.
        if (!MusicPlayer.isSleepTimerFired() && currentPosition > 0 && MusicPlayer.getSleepTimerRemaining() > 0) {
            // set countdown time & start countdown
            startCountdown(MusicPlayer.getSleepTimerRemaining());

            // show the countdown and the cancel-timer button
            tvDuration.setVisibility(VISIBLE);
            setButtonVisibility(DialogAction.POSITIVE, false);
            setButtonVisibility(DialogAction.NEUTRAL, true);

            // hide options
            mRgTimer.setVisibility(GONE);
        } else {
            tvDuration.setVisibility(GONE);
            setButtonVisibility(DialogAction.POSITIVE, true);
            setButtonVisibility(DialogAction.NEUTRAL, false);
            mRgTimer.setVisibility(VISIBLE);
        }

        // Checks the button for the saved preset. Any other stored value leaves the group as it
        // was.
        presetMinutes = PreferenceHelper.getTimerMenu(context);
        switch (presetMinutes) {
            case 15:
                mRb15.setChecked(true);
                break;
            case 30:
                mRb30.setChecked(true);
                break;
            case 45:
                mRb45.setChecked(true);
                break;
            case 60:
                mRb60.setChecked(true);
                break;
            case -1:
                mRbCustom.setChecked(true);
                break;
        }
    }

    private void setButtonVisibility(DialogAction action, boolean visible) {
        MaterialDialog dialog = dialogRef.get();
        if (dialog == null) return;
        View btn = dialog.getActionButton(action);
        if (btn != null) {
            btn.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restoreState();
        // restoreState checks a button before any listener exists, so the selection is applied
        // here by hand without logging; the listener is attached last so that later user changes
        // do log.
        selectOption(mRgTimer.getCheckedRadioButtonId(), false);
        mRgTimer.setOnCheckedChangeListener(this::onTimerOptionChanged);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCountdown();
        // Drops the dialog so that any later button-visibility change is ignored.
        dialogRef = new WeakReference<>(null);
    }

    public void showDialog(AppCompatActivity activity) {
        MaterialDialog.Builder builder = DialogUtils
                .createDialogBuilder(activity)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(this::onConfirmClicked)
                .onNegative(this::onCancelClicked);
        long currentPosition = MusicPlayer.getSleepTimerEnd();
        if (!MusicPlayer.isSleepTimerFired() && currentPosition > 0 && MusicPlayer.getSleepTimerRemaining() > 0) {
            builder
                    .neutralText(R.string.str_cancel_timer)
                    .onNeutral(this::onCancelTimerClicked);
        }
        MaterialDialog dialog = builder
                .customView(this, false)
                .title(R.string.str_lbl_sleep_time)
                .build();
        // Stored before show so that restoreState, which runs once the view is attached to the
        // dialog window, can reach the dialog's action buttons.
        dialogRef = new WeakReference<>(dialog);

        dialog.show();
    }
}
