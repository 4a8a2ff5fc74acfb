/*
 * Custom dialog content for setting playback speed and music-stream volume, shown by show inside a
 * common dialog with confirm and cancel buttons. On attach it reads the current speed and volume
 * into two seek bars and fills two option lists whose taps move those seek bars. Seek bar changes
 * only update the labels and log analytics. Nothing reaches the player or the audio stream until
 * confirm calls applySettings.
 */
package com.obralix.music.ui.player;

import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.VolumeUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.utils.dialogutils.CommonDialogActionButtonOption;
import com.obralix.music.utils.dialogutils.CommonDialogOptions;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.Arrays;

import analytics.FirebaseEvents;
import app.dialog.DialogUtils;
import app.ui.lifecycle.BaseLifeCycleView;
import listeners.SimpleSeekBarListener;

public class VolumeAndSpeedDialog extends BaseLifeCycleView {
    @BindView(R.id.rv_volume_options)
    RecyclerView rvVolumeOptions;
    @BindView(R.id.rv_speed_options)
    RecyclerView rvSpeedOptions;
    @BindView(R.id.tv_current_speed)
    TextView tvCurrentSpeed;
    @BindView(R.id.tv_current_volume_percent)
    TextView tvCurrentVolumePercent;
    @BindView(R.id.sb_volume)
    SeekBar sbVolume;
    @BindView(R.id.sb_speed)
    HasMinSeekBar sbSpeed;

    /**
     * Screen name passed with every analytics event from this view; show sets it right after
     * construction.
     */
    public String screenName = null;
    String popupName = "popup_volume_and_speed";
    /**
     * Each progress change records whether the user caused it. Stopping a touch logs a seek event
     * once and resets the flag. Changes from option taps are not user changes, so they do not set
     * it.
     */
    private boolean speedTouched = false;
    private boolean volumeTouched = false;

    public VolumeAndSpeedDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View dialogView = layoutInflater.inflate(R.layout.view_volume_and_speed, this, true);
        ButterKnife.bind(this, dialogView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setup runs on every attach, so reattaching rebuilds the option adapters and reloads both
        // seek bars from the current player and stream state.
        onViewReady();
    }

    @Override
    protected void onViewReady() {
        setupSpeedSeekBar();
        setupVolumeSeekBar();
        setupOptionLists();
    }

    private void applySettings() {
        // Both values are read here on the calling thread and captured by the threads below, which
        // never touch the views.
        final int volumeProgress = sbVolume.getProgress();
        // Speed progress is in hundredths of a multiplier: 150 becomes 1.5.
        final float speedProgress = sbSpeed.getProgress() / 100f;

        // Set speed
        Thread t_speed = new Thread() {
            public void run() {
                MusicPlayer.setSpeed(speedProgress);
            }
        };

        // Set volume
        Thread t_volume = new Thread() {
            public void run() {
                // The raw percent is cached before scaling, so setupVolumeSeekBar can later show a
                // value above 100 that the stream index cannot hold.
                PreferenceHelper.putIntPref(BaseApplication.getInstance(), "cache_volume_percent", volumeProgress);
                // The percent is scaled by the stream's maximum with integer division: a maximum
                // of 15 at 60 percent gives 15 * 60 / 100 = 9.
                int volume = VolumeUtils.getMaxVolume(AudioManager.STREAM_MUSIC) * volumeProgress / 100;
                VolumeUtils.setVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
            }
        };

        t_speed.start();
        t_volume.start();
    }

    private String formatValue(float value, String suffix) {
        return String.format("%s%s", MusicUtils.formatFloat(value), suffix);
    }

    private void setupOptionLists() {
        VolumeAndSpeedOptionAdapter speedAdapter = new VolumeAndSpeedOptionAdapter();
        speedAdapter.setListener(this::selectSpeed);
        rvSpeedOptions.setAdapter(speedAdapter);
        // Option values are multipliers, which selectSpeed turns into progress, e.g. 0.75 becomes
        // 75.
        ArrayList<Float> speedOptions = new ArrayList<>(Arrays.asList(0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f));
        speedAdapter.setOptions(speedOptions, true, "x");

        VolumeAndSpeedOptionAdapter volumeAdapter = new VolumeAndSpeedOptionAdapter();
        volumeAdapter.setListener(this::setVolumeProgress);
        rvVolumeOptions.setAdapter(volumeAdapter);
        // Volume options are percents, used directly as seek bar progress.
        ArrayList<Float> volumeOptions = new ArrayList<>(Arrays.asList(25f, 50f, 75f, 100f, 125f, 150f, 175f, 200f));
        volumeAdapter.setOptions(volumeOptions, false, "%");

    }

    private void setupSpeedSeekBar() {
        SimpleSeekBarListener seekBarChangeListener = new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float speed = (float) progress / 100;
                tvCurrentSpeed.setText(formatValue(speed, "x"));
                speedTouched = fromUser;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                if (speedTouched) {
                    speedTouched = false;
                    FirebaseEvents.logPopupEvent(screenName, "speed_seek", popupName);
                }
            }
        };
        // With a minimum of 25, the lowest reachable progress maps to 0.25x.
        sbSpeed.setMinValue(25); // Min speed is 0.25x
        sbSpeed.setOnSeekBarChangeListener(seekBarChangeListener);

        // The speed is truncated to hundredths: 1.25 becomes 125.
        int currentSpeedValue = (int) (MusicPlayer.getPlaybackSpeed() * 100);
        // To cover the case if the saved speed value is 25
        if (currentSpeedValue == 25) {
            // Moving to 26 first makes the posted setProgress(25) a change from the current
            // progress. The listener then runs and fills in the label even when the saved speed is
            // the minimum.
            sbSpeed.setProgress(currentSpeedValue + 1);
        }
        // Posted to run after the current pass on the UI thread rather than immediately.
        sbSpeed.post(() -> setSpeedProgress(currentSpeedValue));
    }

    private void setupVolumeSeekBar() {
        SimpleSeekBarListener seekBarChangeListener = new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvCurrentVolumePercent.setText(formatValue(progress, "%"));
                volumeTouched = fromUser;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                if (volumeTouched) {
                    volumeTouched = false;
                    FirebaseEvents.logPopupEvent(screenName, "volume_seek", popupName);
                }
            }
        };
        sbVolume.setOnSeekBarChangeListener(seekBarChangeListener);
        int maxVolume = VolumeUtils.getMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = VolumeUtils.getVolume(AudioManager.STREAM_MUSIC);
        // Stream index to percent: 9 of 15 gives round(60.0) = 60, and 15 of 15 gives 100.
        int curVolumePercent = Math.round(((float) curVolume / maxVolume) * 100);
        // Once the stream is at or above its max, the cached percent shows how far past 100% the
        // last confirmed value went. If nothing is cached, the computed percent is kept.
        if (curVolumePercent >= 100)
            curVolumePercent = PreferenceHelper.getIntPref(getContext(), "cache_volume_percent", curVolumePercent);
        sbVolume.setProgress(curVolumePercent);
    }


    private void selectSpeed(float value) {
        int speedValue = (int) (100f * value);
        setSpeedProgress(speedValue);
        // The event name carries the float as string concatenation writes it, e.g. speed_0.75x.
        FirebaseEvents.logPopupEvent(screenName, "speed_" + value + "x", popupName);
    }

    private void setVolumeProgress(float volumeValue) {
        // This setProgress is programmatic, so fromUser is false and no seek event is logged on
        // release; only the option event below is logged.
        sbVolume.setProgress((int) volumeValue);
        FirebaseEvents.logPopupEvent(screenName, "volume_" + volumeValue + "%", popupName);
    }

    private void setSpeedProgress(int speedValue) {
        sbSpeed.setProgress(speedValue);
    }


    public static void show(final AppCompatActivity activity, final String screenName) {
        CommonDialogOptions.Builder builder = new CommonDialogOptions.Builder();
        VolumeAndSpeedDialog volumeAndSpeedDialog = new VolumeAndSpeedDialog(activity);
        volumeAndSpeedDialog.setScreenName(screenName);
        builder.setTitleRes(R.string.str_volume_and_speed)
                .setCustomView(volumeAndSpeedDialog)
                .setActionButtonOptions(
                        // Confirm
                        CommonDialogActionButtonOption.newPrimaryButton(activity, R.string.confirm, (dialog, commonDialog) -> {
                            // Settings are applied only on confirm. Cancel dismisses without them,
                            // leaving the player and stream as they were before the dialog opened.
                            volumeAndSpeedDialog.applySettings();
                            commonDialog.dismiss();
                            FirebaseEvents.logPopupEvent(screenName, "confirm", "popup_volume_and_speed");
                        }),
                        // Cancel
                        CommonDialogActionButtonOption.newSecondaryButton(R.string.cancel, (dialog, commonDialog) -> {
                            commonDialog.dismiss();
                            FirebaseEvents.logPopupEvent(screenName, "cancel", "popup_volume_and_speed");
                        }));
        DialogUtils.showDialogFragment(activity, builder.build());
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setPopupName(String popupName) {
        // Affects only the events logged from within this view; the confirm and cancel events in
        // show always use popup_volume_and_speed.
        this.popupName = popupName;
    }
}
