/*
 * Connects the fragment's @BindView fields to the views in its inflated layout and clears them
 * again, in the bind and unbind form ButterKnife uses. The constructor lets the base binding
 * handle inherited fields first, then looks up each id with findRequiredViewAsType, which fails if
 * a view is absent or of another type. unbind nulls the same fields and then lets the base class
 * clear its own.
 */
package com.obralix.music.ui.genre.details;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class GenreDetailsFragment_New_ViewBinding extends BaseFragment_ViewBinding {

    private GenreDetailsFragment_New target;


    public GenreDetailsFragment_New_ViewBinding(GenreDetailsFragment_New target, View source) {
        super(target, source);
        this.target = target;

        target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout,
                "field 'toolbarLayout'", CollapsingToolbarLayout.class);
        target.ivDetailBanner = Utils.findRequiredViewAsType(source, R.id.image_banner_app_detail,
                "field 'ivDetailBanner'", AppCompatImageView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
                Toolbar.class);
        target.tvTotalAlbumItems = Utils.findRequiredViewAsType(source, R.id.tv_total_album_items,
                "field 'tvTotalAlbumItems'", TextView.class);
        target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rv_albums, "field 'rvAlbums'",
                RecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'",
                TextView.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout,
                "field 'appBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        GenreDetailsFragment_New target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarLayout = null;
        target.ivDetailBanner = null;
        target.toolbar = null;
        target.tvTotalAlbumItems = null;
        target.rvAlbums = null;
        target.tvTitle = null;
        target.appBarLayout = null;

        super.unbind();
    }
}
