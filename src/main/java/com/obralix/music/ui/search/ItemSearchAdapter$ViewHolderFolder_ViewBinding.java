/*
 * Binds the views of a folder search row onto an ItemSearchAdapter.ViewHolderFolder and releases
 * them in unbind. Besides the title, count, avatar and two buttons, it captures two nested groups,
 * rl_folder_content and container_folder, which the holder later toggles so that only the outer
 * container takes row clicks.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;

public class ItemSearchAdapter$ViewHolderFolder_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderFolder target;

  public ItemSearchAdapter$ViewHolderFolder_ViewBinding(ItemSearchAdapter.ViewHolderFolder target,
      View source) {
    this.target = target;

    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", AutoLinkTextView.class);
    // The folder size text view lands in the field tvCount, so the field name does not follow its
    // id.
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
    target.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_item_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
    target.ibItemAdd = Utils.findRequiredViewAsType(source, R.id.ib_item_add, "field 'ibItemAdd'", ImageButton.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    // Both groups are requested as ViewGroup, so any container class in the layout passes the type
    // check.
    target.contentFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder_content, "field 'contentFolder'", ViewGroup.class);
    target.containerFolder = Utils.findRequiredViewAsType(source, R.id.container_folder, "field 'containerFolder'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ItemSearchAdapter.ViewHolderFolder target = this.target;
    // Fails on a second call; target is cleared first so the binding cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.tvCount = null;
    target.ibItemFolderMore = null;
    target.ibItemAdd = null;
    target.vDivLine = null;
    target.contentFolder = null;
    target.containerFolder = null;
  }
}
