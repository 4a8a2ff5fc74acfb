/*
 * Copies the views of a genre search row into an ItemSearchAdapter.ViewHolderGenre and clears them
 * on unbind; the row reuses the album-list ids because genres are inflated from the same layout as
 * albums.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;

public class ItemSearchAdapter$ViewHolderGenre_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderGenre target;

  public ItemSearchAdapter$ViewHolderGenre_ViewBinding(ItemSearchAdapter.ViewHolderGenre target,
      View source) {
    this.target = target;

    target.ivItemArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemArt'", ImageView.class);
    target.tvItemName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemName'", AutoLinkTextView.class);
    target.tvItemInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemInfo'", TextView.class);
    // The more button is requested as a plain ImageButton, while the album and artist bindings ask
    // for AppCompatImageButton at the same id; an AppCompatImageButton also passes this check
    // since it extends ImageButton.
    target.ibItemMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemMore'", ImageButton.class);
    // Optional lookup: a row without iv_item_type leaves ivItemType null instead of failing
    // construction.
    target.ivItemType = Utils.findOptionalViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  public void unbind() {
    ItemSearchAdapter.ViewHolderGenre target = this.target;
    // A repeated unbind throws; the target reference is dropped before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemArt = null;
    target.tvItemName = null;
    target.tvItemInfo = null;
    target.ibItemMore = null;
    target.ivItemType = null;
    target.vDivLine = null;
  }
}
