/*
 * Shows wallpaper drawables one per page in a ViewPager and lets the user step through them and
 * pick one. The presenter is created and attached in onCreate, asked for the list in
 * onViewCreated, and returns it through onWallpapersLoaded, which refills the list and refreshes
 * the adapter. Arrow and button visibility follow the selected page through
 * updateNavigationButtons. Picking a wallpaper posts a background-changed event, has the presenter
 * save the choice and leaves the screen. The presenter is detached and the view bindings released
 * in onDestroyView.
 */
package com.obralix.music.ui.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.music.evenbus.EventSetting;
import com.obralix.music.ui.base.BaseFragment;

import app.events.EventSettingCall;
import wallpaper.WallpaperPagerAdapter;
import wallpaper.WallpaperPresenter;
import wallpaper.WallpaperView;

import java.util.ArrayList;
import java.util.List;

public class WallpaperFragment extends BaseFragment implements WallpaperView {

    @BindView(R.id.view_paper_wallpaper)
    ViewPager viewPaperWallpaper;
    @BindView(R.id.iv_pre_bg)
    AppCompatImageView ivPreBg;
    @BindView(R.id.iv_next_bg)
    AppCompatImageView ivNextBg;
    @BindView(R.id.btn_set_wallpaper)
    AppCompatButton btnSetWallpaper;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    private Unbinder unbinder;
    private Context context;
    private WallpaperPresenter presenter;
    private WallpaperPagerAdapter pagerAdapter;
    /**
     * Drawable resource ids, one per page. The list is cleared and refilled in place rather than
     * replaced, so the object handed to the adapter in setupViewPager is the one that changes.
     */
    private List<Integer> wallpapers = new ArrayList<>();

    @OnClick(R.id.iv_wallpaper_back)
    void onBack() {
        getBaseActivity2().onBackPressed();
    }

    // Consumes clicks so they don't reach the views below
    @OnClick(R.id.root_container)
    void fakeClick() {
    }

    /**
     * Shows the set button and both arrows only when the list is non-empty, then hides the back
     * arrow on the first page and the forward arrow on the last. With three wallpapers, position 0
     * shows only the forward arrow, position 2 only the back arrow, and position 1 both. With one
     * wallpaper, position 0 hides both arrows but keeps the button.
     */
    private void updateNavigationButtons(int position) {
        if (wallpapers.isEmpty()) {
            btnSetWallpaper.setVisibility(View.GONE);
            ivNextBg.setVisibility(View.GONE);
            ivPreBg.setVisibility(View.GONE);
        } else {
            btnSetWallpaper.setVisibility(View.VISIBLE);
            ivNextBg.setVisibility(View.VISIBLE);
            ivPreBg.setVisibility(View.VISIBLE);
            if (position == 0) {
                ivPreBg.setVisibility(View.GONE);
            }
            if (position == wallpapers.size() - 1) {
                ivNextBg.setVisibility(View.GONE);
            }
        }
    }

    private void setupViewPager() {
        pagerAdapter = new WallpaperPagerAdapter(getChildFragmentManager(), wallpapers);
        viewPaperWallpaper.setAdapter(pagerAdapter);
        // Of the three callbacks, only onPageSelected acts. It refreshes the arrows for the position it
        // receives, so swipes and arrow taps update them the same way.
        viewPaperWallpaper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateNavigationButtons(position);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The presenter must exist before onViewCreated, which asks it to load the wallpapers.
        presenter = new WallpaperPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_wallpaper, container, false);
        // Connects the @BindView fields and @OnClick handlers to this layout; the returned
        // Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built before loadWallpapers because onWallpapersLoaded calls
        // notifyDataSetChanged on it. The arrows are then set for page 0 from whatever the list
        // holds at that moment.
        setupViewPager();
        presenter.loadWallpapers();
        updateNavigationButtons(0);
    }

    @Override
    public void onWallpapersLoaded(List<Integer> wallpapers) {
        // A null list is ignored, so the current pages stay. An empty list clears them.
        if (wallpapers != null) {
            this.wallpapers.clear();
            this.wallpapers.addAll(wallpapers);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both arrow handlers check the bounds before moving. Back stops at 0 and forward stops at
     * size - 1, so a tap at either end does nothing. A page change reaches onPageSelected, which
     * refreshes the arrows.
     */
    @OnClick(R.id.iv_pre_bg)
    void onPrevWallpaper() {
        if (!wallpapers.isEmpty() && viewPaperWallpaper.getCurrentItem() > 0) {
            viewPaperWallpaper.setCurrentItem(viewPaperWallpaper.getCurrentItem() - 1);
        }
    }

    @OnClick(R.id.iv_next_bg)
    void onNextWallpaper() {
        if (!wallpapers.isEmpty() && viewPaperWallpaper.getCurrentItem() < wallpapers.size() - 1) {
            viewPaperWallpaper.setCurrentItem(viewPaperWallpaper.getCurrentItem() + 1);
        }
    }

    @OnClick(R.id.btn_set_wallpaper)
    void onSetWallpaper() {
        // This runs only while the button is visible, and updateNavigationButtons shows it only
        // for a non-empty list, so the current item indexes a real entry.
        int drawable = wallpapers.get(viewPaperWallpaper.getCurrentItem());
        // The position sent and saved is the first index holding the current drawable id. For a
        // list of distinct ids this equals the current page, so page 2 gives 2.
        int position = wallpapers.indexOf(drawable);
        // Subscribers on the default EventBus hear of the change before the presenter stores it
        // and the screen closes.
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventSettingCall(EventSetting.BACKGROUND_CHANGED, position));
        presenter.saveSelectedWallpaper(position);
        onBack();
    }

}
