/*
 * Holder type for artist album rows, built with no item view.
 */
package com.obralix.music.ui.artist.details;

import com.obralix.music.ui.base.BaseViewHolder;

public class AlbumOfArtistAdapter$ViewHolder extends BaseViewHolder {
	protected AlbumOfArtistAdapter$ViewHolder() {
		super(null);
	}
}
