/*
 * Attaches an MStyleAdapter.ViewHolder to its accent view, found by id v_accent as a plain View,
 * and unbind clears that field; a second unbind throws because target is already null.
 */
package com.obralix.music.ui.theme;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class MStyleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MStyleAdapter.ViewHolder target;

  public MStyleAdapter$ViewHolder_ViewBinding(MStyleAdapter.ViewHolder target, View source) {
    this.target = target;

    target.cirAccent = Utils.findRequiredView(source, R.id.v_accent, "field 'cirAccent'");
  }

  @Override
  public void unbind() {
    MStyleAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cirAccent = null;
  }
}
