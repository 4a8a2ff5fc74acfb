/*
 * Binds the fragment's toolbar, delete-all icon, list, empty view and search box by id from the
 * inflated view, after the base binding has run, and nulls them again on unbind.
 * findRequiredViewAsType throws, naming the field, if a view is missing or has the wrong type.
 */
package com.obralix.music.ui.browser.bookmark;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class BrowserBookmarkFragment_ViewBinding extends BaseFragment_ViewBinding {

    private BrowserBookmarkFragment target;

    public BrowserBookmarkFragment_ViewBinding(BrowserBookmarkFragment target, View source) {
        // The base class binds its own fields first.
        super(target, source);

        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.ivDeleteAll = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDeleteAll'", AppCompatImageView.class);
        target.rvBookmarks = Utils.findRequiredViewAsType(source, R.id.rv_bookmarks, "field 'rvBookmarks'", RecyclerView.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyAdView'", EmptyAdView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    }

    @Override
    public void unbind() {
        BrowserBookmarkFragment target = this.target;

        // target doubles as the bound flag, since the first unbind nulls it, so a second unbind
        // throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.toolbar = null;
        target.ivDeleteAll = null;
        target.rvBookmarks = null;
        target.emptyAdView = null;
        target.searchView = null;

        // Base bindings are released after this class's own fields.
        super.unbind();
    }

}
