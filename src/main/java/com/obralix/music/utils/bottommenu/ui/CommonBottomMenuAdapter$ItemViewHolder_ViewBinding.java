/*
 * Assigns the icon and label views of a plain option row from the inflated layout and releases
 * them on unbind, which may run only once per binding.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class CommonBottomMenuAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private CommonBottomMenuAdapter.ItemViewHolder target;

  public CommonBottomMenuAdapter$ItemViewHolder_ViewBinding(CommonBottomMenuAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonBottomMenuAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target and then each field drops the holder's hold on the row's views; a repeated
    // call hits the check above and throws.
    this.target = null;

    target.ivIcon = null;
    target.tvLabel = null;
  }
}
