/*
 * ButterKnife Unbinder for FileMemoryAdapter$ViewHolder. Its constructor looks up the required
 * item_name_folder text view in the row, and a missing or mistyped view raises an error naming the
 * field title.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class FileMemoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  public FileMemoryAdapter$ViewHolder_ViewBinding(FileMemoryAdapter$ViewHolder target,
      View source) {
    TextView titleView = Utils.findRequiredViewAsType(source, R.id.item_name_folder, "field 'title'", TextView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
