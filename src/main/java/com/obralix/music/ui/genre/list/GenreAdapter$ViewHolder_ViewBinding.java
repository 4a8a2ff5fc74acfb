/*
 * Fills and clears GenreAdapter.ViewHolder's view fields for ButterKnife. Art, name, info and the
 * more button are required, so binding fails if any is absent. The type icon and divider are
 * looked up optionally and stay null in layouts without them, which is why the adapter checks them
 * before use.
 */
package com.obralix.music.ui.genre.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

/**
 * Implements Unbinder directly with no base binding, so unbind clears only the fields listed here.
 */
public class GenreAdapter$ViewHolder_ViewBinding implements Unbinder {
    private GenreAdapter.ViewHolder target;

    public GenreAdapter$ViewHolder_ViewBinding(GenreAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivItemArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemArt'", ImageView.class);
        target.tvItemName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemName'", TextView.class);
        target.tvItemInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemInfo'", TextView.class);
        target.ibItemMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemMore'", ImageButton.class);
        target.ivItemType = Utils.findOptionalViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
        target.vDivLine = source.findViewById(R.id.v_div_line);
    }

    @Override
    public void unbind() {
        GenreAdapter.ViewHolder target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemArt = null;
        target.tvItemName = null;
        target.tvItemInfo = null;
        target.ibItemMore = null;
        target.ivItemType = null;
        target.vDivLine = null;
    }
}
