/*
 * A view holder subclass whose protected no-argument constructor passes a null view to its base
 * class.
 */
package com.obralix.music.ui.player.fragments.playing;

import com.obralix.music.ui.base.BaseViewHolder;

public class PlayingAdapter$ViewHolder extends BaseViewHolder {

    protected PlayingAdapter$ViewHolder() {
        super(null);
    }
}
