/*
 * Connects the six view fields of the volume and speed view to views in its layout, and clears
 * them again in unbind. The speed seek bar is looked up as HasMinSeekBar, so the layout must use
 * that widget class at that id.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class VolumeAndSpeedDialog_ViewBinding implements Unbinder {
    private VolumeAndSpeedDialog target;

    /**
     * Any missing id or mismatched type throws at construction, with the field named in the
     * message.
     */
    public VolumeAndSpeedDialog_ViewBinding(VolumeAndSpeedDialog target, View source) {
        this.target = target;

        target.rvVolumeOptions = Utils.findRequiredViewAsType(source, R.id.rv_volume_options, "field 'rvVolumeOptions'", RecyclerView.class);
        target.rvSpeedOptions = Utils.findRequiredViewAsType(source, R.id.rv_speed_options, "field 'rvSpeedOptions'", RecyclerView.class);
        target.tvCurrentSpeed = Utils.findRequiredViewAsType(source, R.id.tv_current_speed, "field 'tvCurrentSpeed'", TextView.class);
        target.tvCurrentVolumePercent = Utils.findRequiredViewAsType(source, R.id.tv_current_volume_percent, "field 'tvCurrentVolumePercent'", TextView.class);
        target.sbVolume = Utils.findRequiredViewAsType(source, R.id.sb_volume, "field 'sbVolume'", SeekBar.class);
        target.sbSpeed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'sbSpeed'", HasMinSeekBar.class);
    }

    @Override
    public void unbind() {
        VolumeAndSpeedDialog target = this.target;
        // Unbinding twice throws, because the target reference is cleared before the fields are
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvVolumeOptions = null;
        target.rvSpeedOptions = null;
        target.tvCurrentSpeed = null;
        target.tvCurrentVolumePercent = null;
        target.sbVolume = null;
        target.sbSpeed = null;
    }
}
