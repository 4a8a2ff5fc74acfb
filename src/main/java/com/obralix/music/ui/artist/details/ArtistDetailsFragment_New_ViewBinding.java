/*
 * Ties the artist detail fragment's view fields to its inflated layout, after the base fragment
 * binding has set its own fields. Each of the seven fields is looked up with ButterKnife's
 * required-view helper, so a layout missing any id, or holding a different type for one, makes
 * construction throw. unbind clears the same fields and then lets the base binding clear its part;
 * it throws if the bindings were already cleared.
 */
package com.obralix.music.ui.artist.details;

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

public class ArtistDetailsFragment_New_ViewBinding extends BaseFragment_ViewBinding {
  private ArtistDetailsFragment_New target;

  public ArtistDetailsFragment_New_ViewBinding(ArtistDetailsFragment_New target, View source) {
    // The base binding runs first, so inherited fields are set before this class's own.
    super(target, source);

    this.target = target;

    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
    target.ivDetailBanner = Utils.findRequiredViewAsType(source, R.id.image_banner_app_detail, "field 'ivDetailBanner'", AppCompatImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTotalAlbumItems = Utils.findRequiredViewAsType(source, R.id.tv_total_album_items, "field 'tvTotalAlbumItems'", TextView.class);
    target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rv_albums, "field 'rvAlbums'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    ArtistDetailsFragment_New target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarLayout = null;
    target.ivDetailBanner = null;
    target.toolbar = null;
    target.tvTotalAlbumItems = null;
    target.rvAlbums = null;
    target.tvTitle = null;
    target.appBarLayout = null;

    // Base cleanup runs last, the reverse of the constructor's order.
    super.unbind();
  }
}
