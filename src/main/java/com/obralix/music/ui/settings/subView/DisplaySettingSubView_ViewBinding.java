/*
 * Binds DisplaySettingSubView to its layout: the constructor looks up each required row by id,
 * casts the four ItemSettingView rows into the target's fields, and gives all five rows, including
 * the sort-tab row, a debouncing click listener that calls onClickedView. Each found view is kept
 * so unbind can remove its listener; unbind clears the target's fields and throws if called a
 * second time.
 */
package com.obralix.music.ui.settings.subView;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.settings.ItemSettingView;

public class DisplaySettingSubView_ViewBinding implements Unbinder {
  private DisplaySettingSubView target;

  private View viewHideDivider;

  private View viewOpenPlayer;

  private View viewRememberTab;

  private View viewSortTab;

  private View viewFloatingVideo;

  public DisplaySettingSubView_ViewBinding(final DisplaySettingSubView target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails, naming the field and method from the description, when the id is
    // absent from the layout.
    view = Utils.findRequiredView(source, R.id.rl_hide_divider, "field 'itemHideDivLine' and method 'onClickedView'");
    target.itemHideDivLine = Utils.castView(view, R.id.rl_hide_divider, "field 'itemHideDivLine'", ItemSettingView.class);
    viewHideDivider = view;
    // DebouncingOnClickListener drops a click arriving right after another, so a double tap does
    // not flip a switch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_open_player, "field 'itemOpenPlayer' and method 'onClickedView'");
    target.itemOpenPlayer = Utils.castView(view, R.id.rl_open_player, "field 'itemOpenPlayer'", ItemSettingView.class);
    viewOpenPlayer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_remember_position, "field 'itemRememberTab' and method 'onClickedView'");
    target.itemRememberTab = Utils.castView(view, R.id.rl_remember_position, "field 'itemRememberTab'", ItemSettingView.class);
    viewRememberTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_floating_video, "field 'itemFloatingVideo' and method 'onClickedView'");
    target.itemFloatingVideo = Utils.castView(view, R.id.rl_floating_video, "field 'itemFloatingVideo'", ItemSettingView.class);
    viewFloatingVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    // The sort-tab row has no field and is bound only for its click.
    view = Utils.findRequiredView(source, R.id.rl_sort_tab, "method 'onClickedView'");
    viewSortTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DisplaySettingSubView target = this.target;
    // A second unbind throws here; DisplaySettingSubView catches this in onDetachedFromWindow.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemHideDivLine = null;
    target.itemOpenPlayer = null;
    target.itemRememberTab = null;
    target.itemFloatingVideo = null;

    // Listeners are removed so the detached rows no longer call back into the target.
    viewHideDivider.setOnClickListener(null);
    viewHideDivider = null;
    viewOpenPlayer.setOnClickListener(null);
    viewOpenPlayer = null;
    viewRememberTab.setOnClickListener(null);
    viewRememberTab = null;
    viewFloatingVideo.setOnClickListener(null);
    viewFloatingVideo = null;
    viewSortTab.setOnClickListener(null);
    viewSortTab = null;
  }
}
