/*
 * ButterKnife-style binding for ReverbPopupWindow. Its constructor looks up the required
 * RadioGroup with id rgReverts in the source view.
 */
package com.obralix.music.ui.equalizer;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ReverbPopupWindow_ViewBinding implements Unbinder {

    public ReverbPopupWindow_ViewBinding(ReverbPopupWindow target, View source) {
        // findRequiredViewAsType throws when the id is missing from the source view.
        RadioGroup radioGroup = Utils.findRequiredViewAsType(source, R.id.rgReverts, "field 'mGroup'", RadioGroup.class);
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
