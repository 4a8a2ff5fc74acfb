/*
 * Adds an integer icon to a labelled menu item. In the factory, the String argument named
 * labelResId becomes the label text, and iconResId becomes icon.
 */
package com.obralix.music.utils.bottommenu.model;

public class BottomMenuItemOptionWithIconOption extends BottomMenuItemOption {
  protected int icon;

  public BottomMenuItemOptionWithIconOption(int id, String label, int icon) {
    super(id, label);
    this.icon = icon;
  }

  public static BottomMenuItemOptionWithIconOption newInstance(int id, String labelResId, int iconResId) {
    return new BottomMenuItemOptionWithIconOption(id, labelResId, iconResId);
  }


  public int getIcon() {
    return icon;
  }

}
