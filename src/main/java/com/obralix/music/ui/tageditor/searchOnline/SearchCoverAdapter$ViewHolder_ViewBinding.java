/*
 * Binds the ivPhoto view of a SearchCoverAdapter.ViewHolder from its item view and releases it on
 * unbind.
 */
package com.obralix.music.ui.tageditor.searchOnline;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class SearchCoverAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SearchCoverAdapter.ViewHolder target;

    public SearchCoverAdapter$ViewHolder_ViewBinding(SearchCoverAdapter.ViewHolder target, View source) {
        this.target = target;

        // Throws if the item layout has no ImageView with this id; the quoted text names the field
        // in that error.
        target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
    }

    @Override
    public void unbind() {
        SearchCoverAdapter.ViewHolder target = this.target;
        // A second unbind fails loudly instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPhoto = null;
    }
}
