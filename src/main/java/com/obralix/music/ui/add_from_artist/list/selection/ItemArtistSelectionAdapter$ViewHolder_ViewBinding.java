/*
 * Binds the artist-selection row's views into its ViewHolder fields and clears them again on
 * unbind. The constructor looks up each view by id in the row layout and casts it to the field's
 * type. unbind then releases those references and can run only once.
 */
package com.obralix.music.ui.add_from_artist.list.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;

public class ItemArtistSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ItemArtistSelectionAdapter.ViewHolder target;

    /**
     * Each lookup is required, so a row layout missing any of these ids makes construction fail
     * rather than leave a field null. The quoted string names the field in that failure's message.
     */
    public ItemArtistSelectionAdapter$ViewHolder_ViewBinding(ItemArtistSelectionAdapter.ViewHolder target, View source) {
        this.target = target;
        target.ivItemArtistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemArtistArt'", ImageView.class);
        target.tvItemArtistName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemArtistName'", AutoLinkTextView.class);
        target.tvItemArtistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemArtistInfo'", TextView.class);
        target.ibItemArtistMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemArtistMore'", ImageButton.class);
        target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
        target.checkBox = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkBox'", CheckBox.class);
        target.ivItemType = Utils.findRequiredViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        ItemArtistSelectionAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a second unbind call hit the check above and
        // throw.
        this.target = null;

        target.ivItemArtistArt = null;
        target.tvItemArtistName = null;
        target.tvItemArtistInfo = null;
        target.ibItemArtistMore = null;
        target.vDivLine = null;
        target.checkBox = null;
        target.ivItemType = null;
    }
}
