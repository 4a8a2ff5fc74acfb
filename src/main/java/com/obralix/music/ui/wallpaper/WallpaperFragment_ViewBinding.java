/*
 * Connects WallpaperFragment's annotated fields and click handlers to the inflated view tree, and
 * undoes that on unbind. The constructor looks up each view by id and casts it into the fragment's
 * field. For clickable views it also installs a debouncing listener that calls the matching
 * handler, and keeps the view here so unbind can remove the listener. ButterKnife.bind in the
 * fragment's onCreateView builds this object, and the returned Unbinder calls unbind from
 * onDestroyView.
 */
package com.obralix.music.ui.wallpaper;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class WallpaperFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Non-null from construction until unbind; unbind uses the null value to detect a second call.
     */
    private WallpaperFragment target;

    /**
     * These clickable views are held only so unbind can clear their listeners. The back view and
     * the root container have no field in the fragment.
     */
    private View viewSetWallpaper;
    private View viewNextBg;
    private View viewRootContainer;
    private View viewBack;
    private View viewPreBg;

    public WallpaperFragment_ViewBinding(final WallpaperFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, and the message names the
        // field or method from the description string. castView throws if the view has another
        // type.
        target.viewPaperWallpaper = Utils.findRequiredViewAsType(source, R.id.view_paper_wallpaper, "field 'viewPaperWallpaper'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.iv_pre_bg, "field 'ivPreBg' and method 'onPrevWallpaper'");
        target.ivPreBg = Utils.castView(view, R.id.iv_pre_bg, "field 'ivPreBg'", AppCompatImageView.class);
        viewPreBg = view;
        // ButterKnife's DebouncingOnClickListener ignores further clicks on any such listener
        // until the main thread runs the re-enable it posts, so a rapid double tap triggers one
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrevWallpaper();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_next_bg, "field 'ivNextBg' and method 'onNextWallpaper'");
        target.ivNextBg = Utils.castView(view, R.id.iv_next_bg, "field 'ivNextBg'", AppCompatImageView.class);
        viewNextBg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextWallpaper();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_set_wallpaper, "field 'btnSetWallpaper' and method 'onSetWallpaper'");
        target.btnSetWallpaper = Utils.castView(view, R.id.btn_set_wallpaper, "field 'btnSetWallpaper'", AppCompatButton.class);
        viewSetWallpaper = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSetWallpaper();
            }
        });
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_wallpaper_back, "method 'onBack'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
        viewRootContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        WallpaperFragment target = this.target;
        // A second unbind fails at once instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the fragment's view references and then the listeners that point back at the
        // fragment.
        target.viewPaperWallpaper = null;
        target.ivPreBg = null;
        target.ivNextBg = null;
        target.btnSetWallpaper = null;
        target.llBannerBottom = null;

        viewPreBg.setOnClickListener(null);
        viewPreBg = null;
        viewNextBg.setOnClickListener(null);
        viewNextBg = null;
        viewSetWallpaper.setOnClickListener(null);
        viewSetWallpaper = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewRootContainer.setOnClickListener(null);
        viewRootContainer = null;

        // The base class's bindings are released last, after this class's own.
        super.unbind();
    }
}
