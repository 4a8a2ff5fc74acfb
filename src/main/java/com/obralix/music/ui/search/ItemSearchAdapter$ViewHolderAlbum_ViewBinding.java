/*
 * Wires the child views of an album search row into the fields of an
 * ItemSearchAdapter.ViewHolderAlbum and clears them again. The constructor looks up each view by
 * id in the inflated row and stores it on the holder; unbind drops the holder and nulls the same
 * fields, and can run only once.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;

public class ItemSearchAdapter$ViewHolderAlbum_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderAlbum target;

  /**
   * Each required lookup throws IllegalStateException naming the field when the id is missing from
   * source or the view has the wrong type, so a layout change fails here, at construction.
   */
  public ItemSearchAdapter$ViewHolderAlbum_ViewBinding(ItemSearchAdapter.ViewHolderAlbum target,
      View source) {
    this.target = target;

    target.ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
    target.tvItemAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemAlbumName'", AutoLinkTextView.class);
    target.tvItemAlbumInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemAlbumInfo'", TextView.class);
    target.ibItemAlbumMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemAlbumMore'", AppCompatImageButton.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  public void unbind() {
    ItemSearchAdapter.ViewHolderAlbum target = this.target;
    // A second unbind fails fast; target is nulled first, which marks this binding as spent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemAlbumArt = null;
    target.tvItemAlbumName = null;
    target.tvItemAlbumInfo = null;
    target.ibItemAlbumMore = null;
    target.vDivLine = null;
  }
}
