/*
 * A Butter Knife binding for the preset row holder: its constructor looks up the required tvTitle
 * TextView in the row view.
 */
package com.obralix.music.ui.equalizer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class PresetAdapter$ViewHolder_ViewBinding implements Unbinder {
  public PresetAdapter$ViewHolder_ViewBinding(PresetAdapter$ViewHolder target, View source) {
    // Butter Knife's lookup raises an error when the id is absent or the view is not a TextView.
    TextView tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // the holder has no field to receive the view
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
