/*
 * Empty view-holder subclass with a single protected no-argument constructor.
 */
package com.obralix.music.ui.theme;

import com.obralix.music.ui.base.BaseViewHolder;

public class AppThemeAdapter$ViewHolder extends BaseViewHolder {

  protected AppThemeAdapter$ViewHolder() {
    super(null);
  }
}
