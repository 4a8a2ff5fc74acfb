/*
 * Item holder built with no view: its constructor hands null to BaseViewHolder.
 */
package com.obralix.music.ui.playlist.adapter;

import com.obralix.music.ui.base.BaseViewHolder;

public class AlbumSelectAdapter$ViewHolder extends BaseViewHolder {
    protected AlbumSelectAdapter$ViewHolder() {
        super(null);
    }
}
