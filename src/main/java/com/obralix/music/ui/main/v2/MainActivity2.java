/*
 * Runs the main screen: a bottom bar of four tabs (audio, video, photo, more) over a ViewPager of
 * audio pages, with the selected tab held in a CountViewModel LiveData that onTabChanged observes.
 * Screens are tracked as stacks through ChildScreenUtils: the activity is a ScreenStack whose
 * children are the inner audio tab, itself a stack of audio pages and detail fragments, and the
 * video, photo and settings fragments. The bottom tab and the pager page are packed into one int
 * key that is saved to preferences on every switch and read back at startup. Back presses and
 * fragment replacement walk these stacks and use pendingTab to return the user to the tab they
 * left.
 */
package com.obralix.music.ui.main.v2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.LifecycleObserver;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.FragmentUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.DurationTimer;
import com.obralix.music.firebase.events.screen_event.audio.AudioMainEv;
import com.obralix.music.firebase.events.screen_event.audio.MainClickEvent;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.base.ChildScreenUtils;
import com.obralix.music.ui.base.Screen;
import com.obralix.music.ui.base.ScreenStack;
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;
import com.obralix.music.ui.folder.details.FolderDetailsFragment2;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.main.MainPagerAdapter;
import com.obralix.music.ui.main.MainView;
import com.obralix.music.ui.photo.PhotoFragment;
import com.obralix.music.ui.settings.SettingsFragment2;
import com.obralix.music.ui.video.VideoFragment;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import tabs.TabItem;

import app.viewmodel.CountViewModel;
import app.viewmodel.MainTabsKt;
import app.viewmodel.MainViewModel;

import app.events.EventEnvelope;

import org.greenrobot.eventbus.EventBus;

import analytics.FirebaseEvents;

import ads.AdsHelper;

public class MainActivity2 extends AbsMainActivity implements MainView, LifecycleObserver, ScreenStack {

    /**
     * Created in setupToolbarAndViews; its count LiveData is the single source of the selected
     * bottom tab, so initViews and every tab switch need that method to have run first.
     */
    private CountViewModel viewModel;
    View mainScreen;
    ViewGroup bottomBannerContainer;
    SmartTabLayout tabLayout;
    ViewPager viewPager;
    FrameLayout playerControlsContainer;
    FrameLayout loadingContainer;
    LinearLayout bottomTabs;
    /**
     * Filled in bindViews in the order audio, video, photo, more, so each index matches the child
     * of bottomTabs at the same index, which onTabChanged relies on.
     */
    List<View> tabViews = new ArrayList<>();
    /**
     * Stays -1 until onTabChanged first runs; several methods skip work or fall back to tab 0
     * while it is -1.
     */
    private int currentTab = -1;
    private MainViewModel mainPresenter;

    private SettingsFragment2 settingsFragment;
    private VideoFragment videoFragment;
    private PhotoFragment photoFragment;
    /**
     * The activity's own screen stack, created lazily by getScreens and driven through
     * ChildScreenUtils.
     */
    private LinkedHashMap<String, Screen> fragmentMap;


    /**
     * Screen stack for the audio tab: it is one child of the activity stack (getScreenStack
     * returns the activity) and holds the pager's audio pages and the fragments pushed through
     * replaceWithFragment.
     */
    public class MainAudioTab implements ScreenStack, Screen {

        LinkedHashMap<String, Screen> screens;

        private MainAudioTab() {
        }

        @Override
        public String getScreenTag() {
            return "main_audio_tab";
        }

        @Override
        public ScreenStack getScreenStack() {
            return MainActivity2.this;
        }

        @Override
        public void remove(Screen screen) {
            ChildScreenUtils.removeChildScreen(this,screen);
        }

        /**
         * Besides recording the screen as the top child, a pushed BaseFragment has its duration
         * timer started, if it has one.
         */
        @Override
        public void push(Screen screen) {
            ChildScreenUtils.pushChildScreen(this, screen);
            if (screen instanceof BaseFragment) {
                DurationTimer timer = ((BaseFragment)screen).getScreenTracker();
                if(timer!=null) timer.start();
            }
        }

        @Override
        public String getStackTag() {
            return ChildScreenUtils.getTopChildKey(this);
        }

        @Override
        public LinkedHashMap<String, Screen> getScreens() {
            if (screens == null) {
                screens = new LinkedHashMap<>();
            }
            return screens;
        }

        /**
         * Shown and hidden calls are forwarded only to the top child, so the audio tab's
         * visibility follows whichever audio screen is on top.
         */
        @Override
        public void onScreenShown() {
            Screen screen = peek();
            if (screen != null) {
                screen.onScreenShown();
            }
        }

        @Override
        public void onScreenHidden() {
            Screen screen = peek();
            if (screen != null) {
                screen.onScreenHidden();
            }
        }

        @Override
        public boolean isEmpty2() {
            return ChildScreenUtils.isCurrentChildScreen(this);
        }

        @Override
        public Screen peek() {
            return ChildScreenUtils.getCurrentChildScreen(this);
        }
    }

    /**
     * Created with the activity and shared by onTabChanged, replaceWithFragment and the pager
     * listener, which all push onto it.
     */
    public final MainAudioTab audioTab = new MainAudioTab();

    @Override
    protected String getScreenName() {
        return "audio_main";
    }

    @Override
    protected boolean isAnalyticsEnabled() {
        return false;
    }

    /**
     * Removes the screen from the activity stack and also from the audio tab stack, because a
     * screen may have been pushed onto either.
     */
    @Override
    public void remove(Screen screen) {
        ChildScreenUtils.removeChildScreen(this,screen);
        if (audioTab != null)
            audioTab.remove(screen);
    }

    @Override
    public void push(Screen screen) {
        ChildScreenUtils.pushChildScreen(this, screen);
    }

    /**
     * Returns the combined tab/page key; with no tab chosen yet tab 0 is used, and with no pager
     * page 0, so tab -1 with the pager on page 4 gives 4.
     */
    @Override
    public int getCurrentPagerIndex() {
        ViewPager pager = getPager();
        int currentTab = pager != null ? pager.getCurrentItem() : 0;
        return combineTabPage(this.currentTab > -1 ? this.currentTab : 0, currentTab);
    }

    @Override
    protected ViewGroup getAdContainer() {
        return bottomBannerContainer;
    }

    @Override
    protected ViewGroup getPlayerContainer() {
        return playerControlsContainer;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main2;
    }

    @Override
    public LinkedHashMap<String, Screen> getScreens() {
        if (fragmentMap == null) {
            fragmentMap = new LinkedHashMap<>();
        }
        return fragmentMap;
    }

    @Override
    protected View getThemeRoot() {
        return mainScreen;
    }

    /**
     * The photo, settings and video getters create their fragment once and reuse it, so every
     * later call refers to the same instance that was added to its tab container.
     */
    public PhotoFragment getPhotoFragment() {
        if (photoFragment == null) {
            photoFragment = PhotoFragment.Companion.newInstance();
        }
        return photoFragment;
    }

    @Override
    protected ViewPager getPager() {
        return viewPager;
    }

    public SettingsFragment2 getSettingsFragment() {
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment2.newInstance();
        }
        return settingsFragment;
    }

    @Override
    protected SmartTabLayout getTabLayout() {
        return tabLayout;
    }

    public VideoFragment getVideoFragment() {
        if (videoFragment == null) {
            videoFragment = VideoFragment.Companion.newInstance();
        }
        return videoFragment;
    }

    @Override
    protected View getOverlayView() {
        return loadingContainer;
    }

    /**
     * Reports whether a full-screen fragment is covering the tabs, judged by the container that
     * the top back-stack fragment's view sits in.
     */
    public boolean isFragmentContainerShown() {
        try {
            Fragment fragment = FragmentUtils.getTopInStack(getSupportFragmentManager());
            // With no usable top fragment, the answer falls back to whether the main fragment
            // container has any child views.
            if (fragment == null || fragment.getView() == null || fragment.getView().getParent() == null) {
                //Fallback check if the container has any children
                ViewGroup container = findViewById(R.id.fragment_main_container);
                return container != null && container.getChildCount() > 0;
            }

            ViewGroup containerView = (ViewGroup) fragment.getView().getParent();
            int containerId = containerView.getId();

            // Only these container ids count as shown; a top fragment inside any other container,
            // such as a tab container, yields false.
            return containerId == R.id.fragment_main_container
                    || containerId == R.id.fr_container
                    || containerId == android.R.id.content
                    || containerId == R.id.content_detail
                    || containerId == R.id.content_view
                    || containerId == com.utility.R.id.container
                    || containerId == R.id.fr_browser_menu;
        } catch (Exception e) {
            // Any exception while inspecting the fragment or its views is treated as no container
            // shown.
            return false;
        }
    }

    public boolean isCurrentTab(int tab) {
        return tab == currentTab;
    }

    @Override
    protected void bindViews() {
        mainScreen = findViewById(R.id.main_screen);
        bottomBannerContainer = findViewById(R.id.fr_bottom_banner);
        tabLayout = findViewById(R.id.pager_tab);
        viewPager = findViewById(R.id.pager_main);
        playerControlsContainer = findViewById(R.id.fr_player_controls);
        loadingContainer = findViewById(R.id.progress_loading);
        bottomTabs = findViewById(R.id.bottom_tabs);
        // Order matters here: index 0 is audio, 1 video, 2 photo, 3 more, matching the tab numbers
        // used throughout the class.
        tabViews.add(findViewById(R.id.fr_tab_audio));
        tabViews.add(findViewById(R.id.fr_tab_video));
        tabViews.add(findViewById(R.id.fr_tab_photo));
        tabViews.add(findViewById(R.id.fr_tab_more));


    }


    /**
     * For tabs other than audio, the pager pages and player controls are hidden, then either the
     * tab's own fragment is made user-visible or, when a container fragment covers the tab, the
     * top fragment is told it is ready; the audio tab shows the player controls and defers to the
     * base class.
     */
    @Override
    public void refreshCurrentFragment() {
        // Nothing is refreshed before onTabChanged has chosen a tab.
        if (currentTab < 0) return;
        if (!isCurrentTab(0)) {
            hideAllPages();
            if (playerControlsContainer != null)
                playerControlsContainer.setVisibility(View.GONE);
            // Each tab fragment is made visible only if it has been added and its container
            // already holds a child view, since the add tasks in setupToolbarAndViews may not have
            // run yet.
            if (!isFragmentContainerShown()) {
                if (isCurrentTab(3) && getSettingsFragment().isAdded()) {
                    if (((ViewGroup) findViewById(R.id.fr_tab_more)).getChildCount() > 0) {
                        // If there is a fragment in 'More' tab, show it
                        getSettingsFragment().setUserVisible(true);
                    }
                } else if (isCurrentTab(1) && getVideoFragment().isAdded()) {
                    if (((ViewGroup) findViewById(R.id.fr_tab_video)).getChildCount() > 0) {
                        // If there is a fragment in 'Video' tab, show it
                        getVideoFragment().setUserVisible(true);
                    }
                } else if (isCurrentTab(2) && getPhotoFragment().isAdded()) {
                    if (((ViewGroup) findViewById(R.id.fr_tab_photo)).getChildCount() > 0) {
                        // If there is a fragment in 'Photo' tab, show it
                        getPhotoFragment().setUserVisible(true);
                    }
                }
                return;
            }
            // A fragment covers the tab here, so the top fragment, not the tab's own fragment,
            // gets onScreenReady.
            Fragment fragment = FragmentUtils.getTop(getSupportFragmentManager());
            DebugLog.logi("notifyPageSelected - Top fragment: " + (fragment != null ?
                    fragment.getClass().getSimpleName() : "NULL"));
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onScreenReady();
            }
        } else {
            if (playerControlsContainer != null)
                playerControlsContainer.setVisibility(View.VISIBLE);
            super.refreshCurrentFragment();
        }
    }


    /**
     * Restores the saved tab by taking the high bits of the saved key; without remembering, or
     * with no saved key (-1), tab 0 is used, and saved key 515 gives tab 2.
     */
    @Override
    protected void initViews() {
        boolean rememberTabPosition = PreferenceHelper.getRememberTabPosition(appContext);
        int position = 0;
        if (rememberTabPosition) {
            int savedPosition = PreferenceHelper.getCurrentTabPosition(appContext);
            if (savedPosition > -1) {
                position = savedPosition;
            }
            position = getTabFromKey(position);
        }
        // Setting the LiveData value is what triggers onTabChanged; distinctUntilChanged means
        // setting the value already held does nothing.
        viewModel.getCount().setValue(position);
    }

    /**
     * Changing user visibility is skipped for a null fragment or one not yet attached to the
     * activity.
     */
    public void setFragmentVisible(AsyncFragment fragment, boolean visible) {
        if (fragment != null && fragment.isAdded()) {
            fragment.setUserVisible(visible);
        }
    }

    public void setBottomTabsVisible(boolean visible) {
        bottomTabs.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens a fragment inside the audio tab: the current top screen is told it is hidden, the
     * fragment is pushed onto the audio tab with that tab as its host, and the bottom bar switches
     * to audio.
     */
    @Override
    public void replaceWithFragment(BaseFragment fragment, boolean withHideAdapted, boolean isSongsMissing) {
        if (audioTab.isEmpty2()) {
            audioTab.onScreenHidden();
        } else {
            if (peek() != null) {
                peek().onScreenHidden();
            }
        }
        fragment.host = audioTab;
        audioTab.push(fragment);

        // A non-audio tab is remembered in pendingTab so onBackPressed can return to it after the
        // audio-tab fragment is closed.
        if (currentTab > 0) {
            pendingTab = currentTab;
        }

        viewModel.getCount().setValue(0);
        super.replaceWithFragment(fragment, withHideAdapted, isSongsMissing);
    }

    @Override
    public boolean isEmpty2() {
        return ChildScreenUtils.isCurrentChildScreen(this);
    }

    /**
     * In this method and addFragmentToContent the previous top screen is hidden before the new
     * fragment is pushed, so only one screen in the activity stack is marked shown.
     */
    @Override
    public void addMainFragment(BaseFragment fragment) {
        Screen childScreen = peek();
        if (childScreen != null) childScreen.onScreenHidden();
        push(fragment);
        super.addMainFragment(fragment);
    }

    @Override
    public void addFragmentToContent(BaseFragment fragment) {
        Screen childScreen = peek();
        if (childScreen != null) childScreen.onScreenHidden();
        push(fragment);
        super.addFragmentToContent(fragment);
    }

    /**
     * The MainViewModel created here also serves as playerPresenter, which onBackPressed checks
     * for a busy state.
     */
    @Override
    protected void setupDrawer() {
        mainPresenter = new MainViewModel(this);
        mainPresenter.attachView(this);
        playerPresenter = mainPresenter;
    }

    /**
     * Finds the current pager page's id in the reordered page list and saves that new index with
     * the current tab, so a restart reopens the same page after the order changes.
     */
    @Override
    public void syncPagePreference(List<TabItem> archivedPages) {
        if (getPager() == null || UtilsLib.isEmptyList(archivedPages)) return;
        // The current page is looked up by the page index kept in statusFlags, which
        // onPageSelected and setupPager keep up to date.
        TabItem currentTab = pagerAdapter.pages.get(statusFlags);
        int indx = -1;
        for (int i = 0; i < archivedPages.size(); i++) {
            if (currentTab.id == archivedPages.get(i).id) {
                indx = i;
                break;
            }
        }
        // If the current page is missing from the new list, the saved key is left unchanged; for
        // example with tab 0 and the page now at index 2 the saved key becomes 2.
        if (indx != -1) {
            PreferenceHelper.setCurrentTabPosition(this, combineTabPage(this.currentTab, indx));
        }
    }

    /**
     * Builds the pager adapter, restores the saved page from the low 8 bits of the saved key,
     * wires click tracking and the page-change listener, then fires the listener once for the
     * initial page.
     */
    @Override
    protected void setupPager() {
        ViewPager pager = getPager();
        SmartTabLayout layout = getTabLayout();
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), appContext);
        pager.setAdapter(pagerAdapter);
        // Keeps up to 8 pages on each side of the current one alive, so switching audio pages does
        // not recreate their fragments.
        pager.setOffscreenPageLimit(8);
        layout.setViewPager(pager);
        boolean isRememberLastPage = PreferenceHelper.getRememberTabPosition(appContext);
        if (isRememberLastPage) {
            int position = PreferenceHelper.getCurrentTabPosition(this);

            // Saved key 515 restores page 3 here, and a missing key (-1) restores page 0.
            pager.setCurrentItem(statusFlags = getPageFromKey(position > -1 ? position : 0));
        }
        layout.setOnTabClickListener(this::trackTabEvent);
        updateTheme(getThemeRoot());
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The key is saved only after a bottom tab is chosen, because combineTabPage with
                // tab -1 would not give a valid key.
                if (currentTab > -1)
                    saveCurrentPage(combineTabPage(currentTab, position));
                statusFlags = position;
                refreshCurrentFragment();
                // Each selected page's fragment is pushed onto the audio tab stack, so that
                // stack's top follows the pager.
                Fragment fragment = pagerAdapter.getItem(position);
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    audioTab.push(baseFragment);
                }
                isPageSwitching = false;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(onPageChangeListener);
        // The listener is not called for the page already current when it is added, so the
        // selection is dispatched once by hand after a 50 ms delay.
        pager.postDelayed(() -> dispatchInitialPage(onPageChangeListener, pager), 50);
    }

    /**
     * isPageSwitching is set before the call and cleared again inside onPageSelected; the shortcut
     * intent is handled only after the initial page is in place.
     */
    private void dispatchInitialPage(ViewPager.OnPageChangeListener onPageChangeListener, ViewPager pager) {
        isPageSwitching = true;
        onPageChangeListener.onPageSelected(pager.getCurrentItem());
        handleShortcutIntent();
    }

    /**
     * Tab to return to after leaving an audio-tab fragment; -1 means none, and 0 is set by
     * openDefaultPage.
     */
    private int pendingTab = -1;

    @Override
    protected void setupToolbarAndViews() {
        super.setupToolbarAndViews();
        viewModel = (new ViewModelProvider(this)).get(CountViewModel.class);
        // distinctUntilChanged keeps onTabChanged from running again when the same tab number is
        // set twice, such as a click on the tab already selected.
        Transformations.distinctUntilChanged(viewModel.getCount()).observe(this, this::onTabChanged);
        // The captured copy tab gives each listener its own tab index; the index of a child in
        // bottomTabs is the tab number.
        for (int i = 0; i < bottomTabs.getChildCount(); i++) {
            int tab = i;
            bottomTabs.getChildAt(tab).setOnClickListener(v -> onBottomTabClick(tab, v));
        }

        // Open option saved tab
        int defaultTabPosition = 0;
        if (PreferenceHelper.getRememberTabPosition(appContext)) {
            int savedPosition = PreferenceHelper.getCurrentTabPosition(appContext);
            defaultTabPosition = getTabFromKey(savedPosition > -1 ? savedPosition : 0);
            // When the photo-tab flag is set and the saved tab is 2, the tab after it (3) is
            // opened instead; the flag is then cleared so this happens on one launch only.
            if (defaultTabPosition == 2 && PreferenceHelper.getFirstPhotoTabAdded(appContext)) {
                defaultTabPosition++;
            }
        }
        PreferenceHelper.setFirstPhotoTabAdded(appContext, false);
        int globalTabPosition = defaultTabPosition;

        // Pre-add the video, photo and more tabs
        addVideoTabTask.run();
        // The video fragment is added at once, while photo and settings are posted to the main
        // handler and added in a later message.
        getMainHandler().postDelayed(addPhotoTabTask, 0);
        getMainHandler().postDelayed(addMoreTabTask, 0);

        // If user press shortcut, don't jump to another tab
        if (getIntent() != null && !"com.obralix.music.shortcut.ACTION_SHORTCUT".equals(getIntent().getAction())) {
            // The restored tab is applied 100 ms later, after the posted add tasks have run; a
            // shortcut launch keeps whatever tab the shortcut picks.
            getMainHandler().postDelayed(() -> viewModel.getCount().setValue(globalTabPosition), 100);
        }
    }

    private final Runnable addMoreTabTask = this::addMoreFragment;
    private final Runnable addVideoTabTask = this::addVideoFragment;
    private final Runnable addPhotoTabTask = this::addPhotoFragment;

    private void addMoreFragment() {
        // Adding is skipped once the activity is finishing or destroyed, or when isDestroyed() reports
        // true, because the delayed tasks can run after that point.
        if (isFinishing() || isDestroyed() || getSupportFragmentManager().isDestroyed())
            return;
        FragmentUtils.add(getSupportFragmentManager(), getSettingsFragment(), R.id.fr_tab_more);
    }

    /**
     * Same guard as addMoreFragment, here before adding the video fragment to its tab container;
     * addPhotoFragment follows the same steps.
     */
    private void addVideoFragment() {
        if (isFinishing() || isDestroyed() || getSupportFragmentManager().isDestroyed())
            return;
        FragmentUtils.add(getSupportFragmentManager(), getVideoFragment(), R.id.fr_tab_video);
    }

    private void addPhotoFragment() {
        if (isFinishing() || isDestroyed() || getSupportFragmentManager().isDestroyed())
            return;
        FragmentUtils.add(getSupportFragmentManager(), getPhotoFragment(), R.id.fr_tab_photo);
    }

    /**
     * Moves the selection from the old tab to the new one: deselects and hides the old tab's
     * views, saves the new key, selects and shows the new tab, hides the previous top screen, then
     * sets fragment visibility and pushes the new tab's screen.
     */
    private void onTabChanged(Integer tabPosition) {
        if (tabPosition > 0) {
            if (pendingTab > -1) {
                pendingTab = -1;
            }
        }

        // The old tab's views are touched only when a tab was selected before and its index is
        // within the bottom bar.
        if (-1 < currentTab && currentTab < bottomTabs.getChildCount()) {
            bottomTabs.getChildAt(currentTab).setSelected(false);
            tabViews.get(currentTab).setVisibility(View.GONE);
        }

        // currentTab is updated before the key is saved and before the switch below, so both use
        // the new tab.
        currentTab = tabPosition;
        if (currentTab > -1) {
            saveCurrentPage(combineTabPage(currentTab, statusFlags));
        }
        bottomTabs.getChildAt(currentTab).setSelected(true);
        tabViews.get(currentTab).setVisibility(View.VISIBLE);
        // The activity stack's top is still the old tab's screen here, so it is hidden before the
        // new one is pushed.
        Screen topScreen = peek();
        if (topScreen != null) {
            topScreen.onScreenHidden();
        }

        // Each case makes only the fragment of the chosen tab user-visible and pushes that tab's
        // screen onto the activity stack; the more tab does not call updateFragmentVisibility.
        switch (currentTab) {
            case 0:
                setFragmentVisible(getVideoFragment(), false);
                setFragmentVisible(getPhotoFragment(), false);
                setFragmentVisible(getSettingsFragment(), false);
                push(audioTab);
                updateFragmentVisibility(true);
                break;
            case 1:
                setFragmentVisible(getVideoFragment(), true);
                setFragmentVisible(getPhotoFragment(), false);
                setFragmentVisible(getSettingsFragment(), false);
                push(getVideoFragment());
                updateFragmentVisibility(false);
                break;
            case 2:
                setFragmentVisible(getPhotoFragment(), true);
                setFragmentVisible(getVideoFragment(), false);
                setFragmentVisible(getSettingsFragment(), false);
                push(getPhotoFragment());
                updateFragmentVisibility(false);
                break;
            case 3:
                setFragmentVisible(getSettingsFragment(), true);
                setFragmentVisible(getVideoFragment(), false);
                setFragmentVisible(getPhotoFragment(), false);
                push(getSettingsFragment());
                break;
        }
        // Refreshing after the push lets refreshCurrentFragment work out visibility from the newly
        // selected tab.
        refreshCurrentFragment();


        // A song list change flagged while another tab was shown is applied on the next tab
        // switch: the video fragment adapter is refreshed with the grid setting and a
        // SONG_LIST_CHANGED event is posted.
        if (songListChangePending) {
            songListChangePending = false;
            if (getVideoFragment().isAdded())
                getVideoFragment().notifyAdapterChanged(PreferenceHelper.getGridVideo(this));
            EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        }
    }

    // Updates the visibility state of the top screen in the audio tab or in the video tab
    private void updateFragmentVisibility(boolean audioTabVisible) {
        // On the audio tab the top audio screen is marked visible; otherwise the top screen of the
        // video fragment is marked not visible.
        if (audioTabVisible) {
            Screen screen = audioTab.peek();
            if (screen instanceof BaseFragment) {
                if (screen instanceof FolderDetailsFragment2) {
                    ((BaseFragment) screen).setScreenVisible(true);
                } else {
                    ((BaseFragment) screen).setScreenVisible(true);
                }
            }
        } else if (getVideoFragment() != null) {
            Screen screen = getVideoFragment().peek();
            if (screen instanceof BaseFragment) {
                ((BaseFragment) screen).setScreenVisible(false);
            }
        }
    }

    /**
     * Selects the clicked tab, then logs the bottom navigation click; the event defaults to the
     * audio tab and is replaced for tabs 1 to 3.
     */
    private void onBottomTabClick(int tab, View v) {
        viewModel.getCount().setValue(tab);
        MainClickEvent e = MainClickEvent.MAIN_TAB_AUDIO;
        // Logging happens only when no pendingTab return is waiting, or when a pending return to
        // audio is cut short by choosing another tab.
        if ((currentTab > -1 && pendingTab == -1) || (tab != 0 && pendingTab == 0)) {
            String param = "tab_audio";
            if (tab == 1) {
                param = "tab_video";
                e = MainClickEvent.MAIN_TAB_VIDEO;
            } else if (tab == 2) {
                param = "tab_photo";
                e = MainClickEvent.MAIN_TAB_PHOTO;
            } else if (tab == 3) {
                param = "tab_more";
                e = MainClickEvent.MAIN_TAB_MORE;
            }
            FirebaseEvents.logExtraEvent("bottom_navigation", param);
            FirebaseEvents.logClickEvent(e);
        }
    }

    /**
     * Maps the clicked pager position to the analytics event of the matching page type; a position
     * that matches none of them is logged as HOME.
     */
    private void trackTabEvent(int position) {
        AudioMainEv e = AudioMainEv.HOME;
        if (pagerAdapter.getSongsPosition() == position) {
            e = AudioMainEv.SONG;
        } else if (pagerAdapter.getAlbumPosition() == position) {
            e = AudioMainEv.ALBUM;
        } else if (pagerAdapter.getArtistPosition() == position) {
            e = AudioMainEv.ARTIST;
        } else if (pagerAdapter.getPlaylistPosition() == position) {
            e = AudioMainEv.PLAYLIST;
        } else if (pagerAdapter.getFolderPosition() == position) {
            e = AudioMainEv.FOLDER;
        } else if (pagerAdapter.getBookPosition() == position) {
            e = AudioMainEv.BOOKS;
        } else if (pagerAdapter.getGenrePosition() == position) {
            e = AudioMainEv.GENRES;
        }
        FirebaseEvents.logClickEvent(e);
    }

    /**
     * Looks up where a page type now sits in the pager and moves there, leaving the pager alone
     * when the type has no position.
     */
    private void scrollToTab(int pageType) {
        int position = MainTabsKt.positionOfPageType(pagerAdapter, pageType);
        // -9999 means the page type has no position in the pager
        if (position != -9999) {
            getPager().setCurrentItem(position);
        }
    }

    /**
     * Back is handled in layers: a busy player, then a ready ad, then a non-audio tab's own
     * fragments and covering containers, and finally the base class for the audio tab.
     */
    @Override
    public void onBackPressed() {
        if (playerPresenter != null && playerPresenter.getBusy())
            return;

        // When AdsHelper.isOpaReady() is true the back press is ignored.
        if (AdsHelper.isOpaReady()) return;

        // The video and photo fragments are asked to go back only on their own tab, but the
        // settings fragment is asked on any non-audio tab.
        if (!isCurrentTab(0)) {
            if (isCurrentTab(1) && getVideoFragment().canGoBack()) {
                return;
            } else if (isCurrentTab(2) && getPhotoFragment().canGoBack()) {
                return;
            } else if (getSettingsFragment().canGoBack()) {
                return;
            } else if (isFragmentContainerShown()) {
                // A covering fragment, or its parent when that parent still has child fragments,
                // may handle back itself before anything is popped.
                Fragment topFragment = FragmentUtils.getTop(getSupportFragmentManager());
                Fragment parentFragment = topFragment != null ? topFragment.getParentFragment() : null;
                if (parentFragment instanceof BaseFragment
                        && ((BaseFragment) parentFragment).canGoBack()
                        && parentFragment.getChildFragmentManager().getFragments().size() > 0) {
                    return;
                }
                if (topFragment instanceof BaseFragment
                        && ((BaseFragment) topFragment).canGoBack()) {
                    return;
                }
                // After the pop, the new top fragment is told it is ready, and if no container now
                // covers the tab the tab's own fragment is made user-visible again.
                FragmentUtils.pop(getSupportFragmentManager());
                Fragment fragment = FragmentUtils.getTop(getSupportFragmentManager());
                DebugLog.logd("Top fragment after onBackPressed: " + (fragment != null ?
                        fragment.getClass().getSimpleName() : "NULL"));
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onScreenReady();
                }
                if (!isFragmentContainerShown()) {
                    if (isCurrentTab(3)) {
                        getSettingsFragment().setUserVisible(true);
                    } else if (isCurrentTab(1)) {
                        getVideoFragment().setUserVisible(true);
                    }
                }
                return;
            } else {

                handleExitPressed();
                return;
            }
        } else {
            // After the base class handles back on the audio tab, a non-audio pendingTab saved by
            // replaceWithFragment is restored and cleared.
            super.onBackPressed();
            if (pendingTab > 0) {
                viewModel.getCount().setValue(pendingTab);
                pendingTab = -1;
            }
        }
    }

    @Override
    public void onEvent(Event event) {
        if (event == Event.MAIN_TAB_CHANGE) {
            // The page type is read before the base class handles the event, and the scroll is
            // posted so it runs once that handling finishes, returning the pager to the page type
            // the user was on.
            int currentPageType = MainTabsKt.pageTypeAt(pagerAdapter, statusFlags);
            super.onEvent(event);
            getMainHandler().post(() -> scrollToTab(currentPageType));
            return;
        }
        super.onEvent(event);
    }

    /**
     * Packs the bottom tab into the bits above the low 8 and the pager page into the low 8 bits;
     * tab 2 and page 3 give 512 + 3 = 515, so the page must stay within 0 to 255.
     */
    public static int combineTabPage(int tab, int page) {
        return (tab << 8) | page;
    }

    /**
     * Shifting right by 8 drops the page bits: key 515 gives tab 2.
     */
    public static int getTabFromKey(int key) {
        return key >> 8;
    }

    /**
     * Masking with 0xff keeps only the page bits: key 515 gives page 3.
     */
    public static int getPageFromKey(int key) {
        return key & 0xff;
    }

    /**
     * A resume refreshes fragment visibility only once a tab has been selected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentTab > -1) refreshCurrentFragment();
    }

    /**
     * Resetting the pager here always selects tab 3, the more tab.
     */
    @Override
    public void resetPagerToCurrent() {
        viewModel.getCount().setValue(3);
    }

    @Override
    public Screen peek() {
        return ChildScreenUtils.getCurrentChildScreen(this);
    }

    /**
     * When songs are not missing, the audio tab is selected with pendingTab set to 0 before the
     * base class opens its default page.
     */
    @Override
    public void openDefaultPage() {
        if (!pagerAdapter.isSongsMissing()) {
            isPageSwitching = true;
            if (currentTab != 0) {
                pendingTab = 0;
                viewModel.getCount().setValue(0);
            }
        }
        super.openDefaultPage();
    }

    @Override
    public String getStackTag() {
        return ChildScreenUtils.getTopChildKey(this);
    }

}
