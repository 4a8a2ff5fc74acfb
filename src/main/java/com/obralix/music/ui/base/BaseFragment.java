/*
 * Shared base for the app's screens: it caches the attached BaseActivity and routes loading,
 * message and full-screen requests to it, and measures how long the screen is visible for a
 * DurationTimer. Visibility arrives through setScreenVisible, which records a ScreenState and
 * banks elapsed time into an accumulator; onStop, onScreenHidden and hiding while started stop the
 * timer with the accumulated seconds. Timing starts only when the screen has no ScreenStack or
 * that stack reports isEmpty2. It also offers helpers for playing songs, opening search, styling
 * the index bar and crop screen, and laying out the ad area.
 */
package com.obralix.music.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.toh.mp3.music.player.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.ScreenState;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.DurationTimer;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.search.SearchAllFragment;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.ui.theme.Theme;
import com.obralix.music.ui.theme.ThemeControl;
import com.obralix.music.utils.DeviceUtils;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;
import com.util.lib.billing.PremiumManager;
import com.utility.UtilsLib;
import com.yalantis.ucrop.UCrop;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public abstract class BaseFragment extends Fragment implements AdsVisibilityListener, Screen {

    /**
     * Simple name of the runtime subclass, so each screen logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    @Nullable
    protected Menu menu;

    /**
     * The three ad views are optional bindings that stay null in layouts without them;
     * onConfigurationChanged arranges them only when all three are present.
     */
    @Nullable
    @BindView(R.id.ll_ads_root)
    protected LinearLayout llAdsRoot;
    @Nullable
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;
    @Nullable
    @BindView(R.id.fl_ads_area)
    FrameLayout flAdsArea;
    /**
     * Provides a facility for creating and disposing subscriptions.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Bound to the looper of the thread that constructs the fragment; postNotifyAdapter queues its
     * retries here.
     */
    private Handler handler = new Handler();

    protected boolean ignoreVisibility = false;
    protected boolean paused = false;

    private BaseActivity activity;

    private DurationTimer screenTracker;

    /**
     * Start of the current visible span in elapsedRealtime milliseconds, or 0 when no span is
     * open; elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
     */
    private long visibleSince = 0L;
    /**
     * Milliseconds of visible time banked from closed spans, reported in whole seconds and reset
     * whenever the tracker stops with a duration.
     */
    private long accumulatedVisibleTime = 0L;

    /**
     * Cache for getScreenStack; it is public, so a host can also assign it directly.
     */
    public ScreenStack host;

    /**
     * Stays NONE until setScreenVisible first runs, and NONE makes tracking stop with
     * stopAndReport instead of a reported duration.
     */
    private ScreenState screenState = ScreenState.NONE;

    /**
     * Closes an open span: visibleSince 10_000 at now 14_500 adds 4_500 ms and marks no span open,
     * so a second call adds nothing.
     */
    private void pauseVisibleTimer() {
        if (visibleSince > 0L) {
            accumulatedVisibleTime += SystemClock.elapsedRealtime() - visibleSince;
            visibleSince = 0L;
        }
    }

    public static boolean isTopFragmentBase(FragmentManager fm) {
        // Only the last fragment in the manager's list is checked; its canGoBack calls this again
        // on its child manager, so the search walks down nested fragments. In this class the walk
        // ends in false, so true can come only from a subclass that overrides canGoBack.
        if (!UtilsLib.isEmptyList(fm.getFragments()) && fm.getFragments().get(fm.getFragments().size() - 1) instanceof BaseFragment) {
            BaseFragment fragment = (BaseFragment) fm.getFragments().get(fm.getFragments().size() - 1);
            return fragment.canGoBack();
        }
        return false;
    }

    public void onRefreshData() {
    }

    public void refreshState() {
    }

    private void notifyAdapterWhenLaidOut(RecyclerView lrv, RecyclerView.Adapter adapter) {
        if (lrv == null || adapter == null) return;
        // RecyclerView throws if notified while computing layout, so mid-layout the notification
        // is posted again and retried on a later pass of the handler's queue until layout is done.
        if (!lrv.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        } else {
            postNotifyAdapter(lrv, adapter);
        }
    }

    private void trackVisibleScreen() {
        ScreenStack screenStack = getScreenStack();
        // Timing starts only for a visible screen with no stack or with a stack whose isEmpty2 is
        // true; while isEmpty2 is false no span opens.
        if (screenState == ScreenState.VISIBLE && (screenStack == null || screenStack.isEmpty2())) {
            visibleSince = SystemClock.elapsedRealtime();
            if (getScreenTracker() != null) {
                getScreenTracker().start();
            }
        }
    }

    /**
     * Returns the tag of this screen.
     */
    @Override
    public String getScreenTag() {
        return ClassNameHelper.getClassName(this);
    }

    @Nullable
    @Override
    public ScreenStack getScreenStack() {
        // Resolution order is cached host, then parent fragment, then context. A found stack stays
        // cached; a null result is looked up again on each call.
        if (host != null) {
            return host;
        }

        final Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ScreenStack) {
            host = (ScreenStack) parentFragment;
        } else if (getContext() instanceof ScreenStack) {
            host = (ScreenStack) getContext();
        }

        return host;
    }

    @Nullable
    public BaseActivity getBaseActivity2() {
        return activity;
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    /** Called when the screen has its content and may show its data; subclasses fill it in. */
    public void onScreenReady() {
    }

    protected String getTrackingName() {
        return null;
    }

    public DurationTimer getScreenTracker() {
        if (screenTracker == null) {
            // Created on first use with getTrackingName, which is null unless a subclass overrides
            // it.
            screenTracker = new DurationTimer(getTrackingName());
        }
        return screenTracker;
    }

    @Override
    public void onScreenShown() {
        getScreenTracker().start();
    }

    protected void setupIndexBar(IndexFastScrollRecyclerView fastScrollRecyclerView) {
        // Uses 4 as both the top and the bottom index bar margin.
        configureIndexBar(fastScrollRecyclerView, 4);
    }

    protected void configureIndexBar(IndexFastScrollRecyclerView mFastScrollRecyclerView, int topMargin) {
        // Any exception while styling is printed and swallowed, leaving the setters before it
        // applied and skipping the rest.
        try {
            mFastScrollRecyclerView.setIndexTextSize(14);
            mFastScrollRecyclerView.setIndexBarTextColor(R.color.white);
            mFastScrollRecyclerView.setIndexBarColor(MusicUtils.getThemeColor(getContext(), R.attr.home_bottom_player_bg_color));
            mFastScrollRecyclerView.setIndexbarTopMargin((float) topMargin);
            mFastScrollRecyclerView.setIndexbarBottomMargin((float) topMargin);
            mFastScrollRecyclerView.setIndexbarHorizontalMargin(0f);
            mFastScrollRecyclerView.setIndexbarWidth(17f);
            mFastScrollRecyclerView.setPreviewVisibility(false);
            mFastScrollRecyclerView.setIndexBarStrokeVisibility(false);
            mFastScrollRecyclerView.setIndexbarHighLightTextColor(
                    ContextCompat.getColor(activity, MusicUtils.getThemeResId(activity, R.attr.home_accent_color)));
            mFastScrollRecyclerView.setIndexBarHighLightTextVisibility(true);
            mFastScrollRecyclerView.setScreenName(getTrackingName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean shouldTrackScreen() {
        return true;
    }

    public boolean isActivityReady() {
        if (activity != null) {
            return activity.isReady();
        }
        return false;
    }

    protected boolean isPremiumUser() {
        return PremiumManager.Companion.getInstance(activity).isPremium();
    }

    public void pauseScreenTracking() {
        if (shouldTrackScreen() && getScreenTracker() != null) {

            ScreenStack screenStack = getScreenStack();
            // Stops only when there is no stack, or the stack reports isEmpty2 and its peek is
            // this fragment; otherwise the open span and banked time stay as they are.
            if (screenStack != null && (!screenStack.isEmpty2() || screenStack.peek() != this)) {
                return;
            }
            pauseVisibleTimer();
            if (screenState != ScreenState.NONE) {
                // Banked time goes out in whole seconds: 12_500 ms reports 12, and the leftover
                // 500 ms is dropped by the reset.
                getScreenTracker().stopWithDuration(accumulatedVisibleTime / 1000);
                accumulatedVisibleTime = 0L;
            } else {
                // No visibility was ever set, so the timer reports on its own without an
                // accumulated duration.
                getScreenTracker().stopAndReport();
            }
        }
    }

    public boolean canGoBack() {
        try {
            // Exceptions, such as getChildFragmentManager throwing when the fragment has no host,
            // count as not able to go back.
            return isTopFragmentBase(getChildFragmentManager());
        } catch (Exception e) {
            return false;
        }
    }

    protected void playSongFromList(Song song, int position, List<Song> songs) {
        // Songs are matched by cursorId, so tapping the current song resumes it and opens the
        // player instead of restarting the list.
        if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
            //current playing song
            if (!MusicPlayer.isPlayingAudio()) {
                MusicPlayer.play();
            }
            showNowPlaying();
        } else {
            // new song from list
            MusicPlayer.playSongsNow(getContext(), songs, position, true);

            //auto showNowPlaying
            if (PreferenceHelper.isOpenPlayerWhenClick(getContext())) {
                // A newly started song opens the player only when the user preference allows it,
                // unlike the current-song case above.
                showNowPlaying();
            }
        }
    }

    @Override
    public void onScreenHidden() {
        if (shouldTrackScreen() && getScreenTracker() != null) {
            // Same stop as pauseScreenTracking but without the stack check, so an explicit hide
            // ends tracking whatever the stack holds.
            pauseVisibleTimer();
            if (screenState != ScreenState.NONE) {
                getScreenTracker().stopWithDuration(accumulatedVisibleTime / 1000);
                accumulatedVisibleTime = 0L;
            } else {
                getScreenTracker().stopAndReport();
            }
        }
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void onFullscreenChanged(boolean isFullScreenMode) {
    }

    @Override
    public void hideLoadingProgress() {
        if (activity != null) {
            activity.hideLoadingProgress();
        }
    }

    public void showNowPlaying() {
        FragmentNavigator.openPlayer(getActivity());
    }

    @Override
    public void showLoadingProgress() {
        if (activity != null) {
            activity.showLoadingProgress();
        }
    }

    public void openSearchFragment(SearchType searchType) {
        if (getBaseActivity2() != null) {
            SearchAllFragment searchFragment = SearchAllFragment.Companion.newInstance(searchType);
            // Added over android.R.id.content, the activity's root content area; nothing opens
            // while no BaseActivity is attached.
            FragmentNavigator.addFragment(getBaseActivity2(), searchFragment, android.R.id.content, false, true);
        }
    }

    public void openSearchInContent(SearchType searchType, boolean autoReplace) {
        openSearchInContainer(searchType, autoReplace, android.R.id.content);
    }

    protected void openSearchInContainer(SearchType searchType, boolean autoReplace, int containerViewId) {
        if (getActivity() != null) {
            SearchAllFragment searchFragment = SearchAllFragment.Companion.newInstance(searchType, autoReplace);
            FragmentNavigator.addFragment(getBaseActivity2(), searchFragment, containerViewId, false, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Non-BaseActivity hosts leave activity null; helpers that check it then do nothing, while
        // showMessage and applyStatusBarTopMargin need it set.
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
            this.activity.onSystemUiChanged();
        }
    }

    protected Intent buildUcropIntent(UCrop ucrop) {
        Intent intent = ucrop.getIntent(getBaseActivity2());
        int toolbarColor = ContextCompat.getColor(getBaseActivity2(), R.color.colorAccent);
        int lineColor = ContextCompat.getColor(getBaseActivity2(), R.color.line);
        int activeWidgetColor = ContextCompat.getColor(getBaseActivity2(), MusicUtils.getThemeResId(getBaseActivity2(), R.attr.home_accent_color));
        int textColor = MusicUtils.getThemeColor(getBaseActivity2(), R.attr.home_text_main_color);

        // Extra keys read by the uCrop screen for its toolbar, widget, active control and line
        // colors.
        intent.putExtra("com.yalantis.ucrop.ToolbarColor", toolbarColor);
        intent.putExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", textColor);
        intent.putExtra("com.yalantis.ucrop.UcropColorWidgetActive", activeWidgetColor);
        intent.putExtra("com.yalantis.ucrop.UcropColorLine", lineColor);
        Theme currentTheme = ThemeControl.getSavedTheme();
        com.yalantis.ucrop.model.Theme ucropTheme = new com.yalantis.ucrop.model.Theme(currentTheme.name, currentTheme.startColor, currentTheme.endColor, currentTheme.angle);
        // Marks the gradient as the old style when the saved theme equals ThemeControl's old
        // theme.
        if (currentTheme.equals(ThemeControl.getOldTheme())) {
            ucropTheme.isGradientOld = true;
        }
        intent.putExtra("com.yalantis.ucrop.UcropTheme", ucropTheme);
        return intent;
    }

    protected void applyStatusBarTopMargin(View dummyStatusBar) {
        if (dummyStatusBar == null) {
            return;
        }
        int statusBarHeight = DeviceUtils.getStatusBarHeight(activity);
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The OR joins both layout flags into one mask, so either flag alone enables the margin;
        // with only LAYOUT_STABLE set the AND is nonzero. A zero status bar height leaves the view
        // alone.
        if (statusBarHeight > 0 && (uiOptions & (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)) != 0) {
            dummyStatusBar.setMinimumHeight(statusBarHeight);
        }
    }

    protected void postNotifyAdapter(final RecyclerView lrv, final RecyclerView.Adapter adapter) {
        // Always defers by one queue pass, even when layout is idle.
        handler.post(() -> notifyAdapterWhenLaidOut(lrv, adapter));
    }

    public void setScreenVisible(boolean visible) {
        screenState = visible ? ScreenState.VISIBLE : ScreenState.HIDDEN;
        // The old span is banked before trackVisibleScreen sets a new start time; otherwise its
        // time would be overwritten and lost.
        pauseVisibleTimer();
        trackVisibleScreen();
        // Hiding stops the tracker only once the fragment is started; earlier, the stored state is
        // reapplied by onResume.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                && screenState == ScreenState.HIDDEN) {
            pauseScreenTracking();
        }
    }

    public void showMessage(String message) {
        // Requires a BaseActivity from onAttach, since activity is used without a null check.
        activity.showMessage(message);
    }

    public void setActivityFullScreen(boolean fullScreen) {
        if (activity != null) {
            activity.setFullScreen(fullScreen);
        }
    }

    public void setMoreMenuVisible(boolean isShow) {
        // Works on the menu saved in the menu field; a missing menu or item is ignored.
        if (menu != null && menu.findItem(R.id.action_more) != null) {
            menu.findItem(R.id.action_more).setVisible(isShow);
        }
    }

    public void setShareAndMoreVisible(boolean isShow) {
        if (menu != null) {
            if (menu.findItem(R.id.action_share) != null) {
                menu.findItem(R.id.action_share).setVisible(isShow);
            }
            if (menu.findItem(R.id.action_more) != null) {
                menu.findItem(R.id.action_more).setVisible(isShow);
            }
        }
    }

    public void setShareMenuVisible(boolean isShow) {
        if (menu != null && menu.findItem(R.id.action_share) != null) {
            menu.findItem(R.id.action_share).setVisible(isShow);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (llAdsRoot != null && llAdsMsg != null && flAdsArea != null) {
            // Landscape puts the message and ad area side by side with zero widths and weights 1
            // and 2, so the ad area takes two thirds of the row; portrait stacks them at full
            // width.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2;

            } else {
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroy() {
        // The activity is told and its loading indicator and action bar cleared, then disposables
        // are cleared so pending subscriptions end with the fragment.
        if (activity != null) {
            activity.onFragmentDestroyed();
        }
        if (activity != null) {
            activity.hideLoadingProgress();
            activity.setSupportActionBar(null);
        }
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ScreenStack screenStack = getScreenStack();
        if (screenStack != null) {
            // Removes this fragment from its screen stack when its view is destroyed.
            screenStack.remove(this);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Fills the application-wide context if nothing has set it yet.
        if (BaseApplication.appContext == null && getContext() != null) {
            BaseApplication.appContext = getContext().getApplicationContext();
        }
        // A state already set is reapplied, which reopens a visible span; with none, only the
        // tracker starts, under the same stack rule as trackVisibleScreen.
        if (screenState != ScreenState.NONE) {
            setScreenVisible(screenState == ScreenState.VISIBLE);
        } else {
            ScreenStack screenStack = getScreenStack();
            if (shouldTrackScreen() && (screenStack == null || screenStack.isEmpty2())) {
                getScreenTracker().start();
            }
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stopping ends the visible span and reports it, subject to the stack check in
        // pauseScreenTracking.
        pauseScreenTracking();
        super.onStop();
    }

    protected void onViewReady(View view) {
    }

    /** Called when the promotion shown over the screen appears or goes; subclasses fill it in. */
    protected void onPromotionVisibilityChanged(boolean visible) {
    }

    /** Opens the promotion offered on the screen's gift row; subclasses or hosts fill it in. */
    protected void openPromotionGift() {
    }
}
