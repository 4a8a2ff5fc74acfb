/*
 * Looks up the nine views of a folder row by id, checks their types, and stores them in the fields
 * of FolderAdapter.ViewHolder. Each lookup uses ButterKnife's required-view helper, so a row
 * layout without one of these ids fails at binding time instead of leaving a null field. `tvCount`
 * is filled from the `tv_item_folder_size` id. `itemContainer` is not set here; the holder finds
 * it itself. unbind nulls all nine fields and can run only once.
 */
package com.obralix.music.ui.folder.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class FolderAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FolderAdapter.ViewHolder target;

    public FolderAdapter$ViewHolder_ViewBinding(FolderAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
        target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
        target.tvPinFolder = Utils.findRequiredViewAsType(source, R.id.tv_pin_folder, "field 'tvPinFolder'", TextView.class);
        target.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_item_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
        target.ibItemAdd = Utils.findRequiredViewAsType(source, R.id.ib_item_add, "field 'ibItemAdd'", ImageButton.class);
        // The field name and the view id differ; the description string quotes the field name.
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
        target.contentFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder_content, "field 'contentFolder'", ViewGroup.class);
        target.containerFolder = Utils.findRequiredViewAsType(source, R.id.container_folder, "field 'containerFolder'", ViewGroup.class);
        // The divider needs no type check because the holder uses it only as a plain View.
        target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    }

    @Override
    public void unbind() {
        FolderAdapter.ViewHolder target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemFolderAvatar = null;
        target.tvItemFolderTitle = null;
        target.tvPinFolder = null;
        target.ibItemFolderMore = null;
        target.ibItemAdd = null;
        target.tvCount = null;
        target.contentFolder = null;
        target.containerFolder = null;
        target.vDivLine = null;
    }
}
