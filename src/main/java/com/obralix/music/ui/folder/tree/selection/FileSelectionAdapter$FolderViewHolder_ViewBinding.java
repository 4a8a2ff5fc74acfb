/*
 * Connects a FolderViewHolder to the views of its row layout: the constructor looks up each view
 * by id inside the row and stores it in the matching holder field, and unbind releases those
 * references. unbind may be called only once per binding, after construction.
 */
package com.obralix.music.ui.folder.tree.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class FileSelectionAdapter$FolderViewHolder_ViewBinding implements Unbinder {
  private FileSelectionAdapter.FolderViewHolder target;

  public FileSelectionAdapter$FolderViewHolder_ViewBinding(FileSelectionAdapter.FolderViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view has another type; the quoted
    // field name is used only in that error message.
    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
    target.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_item_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    target.checkBox = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FileSelectionAdapter.FolderViewHolder target = this.target;
    // Clearing target first makes a second unbind fail here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.ibItemFolderMore = null;
    target.tvCount = null;
    target.vDivLine = null;
    target.checkBox = null;
    target.progressBar = null;
  }
}
