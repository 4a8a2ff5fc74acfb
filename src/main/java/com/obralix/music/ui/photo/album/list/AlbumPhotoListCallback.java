/*
 * Fixes the generic two-event item callback to AlbumPhoto items and adds no methods of its own.
 */
package com.obralix.music.ui.photo.album.list;

import com.obralix.music.data.models.photo.AlbumPhoto;

public interface AlbumPhotoListCallback extends ListItemCallback<AlbumPhoto> {
}
