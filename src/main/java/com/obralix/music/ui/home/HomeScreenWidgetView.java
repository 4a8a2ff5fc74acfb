/*
 * Card view that invites the user to pin the 4x1 classic music widget, shown either inline on the
 * home tab or inside a dialog depending on fromDialog. onCreate registers on EventBus and inflates
 * the layout. A widget-enabled event, or an enabled state found in onResume, turns the home
 * widgets section off in preferences and runs the enabled callback. Add and remove clicks run the
 * caller's Runnables and log analytics under the screen and popup names the caller sets, and
 * onDestroy unregisters, unbinds and drops pending handler work.
 */
package com.obralix.music.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.music.app_widgets.MusicAppWidget;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.evenbus.WidgetActiveStateEvent;
import com.obralix.music.utils.MusicUtils;

import analytics.FirebaseEvents;

import app.ui.lifecycle.BaseLifeCycleView;

import tabs.LocaleHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("NonConstantResourceId")
public class HomeScreenWidgetView extends BaseLifeCycleView {

    @BindView(R.id.ctl_content_view_home)
    ViewGroup containerHome;

    @BindView(R.id.fl_content_dialog)
    ViewGroup containerDialog;

    @BindView(R.id.tvAddWidget)
    TextView tvAdd;

    @BindView(R.id.layoutRoot)
    ViewGroup layoutRoot;

    /**
     * Optional callbacks supplied through the chained setters; each is checked for null before it
     * runs.
     */
    private Runnable addAction;
    private Runnable removeAction;
    private Runnable enabledAction;

    private String screenName;
    private String popupName;

    private boolean fromDialog = false;

    private final Handler handler = new Handler();
    /**
     * One widget size is used both for the enabled-state check and for the pin request.
     */
    private final MusicAppWidget widgetSize = MusicAppWidget.APP_WIDGET_SIZE_4x1_CLASSIC;

    private Unbinder unbinder;

    public HomeScreenWidgetView(Context context) {
        super(context);
    }

    public static HomeScreenWidgetView create(Context context) {
        return new HomeScreenWidgetView(context);
    }

    public HomeScreenWidgetView setOnAddListener(Runnable runnable) {
        this.addAction = runnable;
        return this;
    }

    public HomeScreenWidgetView setOnRemoveListener(Runnable runnable) {
        this.removeAction = runnable;
        return this;
    }

    public HomeScreenWidgetView setOnEnabledListener(Runnable runnable) {
        this.enabledAction = runnable;
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (unbinder != null) unbinder.unbind();
        handler.removeCallbacksAndMessages(null);
        // With removeAction cleared, later remove clicks run no callback.
        removeAction = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved state is checked on every resume, so an already enabled widget hides the
        // section even when no event arrives.
        if (MusicUtils.isWidgetStateEnabled(widgetSize)) {
            onWidgetEnabled();
        }
    }

    @OnClick({R.id.layoutRoot, R.id.tvAddWidget, R.id.tvAddWidgetDialog})
    public void onButtonAddWidgetClicked() {
        addWidgetToHomeScreen();

        FirebaseEvents.logPopupEvent(screenName, "add_widget", popupName);
    }

    @OnClick({R.id.ivRemove, R.id.ivRemoveDialog})
    public void onButtonRemoveClicked() {
        if (removeAction != null) removeAction.run();
        FirebaseEvents.logExtraEvent("widget_func", fromDialog ? "close_from_dialog" : "close_from_home");
        FirebaseEvents.logPopupEvent(screenName, "close", popupName);
    }

    private void updateContentVisibility() {
        // Before inflateLayout binds the views this does nothing; inflateLayout calls it again so
        // a mode chosen earlier is applied once the views exist.
        if (this.containerDialog == null || this.containerHome == null) return;
        if (fromDialog) {
            this.containerDialog.setVisibility(VISIBLE);
            this.containerHome.setVisibility(GONE);
        } else {
            this.containerDialog.setVisibility(GONE);
            this.containerHome.setVisibility(VISIBLE);
        }
    }

    private void inflateLayout() {
        LocaleHelper.applyLocale(getContext());
        unbinder = ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.item_home_widget, this, true));
        updateContentVisibility();
    }

    private void addWidgetToHomeScreen() {
        // addAction runs even without a host activity, while the pin request and its log need the
        // activity's fragment manager.
        if (addAction != null) addAction.run();

        if (getBaseActivity() != null) {
            MusicUtils.requestPinWidget(getContext(), getBaseActivity().getSupportFragmentManager(), widgetSize);
            FirebaseEvents.logExtraEvent("widget_func", fromDialog ? "add_from_dialog" : "add_from_home");
        }
    }

    private void onWidgetEnabled() {
        PreferenceHelper.setShowSectionWidgetsTabHome(getContext(), false);
        if (enabledAction != null) enabledAction.run();
    }

    @Override
    public void onCreate() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        inflateLayout();
    }

    @Subscribe
    public void onWidgetActiveStateEvent(WidgetActiveStateEvent event) {
        if (event.getEvent() == WidgetActiveStateEvent.Event.ENABLED) {
            // Unregisters on the first enabled event so onWidgetEnabled runs once per
            // registration; other event types are ignored.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            onWidgetEnabled();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // layoutRoot must already be bound, so this needs onCreate to have run first.
        layoutRoot.setBackgroundColor(color);
    }

    public HomeScreenWidgetView showInDialog() {
        this.fromDialog = true;
        updateContentVisibility();
        return this;
    }

    public HomeScreenWidgetView setMargin(int marginDp) {
        return setMargins(marginDp, marginDp);
    }

    public HomeScreenWidgetView setMargins(int marginXDp, int marginYDp) {
        int marginX = MusicUtils.getDimensionPixelSizeOf(getContext(), marginXDp);
        int marginY = MusicUtils.getDimensionPixelSizeOf(getContext(), marginYDp);
        // Changes the existing params in place; layoutRoot must be bound and its parent must
        // supply FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutRoot.getLayoutParams();
        params.setMargins(marginX, marginY, marginX, marginY);
        return this;
    }

    public void setPopupName(String popupName) {
        this.popupName = popupName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
