/*
 * Hosts the blacklist screens. onCreate binds the views, shows ExcludeFragment in
 * fr_exclude_folder and registers it in the child-screen map. Two back-stack listeners then react
 * to each change: one shows or hides the exclude container, and the other refreshes the top
 * fragment and the bottom banner. Screen-stack calls go to ChildScreenUtils with this activity. If
 * songListChanged is set, onDestroy posts a SONG_LIST_CHANGED event on EventBus.
 */
package com.obralix.music.ui.exclude;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.FragmentUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.setting.BlacklistEv;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.base.Screen;
import com.obralix.music.ui.base.ChildScreenUtils;
import com.obralix.music.ui.base.ScreenStack;
import com.obralix.music.ui.exclude.item.exclude.ExcludeFragment;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.FragmentUtils2;
import com.utility.UtilsLib;

import java.util.LinkedHashMap;
import java.util.List;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import org.greenrobot.eventbus.EventBus;

import app.events.EventEnvelope;

public class BlacklistActivity extends BaseActivity implements ScreenStack {

    /**
     * The bound view fields are filled by ButterKnife.bind in onCreate and stay null before it.
     */
    @BindView(com.utility.R.id.container)
    View container;
    /**
     * This is the fr_exclude_folder container. updateHiddenContainer hides it while
     * IncludeFoldersFragment occupies fr_normal_folder.
     */
    @BindView(R.id.fr_exclude_folder)
    ViewGroup hiddenFragContainer;
    @BindView(R.id.toolbar)
    Toolbar toolbar;


    @BindView(com.yalantis.ucrop.R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;

    /**
     * This flag is reset to false in onCreate. When it is true at onDestroy, a SONG_LIST_CHANGED
     * event is posted.
     */
    public boolean songListChanged;

    ExcludeFragment excludeFragment;

    /**
     * The handler is bound to the main looper, so posted banner updates run on the UI thread.
     * onDestroy removes any that are still pending.
     */
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());

    private void init() {
        toolbar.setTitle(getString(R.string.blacklist));
        updateTheme(container);

        //add the first screen to screenmap
        excludeFragment = ExcludeFragment.newInstance();
        push(excludeFragment);
        FragmentUtils2.showFragment(excludeFragment, false, "FOLDER_EXCLUDE",
                getSupportFragmentManager(), R.id.fr_exclude_folder);

        // This listener keeps the exclude container's visibility matched to whichever folder
        // fragment is showing after each back-stack change.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateHiddenContainer);
    }

    private void setupToolbarNavigation() {
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View v) {
        onBackPressed();
        FirebaseEvents.logClickEvent(BlacklistEv.BACK);
    }

    /**
     * This runs on every back-stack change. It skips onUiResumed once the activity is destroyed.
     * It then refreshes the top fragment if that is a BaseFragment, and otherwise falls back to
     * excludeFragment.
     */
    private void refreshFragmentState() {
        if (!isDestroyed())
            onUiResumed();

        Fragment topFragment = FragmentUtils.getTop(getSupportFragmentManager());
        if (topFragment instanceof BaseFragment) {
            ((BaseFragment) topFragment).refreshState();
        } else if (excludeFragment != null) {
            excludeFragment.refreshState();
        }
    }

    @Override
    protected boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    public void remove(Screen screen) {
        ChildScreenUtils.removeChildScreen(this, screen);
    }

    @Override
    public void push(Screen screen) {
        ChildScreenUtils.pushChildScreen(this, screen);
    }


    @Override
    public void onUiResumed() {
        // The banner is touched only when ads are allowed and a folder screen is on top. The
        // update is posted rather than called directly.
        if (AdsUtils.shouldShowAds(this) && isFolderScreenOnTop()) {
            bannerHandler.post(this::updateBannerAd);
        }
    }

    /**
     * This insertion-ordered map is returned by getScreens() as this ScreenStack's screens.
     */
    final LinkedHashMap<String, Screen> fragmentMap = new LinkedHashMap<>();

    @Override
    public LinkedHashMap<String, Screen> getScreens() {
        return fragmentMap;
    }

    @Override
    public boolean isEmpty2() {
        return ChildScreenUtils.isCurrentChildScreen(this);
    }

    /**
     * When getBackStackEntryCount() is above zero, the last listed fragment decides. A null or empty list then gives
     * false. Otherwise the folder screen counts as on top.
     */
    public boolean isFolderScreenOnTop() {
        boolean isShowing = false;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment topFragment = null;
            List<Fragment> listFragment = FragmentUtils.getFragments(getSupportFragmentManager());
            if (listFragment != null && listFragment.size() > 0)
                topFragment = listFragment.get(listFragment.size() - 1);
            // An IncludeFoldersFragment on top gives true. A SongSelectionFragment on top gives
            // false, so onUiResumed leaves the banner alone.
            isShowing = topFragment instanceof ExcludeFragment || topFragment instanceof IncludeFoldersFragment;
        } else {
            isShowing = true;
        }
        return isShowing;
    }

    /**
     * Matches by simple class name, so two instances of one class count as the same. Gives false
     * when the list is empty or getBackStackEntryCount() is not above zero.
     */
    public boolean isDifferentFromTop(BaseFragment fragment) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!UtilsLib.isEmptyList(fragments) && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment top = fragments.get(fragments.size() - 1);
            String containerStackName = top.getClass().getSimpleName();
            String currentStackName = fragment.getClass().getSimpleName();
            // Example: ExcludeFragment on top checked against an ExcludeFragment gives false, so
            // showEmptyView goes ahead.
            return !TextUtils.equals(currentStackName, containerStackName);
        }
        return false;
    }

    /**
     * A remote-config flag chooses between hiding and showing the banner in ll_banner_bottom,
     * which is looked up again by id.
     */
    private void updateBannerAd() {
        if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo())
            AdsModule.getInstance().hideBannerBottom((ViewGroup) findViewById(com.yalantis.ucrop.R.id.ll_banner_bottom));
        else
            AdsModule.getInstance().showBannerBottom((ViewGroup) findViewById(com.yalantis.ucrop.R.id.ll_banner_bottom));
    }

    private void updateHiddenContainer() {
        // fr_normal_folder is checked first, so an IncludeFoldersFragment there hides the
        // container even while ExcludeFragment is still in it. If neither check matches,
        // visibility is left unchanged.
        if (getSupportFragmentManager().findFragmentById(R.id.fr_normal_folder) instanceof IncludeFoldersFragment) {
            hiddenFragContainer.setVisibility(View.GONE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder) instanceof ExcludeFragment) {
            hiddenFragContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        // Binding must come before init, because init uses toolbar and container.
        ButterKnife.bind(this);
        songListChanged = false;
        init();
        onExtraSetup();
        setupToolbarNavigation();
        FirebaseEvents.logExtraEvent("app_screen_view", "blacklist");

        // This is registered after the listener from init, so each back-stack change updates
        // container visibility and also refreshes state.
        getSupportFragmentManager().addOnBackStackChangedListener(this::refreshFragmentState);
    }

    @Override
    protected void onDestroy() {
        // The event is posted before super.onDestroy.
        if (songListChanged)
            EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        bannerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * peek and getStackTag read the current child screen and its key through ChildScreenUtils.
     */
    @Override
    public Screen peek() {
        return ChildScreenUtils.getCurrentChildScreen(this);
    }

    @Override
    public String getStackTag() {
        return ChildScreenUtils.getTopChildKey(this);
    }


}
