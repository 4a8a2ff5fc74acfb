/*
 * Dialog content for choosing playback speed, where seek bar progress in hundredths is the speed,
 * so 150 means 1.5x. show creates the view, sets its player helper and wraps it in a dialog whose
 * confirm button applies the bar's current value. Each attach to a window runs setup: the bar is
 * seeded from the helper's current speed, and picking a preset only moves the bar. Nothing reaches
 * the player until confirm.
 */
package com.obralix.music.ui.video.player;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.player.HasMinSeekBar;
import com.obralix.music.ui.player.VolumeAndSpeedOptionAdapter;
import com.obralix.music.utils.dialogutils.CommonDialogActionButtonOption;
import com.obralix.music.utils.dialogutils.CommonDialogOptions;
import com.obralix.music.utils.MusicUtils;
import app.dialog.DialogUtils;
import app.ui.lifecycle.BaseLifeCycleView;
import analytics.FirebaseEvents;
import listeners.SimpleSeekBarListener;

import java.util.Arrays;
import java.util.List;

public class VideoSpeedView extends BaseLifeCycleView {
    RecyclerView speedOptionsList;
    TextView currentSpeedText;
    HasMinSeekBar speedSeekBar;
    /**
     * Set by show before the dialog attaches the view; setupSeekBar reads its speed on API 23 and
     * up.
     */
    VideoPlayerManager.PlayerHelper playerHelper;

    public VideoSpeedView(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        View speedControlView = LayoutInflater.from(getContext())
                .inflate(R.layout.custom_videoplayer_speed, this, true);
        speedOptionsList = speedControlView.findViewById(R.id.rv_speed_options);
        currentSpeedText = speedControlView.findViewById(R.id.tv_current_speed);
        speedSeekBar = speedControlView.findViewById(R.id.sb_speed);
    }

    /**
     * Builds a two-button dialog around a new speed view; cancel only logs and dismisses.
     */
    public static void show(AppCompatActivity activity, final VideoPlayerManager.PlayerHelper playerHelper) {
        CommonDialogOptions.Builder builder = new CommonDialogOptions.Builder();
        final VideoSpeedView videoSpeedView = new VideoSpeedView(activity);
        videoSpeedView.playerHelper = playerHelper;
        builder.setTitleRes(R.string.str_change_speed)
                .setCustomView(videoSpeedView)
                .setActionButtonOptions(
                        CommonDialogActionButtonOption.newPrimaryButton(activity, R.string.confirm, (v, dialog) -> {
                            FirebaseEvents.logPopupEvent("video_player", "confirm", "change_speed");
                            // Applies whatever the bar shows at confirm time, whether set by
                            // dragging or by a preset.
                            videoSpeedView.applySpeed(playerHelper);
                            dialog.dismiss();
                        }),
                        CommonDialogActionButtonOption.newSecondaryButton(R.string.cancel, (v, dialog) -> {
                            FirebaseEvents.logPopupEvent("video_player", "cancel", "change_speed");
                            dialog.dismiss();
                        })
                );
        DialogUtils.showDialogFragment(activity, builder.build());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setup runs on each attach, so the bar is seeded again from the player whenever the view
        // is attached.
        onViewReady();
    }

    @Override
    protected void onViewReady() {
        setupSeekBar();
        setupOptions();
    }

    private void setupSeekBar() {
        // The lowest progress is 25, which stands for 0.25x.
        speedSeekBar.setMinValue(25);
        speedSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 125 gives 1.25f, formatted by MusicUtils.formatFloat with an "x"
                // suffix.
                currentSpeedText.setText(formatSpeed(progress / 100f, "x"));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FirebaseEvents.logPopupEvent("video_player", "seek", "change_speed");
            }
        });
        // Below API 23 the bar starts at 1.0x and the helper is not asked for its speed.
        float speed = 1.0F;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speed = this.playerHelper.getSpeed();
        }
        // Truncates to whole hundredths, so 1.5 becomes 150.
        final int seekProgress = (int) (speed * 100);
        // Setting 26 first makes the posted setProgress(25) a real change, since a SeekBar does
        // not notify its listener when progress is unchanged; this keeps the label right for
        // 0.25x.
        if (seekProgress == 25)
            speedSeekBar.setProgress(seekProgress + 1);
        // Posted so the value is applied on a later main-thread pass, after the current layout.
        speedSeekBar.post(() -> setSeekProgress(seekProgress));
    }

    private void onSpeedSelected(float speed) {
        // Moving the bar also updates the speed text through the seek bar listener.
        speedSeekBar.setProgress((int) (speed * 100));
        String label = "";
        // Picks a log label by quarter steps; the 0.1 guards against a product just under a whole
        // number, so 0.75 gives 3.1, truncated to 3, logged as "0.75x". Values outside 1 to 8 log
        // an empty label.
        switch ((int) ((speed * 4) + 0.1f)) {
            case 1:
                label = "0.25x";
                break;
            case 2:
                label = "0.5x";
                break;
            case 3:
                label = "0.75x";
                break;
            case 4:
                label = "1x";
                break;
            case 5:
                label = "1.25x";
                break;
            case 6:
                label = "1.5x";
                break;
            case 7:
                label = "1.75x";
                break;
            case 8:
                label = "2x";
                break;
        }
        FirebaseEvents.logPopupEvent("video_player", label, "change_speed");
    }

    private void setSeekProgress(int seekProgress) {
        speedSeekBar.setProgress(seekProgress);
    }

    private void applySpeed(final VideoPlayerManager.PlayerHelper playerHelper) {
        // Read at confirm time, so progress 75 gives 0.75f.
        final float speed = speedSeekBar.getProgress() / 100f;
        // Does nothing below API 23 or when no helper is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && playerHelper != null) {
            // The speed change runs on a new background thread, off the main thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    playerHelper.setPlaybackSpeed(speed);
                }
            };
            thread.start();
        }
    }

    private String formatSpeed(float speed, String suffix) {
        return MusicUtils.formatFloat(speed) + suffix;
    }

    /**
     * Offers eight presets from 0.25x to 2x in quarter steps; picking one only moves the bar.
     */
    private void setupOptions() {
        VolumeAndSpeedOptionAdapter adapter = new VolumeAndSpeedOptionAdapter().setListener(speed -> onSpeedSelected(speed));
        speedOptionsList.setAdapter(adapter);
        List<Float> speeds = Arrays.asList(0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f);
        adapter.setOptions(speeds, true, "x");
    }
}
