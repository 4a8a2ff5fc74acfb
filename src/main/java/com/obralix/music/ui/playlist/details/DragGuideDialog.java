/*
 * Shows a titleless dialog on a transparent window that plays a frame animation demonstrating a
 * drag gesture. The constructor inflates the layout, binds the views, then installs and starts the
 * animation on the image background. The dialog closes through the cancel label or any other
 * dismiss, and every path goes through the overridden dismiss, which stops the animation first.
 */
package com.obralix.music.ui.playlist.details;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.toh.mp3.music.player.R;

public class DragGuideDialog extends Dialog {
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    @BindView(R.id.img_guide_drag)
    ImageView imgGuideDrag;

    private Context context;
    AnimationDrawable animationDrawable;

    public DragGuideDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView; requesting them after content
        // is set makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_drag_tips);
        // Binding has to follow setContentView because the views are looked up in the window
        // content; imgGuideDrag is null until this line.
        ButterKnife.bind(this);
        this.context = context;
        imgGuideDrag.setBackgroundResource(R.drawable._drag_tip_animate);
        // The background is read back after setBackgroundResource because that call creates the
        // drawable instance; the cast holds only while that resource is an animation list.
        animationDrawable = (AnimationDrawable) imgGuideDrag.getBackground();
        animationDrawable.start();
    }

    @Override
    public void dismiss() {
        // Clearing the field makes a repeated dismiss skip the stop, and the running animation is
        // not held after closing.
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
        super.dismiss();
    }

    @OnClick(R.id.tv_cancel)
    public void onCancel(View view) {
        dismiss();
    }
}
