/*
 * Looks up the views of one artist row and stores them in the ViewHolder's fields, then sets those
 * fields back to null on unbind. The row reuses the album item layout ids. Four views are
 * required, iv_item_type is optional, and the divider line is found with a plain lookup.
 */
package com.obralix.music.ui.artist.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ArtistAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the holder until unbind; null afterwards marks the bindings as cleared.
     */
    private ArtistAdapter.ViewHolder target;

    public ArtistAdapter$ViewHolder_ViewBinding(ArtistAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivItemArtistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemArtistArt'", ImageView.class);
        target.tvItemArtistName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemArtistName'", TextView.class);
        target.tvItemArtistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemArtistInfo'", TextView.class);
        target.ibItemArtistMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemArtistMore'", AppCompatImageButton.class);
        // Optional lookup, so ivItemType is null when the inflated layout has no iv_item_type
        // view; bindArtist checks for that null.
        target.ivItemType = Utils.findOptionalViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
        // A plain findViewById gives null when the layout lacks v_div_line, and setBoundPosition
        // checks vDivLine for null before touching it.
        target.vDivLine = source.findViewById(R.id.v_div_line);
    }

    @Override
    public void unbind() {
        ArtistAdapter.ViewHolder target = this.target;
        // Unbinding twice throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemArtistArt = null;
        target.tvItemArtistName = null;
        target.tvItemArtistInfo = null;
        target.ibItemArtistMore = null;
        target.ivItemType = null;
        target.vDivLine = null;
    }
}
