/*
 * Finds the tab preview row's name TextView and its selected and unselected underline views by id,
 * stores them on a PrevTabsAdapter.ViewHolder, and unbind nulls all three.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class PrevTabsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PrevTabsAdapter.ViewHolder target;

  public PrevTabsAdapter$ViewHolder_ViewBinding(PrevTabsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvTabName = Utils.findRequiredViewAsType(source, R.id.tv_prev_tab_name, "field 'tvTabName'", TextView.class);
    target.lineUnselect = Utils.findRequiredView(source, R.id.line_prev_tab_unselect, "field 'lineUnselect'");
    target.lineSelect = Utils.findRequiredView(source, R.id.line_prev_tab_select, "field 'lineSelect'");
  }

  @Override
  public void unbind() {
    PrevTabsAdapter.ViewHolder target = this.target;
    // The target is read into a local and cleared before the fields are nulled, so a repeated call
    // fails here and never touches the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTabName = null;
    target.lineUnselect = null;
    target.lineSelect = null;
  }
}
