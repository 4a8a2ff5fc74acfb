/*
 * Attaches the six views of a song search row to an ItemSearchAdapter.ViewHolderSong and detaches
 * them on unbind, which may be called only once.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;

public class ItemSearchAdapter$ViewHolderSong_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderSong target;

  public ItemSearchAdapter$ViewHolderSong_ViewBinding(ItemSearchAdapter.ViewHolderSong target,
      View source) {
    this.target = target;

    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", AutoLinkTextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    // The view found at ib_item_song_more is stored as ivMoreMenu and must be an ImageButton or
    // the lookup throws.
    target.ivMoreMenu = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ivMoreMenu'", ImageButton.class);
    // The divider is fetched without a type check, as a plain View, since only its visibility is
    // changed.
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  public void unbind() {
    ItemSearchAdapter.ViewHolderSong target = this.target;
    // Repeated unbind fails with IllegalStateException; target is nulled before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.tvItemSongDuration = null;
    target.ivMoreMenu = null;
    target.vDivLine = null;
  }
}
