/*
 * Fills YourCusThemeAdapter.ViewHolder's art, check box, add and edit fields by looking up each
 * view by id in the inflated row, and throws if one is missing or of the wrong type. unbind clears
 * those fields and may run only once per binding.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class YourCusThemeAdapter$ViewHolder_ViewBinding implements Unbinder {
    private YourCusThemeAdapter.ViewHolder target;

    public YourCusThemeAdapter$ViewHolder_ViewBinding(YourCusThemeAdapter.ViewHolder target,
            View source) {
        this.target = target;

        target.ivItemThemeArt = Utils.findRequiredViewAsType(source, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
        target.rbSelected = Utils.findRequiredViewAsType(source, R.id.rbSelected, "field 'rbSelected'", CheckBox.class);
        target.imgAdd = Utils.findRequiredViewAsType(source, R.id.ivAddIcon, "field 'imgAdd'", ImageView.class);
        target.imgEdit = Utils.findRequiredViewAsType(source, R.id.ivEditIcon, "field 'imgEdit'", ImageView.class);
    }

    @Override
    public void unbind() {
        YourCusThemeAdapter.ViewHolder target = this.target;
        // target is nulled on the first unbind, so a second call lands here and throws instead of
        // clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemThemeArt = null;
        target.rbSelected = null;
        target.imgAdd = null;
        target.imgEdit = null;
    }
}
