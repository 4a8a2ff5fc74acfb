/*
 * Connects each view field of an ExcludeAdapter folder-row holder to the matching child of its
 * inflated row, and clears those fields again on unbind. The constructor looks up ten ids under
 * the source view and stores them in the holder. unbind nulls the same fields and drops the holder
 * reference, so each binding can be unbound once.
 */
package com.obralix.music.ui.exclude.item.exclude.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ExcludeAdapter$FolderViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled in. unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private ExcludeAdapter.FolderViewHolder target;

  public ExcludeAdapter$FolderViewHolder_ViewBinding(ExcludeAdapter.FolderViewHolder target,
      View source) {
    this.target = target;

    // Each lookup finds the id in the row's view tree and casts it to the requested class. The
    // quoted field name is used only in the error raised when the view is missing or has another
    // type.
    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
    target.ibItemDelete = Utils.findRequiredViewAsType(source, R.id.ib_delete, "field 'ibItemDelete'", ImageView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
    // These two fields are plain View, so findRequiredView does no cast.
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    target.ivFolderMore = Utils.findRequiredView(source, R.id.ib_item_folder_more, "field 'ivFolderMore'");
    target.checkBox = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.ibItemAdd = Utils.findRequiredViewAsType(source, R.id.ib_item_add, "field 'ibItemAdd'", ImageButton.class);
    target.contentFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder_content, "field 'contentFolder'", ViewGroup.class);
    target.containerFolder = Utils.findRequiredViewAsType(source, R.id.container_folder, "field 'containerFolder'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local first, so its fields can still be cleared after the member
    // is nulled.
    ExcludeAdapter.FolderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.ibItemDelete = null;
    target.tvCount = null;
    target.vDivLine = null;
    target.ivFolderMore = null;
    target.checkBox = null;
    target.ibItemAdd = null;
    target.contentFolder = null;
    target.containerFolder = null;
  }
}
