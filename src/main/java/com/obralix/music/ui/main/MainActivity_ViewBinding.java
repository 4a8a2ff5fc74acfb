/*
 * ButterKnife binding for MainActivity, built on BaseActivity_ViewBinding. The base constructor
 * binds its own fields first, then this class fills the six main-screen views and attaches the
 * overlay click handler. unbind clears this class's fields and listener before handing off to the
 * base unbind, the reverse of the construction order.
 */
package com.obralix.music.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
    private MainActivity target;

    private View viewProgressLoading;

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        // Runs before the lookups so the base class fields are bound first.
        super(target, source);
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, so every field
        // is non-null once construction finishes.
        View view;
        target.mainScreen = butterknife.internal.Utils.findRequiredView(source, R.id.main_screen, "field 'mainScreen'");
        target.frBottomBanner = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fr_bottom_banner, "field 'frBottomBanner'", ViewGroup.class);
        target.pagerTab = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pager_tab, "field 'pagerTab'", SmartTabLayout.class);
        target.pagerMain = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pager_main, "field 'pagerMain'",
                ViewPager.class);
        target.frPlayerControls = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
        // progress_loading is both a field and a click target, so it is found once, cast to
        // FrameLayout and also kept in viewProgressLoading for unbind.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.progress_loading,
                "field 'mProgressLoading' and method 'fakeClickProgress'");
        target.mProgressLoading = butterknife.internal.Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        viewProgressLoading = view;
        // DebouncingOnClickListener ignores further clicks until the main thread runs its reset,
        // so a quick burst of taps reaches fakeClickProgress only once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.fakeClickProgress();
            }
        });
    }

    /**
     * target is nulled first, so a second call throws. super.unbind runs last, after this class's
     * fields and listener are cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainScreen = null;
        target.frBottomBanner = null;
        target.pagerTab = null;
        target.pagerMain = null;
        target.frPlayerControls = null;
        target.mProgressLoading = null;

        viewProgressLoading.setOnClickListener(null);
        viewProgressLoading = null;

        super.unbind();
    }
}
