/*
 * Fills an item-folder row holder by looking up seven views by id in the row and assigning them to
 * the holder's fields, one per call. unbind() sets those same fields back to null. A binding
 * instance can be unbound only once.
 */
package com.obralix.music.ui.folder.list.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;

public class ItemFolderSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ItemFolderSelectionAdapter.ViewHolder target;

  /**
   * Every lookup is required, so a row layout missing any of these ids fails here rather than
   * leaving a null field behind.
   */
  public ItemFolderSelectionAdapter$ViewHolder_ViewBinding(ItemFolderSelectionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", AutoLinkTextView.class);
    target.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_item_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
    target.ibItemAdd = Utils.findRequiredViewAsType(source, R.id.ib_item_add, "field 'ibItemAdd'", ImageButton.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
    // The divider is looked up as a plain View because the holder only toggles its visibility.
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and cleared before the fields are nulled, so a second unbind
    // call hits the exception instead of repeating the work.
    ItemFolderSelectionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.ibItemFolderMore = null;
    target.ibItemAdd = null;
    target.tvCount = null;
    target.vDivLine = null;
    target.checkBox = null;
  }
}
