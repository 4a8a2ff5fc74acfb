/*
 * Shows a dialog built from dialog_smart_share with a key text field and OK and Cancel buttons,
 * all bound through Butter Knife; Cancel dismisses the dialog and OK checks whether a key was
 * entered.
 */
package com.obralix.music.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.dialog.DialogUtils;

import com.toh.mp3.music.player.R;
import com.obralix.music.utils.MusicUtils;

public class SmartShareDialog extends DialogFragment {
    @BindView(R.id.tv_key_smart_share)
    EditText tv_key_smart_share;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_smart_share, null);
        // Binding must happen before the builder takes the view, so that the field and both button
        // handlers are wired when the dialog appears.
        ButterKnife.bind(this, view);
        return DialogUtils.createDialogBuilder(getActivity())
                .customView(view, false)
                .build();
    }
    @OnClick(R.id.btn_cancel)
    public void onClickCancel() {
        this.dismiss();
    }

    @OnClick(R.id.btn_ok)
    public void onclickOk() {
        String text=tv_key_smart_share.getText().toString();
        // TextUtils.isEmpty is true only for null or zero length, so a key made of spaces passes;
        // on empty input the toast shows and the dialog stays open, since dismiss is not called.
        if(TextUtils.isEmpty(text)){
            MusicUtils.showToastWithAnalytics(getActivity(), "Please try to enter the key!!", "key_smartsh");
        }

    }
}
