/*
 * Connects a SongViewHolder to the views of its song row: the constructor finds each view by id
 * under source and assigns it to the holder field of the same role, and unbind drops those
 * references. A binding can be unbound once; later calls throw.
 */
package com.obralix.music.ui.folder.tree.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class FileSelectionAdapter$SongViewHolder_ViewBinding implements Unbinder {
  private FileSelectionAdapter.SongViewHolder target;

  public FileSelectionAdapter$SongViewHolder_ViewBinding(FileSelectionAdapter.SongViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes this throw with the quoted field name in its
    // message, so the layout must hold all six views.
    target.ivSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivSongAvatar'", ImageView.class);
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvSongTitle'", TextView.class);
    target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvSongArtist'", TextView.class);
    target.tvSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvSongDuration'", TextView.class);
    target.ivSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ivSongMore'", ImageButton.class);
    target.checkBox = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    FileSelectionAdapter.SongViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields so the guard above catches repeat calls.
    this.target = null;

    target.ivSongAvatar = null;
    target.tvSongTitle = null;
    target.tvSongArtist = null;
    target.tvSongDuration = null;
    target.ivSongMore = null;
    target.checkBox = null;
  }
}
