/*
 * Main screen activity that passes its bound views to the AbsMainActivity base through the getters
 * below and installs a DefaultMainPresenter as the player presenter. bindViews runs ButterKnife,
 * which fills the fields through MainActivity_ViewBinding. The loading overlay gets an empty click
 * handler.
 */
package com.obralix.music.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;

/**
 * Supplies the views from activity_main to AbsMainActivity's getters. Every getter returns null
 * until bindViews binds them.
 */
public class MainActivity extends AbsMainActivity implements MainView {
    @BindView(com.toh.mp3.music.player.R.id.main_screen)
    View mainScreen;
    @BindView(com.toh.mp3.music.player.R.id.fr_bottom_banner)
    ViewGroup frBottomBanner;
    @BindView(com.toh.mp3.music.player.R.id.pager_tab)
    SmartTabLayout pagerTab;
    @BindView(com.toh.mp3.music.player.R.id.pager_main)
    ViewPager pagerMain;
    @BindView(com.toh.mp3.music.player.R.id.fr_player_controls)
    FrameLayout frPlayerControls;
    @BindView(com.toh.mp3.music.player.R.id.progress_loading)
    FrameLayout mProgressLoading;

    /**
     * ExitDialogView makes this container visible again when it detaches.
     */
    @Override
    protected ViewGroup getAdContainer() {
        return frBottomBanner;
    }

    @Override
    protected ViewGroup getPlayerContainer() {
        return frPlayerControls;
    }

    @Override
    protected int getLayoutResId() {
        return com.toh.mp3.music.player.R.layout.activity_main;
    }

    @Override
    protected View getThemeRoot() {
        return mainScreen;
    }

    @Override
    protected ViewPager getPager() {
        return pagerMain;
    }

    @Override
    protected SmartTabLayout getTabLayout() {
        return pagerTab;
    }

    @Override
    protected View getOverlayView() {
        return mProgressLoading;
    }

    /**
     * ButterKnife.bind(this) searches the activity's window, so the getLayoutResId layout must
     * already be set as content.
     */
    @Override
    public void bindViews() {
        ButterKnife.bind(this);
    }

    /**
     * The same presenter is attached to this activity as its view and stored in the inherited
     * playerPresenter field.
     */
    @Override
    protected void setupDrawer() {

        DefaultMainPresenter presenter = new DefaultMainPresenter(this);
        presenter.attachView(this);
        playerPresenter = presenter;
    }

    /**
     * Having a click listener makes the overlay clickable, so taps on it are consumed and do not
     * reach the views underneath.
     */
    @OnClick(com.toh.mp3.music.player.R.id.progress_loading)
    void fakeClickProgress() {
    }

}
