/*
 * ButterKnife Unbinder for FileMemoryAdapter$SongViewHolder. Its constructor looks up the required
 * iv_item_song_visualization image view in the row, and a missing or mistyped view raises an error
 * naming ivItemSongVisualization.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class FileMemoryAdapter$SongViewHolder_ViewBinding implements Unbinder {
  public FileMemoryAdapter$SongViewHolder_ViewBinding(FileMemoryAdapter$SongViewHolder target,
      View source) {
    ImageView visualizationView = Utils.findRequiredViewAsType(source, R.id.iv_item_song_visualization, "field 'ivItemSongVisualization'", ImageView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
