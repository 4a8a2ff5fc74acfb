/*
 * Binds the album detail fragment's toolbar layout, banner and toolbar after the base fragment
 * binding has bound its own fields. On unbind it clears its own fields first and the base fields
 * last.
 */
package com.obralix.music.ui.album.details;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class AlbumDetailsFragment_New_ViewBinding extends BaseFragment_ViewBinding {
    private AlbumDetailsFragment_New target4;

    /**
     * A missing id in the inflated view makes the constructor fail instead of leaving a field
     * null.
     */
    public AlbumDetailsFragment_New_ViewBinding(AlbumDetailsFragment_New target4, View view) {
        super(target4, view);
        this.target4 = target4;

        target4.toolbarLayout = Utils.findRequiredViewAsType(view, R.id.toolbar_layout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
        target4.ivDetailBanner = Utils.findRequiredViewAsType(view, R.id.image_banner_app_detail, "field 'ivDetailBanner'", AppCompatImageView.class);
        target4.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        AlbumDetailsFragment_New target4 = this.target4;
        if (target4 == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target4 first makes a repeated unbind throw, and super.unbind then clears the
        // base fields.
        this.target4 = null;

        target4.toolbarLayout = null;
        target4.ivDetailBanner = null;
        target4.toolbar = null;
        super.unbind();
    }
}
