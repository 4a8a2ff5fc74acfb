/*
 * Binds the details fragment's collapsing toolbar, banner image and toolbar from the source view
 * after the base binding has done its own work. unbind clears these three fields and then passes
 * on to the base class. Each lookup throws if a view is missing or has the wrong type.
 */
package com.obralix.music.ui.playlist.details;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class PlaylistDetailsFragment_New_ViewBinding extends BaseFragment_ViewBinding {
  private PlaylistDetailsFragment_New target;

  public PlaylistDetailsFragment_New_ViewBinding(PlaylistDetailsFragment_New target, View source) {
    // The base binding runs first, so inherited fields are set before the subclass fields.
    super(target, source);

    this.target = target;

    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
    target.ivDetailBanner = Utils.findRequiredViewAsType(source, R.id.image_banner_app_detail, "field 'ivDetailBanner'", AppCompatImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    PlaylistDetailsFragment_New target = this.target;
    // The target is nulled next, so calling unbind twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

      target.toolbarLayout = null;
      target.ivDetailBanner = null;
      target.toolbar = null;

    // The base class is cleared last, after this class's fields are already null.
    super.unbind();
  }
}
