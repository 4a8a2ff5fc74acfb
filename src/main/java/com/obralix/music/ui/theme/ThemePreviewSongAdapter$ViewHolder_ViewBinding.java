/*
 * Binds the preview row's views onto a ThemePreviewSongAdapter.ViewHolder and clears them again.
 * The constructor looks up each view by id and casts it to the field's type; unbind nulls the same
 * six fields.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ThemePreviewSongAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ThemePreviewSongAdapter.ViewHolder holder;

  public ThemePreviewSongAdapter$ViewHolder_ViewBinding(ThemePreviewSongAdapter.ViewHolder holder, View view) {
    this.holder = holder;
    // findRequiredViewAsType throws IllegalStateException when an id is missing from the inflated
    // view, so a layout lacking any of these views fails at bind time.
    holder.ivItemSongAvatar = Utils.findRequiredViewAsType(view, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    holder.tvItemSongTitle = Utils.findRequiredViewAsType(view, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    holder.tvItemSongArtist = Utils.findRequiredViewAsType(view, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    holder.ibItemSongMore = Utils.findRequiredViewAsType(view, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageView.class);
    holder.rlSong = Utils.findRequiredViewAsType(view, R.id.rl_song, "field 'rlSong'", RelativeLayout.class);
    holder.iv_wave = Utils.findRequiredViewAsType(view, R.id.iv_wave, "field 'iv_wave'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The holder reference doubles as a bound flag. It is nulled before the fields, so a second
    // unbind throws instead of clearing twice.
    ThemePreviewSongAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.ivItemSongAvatar = null;
    holder.tvItemSongTitle = null;
    holder.tvItemSongArtist = null;
    holder.ibItemSongMore = null;
    holder.rlSong = null;
    holder.iv_wave = null;
  }
}
