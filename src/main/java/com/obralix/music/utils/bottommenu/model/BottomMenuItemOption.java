/*
 * Menu item with an integer id and a text label, both fixed at construction; this is the element
 * type given to the single-select callback in BottomMenuOptions.
 */
package com.obralix.music.utils.bottommenu.model;

public class BottomMenuItemOption extends BaseBottomMenuItem {
  protected String label;

  public BottomMenuItemOption(int id, String label) {
    this.id = id;
    this.label = label;
  }

  public static BottomMenuItemOption newInstance(int id, String label) {
    return new BottomMenuItemOption(id, label);
  }

  public String getLabel() {
    return label;
  }
}
