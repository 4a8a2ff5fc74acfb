/*
 * Fills the six view fields of an ExcludeAdapter song-row holder from the inflated row by id,
 * casting each to its field type. unbind reverses this by nulling the fields and the stored
 * holder, and it may run only once per binding.
 */
package com.obralix.music.ui.exclude.item.exclude.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ExcludeAdapter$SongViewHolder_ViewBinding implements Unbinder {
  private ExcludeAdapter.SongViewHolder target;

  public ExcludeAdapter$SongViewHolder_ViewBinding(ExcludeAdapter.SongViewHolder target,
      View source) {
    this.target = target;

    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongDelete = Utils.findRequiredViewAsType(source, R.id.ib_delete, "field 'ibItemSongDelete'", ImageView.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    // The divider is kept as a plain View, so it can be any widget type in the layout.
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  public void unbind() {
    ExcludeAdapter.SongViewHolder target = this.target;
    // The second unbind finds target already null and throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongDelete = null;
    target.tvItemSongDuration = null;
    target.vDivLine = null;
  }
}
