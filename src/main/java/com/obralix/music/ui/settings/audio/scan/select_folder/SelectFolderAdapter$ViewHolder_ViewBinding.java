/*
 * Binds the row views of a SelectFolderAdapter.ViewHolder to the holder's fields, and unbind()
 * sets them back to null. Each lookup is required, so a row layout that lacks any of these ids
 * fails while the holder is being constructed. unbind() can run only once; a second call throws
 * because target has already been cleared.
 */
package com.obralix.music.ui.settings.audio.scan.select_folder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class SelectFolderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectFolderAdapter.ViewHolder target;

  public SelectFolderAdapter$ViewHolder_ViewBinding(SelectFolderAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
    // The divider is kept as a plain View, so it is looked up without a type cast.
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    // The checkbox id comes from the io.paperdb R class and not from the app's own R, so the row
    // layout must use that same id.
    target.checkBox = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.tvNumberSong = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvNumberSong'", TextView.class);
    target.contentFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder_content, "field 'contentFolder'", ViewGroup.class);
    target.containerFolder = Utils.findRequiredViewAsType(source, R.id.container_folder, "field 'containerFolder'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SelectFolderAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.vDivLine = null;
    target.checkBox = null;
    target.tvNumberSong = null;
    target.contentFolder = null;
    target.containerFolder = null;
  }
}
