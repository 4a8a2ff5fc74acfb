/*
 * Binding class for AddShortcutFragment. The constructor first lets the base class bind its own
 * fields, then looks up each required view by id in the inflated layout and assigns it to the
 * matching fragment field. unbind reverses this by clearing the target reference and every field,
 * then calling the base unbind. The fragment's null checks rely on these fields being null after
 * onDestroyView.
 */
package com.obralix.music.shortcut.add;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class AddShortcutFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AddShortcutFragment target;

    public AddShortcutFragment_ViewBinding(AddShortcutFragment target, View source) {
        super(target, source);
        this.target = target;

        // Utils.findRequiredViewAsType throws if the id is missing or the view has another type;
        // the quoted field name appears in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
        target.tvPLayList = Utils.findRequiredViewAsType(source, R.id.tv_playlist, "field 'tvPLayList'", TextView.class);
        target.rvPlayList = Utils.findRequiredViewAsType(source, R.id.rv_playlist, "field 'rvPlayList'", RecyclerView.class);
        target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'tvAlbum'", TextView.class);
        target.rvAlbum = Utils.findRequiredViewAsType(source, R.id.rv_album, "field 'rvAlbum'", RecyclerView.class);
        target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_artist, "field 'tvArtist'", TextView.class);
        target.rvArtist = Utils.findRequiredViewAsType(source, R.id.rv_artist, "field 'rvArtist'", RecyclerView.class);
        target.tvFolder = Utils.findRequiredViewAsType(source, R.id.tv_folder, "field 'tvFolder'", TextView.class);
        target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rv_folder, "field 'rvFolder'", RecyclerView.class);
        target.tvGenre = Utils.findRequiredViewAsType(source, R.id.tv_genre, "field 'tvGenre'", TextView.class);
        target.rvGenre = Utils.findRequiredViewAsType(source, R.id.rv_genre, "field 'rvGenre'", RecyclerView.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyAdView'", EmptyAdView.class);
        target.contentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentView'", ViewGroup.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.containerAllSongs = Utils.findRequiredViewAsType(source, R.id.ll_all_songs, "field 'containerAllSongs'", ViewGroup.class);
        target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        AddShortcutFragment target = this.target;
        // A second unbind throws, because the first call clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the fragment's references to the destroyed view tree and makes
        // its null checks skip UI work.
        target.toolbar = null;
        target.tvPLayList = null;
        target.rvPlayList = null;
        target.tvAlbum = null;
        target.rvAlbum = null;
        target.tvArtist = null;
        target.rvArtist = null;
        target.tvFolder = null;
        target.rvFolder = null;
        target.tvGenre = null;
        target.rvGenre = null;
        target.emptyAdView = null;
        target.contentView = null;
        target.progressBar = null;
        target.containerAllSongs = null;
        target.frBottomNativeAd = null;

        // The base class fields are cleared last, after this class's own.
        super.unbind();
    }
}
