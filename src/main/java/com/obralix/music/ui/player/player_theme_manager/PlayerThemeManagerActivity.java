/*
 * Screen where the user pages through every player theme and can save one as the stored
 * preference. onCreate inflates the layout, binds views and runs init, which reads the stored
 * theme, opens the pager on that theme's index, seeds the view model and observes its
 * themeLiveData. Each emission reaches onThemeSelected, which records the choice and, for premium
 * users, shows the save button only when the choice differs from the stored one. Saving persists
 * the theme through the view model, posts CHANGE_PLAYER_THEME on the EventBus and closes the
 * activity. The ScreenStack methods pass child-screen handling to ChildScreenUtils, backed by the
 * screens map.
 */
package com.obralix.music.ui.player.player_theme_manager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import playertheme.PlayerThemePagerAdapter;
import playertheme.PlayerThemeViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioPlayerThemeEv;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.ChildScreenUtils;
import com.obralix.music.ui.base.Screen;
import com.obralix.music.ui.base.ScreenStack;
import com.obralix.music.utils.AdsUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import org.greenrobot.eventbus.EventBus;

public class PlayerThemeManagerActivity extends BaseActivity implements ScreenStack {

    private PlayerThemeViewModel viewModel;
    private PlayerThemePagerAdapter pagerAdapter;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.ivSave)
    AppCompatImageView ivSave;
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAds;

    /**
     * Last theme emitted by the view model; it is what onClickSave persists.
     */
    private PlayerTheme currentTheme = PlayerTheme.DEFAULT;
    /**
     * Built from values(), so positions follow the enum's declaration order; init uses this order
     * to choose the starting page.
     */
    private List<PlayerTheme> themes = Arrays.asList(PlayerTheme.values());

    private void init() {
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        ivSave.setVisibility(View.GONE);

        viewModel = new ViewModelProvider(this).get(PlayerThemeViewModel.class);
        currentTheme = PreferenceHelper.getPlayerTheme(getContextRef());
        pagerAdapter = new PlayerThemePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // If the stored theme is missing from the list, indexOf returns -1.
        viewPager.setCurrentItem(themes.indexOf(currentTheme));
        // The value is set before observing, so once the activity is started LiveData delivers it
        // and onThemeSelected also runs for the initial theme.
        viewModel.setTheme(currentTheme);
        viewModel.themeLiveData.observe(this, this::onThemeSelected);
    }

    private void updateSaveVisibility(PlayerTheme theme) {
        // Save is hidden when nothing is chosen or the choice equals the stored theme. Example:
        // stored THEME_2, chosen THEME_2 gives GONE; chosen THEME_3 gives VISIBLE.
        if (theme == null || theme == PreferenceHelper.getPlayerTheme(getContextRef())) {
            ivSave.setVisibility(View.GONE);
        } else {
            ivSave.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getScreenName() {
        return "audio_player_theme";
    }

    // region Handling Action View Clicked
    private void onBackClicked(final View view) {
        onBackPressed();
        FirebaseEvents.logClickEvent(AudioPlayerThemeEv.BACK);
    }

    private void onThemeSelected(PlayerTheme theme) {
        currentTheme = theme;
        // For non-premium users the button keeps its existing visibility, which init sets to GONE.
        if (isPremiumUser()) {
            updateSaveVisibility(theme);
        }
        // The flag silences one emission's click log and is cleared right after, so the next
        // selection is logged again.
        if (!viewModel.suppressClickEvent) {
            FirebaseEvents.logPopupEvent(getScreenName(), "item_clicked", "");
        }
        viewModel.suppressClickEvent = false;
    }

    // endregion Handling Action View Clicked

    // region Handling ScreenStack

    @Override
    public void remove(Screen screen) {
        ChildScreenUtils.removeChildScreen(this, screen);
        // Once the last child screen is removed, the analytics tracker is restarted if one exists.
        if (getScreens().isEmpty()) {
            if (getAnalyticsTracker() != null) {
                getAnalyticsTracker().start();
            }
        }
    }

    @Override
    public void push(Screen screen) {
        ChildScreenUtils.pushChildScreen(this, screen);
    }

    @Override
    public Screen peek() {
        return ChildScreenUtils.getCurrentChildScreen(this);
    }

    @Override
    public String getStackTag() {
        return ChildScreenUtils.getTopChildKey(this);
    }

    @Override
    public boolean isEmpty2() {
        return ChildScreenUtils.isCurrentChildScreen(this);
    }

    // endregion Handling ScreenStack

    @OnClick(R.id.ivSave)
    public void onClickSave() {
        // currentTheme is the most recent emission, not the page currently shown.
        viewModel.saveTheme(getContextRef(), currentTheme);
        EventBus.getDefault().post(Event.CHANGE_PLAYER_THEME);
        FirebaseEvents.logExtraEvent("player_theme", currentTheme.toString());
        FirebaseEvents.logClickEvent(AudioPlayerThemeEv.SAVE);
        // Closes the theme screen right after saving.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_theme_manager);
        updateTheme(findViewById(com.utility.R.id.container));
        // Binding must precede init, which uses toolbar, ivSave and viewPager.
        ButterKnife.bind(this);

        init();
        FirebaseEvents.logExtraEvent("app_screen_view", "player_themes");
    }

    @Override
    public void onPurchaseStateChanged(boolean isFullscreen) {
        super.onPurchaseStateChanged(isFullscreen);
        try {
            // An IllegalStateException from the pager refresh is swallowed so a purchase change
            // cannot crash the screen.
            pagerAdapter.notifyDataSetChanged();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Insertion-ordered map of child screens; getScreens returns this same instance, and remove
     * checks it for emptiness.
     */
    final LinkedHashMap<String, Screen> screens = new LinkedHashMap<>();

    @Override
    public LinkedHashMap<String, Screen> getScreens() {
        return screens;
    }

    @Override
    public void onUiResumed() {
        super.onUiResumed();
        // Ads appear only when AdsUtils allows them; the remote-config flag picks custom or
        // standard native ads for the bottom container.
        if (AdsUtils.shouldShowAds(this)) {
            if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
                AdsModule.getInstance().showCustomNativeAds(frBottomNativeAds);
            } else {
                AdsModule.getInstance().showNativeAds(frBottomNativeAds);
            }
        }
    }
}
