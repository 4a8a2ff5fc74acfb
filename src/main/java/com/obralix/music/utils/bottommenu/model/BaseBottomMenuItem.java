/*
 * Common base of the menu item models, holding an integer id that subclasses set.
 */
package com.obralix.music.utils.bottommenu.model;

import java.io.Serializable;

public class BaseBottomMenuItem implements Serializable {
  protected int id;

  public int getId() {
    return id;
  }
}
