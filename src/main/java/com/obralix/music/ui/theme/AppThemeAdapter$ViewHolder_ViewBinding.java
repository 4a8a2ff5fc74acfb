/*
 * Binder for the theme-adapter view holder. Its constructor requires an ImageView with id
 * iv_item_theme_art in source, and Utils reports an error naming ivItemThemeArt if that view is
 * absent.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class AppThemeAdapter$ViewHolder_ViewBinding implements Unbinder {
  public AppThemeAdapter$ViewHolder_ViewBinding(AppThemeAdapter$ViewHolder target, View source) {
    Utils.findRequiredViewAsType(source, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
