/*
 * Shows two notification switches, new-media and recommended-music, each backed by a stored
 * preference and each needing the notification permission to turn on. The layout is inflated off
 * the main thread every time the view attaches. onInflateFinished binds the rows, loads their
 * state from preferences, and only then adds check-change listeners. Detaching unbinds the rows
 * and leaves the event bus. When permission is missing, the setters leave the switch checked and
 * open a dialog; onPermissionResult later reads the switches to decide what to store. onCreate
 * must run before attach, because the inflater is built from the context it sets.
 */
package com.obralix.music.ui.settings.subView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.setting.SettingEv;
import com.obralix.music.notification.RecommendNotificationHelper;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.settings.ItemSettingView;
import com.obralix.music.utils.NotificationPermissionHelper;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import analytics.FirebaseEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.obralix.music.ui.settings.subView.BaseSubView;

public class NotificationSettingSubView extends BaseSubView implements AsyncLayoutInflater.OnInflateFinishedListener {

    @BindView(R.id.rl_new_media_notification)
    ItemSettingView itemNewMediaNotification;

    @BindView(R.id.rl_recommend_notification)
    ItemSettingView itemRecommendNotification;

    private Context context;
    private Fragment fragment;
    private RecommendNotificationHelper recommendHelper;

    private Unbinder unbinder;

    public NotificationSettingSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns at once when the requested state already matches the stored one, so re-applying the
     * stored value causes no write and no dialog. Turning on without permission stores nothing,
     * and the still-checked switch lets onPermissionResult persist it once permission is granted.
     */
    private void setNewMediaNotification(boolean on) {
        if (on == PreferenceHelper.getShowNotificationNewMedia(context)) return;
        if (on) {
            if (!NotificationPermissionHelper.canPostNotifications(context)) {
                showPermissionDialog();
                return;
            }
            PreferenceHelper.setShowNotificationNewMedia(context, true);
        } else {
            PreferenceHelper.setShowNotificationNewMedia(context, false);
        }
    }

    /**
     * Follows the same flow as setNewMediaNotification. Turning off also cancels every
     * recommendation schedule through recommendHelper, which refreshSwitches creates.
     */
    private void setRecommendNotification(boolean on) {
        if (on == PreferenceHelper.getShowNotificationRecommendMusic(context)) return;
        if (on) {
            if (!NotificationPermissionHelper.canPostNotifications(context)) {
                showPermissionDialog();
                return;
            }
            PreferenceHelper.setShowNotificationRecommendMusic(context, true);
            // Only an AbsMainActivity host reschedules the recommendation notifications right
            // away. Other hosts only store the preference.
            if (getBaseActivity() instanceof AbsMainActivity) {
                AbsMainActivity mainActivity = ((AbsMainActivity) getBaseActivity());
                mainActivity.resetNotificationSchedule("setting");
            }
        } else {
            PreferenceHelper.setShowNotificationRecommendMusic(context, false);
            recommendHelper.cancelAllSchedules();
        }
    }

    /**
     * The dialog's allow button and the result of the launched intent both end in
     * onPermissionResult; the middle callback is null. Without a base activity no dialog appears
     * and the preference stays unchanged.
     */
    private void showPermissionDialog() {
        if (getBaseActivity() != null) {
            getBaseActivity()
                    .showNotificationPermissionDialog(
                            this::onPermissionDialogAllow,
                            null,
                            getBaseActivity().registerIntentResultCallback(mResult -> onPermissionResult())
                    );
        }
    }

    /**
     * Unchecks both switches, whichever one asked, since neither can post without permission.
     */
    private void showPermissionDeniedState() {
        UtilsLib.showToast(context, R.string.msg_notification_permission_denied, Toast.LENGTH_LONG);
        itemNewMediaNotification.setChecked(false);
        itemRecommendNotification.setChecked(false);
    }

    /**
     * The row check covers an onEvent that arrives before async inflation has bound the rows.
     * recommendHelper is created on the first call and reused afterwards.
     */
    private void refreshSwitches() {
        if (itemNewMediaNotification != null && itemRecommendNotification != null) {
            itemNewMediaNotification.setChecked(PreferenceHelper.getShowNotificationNewMedia(context));
            itemRecommendNotification.setChecked(PreferenceHelper.getShowNotificationRecommendMusic(context));
        }
        if (recommendHelper == null) {
            recommendHelper = new RecommendNotificationHelper(context);
        }
    }

    private void bindSwitchListeners() {
        itemNewMediaNotification.setOnCheckChangeListener(this::onNewMediaCheckChanged);
        itemRecommendNotification.setOnCheckChangeListener(this::onRecommendCheckChanged);
    }

    private void onNewMediaCheckChanged(CompoundButton buttonView, boolean isChecked) {
        setNewMediaNotification(isChecked);
    }

    private void onRecommendCheckChanged(CompoundButton buttonView, boolean isChecked) {
        setRecommendNotification(isChecked);
    }

    /**
     * Flips against the stored preference, not the switch's own state, and logs the direction. For
     * example, stored new-media false gives on=true, logged as NEW_MEDIA_NOTIFICATION_ON. No
     * preference is written here; the setters called by the check-change listeners write it.
     */
    @OnClick({R.id.rl_new_media_notification,
              R.id.rl_recommend_notification})
    public void onClickedView(View view) {
        switch (view.getId()) {
            case R.id.rl_new_media_notification: {
                boolean on = !PreferenceHelper.getShowNotificationNewMedia(context);
                FirebaseEvents.logClickEvent(on ? SettingEv.NEW_MEDIA_NOTIFICATION_ON : SettingEv.NEW_MEDIA_NOTIFICATION_OFF);
                itemNewMediaNotification.setChecked(on);
            }
            break;
            case R.id.rl_recommend_notification: {
                boolean on = !PreferenceHelper.getShowNotificationRecommendMusic(context);
                FirebaseEvents.logClickEvent(on ? SettingEv.RECOMMEND_NOTIFICATION_ON : SettingEv.RECOMMEND_NOTIFICATION_OFF);
                itemRecommendNotification.setChecked(on);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate() {
        context = getBaseActivity();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bound fields stay null until onInflateFinished runs. EventBus throws if the same
        // subscriber registers twice, hence the check.
        new AsyncLayoutInflater(context).inflate(R.layout.subview_notification_setting, this, this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onInflateFinished(View view, int resid, ViewGroup parent) {
        // Clearing the children first keeps a re-attach from stacking a second copy of the layout.
        // Binding must come before refreshSwitches, and listeners come last, so loading stored
        // values does not go through the setters and their permission dialog.
        removeAllViews();
        addView(view);
        unbinder = ButterKnife.bind(this, view);
        refreshSwitches();
        bindSwitchListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        // unbind throws IllegalStateException if the bindings were already cleared; this is logged
        // so the detach still completes.
        try {
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
            fragment = null;
        } catch (IllegalStateException e) {
            DebugLog.loge(e.getLocalizedMessage());
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Delivered on the main thread, so it can update the switches directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        switch (event) {
            case FIREBASE_CONFIG_FETCH_SUCCESS: {
                refreshSwitches();
            }
            break;
            default:
                break;
        }
    }

    private void onPermissionDialogAllow(MaterialDialog dialog, DialogAction which) {
        onPermissionResult();
    }

    /**
     * Without permission, both switches are reset and the recommendation schedules are cancelled.
     * Otherwise each checked switch is stored as true, and an unchecked one is left unwritten. An
     * AbsMainActivity host reschedules notifications whichever preferences were stored.
     */
    public void onPermissionResult() {
        if (!NotificationPermissionHelper.canPostNotifications(context)) {
            showPermissionDeniedState();
            recommendHelper.cancelAllSchedules();
            return;
        }
        if (itemNewMediaNotification.isSwitchChecked()) {
            PreferenceHelper.setShowNotificationNewMedia(context, true);
        }
        if (itemRecommendNotification.isSwitchChecked()) {
            PreferenceHelper.setShowNotificationRecommendMusic(context, true);
        }

        if (getBaseActivity() instanceof AbsMainActivity) {
            AbsMainActivity mainActivity = ((AbsMainActivity) getBaseActivity());
            mainActivity.resetNotificationSchedule("setting");
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
