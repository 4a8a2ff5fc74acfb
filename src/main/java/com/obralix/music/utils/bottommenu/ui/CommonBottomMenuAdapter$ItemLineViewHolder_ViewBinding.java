/*
 * Binds the divider view of a line row by its id and clears that reference again on unbind. The
 * constructor fills the holder's field, and unbind may run only once per binding.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class CommonBottomMenuAdapter$ItemLineViewHolder_ViewBinding implements Unbinder {
  private CommonBottomMenuAdapter.ItemLineViewHolder target;

  public CommonBottomMenuAdapter$ItemLineViewHolder_ViewBinding(CommonBottomMenuAdapter.ItemLineViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView fails at once if the layout has no view with this id, so a renamed layout
    // id surfaces when the row is created.
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
  }

  @Override
  public void unbind() {
    CommonBottomMenuAdapter.ItemLineViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewLine = null;
  }
}
