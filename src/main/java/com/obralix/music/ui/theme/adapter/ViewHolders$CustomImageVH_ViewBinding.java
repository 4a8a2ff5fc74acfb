/*
 * Fills CustomImageVH's art, check box, add and edit fields by looking up each view by id in the
 * row, and throws if one is missing or of the wrong type. unbind nulls those fields so the holder
 * stops referencing its views.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ViewHolders$CustomImageVH_ViewBinding implements Unbinder {
    private ViewHolders.CustomImageVH target;

    public ViewHolders$CustomImageVH_ViewBinding(ViewHolders.CustomImageVH target,
            View source) {
        this.target = target;

        target.ivItemThemeArt = Utils.findRequiredViewAsType(source, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
        target.rbSelected = Utils.findRequiredViewAsType(source, R.id.rbSelected, "field 'rbSelected'", CheckBox.class);
        target.imgAdd = Utils.findRequiredViewAsType(source, R.id.ivAddIcon, "field 'imgAdd'", ImageView.class);
        target.imgEdit = Utils.findRequiredViewAsType(source, R.id.ivEditIcon, "field 'imgEdit'", ImageView.class);
    }

    @Override
    public void unbind() {
        ViewHolders.CustomImageVH target = this.target;
        // target is cleared by the first unbind, so a second call throws rather than clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemThemeArt = null;
        target.rbSelected = null;
        target.imgAdd = null;
        target.imgEdit = null;
    }
}
