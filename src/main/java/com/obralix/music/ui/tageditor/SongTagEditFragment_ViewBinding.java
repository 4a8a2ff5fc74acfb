/*
 * Binds SongTagEditFragment's views from a source view. Each required field is looked up by id and
 * cast, and clickable views get debounced listeners that call the fragment's changeCover,
 * clickFake, save and dismiss. The clickable views are kept in fields so unbind can detach their
 * listeners. unbind nulls every field it set on the fragment and then defers to the base binding,
 * and a second call throws.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class SongTagEditFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Cleared by unbind; a null value marks the bindings as already cleared.
     */
    private SongTagEditFragment target;

    private View ivCoverView;
    private View frLoadingView;
    private View btnOkView;
    private View btnCancelView;
    private View btnChangeCoverView;

    public SongTagEditFragment_ViewBinding(final SongTagEditFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // quoted text names the field in that error.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title1, "field 'tvTitle'", EditText.class);
        target.albumTitle = Utils.findRequiredViewAsType(source, R.id.title2, "field 'albumTitle'", EditText.class);
        target.ed_artist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'ed_artist'", EditText.class);
        target.ed_genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'ed_genre'", EditText.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The cover image is both a field and a click target, so it is found once, cast, and its
        // raw view kept for unbind.
        View view = Utils.findRequiredView(source, R.id.iv_cover_edit_tag, "field 'ivCover' and method 'changeCover'");
        target.ivCover = Utils.castView(view, R.id.iv_cover_edit_tag, "field 'ivCover'", AppCompatImageView.class);
        ivCoverView = view;
        // DebouncingOnClickListener ignores clicks until it re-enables itself on the main thread,
        // so rapid repeat taps collapse into one changeCover call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeCover();
            }
        });
        target.lbAlbum = Utils.findRequiredViewAsType(source, R.id.lb_album, "field 'lbAlbum'", TextView.class);
        target.lbArtist = Utils.findRequiredViewAsType(source, R.id.lb_artist, "field 'lbArtist'", TextView.class);
        target.lbGenre = Utils.findRequiredViewAsType(source, R.id.lb_genre, "field 'lbGenre'", TextView.class);
        target.lbTitle = Utils.findRequiredViewAsType(source, R.id.lb_title, "field 'lbTitle'", TextView.class);
        target.frBottomNativeAds = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAds'", ViewGroup.class);
        // The loading overlay is bound as a field and sends its clicks to clickFake.
        view = Utils.findRequiredView(source, R.id.vg_loading, "field 'frLoading' and method 'clickFake'");
        target.frLoading = Utils.castView(view, R.id.vg_loading, "field 'frLoading'", ViewGroup.class);
        frLoadingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickFake();
            }
        });
        // The OK, cancel and change-cover buttons are not fragment fields. Only their listeners
        // are wired, and each view is kept so unbind can detach it.
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'save'");
        btnOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.save();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'dismiss'");
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dismiss();
            }
        });
        // Both this button and the cover image call changeCover.
        view = Utils.findRequiredView(source, R.id.btn_change_cover, "method 'changeCover'");
        btnChangeCoverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeCover();
            }
        });
    }

    @Override
    public void unbind() {
        SongTagEditFragment target = this.target;
        // A second unbind finds target already null and throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.tvTitle = null;
        target.albumTitle = null;
        target.ed_artist = null;
        target.ed_genre = null;
        target.toolbar = null;
        target.ivCover = null;
        target.lbAlbum = null;
        target.lbArtist = null;
        target.lbGenre = null;
        target.lbTitle = null;
        target.frBottomNativeAds = null;
        target.frLoading = null;

        // Listeners are detached so these views no longer call into the fragment after unbind.
        ivCoverView.setOnClickListener(null);
        ivCoverView = null;
        frLoadingView.setOnClickListener(null);
        frLoadingView = null;
        btnOkView.setOnClickListener(null);
        btnOkView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btnChangeCoverView.setOnClickListener(null);
        btnChangeCoverView = null;

        super.unbind();
    }
}
