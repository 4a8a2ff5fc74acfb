package com.obralix.music.ui.playlist.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class AlbumSelectAdapter$ViewHolder_ViewBinding implements Unbinder {

    /**
     * The lookup throws if the layout has no view with this id.
     */
    public AlbumSelectAdapter$ViewHolder_ViewBinding(AlbumSelectAdapter$ViewHolder target, View source) {
        ImageView ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
        // The holder has no field to bind the view to, so binding always fails after the lookup
        throw null;
    }

    /**
     * Always throws: this binding keeps no target to clear.
     */
    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
