/*
 * Binding class that fills the preview fragment's view fields from its layout and wires taps on
 * the preview image to onClickLayoutContent. The constructor fails on any missing required id, and
 * the preview view is kept so its listener can be detached. unbind nulls the target and the
 * fields, removes the listener and then runs the base cleanup; calling it twice throws.
 */
package com.obralix.music.ui.player.player_theme_manager;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class PreviewPlayerThemeFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PreviewPlayerThemeFragment target;

    private View viewPreview;

    public PreviewPlayerThemeFragment_ViewBinding(PreviewPlayerThemeFragment target, View source) {
        super(target, source);

        this.target = target;

        target.ivSelected = Utils.findRequiredViewAsType(source, R.id.ivSelected, "field 'ivSelected'", AppCompatImageView.class);
        // One lookup yields both the ivPreview field and the click target for
        // onClickLayoutContent.
        View view = Utils.findRequiredView(source, R.id.ivPreview, "field 'ivPreview' and method 'onClickLayoutContent'");
        target.ivPreview = Utils.castView(view, R.id.ivPreview, "field 'ivPreview'", AppCompatImageView.class);
        viewPreview = view;
        // Debouncing drops rapid repeat taps on the preview.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutContent();
            }
        });
        // Bound as a plain View, so no type cast is needed.
        target.layoutPremium = Utils.findRequiredView(source, R.id.layoutPremium, "field 'layoutPremium'");
    }

    @Override
    public void unbind() {
        PreviewPlayerThemeFragment target = this.target;
        // Throws on a second unbind, since the first call clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivSelected = null;
        target.ivPreview = null;
        target.layoutPremium = null;

        // Detaching the listener stops later taps from reaching the released fragment.
        viewPreview.setOnClickListener(null);
        viewPreview = null;

        super.unbind();
    }
}
