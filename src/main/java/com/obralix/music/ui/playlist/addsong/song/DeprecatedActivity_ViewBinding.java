/*
 * Butter Knife binder for the deprecated playlist screen. The constructor lets the base binder
 * bind first, then looks up each annotated view by resource id, writes it into the activity's
 * fields and wires the create button to onCreatePlaylist. unbind reverses this and may run only
 * once.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class DeprecatedActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Cleared by unbind; null marks the binding as already released.
     */
    private DeprecatedActivity target;

    /**
     * Kept so that unbind can remove the click listener.
     */
    private View clickableView;

    public DeprecatedActivity_ViewBinding(DeprecatedActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.toolbarSongToPl = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarSongToPl'", Toolbar.class);
        target.appBarSongToPl = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarSongToPl'", LinearLayout.class);
        target.rvSongToPlData = Utils.findRequiredViewAsType(source, R.id.rv_song_to_pl_data, "field 'rvSongToPlData'", RecyclerView.class);
        // The button is looked up once and used both for the field and for the click listener.
        View view = Utils.findRequiredView(source, R.id.fab_create_playlist, "field 'fabCreatePlaylist' and method 'onCreatePlaylist'");
        target.fabCreatePlaylist = Utils.castView(view, R.id.fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionButton.class);
        clickableView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, on top of the showing-dialog guard
        // in onCreatePlaylist.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCreatePlaylist();
            }
        });
        target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        target.ivSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongToPlNoPl'", ImageView.class);
        target.tvSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongToPlNoPl'", TextView.class);
        target.searchBoxContain = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'searchBoxContain'", LinearLayout.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        DeprecatedActivity target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarSongToPl = null;
        target.appBarSongToPl = null;
        target.rvSongToPlData = null;
        target.fabCreatePlaylist = null;
        target.container = null;
        target.llAdsContainerEmptySong = null;
        target.ivSongToPlNoPl = null;
        target.tvSongToPlNoPl = null;
        target.searchBoxContain = null;
        target.toolbarTitle = null;

        // Removing the listener means the button no longer references the activity through the
        // anonymous class.
        clickableView.setOnClickListener(null);
        clickableView = null;

        // Base bindings are released last, after this class's own fields.
        super.unbind();
    }
}
