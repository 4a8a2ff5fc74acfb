/*
 * Wires the four views of an album row into the fields of AlbumAdapter.ViewHolder and releases
 * them again. ButterKnife.bind in the holder's constructor looks this class up for the holder. The
 * constructor fills the fields from source, and unbind, which may run once, nulls them.
 */
package com.obralix.music.ui.album.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

/**
 * Binding for the album row holder; a missing view throws.
 */
public class AlbumAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind, which uses it as its already-cleared
     * flag.
     */
    private AlbumAdapter.ViewHolder target;

    public AlbumAdapter$ViewHolder_ViewBinding(AlbumAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException when the id is absent from source or the view
        // has another class, and the quoted text names the field in that message.
        target.ivItemArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemArt'", ImageView.class);
        target.tvItemName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemName'", TextView.class);
        target.tvItemInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemInfo'", TextView.class);
        target.ibItemMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemMore'", AppCompatImageButton.class);
    }

    @Override
    public void unbind() {
        AlbumAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means a second unbind call throws instead of running
        // twice.
        this.target = null;

        target.ivItemArt = null;
        target.tvItemName = null;
        target.tvItemInfo = null;
        target.ibItemMore = null;
    }
}
