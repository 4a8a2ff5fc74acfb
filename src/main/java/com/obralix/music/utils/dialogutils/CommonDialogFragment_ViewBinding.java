/*
 * Copies the title text, content container and top-right image button of CommonDialogFragment's
 * layout into its fields, and nulls them again on unbind, which may run only once. A missing id or
 * a wrong view type throws IllegalStateException during binding.
 */
package com.obralix.music.utils.dialogutils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class CommonDialogFragment_ViewBinding implements Unbinder {
    private CommonDialogFragment target;

    public CommonDialogFragment_ViewBinding(CommonDialogFragment target, View source) {
        this.target = target;

        target.tvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'tvDialogTitle'", TextView.class);
        // The container id comes from the utility library's R, not the app's.
        target.container = Utils.findRequiredViewAsType(source, com.utility.R.id.container, "field 'container'", ViewGroup.class);
        target.btActionTopRight = Utils.findRequiredViewAsType(source, R.id.bt_action_top_right, "field 'btActionTopRight'", ImageView.class);
    }

    @Override
    public void unbind() {
        CommonDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDialogTitle = null;
        target.container = null;
        target.btActionTopRight = null;
    }
}
