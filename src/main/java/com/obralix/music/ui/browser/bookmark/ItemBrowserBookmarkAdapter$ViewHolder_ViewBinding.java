/*
 * Looks up a bookmark row's container, name text, URL text and menu icon by id, assigns them to
 * the view holder's fields, and nulls them on unbind. If a view is missing or has the wrong type,
 * findRequiredViewAsType throws with the field name in the message.
 */
package com.obralix.music.ui.browser.bookmark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ItemBrowserBookmarkAdapter$ViewHolder_ViewBinding implements Unbinder {

    private ItemBrowserBookmarkAdapter.ViewHolder target;

    public ItemBrowserBookmarkAdapter$ViewHolder_ViewBinding(ItemBrowserBookmarkAdapter.ViewHolder target, View source) {
        this.target = target;

        target.itemContainer = Utils.findRequiredViewAsType(source, R.id.item_container, "field 'itemContainer'", ViewGroup.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvUrl = Utils.findRequiredViewAsType(source, R.id.tv_url, "field 'tvUrl'", TextView.class);
        target.ivMoreMenu = Utils.findRequiredViewAsType(source, R.id.iv_menu_more, "field 'ivMoreMenu'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        ItemBrowserBookmarkAdapter.ViewHolder target = this.target;

        // target doubles as the bound flag: a second unbind throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.itemContainer = null;
        target.tvName = null;
        target.tvUrl = null;
        target.ivMoreMenu = null;
    }

}
