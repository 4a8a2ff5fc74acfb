/*
 * Binds each view field of an ItemPlaylistAdapter.ViewHolder to its child view in a row layout,
 * and nulls those fields again in unbind. The constructor looks up every field by resource id and
 * type through ButterKnife's Utils, which throws at once if a required view is missing or has the
 * wrong type.
 */
package com.obralix.music.ui.playlist.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ItemPlaylistAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ItemPlaylistAdapter.ViewHolder target;

    public ItemPlaylistAdapter$ViewHolder_ViewBinding(ItemPlaylistAdapter.ViewHolder target, View source) {
        this.target = target;

        // Field names and resource ids differ here (tvItemPlaylistName is read from
        // tv_item_album_name), so a renamed layout id must change both this lookup and the
        // matching @BindView annotation.
        target.tvItemPlaylistName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemPlaylistName'", TextView.class);
        target.ivItemPlaylistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemPlaylistArt'", ImageView.class);
        target.tvItemPlaylistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemPlaylistInfo'", TextView.class);
        target.ibItemPlaylistMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemPlaylistMore'", AppCompatImageButton.class);
        target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
        target.ivItemType = Utils.findRequiredViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        ItemPlaylistAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before nulling the fields makes a second unbind reach the exception
        // above.
        this.target = null;

        target.tvItemPlaylistName = null;
        target.ivItemPlaylistArt = null;
        target.tvItemPlaylistInfo = null;
        target.ibItemPlaylistMore = null;
        target.vDivLine = null;
        target.ivItemType = null;
    }
}
