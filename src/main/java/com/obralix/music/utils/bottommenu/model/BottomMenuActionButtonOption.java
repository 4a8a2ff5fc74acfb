/*
 * Describes a bottom menu action button as an integer label, an integer icon, a tint color and a
 * callback that takes a List of Objects. The factories fill an unused label or icon with -1, and
 * the tint stays -1 until setTintColor or the three-argument newLabelButton sets it.
 */
package com.obralix.music.utils.bottommenu.model;

import java.io.Serializable;
import java.util.List;

import callback.BottomMenuActionListener;

public class BottomMenuActionButtonOption implements Serializable {

  private final int label;
  private final int icon;
  /**
   * Package-private and not final, so code in this package can change it directly as well as
   * through setTintColor.
   */
  int tintColor = -1;
  private final BottomMenuActionListener<List<Object>> bottomMenuActionCallback;

  public BottomMenuActionButtonOption(int label, int iconId, BottomMenuActionListener<List<Object>> bottomMenuActionCallback) {
    this.label = label;
    this.bottomMenuActionCallback = bottomMenuActionCallback;
    this.icon = iconId;
  }

  public static BottomMenuActionButtonOption newButtonWithListener(BottomMenuActionListener<List<Object>> bottomMenuActionCallback) {
    // Sets both label and icon to -1, leaving the callback as the only configured part.
    return new BottomMenuActionButtonOption(-1, -1, bottomMenuActionCallback);
  }

  public static BottomMenuActionButtonOption newLabelButton(int label, BottomMenuActionListener<List<Object>> bottomMenuActionCallback) {
    return new BottomMenuActionButtonOption(label, -1, bottomMenuActionCallback);
  }

  public BottomMenuActionListener<List<Object>> getBottomMenuActionCallback() {
    return bottomMenuActionCallback;
  }

  /**
   * Equivalent to the two-argument newLabelButton followed by setTintColor: newLabelButton(label,
   * color, cb) gives icon -1 and tintColor equal to color.
   */
  public static BottomMenuActionButtonOption newLabelButton(int label, int tintColor, BottomMenuActionListener<List<Object>> bottomMenuActionCallback) {
    BottomMenuActionButtonOption option = new BottomMenuActionButtonOption(label, -1, bottomMenuActionCallback);
    option.setTintColor(tintColor);
    return option;
  }

  public int getIcon() {
    return icon;
  }

  public int getLabel() {
    return label;
  }

  public int getTintColor() {
    return tintColor;
  }

  public void setTintColor(int tintColor) {
    this.tintColor = tintColor;
  }
}
