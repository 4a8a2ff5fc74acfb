/*
 * Attaches a FileMemoryAdapter2.ViewHolder to the views of one inflated folder row, and detaches
 * it again. The constructor finds each view by id in the source layout and assigns it to the
 * matching holder field. unbind sets every one of those fields back to null. An instance is bound
 * once, at construction, and can be unbound once; a second unbind throws.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class FileMemoryAdapter2$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private FileMemoryAdapter2.ViewHolder target;

  /**
   * Any id that is missing from the row, or that points at a view of the wrong type, makes its
   * lookup fail with the quoted field name. The folder layout must therefore contain all ten ids.
   */
  public FileMemoryAdapter2$ViewHolder_ViewBinding(FileMemoryAdapter2.ViewHolder target,
      View source) {
    this.target = target;

    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
    target.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_item_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
    target.ibItemAdd = Utils.findRequiredViewAsType(source, R.id.ib_item_add, "field 'ibItemAdd'", ImageButton.class);
    // The delete button is looked up under ib_delete, not an ib_item_ name like its neighbours.
    target.ibItemDelete = Utils.findRequiredViewAsType(source, R.id.ib_delete, "field 'ibItemDelete'", ImageButton.class);
    target.checkBox = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    // Both containers only need to be some ViewGroup, so any layout class in the row satisfies the
    // cast.
    target.contentFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder_content, "field 'contentFolder'", ViewGroup.class);
    target.containerFolder = Utils.findRequiredViewAsType(source, R.id.container_folder, "field 'containerFolder'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    // The target is cleared first, so a repeated call throws before touching the fields.
    FileMemoryAdapter2.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.ibItemFolderMore = null;
    target.ibItemAdd = null;
    target.ibItemDelete = null;
    target.checkBox = null;
    target.tvCount = null;
    target.vDivLine = null;
    target.contentFolder = null;
    target.containerFolder = null;
  }
}
