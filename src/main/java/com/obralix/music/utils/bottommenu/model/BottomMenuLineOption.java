/*
 * Describes a divider line item with a height in dp and optional top and bottom margins.
 */
package com.obralix.music.utils.bottommenu.model;

import android.content.Context;

import com.utility.UtilsLib;

public class BottomMenuLineOption extends BaseBottomMenuItem {
  /**
   * -1 marks a margin that was left unset; noPadding sets both margins to 0.
   */
  private int marginTop = -1;
  private int marginBottom = -1;

  private final int height;


  public BottomMenuLineOption(int height) {
    this.height = height;
  }

  public static BottomMenuLineOption newInstance() {
    return new BottomMenuLineOption(1);
  }

  public static BottomMenuLineOption newInstanceWithHeight(int height) {
    return new BottomMenuLineOption(height);
  }

  /**
   * @return pixel
   */
  public int getHeight(Context context) {
    // A height of 0 or below returns 0 without any conversion; a positive height, such as the 1
    // set by newInstance, is converted from dp to pixels by UtilsLib for the given context.
    if (height <= 0) {
      return 0;
    } else {
      return UtilsLib.convertDPtoPixel(context, height);
    }
  }

  public int getMarginBottom() {
    return marginBottom;
  }

  public int getMarginTop() {
    return marginTop;
  }

  /**
   * True only when both margins are exactly 0, whether they were set by noPadding or by both
   * setters; the default -1 values give false.
   */
  public boolean isNoPadding() {
    return marginTop == 0 && marginBottom == 0;
  }

  public BottomMenuLineOption noPadding() {
    marginTop = 0;
    marginBottom = 0;
    return this;
  }

  public BottomMenuLineOption setMarginBottom(int marginBottom) {
    this.marginBottom = marginBottom;
    return this;
  }

  public BottomMenuLineOption setMarginTop(int marginTop) {
    this.marginTop = marginTop;
    return this;
  }
}
