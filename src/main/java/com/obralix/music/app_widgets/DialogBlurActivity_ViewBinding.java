/*
 * Binds DialogBlurActivity's views by id into its fields and wires the round-corner checkbox and
 * the OK button to its handlers; unbind clears all of them again. Each lookup is required, so a
 * layout missing one of these ids fails with an error naming the field or method.
 */
package com.obralix.music.app_widgets;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class DialogBlurActivity_ViewBinding extends BaseActivity_ViewBinding {
    private DialogBlurActivity target;

    private View ckEnableRoundView;
    private View btnOkView;

    public DialogBlurActivity_ViewBinding(final DialogBlurActivity target, View source) {
        super(target, source);
        this.target = target;

        target.sbOverlay = Utils.findRequiredViewAsType(source, R.id.sb_overlay, "field 'sbOverlay'", SeekBar.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ckEnableRound, "field 'ckEnableRound' and method 'onCheckedChanged'");
        target.ckEnableRound = Utils.castView(view, R.id.ckEnableRound, "field 'ckEnableRound'", CheckBox.class);
        ckEnableRoundView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // Forwards every checked change, including programmatic ones, to the activity,
                // which filters user taps itself with isPressed.
                target.onCheckedChanged(p0, p1);
            }
        });
        target.flPrevContainer = Utils.findRequiredViewAsType(source, R.id.fl_prev_container, "field 'flPrevContainer'", FrameLayout.class);
        target.tvWidgetName = Utils.findRequiredViewAsType(source, R.id.tvWidgetName, "field 'tvWidgetName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickOk'");
        btnOkView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // runs onClickOk once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickOk();
            }
        });
    }

    @Override
    public void unbind() {
        DialogBlurActivity target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sbOverlay = null;
        target.ckEnableRound = null;
        target.flPrevContainer = null;
        target.tvWidgetName = null;

        ((CompoundButton) ckEnableRoundView).setOnCheckedChangeListener(null);
        ckEnableRoundView = null;
        btnOkView.setOnClickListener(null);
        btnOkView = null;

        super.unbind();
    }
}
