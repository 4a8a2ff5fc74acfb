/*
 * ButterKnife binding for the widget card: it assigns the required views to the card's fields and
 * attaches debounced click listeners. The tvAddWidget, layoutRoot and tvAddWidgetDialog views call
 * onButtonAddWidgetClicked, and the ivRemove and ivRemoveDialog views call onButtonRemoveClicked.
 * Each clickable view is kept in view1 to view5 so unbind can remove its listener.
 */
package com.obralix.music.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class HomeScreenWidgetView_ViewBinding implements Unbinder {
  private HomeScreenWidgetView target;

  private View view1;

  private View view2;

  private View view3;

  private View view4;

  private View view5;

  public HomeScreenWidgetView_ViewBinding(HomeScreenWidgetView target, View source) {
    this.target = target;

    // findRequiredView fails with the quoted description when an id is absent, so every id here
    // must be present in the inflated layout.
    View view;
    view = Utils.findRequiredView(source, R.id.tvAddWidget, "field 'tvAdd' and method 'onButtonAddWidgetClicked'");
    target.tvAdd = Utils.castView(view, R.id.tvAddWidget, "field 'tvAdd'", TextView.class);
    view1 = view;
    // DebouncingOnClickListener collapses rapid repeated clicks, so a quick double tap starts the
    // add flow once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAddWidgetClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutRoot, "field 'layoutRoot' and method 'onButtonAddWidgetClicked'");
    target.layoutRoot = Utils.castView(view, R.id.layoutRoot, "field 'layoutRoot'", ViewGroup.class);
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAddWidgetClicked();
      }
    });
    target.containerHome = Utils.findRequiredViewAsType(source, R.id.ctl_content_view_home, "field 'containerHome'", ViewGroup.class);
    target.containerDialog = Utils.findRequiredViewAsType(source, R.id.fl_content_dialog, "field 'containerDialog'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.ivRemove, "method 'onButtonRemoveClicked'");
    view3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonRemoveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRemoveDialog, "method 'onButtonRemoveClicked'");
    view4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonRemoveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAddWidgetDialog, "method 'onButtonAddWidgetClicked'");
    view5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAddWidgetClicked();
      }
    });
  }

  @Override
  public void unbind() {
    HomeScreenWidgetView target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAdd = null;
    target.layoutRoot = null;
    target.containerHome = null;
    target.containerDialog = null;

    // Listeners are removed so the views no longer call back into the card after unbinding.
    view1.setOnClickListener(null);
    view1 = null;
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
    view5.setOnClickListener(null);
    view5 = null;
  }
}
