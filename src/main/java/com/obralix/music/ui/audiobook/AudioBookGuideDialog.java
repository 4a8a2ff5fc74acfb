/*
 * A dialog with no title and a transparent background that shows the audiobook guide layout and
 * closes when its cancel text is tapped.
 */
package com.obralix.music.ui.audiobook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.toh.mp3.music.player.R;

public class AudioBookGuideDialog extends Dialog {

    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    private Context context;

    public AudioBookGuideDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_guide_audiobook);
        // Binding after setContentView lets ButterKnife find tv_cancel in the dialog's content and
        // attach onCancel to it.
        ButterKnife.bind(this);

        this.context = context;
    }

    @OnClick(R.id.tv_cancel)
    public void onCancel(View view) {
        dismiss();
    }
}
