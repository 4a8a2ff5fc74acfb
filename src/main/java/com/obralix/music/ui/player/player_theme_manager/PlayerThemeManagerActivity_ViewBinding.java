/*
 * Binding class that fills the activity's annotated view fields from the inflated layout and wires
 * the save icon to onClickSave. The constructor finds every required view, failing on a missing
 * id, and keeps the save view so its listener can be removed later. unbind nulls the target and
 * every bound field, detaches the listener and then lets the base binding clean up; a second call
 * throws because the target is already null.
 */
package com.obralix.music.ui.player.player_theme_manager;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class PlayerThemeManagerActivity_ViewBinding extends BaseActivity_ViewBinding {
    private PlayerThemeManagerActivity target;

    private View viewSave;

    public PlayerThemeManagerActivity_ViewBinding(PlayerThemeManagerActivity target, View source) {
        super(target, source);

        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        // One lookup serves both the ivSave field and the onClickSave handler, so the message
        // names both.
        View view = Utils.findRequiredView(source, R.id.ivSave, "field 'ivSave' and method 'onClickSave'");
        target.ivSave = Utils.castView(view, R.id.ivSave, "field 'ivSave'", AppCompatImageView.class);
        // Kept so unbind can remove the click listener.
        viewSave = view;
        // DebouncingOnClickListener ignores rapid repeat taps, so one tap triggers at most one
        // save.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSave();
            }
        });
        target.frBottomNativeAds = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAds'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        PlayerThemeManagerActivity target = this.target;
        // The target is nulled on the first call, so any later call lands here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.viewPager = null;
        target.ivSave = null;
        target.frBottomNativeAds = null;

        viewSave.setOnClickListener(null);
        viewSave = null;

        // Base cleanup runs last, after this class has released its own fields.
        super.unbind();
    }
}
