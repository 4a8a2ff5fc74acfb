package com.obralix.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;

import com.toh.mp3.music.player.R;

/**
 * The audio editor's guide: shows dialog_guide_editor_ with its "show again" check box.
 */
public class GuideDialog extends Dialog {
    CheckBox mCheckButton;

    public GuideDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_guide_editor_);
        mCheckButton = findViewById(R.id.check_show);
    }
}
