/*
 * Fills ImageResourceVH's art and check box fields from the row by id, and throws if either view
 * is missing or of the wrong type. unbind nulls both fields.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ViewHolders$ImageResourceVH_ViewBinding implements Unbinder {
    private ViewHolders.ImageResourceVH target;

    public ViewHolders$ImageResourceVH_ViewBinding(ViewHolders.ImageResourceVH target,
            View source) {
        this.target = target;

        target.ivItemThemeArt = Utils.findRequiredViewAsType(source, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
        target.rbSelected = Utils.findRequiredViewAsType(source, R.id.rbSelected, "field 'rbSelected'", CheckBox.class);
    }

    @Override
    public void unbind() {
        ViewHolders.ImageResourceVH target = this.target;
        // The first unbind clears target, so a repeat call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemThemeArt = null;
        target.rbSelected = null;
    }
}
