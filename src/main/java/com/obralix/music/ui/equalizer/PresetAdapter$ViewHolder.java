/*
 * A holder for preset list rows; its constructor passes BaseViewHolder a null view.
 */
package com.obralix.music.ui.equalizer;

import com.obralix.music.ui.base.BaseViewHolder;

public class PresetAdapter$ViewHolder extends BaseViewHolder {

  protected PresetAdapter$ViewHolder() {
    super(null);
  }
}
