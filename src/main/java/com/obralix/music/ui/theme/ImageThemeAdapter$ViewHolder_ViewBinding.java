/*
 * Connects an ImageThemeAdapter.ViewHolder to the art ImageView and the selection CheckBox in its
 * row, found by id, and unbind sets both fields back to null so the holder no longer refers to
 * those views.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ImageThemeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ImageThemeAdapter.ViewHolder target;

  public ImageThemeAdapter$ViewHolder_ViewBinding(ImageThemeAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivItemThemeArt = Utils.findRequiredViewAsType(source, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
    target.rbSelected = Utils.findRequiredViewAsType(source, R.id.rbSelected, "field 'rbSelected'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ImageThemeAdapter.ViewHolder target = this.target;
    // The target is cleared before the fields are nulled, so a second unbind call fails here
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemThemeArt = null;
    target.rbSelected = null;
  }
}
