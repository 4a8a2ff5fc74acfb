/*
 * Binds the history fragment's views. The constructor runs the base binding first, then looks up
 * each required view in the inflated layout and assigns it to the fragment's fields. unbind clears
 * those fields and then the base bindings.
 */
package com.obralix.music.ui.browser.history;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class BrowserHistoryFragment_ViewBinding extends BaseFragment_ViewBinding {
    private BrowserHistoryFragment target;

    public BrowserHistoryFragment_ViewBinding(BrowserHistoryFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws when the id is missing from the layout or the view has a
        // different type, so layout mismatches fail at bind time.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.ivDeleteAll = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDeleteAll'", AppCompatImageView.class);
        target.rvHistories = Utils.findRequiredViewAsType(source, R.id.rv_histories, "field 'rvHistories'", RecyclerView.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyAdView'", EmptyAdView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    }

    @Override
    public void unbind() {
        BrowserHistoryFragment target = this.target;
        // target is cleared before the fields, so a second unbind throws IllegalStateException
        // instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.ivDeleteAll = null;
        target.rvHistories = null;
        target.emptyAdView = null;
        target.searchView = null;

        // The base bindings are released last, after this class's own fields are cleared.
        super.unbind();
    }
}
