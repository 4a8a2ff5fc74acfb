/*
 * Wraps an Android View so it can be shown as a menu item, together with an isMarginHoz flag
 * stored as given. The one-argument newInstance sets that flag to true. The inherited id is never
 * assigned here, so it stays 0.
 */
package com.obralix.music.utils.bottommenu.model;

import android.view.View;

public class BottomMenuItemCustomViewOption extends BaseBottomMenuItem {
  private final View customView;
  private final boolean isMarginHoz;


  public BottomMenuItemCustomViewOption(View customView, boolean isMarginHoz) {
    this.customView = customView;
    this.isMarginHoz = isMarginHoz;
  }

  public static BottomMenuItemCustomViewOption newInstance(View customView) {
    return new BottomMenuItemCustomViewOption(customView, true);
  }

  public static BottomMenuItemCustomViewOption newInstance(View customView, boolean isMarginHoz) {
    return new BottomMenuItemCustomViewOption(customView, isMarginHoz);
  }

  public View getCustomView() {
    return customView;
  }

  public boolean isMarginHoz() {
    return isMarginHoz;
  }
}
