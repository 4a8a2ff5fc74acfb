/*
 * Groups switcher items under one id and records the chosen item by id, starting at -1 for no
 * choice. setSelectedId stores only that id and does not touch any item's selected flag, and the
 * group list is kept by reference, not copied.
 */
package com.obralix.music.utils.bottommenu.model;

import java.io.Serializable;
import java.util.List;

public class BottomMenuGroupSwitcherOption extends BaseBottomMenuItem implements Serializable {
  private int selectedId = -1;
  protected List<BottomMenuItemSwitcherOption> switcherGroup;

  public BottomMenuGroupSwitcherOption(int id, List<BottomMenuItemSwitcherOption> switcherGroup) {
    this.switcherGroup = switcherGroup;
    this.id = id;
  }

  public static BottomMenuGroupSwitcherOption newInstance(int id, List<BottomMenuItemSwitcherOption> switcherGroup) {
    return new BottomMenuGroupSwitcherOption(id, switcherGroup);
  }

  public int getSelectedId() {
    return selectedId;
  }

  public List<BottomMenuItemSwitcherOption> getSwitcherGroup() {
    return switcherGroup;
  }

  /**
   * Returns this so that it can be chained, as in newInstance(5, items).setSelectedId(2).
   */
  public BottomMenuGroupSwitcherOption setSelectedId(int selectedId) {
    this.selectedId = selectedId;
    return this;
  }
}
