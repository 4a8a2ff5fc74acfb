/*
 * Binds a history row's views. The constructor looks up the container, date header, title, URL and
 * delete views in the row and assigns them to the holder's fields; unbind sets them back to null.
 */
package com.obralix.music.ui.browser.history;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ItemBrowserHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ItemBrowserHistoryAdapter.ViewHolder target;

    public ItemBrowserHistoryAdapter$ViewHolder_ViewBinding(ItemBrowserHistoryAdapter.ViewHolder target, View source) {
        this.target = target;

        // A missing id or a mismatched view type throws here, when the row is created.
        target.itemContainer = Utils.findRequiredViewAsType(source, R.id.item_container, "field 'itemContainer'", ViewGroup.class);
        target.tvHeaderDate = Utils.findRequiredViewAsType(source, R.id.tv_header_date, "field 'tvHeaderDate'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvUrl = Utils.findRequiredViewAsType(source, R.id.tv_url, "field 'tvUrl'", TextView.class);
        target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        ItemBrowserHistoryAdapter.ViewHolder target = this.target;
        // A second unbind throws because target was already set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemContainer = null;
        target.tvHeaderDate = null;
        target.tvName = null;
        target.tvUrl = null;
        target.ivDelete = null;
    }
}
