/*
 * Binds the views of a playlist search row, which uses the shared album-list ids, into an
 * ItemSearchAdapter.ViewHolderPlaylist and nulls them in unbind.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;

public class ItemSearchAdapter$ViewHolderPlaylist_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderPlaylist target;

  public ItemSearchAdapter$ViewHolderPlaylist_ViewBinding(ItemSearchAdapter.ViewHolderPlaylist target,
      View source) {
    this.target = target;

    // Lookup order does not matter: each call searches source by id on its own, so the name being
    // fetched before the art has no effect.
    target.tvItemPlaylistName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemPlaylistName'", AutoLinkTextView.class);
    target.ivItemPlaylistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemPlaylistArt'", ImageView.class);
    target.tvItemPlaylistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemPlaylistInfo'", TextView.class);
    target.ibItemPlaylistMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemPlaylistMore'", AppCompatImageButton.class);
    // Unlike the artist and genre bindings, the type icon is required here, so inflating a
    // playlist row without iv_item_type makes this constructor throw IllegalStateException.
    target.ivItemType = Utils.findRequiredViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  public void unbind() {
    ItemSearchAdapter.ViewHolderPlaylist target = this.target;
    // Throws on a second call; clearing target first marks the binding as used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvItemPlaylistName = null;
    target.ivItemPlaylistArt = null;
    target.tvItemPlaylistInfo = null;
    target.ibItemPlaylistMore = null;
    target.ivItemType = null;
    target.vDivLine = null;
  }
}
