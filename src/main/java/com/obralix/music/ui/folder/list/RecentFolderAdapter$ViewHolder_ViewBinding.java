/*
 * Binding for RecentFolderAdapter$ViewHolder: the constructor requires an ImageView with id
 * iv_item_folder_avatar in the source view and fails with an error naming ivItemFolderAvatar if it
 * is absent, while unbind always throws IllegalStateException reporting the bindings as already
 * cleared.
 */
package com.obralix.music.ui.folder.list;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class RecentFolderAdapter$ViewHolder_ViewBinding implements Unbinder {
    public RecentFolderAdapter$ViewHolder_ViewBinding(RecentFolderAdapter$ViewHolder target, View source) {

        ImageView avatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
