/*
 * Binds ExcludeFragment's list, empty-ad view and add button from the source view after the base
 * binding. unbind clears them, then calls the base unbind.
 */
package com.obralix.music.ui.exclude.item.exclude;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class ExcludeFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * The stored target marks the bound state. After unbind nulls it, a second call throws
     * IllegalStateException.
     */
    private ExcludeFragment target16;

    public ExcludeFragment_ViewBinding(ExcludeFragment target, View source) {
        super(target, source);
        this.target16 = target;

        // Each lookup throws if its id is missing from the source view, so the layout must contain
        // all three.
        target.rvExInSongs = Utils.findRequiredViewAsType(source, R.id.rv_ex_in_songs, "field 'rvExInSongs'", RecyclerView.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
        target.floatingAdd = Utils.findRequiredViewAsType(source, R.id.flt_add, "field 'floatingAdd'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        ExcludeFragment target16 = this.target16;
        if (target16 == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target16 = null;

        target16.rvExInSongs = null;
        target16.emptyAdView = null;
        target16.floatingAdd = null;
        // The base unbind runs after this class's own fields are nulled.
        super.unbind();
    }
}
