/*
 * Fills the view fields of an album selection row holder from its inflated row, and clears them
 * again on unbind. Every field except the divider is looked up with ButterKnife's required-view
 * helper, which throws when the id is missing or holds another type. The divider uses plain
 * findViewById and can end up null. The holder is kept only until unbind, which nulls each field
 * it set and throws if called a second time.
 */
package com.obralix.music.ui.album.list.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;

public class ItemAlbumSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ItemAlbumSelectionAdapter.ViewHolder target;

  public ItemAlbumSelectionAdapter$ViewHolder_ViewBinding(ItemAlbumSelectionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
    target.tvItemAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemAlbumName'", AutoLinkTextView.class);
    target.tvItemAlbumInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemAlbumInfo'", AutoLinkTextView.class);
    target.ibItemAlbumMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemAlbumMore'", AppCompatImageButton.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    // The divider is optional in the layout, so this can leave the field null; setBoundPosition
    // checks for that.
    target.vDivLine = source.findViewById(R.id.v_div_line);
  }

  @Override
  public void unbind() {
    ItemAlbumSelectionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemAlbumArt = null;
    target.tvItemAlbumName = null;
    target.tvItemAlbumInfo = null;
    target.ibItemAlbumMore = null;
    target.checkBox = null;
    target.vDivLine = null;
  }
}
