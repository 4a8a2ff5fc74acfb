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

/**
 * Looks up the views of an artist search row and stores them on an
 * ItemSearchAdapter.ViewHolderArtist, then clears them in unbind. The ids are the album-row ids
 * because the adapter inflates the same item_album_list layout for artists, albums, genres and
 * playlists, so the artist fields point at views whose ids say album.
 */
public class ItemSearchAdapter$ViewHolderArtist_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderArtist target;

  public ItemSearchAdapter$ViewHolderArtist_ViewBinding(ItemSearchAdapter.ViewHolderArtist target,
      View source) {
    this.target = target;

    target.ivItemArtistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemArtistArt'", ImageView.class);
    target.tvItemArtistName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemArtistName'", AutoLinkTextView.class);
    target.tvItemArtistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemArtistInfo'", TextView.class);
    target.ibItemArtistMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemArtistMore'", AppCompatImageButton.class);
    // The type icon is optional: when the layout has no iv_item_type view the field is set to null
    // instead of throwing, so code that reads ivItemType must allow null.
    target.ivItemType = Utils.findOptionalViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  public void unbind() {
    ItemSearchAdapter.ViewHolderArtist target = this.target;
    // Calling unbind twice throws; the holder reference is dropped before its fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemArtistArt = null;
    target.tvItemArtistName = null;
    target.tvItemArtistInfo = null;
    target.ibItemArtistMore = null;
    target.ivItemType = null;
    target.vDivLine = null;
  }
}
