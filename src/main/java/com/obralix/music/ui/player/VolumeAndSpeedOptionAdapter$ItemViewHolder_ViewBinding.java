/*
 * Connects the option row holder's single text field to its view by id, and clears it in unbind.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class VolumeAndSpeedOptionAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private VolumeAndSpeedOptionAdapter.ItemViewHolder target;

    public VolumeAndSpeedOptionAdapter$ItemViewHolder_ViewBinding(VolumeAndSpeedOptionAdapter.ItemViewHolder target, View source) {
        this.target = target;

        target.tvOption = Utils.findRequiredViewAsType(source, R.id.tv_option, "field 'tvOption'", TextView.class);
    }

    @Override
    public void unbind() {
        VolumeAndSpeedOptionAdapter.ItemViewHolder target = this.target;
        // A second unbind throws, since the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvOption = null;
    }
}
