/*
 * Switcher entry that adds a selected flag, false by default, and a group id, 0 by default, to a
 * labelled item with an icon. newInstance sets the icon to -1, while newInstanceWithIcon takes the
 * icon as an argument. Both setters return this, so an item can be built in one chain, as in
 * newInstance(1, label).setGroupId(2).setSelected(true).
 */
package com.obralix.music.utils.bottommenu.model;

public class BottomMenuItemSwitcherOption extends BottomMenuItemOptionWithIconOption {
  protected boolean selected = false;
  private int groupId = 0;

  public BottomMenuItemSwitcherOption(int id, String label, int icon) {
    super(id, label, icon);
  }

  public static BottomMenuItemSwitcherOption newInstance(int id, String labelResId) {
    return new BottomMenuItemSwitcherOption(id, labelResId, -1);
  }

  public static BottomMenuItemSwitcherOption newInstanceWithIcon(int id, String labelResId, int iconResId) {
    return new BottomMenuItemSwitcherOption(id, labelResId, iconResId);
  }

  public int getGroupId() {
    return groupId;
  }

  public boolean isSelected() {
    return selected;
  }

  public BottomMenuItemSwitcherOption setGroupId(int groupId) {
    this.groupId = groupId;
    return this;
  }

  public BottomMenuItemSwitcherOption setSelected(boolean selected) {
    this.selected = selected;
    return this;
  }
}
