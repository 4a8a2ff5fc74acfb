/*
 * Looks up the icon, icon wrapper, label and radio button of a switcher row by id and assigns them
 * to the holder's fields. unbind then clears those references and the stored target.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class CommonBottomMenuAdapter$ItemSwitcherViewHolder_ViewBinding implements Unbinder {
  private CommonBottomMenuAdapter.ItemSwitcherViewHolder target;

  public CommonBottomMenuAdapter$ItemSwitcherViewHolder_ViewBinding(
      CommonBottomMenuAdapter.ItemSwitcherViewHolder target, View source) {
    this.target = target;

    // Typed lookups also check the view's class, so a layout that swaps the radio button or image
    // for another widget fails here rather than at a later cast.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.layoutWrapIcon = Utils.findRequiredView(source, R.id.layout_wrap_icon, "field 'layoutWrapIcon'");
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    target.rdOption = Utils.findRequiredViewAsType(source, R.id.rd_option, "field 'rdOption'", RadioButton.class);
  }

  @Override
  public void unbind() {
    CommonBottomMenuAdapter.ItemSwitcherViewHolder target = this.target;
    // Because target is cleared before the fields, a second unbind finds null and throws instead
    // of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.layoutWrapIcon = null;
    target.tvLabel = null;
    target.rdOption = null;
  }
}
