/*
 * View holder type on the shared base holder, with no views of its own.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import com.obralix.music.ui.base.BaseViewHolder;

public class SongSelectAdapter$ViewHolder extends BaseViewHolder {
    protected SongSelectAdapter$ViewHolder() {
        super(null);
    }
}
