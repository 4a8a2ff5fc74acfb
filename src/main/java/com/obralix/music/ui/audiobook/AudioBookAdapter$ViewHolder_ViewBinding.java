/*
 * Wires the views of one audiobook list row into the adapter's row holder and later releases them.
 * The constructor looks up each required child of the inflated row by id, checks its type and
 * stores it in the matching holder field. unbind clears the same fields so the holder no longer
 * references the row's views. unbind may run once per binding object; a second call throws.
 */
package com.obralix.music.ui.audiobook;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class AudioBookAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a repeated unbind is detected.
   */
  private AudioBookAdapter.ViewHolder holder;

  /**
   * A view missing from the layout or of another type makes the lookup throw with the quoted field
   * name in its message, so the row layout must contain every id listed here.
   */
  public AudioBookAdapter$ViewHolder_ViewBinding(AudioBookAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.ivItemSongVisualization = Utils.findRequiredViewAsType(source, R.id.iv_item_song_visualization, "field 'ivItemSongVisualization'", ImageView.class);
    holder.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    holder.playProgress = Utils.findRequiredViewAsType(source, R.id.playProgress, "field 'playProgress'", ProgressBar.class);
    holder.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    holder.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    holder.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
    holder.ibItemSongDel = Utils.findRequiredViewAsType(source, R.id.ib_item_song_del, "field 'ibItemSongDel'", ImageButton.class);
    holder.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    holder.ivDrag = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_drag, "field 'ivDrag'", ImageView.class);
    holder.rlSong = Utils.findRequiredViewAsType(source, R.id.rl_song, "field 'rlSong'", RelativeLayout.class);
    // The checkbox id is resolved through a different R class than the other ids, so the row
    // layout must use exactly that id for its checkbox.
    holder.checkbox = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    AudioBookAdapter.ViewHolder holder = this.holder;
    // Throws on a second call instead of clearing fields twice.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.ivItemSongVisualization = null;
    holder.ivItemSongAvatar = null;
    holder.playProgress = null;
    holder.tvItemSongTitle = null;
    holder.tvItemSongArtist = null;
    holder.ibItemSongMore = null;
    holder.ibItemSongDel = null;
    holder.tvItemSongDuration = null;
    holder.ivDrag = null;
    holder.rlSong = null;
    holder.checkbox = null;
  }
}
