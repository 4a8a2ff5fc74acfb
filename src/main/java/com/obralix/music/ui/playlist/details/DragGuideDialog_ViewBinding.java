/*
 * Connects DragGuideDialog's view fields and its cancel click handler to views inside a given root
 * view, and undoes that on unbind. tv_cancel serves as both the tvCancel field and the click
 * source routed to onCancel. Required lookups throw if a view is missing or has the wrong type.
 */
package com.obralix.music.ui.playlist.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class DragGuideDialog_ViewBinding implements Unbinder {
  private DragGuideDialog target;

  private View cancelView;

  public DragGuideDialog_ViewBinding(DragGuideDialog target, View view) {
    this.target = target;

    View cancelView = Utils.findRequiredView(view, R.id.tv_cancel, "field 'tvCancel' and method 'onCancel'");
      target.tvCancel = Utils.castView(cancelView, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
      this.cancelView = cancelView;
      // The debouncing listener ignores further clicks within the same frame, so onCancel runs
      // once for a rapid double tap.
      cancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancel(clicked);
      }
    });
      target.imgGuideDrag = Utils.findRequiredViewAsType(view, R.id.img_guide_drag, "field 'imgGuideDrag'", ImageView.class);
  }

  @Override
  public void unbind() {
    DragGuideDialog target = this.target;
    // The target is nulled below, so a second unbind fails here instead of touching cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

      target.tvCancel = null;
      target.imgGuideDrag = null;

    // The listener is removed so the view no longer holds a reference to the dialog.
    cancelView.setOnClickListener(null);
    cancelView = null;

  }
}
