/*
 * Binding for the artist album row holder. The constructor fetches the required cover image view,
 * which ButterKnife rejects with an exception when it is missing, and unbind always throws
 * IllegalStateException.
 */
package com.obralix.music.ui.artist.details;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class AlbumOfArtistAdapter$ViewHolder_ViewBinding implements Unbinder {

  public AlbumOfArtistAdapter$ViewHolder_ViewBinding(AlbumOfArtistAdapter$ViewHolder target,
      View source) {
    ImageView ivItemAlbumAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_album_cover, "field 'ivItemAlbumAvatar'", ImageView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
