/*
 * Connects the three views of an ExcludeAdapter header-row holder (title, add-all and delete-all
 * icons) to the ids in the inflated header layout. unbind later nulls them and the holder
 * reference, and a repeated unbind throws.
 */
package com.obralix.music.ui.exclude.item.exclude.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ExcludeAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private ExcludeAdapter.HeaderViewHolder target;

  public ExcludeAdapter$HeaderViewHolder_ViewBinding(ExcludeAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add_all, "field 'ivAdd'", AppCompatImageView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete_all, "field 'ivDelete'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    ExcludeAdapter.HeaderViewHolder target = this.target;
    // A null target means unbind already ran for this binding, so this call fails instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivAdd = null;
    target.ivDelete = null;
  }
}
