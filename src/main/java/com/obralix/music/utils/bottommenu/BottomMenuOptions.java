/*
 * Holds the configuration for a bottom menu: its item list, title, four optional action buttons, a
 * single-select item callback, a move listener and display flags. Values are gathered on the
 * mutable nested builder through chained setters. build() then passes the builder to the
 * constructor, which copies each value through the builder's static package-level accessors. Every
 * field except the item callback and the move listener is final, and neither of those has a setter
 * here, so after build() only detachItemCallback changes the object's state.
 */
package com.obralix.music.utils.bottommenu;

import com.blankj.utilcode.util.Utils;
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;

import bottomsheet.ItemMoveListener;
import callback.BottomMenuActionListener;

import java.io.Serializable;
import java.util.List;

public class BottomMenuOptions implements Serializable {
  /**
   * Raw Object elements, so any of the item model types can be mixed in one list; this is null
   * when the builder never received a list.
   */
  private final List<Object> bottomMenuItems;
  private final BottomMenuActionButtonOption negativeButton;
  private final BottomMenuActionButtonOption positiveButton;
  private final BottomMenuActionButtonOption actionShareButton;
  private final BottomMenuActionButtonOption actionInfoButton;

  /**
   * Not final so that detachItemCallback can clear it; it is null when the builder had no
   * callback.
   */
  private BottomMenuActionListener<BottomMenuItemOption> singleSelectItemCallback;
  private final String title;
  private final boolean cancelable;
  private final boolean enablePositiveButton;
  private ItemMoveListener iCheckChangeListener;
  private final boolean hideHeader;
  private final boolean ignoreContainerPadding;

  /**
   * With a fresh builder and no setters called, the list, title, buttons and listeners come out
   * null, cancelable and enablePositiveButton come out true, and hideHeader and
   * ignoreContainerPadding come out false.
   */
  public BottomMenuOptions(BottomMenuOptionsBuilder builder) {
    this.bottomMenuItems = BottomMenuOptionsBuilder.getBottomMenuItems2(builder);
    this.title = BottomMenuOptionsBuilder.getTitle2(builder);
    this.cancelable = BottomMenuOptionsBuilder.isCancelable2(builder);
    this.negativeButton = BottomMenuOptionsBuilder.getNegativeButton2(builder);
    this.positiveButton = BottomMenuOptionsBuilder.getPositiveButton2(builder);
    this.actionShareButton = BottomMenuOptionsBuilder.getActionShareButton2(builder);
    this.actionInfoButton = BottomMenuOptionsBuilder.getActionInfoButton2(builder);
    this.singleSelectItemCallback = BottomMenuOptionsBuilder.getSingleSelectItemCallback2(builder);
    this.enablePositiveButton = BottomMenuOptionsBuilder.isEnablePositiveButton2(builder);
    this.iCheckChangeListener = BottomMenuOptionsBuilder.getCheckChangeListener2(builder);
    this.hideHeader = BottomMenuOptionsBuilder.isHideHeader2(builder);
    this.ignoreContainerPadding = BottomMenuOptionsBuilder.isIgnoreContainerPadding2(builder);
  }

  public ItemMoveListener getCheckChangeListener() {
    return iCheckChangeListener;
  }

  public BottomMenuActionListener<BottomMenuItemOption> getSingleSelectItemCallback() {
    return singleSelectItemCallback;
  }

  /**
   * Drops this object's reference to the single-select callback, so getSingleSelectItemCallback
   * returns null afterwards; the builder that produced this object still holds its own reference.
   */
  public void detachItemCallback() {
    singleSelectItemCallback = null;
  }

  public BottomMenuActionButtonOption getActionInfoButton() {
    return actionInfoButton;
  }

  public BottomMenuActionButtonOption getActionShareButton() {
    return actionShareButton;
  }

  /**
   * Returns the same list that was given to the builder, not a copy, so changes made through it
   * change this object's items too.
   */
  public List<Object> getBottomMenuItems() {
    return bottomMenuItems;
  }

  public BottomMenuActionButtonOption getNegativeButton() {
    return negativeButton;
  }

  public BottomMenuActionButtonOption getPositiveButton() {
    return positiveButton;
  }

  public String getTitle() {
    return title;
  }

  public boolean isCancelable() {
    return cancelable;
  }

  public boolean isEnablePositiveButton() {
    return enablePositiveButton;
  }

  public boolean isHideHeader() {
    return hideHeader;
  }

  public boolean isIgnoreContainerPadding() {
    return ignoreContainerPadding;
  }

  /**
   * Mutable and reusable: build() may be called more than once, and every result shares the
   * builder's list, button and listener references.
   */
  public static class BottomMenuOptionsBuilder {
    private List<Object> bottomMenuItems;
    private BottomMenuActionButtonOption actionInfoButton;
    private BottomMenuActionButtonOption actionShareButton;
    private BottomMenuActionButtonOption negativeButton;
    private BottomMenuActionButtonOption positiveButton;
    private BottomMenuActionListener<BottomMenuItemOption> singleSelectItemCallback;

    private String title;
    private boolean cancelable = true;
    private boolean hideHeader = false;
    private boolean ignoreContainerPadding = false;
    private boolean enablePositiveButton = true;
    private ItemMoveListener iCheckChangeListener;

    /**
     * These static accessors are read by the BottomMenuOptions constructor, one per field.
     */
    static BottomMenuActionButtonOption getActionInfoButton2(BottomMenuOptionsBuilder builder) {
      return builder.actionInfoButton;
    }

    static BottomMenuActionButtonOption getActionShareButton2(BottomMenuOptionsBuilder builder) {
      return builder.actionShareButton;
    }

    /**
     * The raw List return type here and the raw BottomMenuActionListener in
     * getSingleSelectItemCallback2 are assigned to typed fields through an unchecked conversion.
     */
    static List getBottomMenuItems2(BottomMenuOptionsBuilder builder) {
      return builder.bottomMenuItems;
    }

    static boolean isCancelable2(BottomMenuOptionsBuilder builder) {
      return builder.cancelable;
    }

    static boolean isEnablePositiveButton2(BottomMenuOptionsBuilder builder) {
      return builder.enablePositiveButton;
    }

    static boolean isHideHeader2(BottomMenuOptionsBuilder builder) {
      return builder.hideHeader;
    }

    static ItemMoveListener getCheckChangeListener2(BottomMenuOptionsBuilder builder) {
      return builder.iCheckChangeListener;
    }

    static boolean isIgnoreContainerPadding2(BottomMenuOptionsBuilder builder) {
      return builder.ignoreContainerPadding;
    }

    static BottomMenuActionButtonOption getNegativeButton2(BottomMenuOptionsBuilder builder) {
      return builder.negativeButton;
    }

    static BottomMenuActionButtonOption getPositiveButton2(BottomMenuOptionsBuilder builder) {
      return builder.positiveButton;
    }

    static BottomMenuActionListener getSingleSelectItemCallback2(BottomMenuOptionsBuilder builder) {
      return builder.singleSelectItemCallback;
    }

    static String getTitle2(BottomMenuOptionsBuilder builder) {
      return builder.title;
    }

    /**
     * Each call snapshots the builder's current values into a new object, so later setter calls do
     * not alter objects already built, apart from changes made inside the shared list.
     */
    public BottomMenuOptions build() {
      return new BottomMenuOptions(this);
    }

    public BottomMenuOptionsBuilder setActionInfoButton(BottomMenuActionButtonOption actionInfoButton) {
      this.actionInfoButton = actionInfoButton;
      return this;
    }

    public BottomMenuOptionsBuilder setActionShareButton(BottomMenuActionButtonOption actionShareButton) {
      this.actionShareButton = actionShareButton;
      return this;
    }

    public BottomMenuOptionsBuilder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public BottomMenuOptionsBuilder setCheckChangeListener(ItemMoveListener iCheckChangeListener) {
      this.iCheckChangeListener = iCheckChangeListener;
      return this;
    }

    public BottomMenuOptionsBuilder setHideHeader(boolean hideHeader) {
      this.hideHeader = hideHeader;
      return this;
    }

    public BottomMenuOptionsBuilder setIgnoreContainerPadding(boolean ignoreContainerPadding) {
      this.ignoreContainerPadding = ignoreContainerPadding;
      return this;
    }

    public BottomMenuOptionsBuilder setBottomMenuItems(List<Object> bottomMenuItems) {
      this.bottomMenuItems = bottomMenuItems;
      return this;
    }

    public BottomMenuOptionsBuilder setNegativeButton(BottomMenuActionButtonOption negativeButton) {
      this.negativeButton = negativeButton;
      return this;
    }

    public BottomMenuOptionsBuilder setPositiveButton(BottomMenuActionButtonOption positiveButton) {
      this.positiveButton = positiveButton;
      return this;
    }

    public BottomMenuOptionsBuilder setSingleSelectItemCallback(BottomMenuActionListener<BottomMenuItemOption> singleSelectItemCallback) {
      this.singleSelectItemCallback = singleSelectItemCallback;
      return this;
    }

    /**
     * Resolves the string resource immediately through the application context returned by
     * Utils.getApp(), so the stored title is fixed text from this call on; an unknown id makes
     * getString throw Resources.NotFoundException.
     */
    public BottomMenuOptionsBuilder setTitle(int stringTitleId) {
      this.title = Utils.getApp().getString(stringTitleId);
      return this;
    }

    /**
     * Overwrites any earlier title, including one resolved from a resource id, so the last
     * setTitle call wins.
     */
    public BottomMenuOptionsBuilder setTitle(String title) {
      this.title = title;
      return this;
    }
  }
}
