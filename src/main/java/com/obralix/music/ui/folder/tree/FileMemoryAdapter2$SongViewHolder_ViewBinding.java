/*
 * Connects a FileMemoryAdapter2.SongViewHolder to the views of one inflated song row, and later
 * disconnects it. The constructor finds each view in the source layout by id and stores it in the
 * holder field with the same role. unbind sets every one of those fields back to null.
 * Construction must come first, and unbind can run only once per instance, because a second call
 * finds the target already cleared and throws.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class FileMemoryAdapter2$SongViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. It becomes null once unbind has run, which is how a repeated unbind is
   * detected.
   */
  private FileMemoryAdapter2.SongViewHolder target;

  /**
   * Each required lookup fails with the quoted field description if the id is missing from the row
   * or belongs to a view of another type. A layout missing one of these ids therefore breaks here
   * rather than at first use.
   */
  public FileMemoryAdapter2$SongViewHolder_ViewBinding(FileMemoryAdapter2.SongViewHolder target,
      View source) {
    this.target = target;

    target.ivItemSongVisualization = Utils.findRequiredViewAsType(source, R.id.iv_item_song_visualization, "field 'ivItemSongVisualization'", ImageView.class);
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    target.rlSong = Utils.findRequiredViewAsType(source, R.id.rl_song, "field 'rlSong'", RelativeLayout.class);
    target.checkbox = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.ivWave = Utils.findRequiredViewAsType(source, R.id.iv_wave, "field 'ivWave'", ImageView.class);
    // vDivLine is typed only as View, so it is fetched without a cast.
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  public void unbind() {
    // The reference is read and cleared before any field is touched, so on a second call the
    // exception fires before anything is reset.
    FileMemoryAdapter2.SongViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongVisualization = null;
    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongMore = null;
    target.tvItemSongDuration = null;
    target.rlSong = null;
    target.checkbox = null;
    target.ivWave = null;
    target.vDivLine = null;
  }
}
