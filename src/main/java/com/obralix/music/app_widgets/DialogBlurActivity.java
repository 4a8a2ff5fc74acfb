/*
 * Shared dialog for choosing a music widget's background opacity and rounded corners, with a live
 * preview. onCreate reads the widget type and id from the intent extras, loads saved settings,
 * inflates the subclass preview layout, and redraws a themed gradient bitmap whenever the seek bar
 * or checkbox changes. OK either asks for confirmation or saves at once. Saving writes the
 * settings, returns RESULT_OK with the widget id and finishes; the music service is then bound if
 * needed and the onServiceReady hook runs. Open dialogs signal each other over the default
 * EventBus, so only one widget class keeps a dialog open.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import analytics.FirebaseEvents;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.WidgetBlur;
import com.obralix.music.firebase.events.screen_event.audio.AudioDialogBlurActivityEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.theme.Theme;
import com.obralix.music.ui.theme.ThemeControl;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import app.dialog.DialogUtils;

import app.events.StringValue;

import app.media.BlurUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.widget2.WidgetBlurStore;

public abstract class DialogBlurActivity extends PlaybackActivity {

    @BindView(R.id.sb_overlay)
    SeekBar sbOverlay;
    @BindView(R.id.ckEnableRound)
    CheckBox ckEnableRound;
    @BindView(R.id.fl_prev_container)
    FrameLayout flPrevContainer;
    @BindView(R.id.tvWidgetName)
    TextView tvWidgetName;

    /**
     * Set in onCreate; both must exist before any redraw, since the checkbox and seek bar
     * listeners draw through them.
     */
    private ImageView ivBackground;
    private GradientDrawable gradientDrawable;
    /**
     * Opacity ranges from 0 to 1 and maps to seek bar progress 0 to 100 and to drawable alpha 0 to
     * 255.
     */
    private float opacity = 1.0f;
    private boolean isRound = false;

    MusicAppWidget musicAppWidget;

    /**
     * True when opened from a placed widget's setting button: settings are then loaded per widget
     * id, Back just finishes, and saving returns to the home screen.
     */
    private boolean clickSettingOnWidget;

    /**
     * Entries are width, height and corner radius; the radius is in dp and is converted to pixels
     * before drawing, and subclasses override this for their own preview shape.
     */
    protected int[] getPreviewSizes() {
        // (w,h,r) <=> (width, height, corner radius)
        return new int[]{200, 50, 4};
    }

    @Override
    protected String getScreenName() {
        return "blur_activity";
    }

    protected Context context;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no id, and that value is then what gets saved
     * and returned.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    protected abstract int getLayoutResId();

    @Override
    public void onBackPressed() {
        if (clickSettingOnWidget) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @OnCheckedChanged(R.id.ckEnableRound)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isRound = isChecked;
        applyBlurToPreview();
        // isPressed separates a user tap from a programmatic setChecked in onCreate, so only taps
        // are logged.
        if (buttonView.isPressed()) {
            FirebaseEvents.logPopupEvent(getScreenName(), buttonView.isChecked() ? "enable_widget_round" : "disable_widget_round", "");
        }
    }

    @OnClick(R.id.btn_ok)
    public void onClickOk() {
        // With a MUSIC_APP_WIDGET extra the settings go to every placed widget of that type, so
        // the user confirms first; cancelling only logs.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("MUSIC_APP_WIDGET")) {
            MusicAppWidget musicAppWidget =
                    (MusicAppWidget) getIntent().getExtras().getSerializable("MUSIC_APP_WIDGET");
            String message = getString(R.string.msg_confirm_setting_widget) + " " + getString(musicAppWidget.getName());
            DialogUtils.showTitledDialog(getContextRef()
                    , getString(R.string.txt_setting_widget)
                    , message
                    , getString(R.string.str_ok)
                    , this::onConfirmOk
                    , DialogBlurActivity::onConfirmCancel);
        } else {
            bindServiceAndApply();
        }
        FirebaseEvents.logClickEvent(AudioDialogBlurActivityEv.OK);
    }

    /**
     * Saving comes first and finishes the activity; the binding and onServiceReady hook still
     * follow, at once if the service is already bound or from the connection callback.
     */
    private void bindServiceAndApply() {
        saveWidgetBlur();
        if (MusicPlayer.service == null) {
            MusicPlayer.bindMusicService(this, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    onServiceReady();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            });
        } else {
            onServiceReady();
        }
    }

    /**
     * Hook for subclasses to refresh their widgets once the music service is available; it does
     * nothing here.
     */
    protected void onServiceReady() {

    }

    private void onConfirmOk(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        bindServiceAndApply();
        FirebaseEvents.logClickEvent(AudioDialogBlurActivityEv.OK);
    }

    private static void onConfirmCancel(MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logClickEvent(AudioDialogBlurActivityEv.CANCEL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_blur_widget);
        context = DialogBlurActivity.this;
        ButterKnife.bind(this);
        ckEnableRound.setChecked(isRound);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A WIDGET_NAME extra resolves through MusicAppWidget.getWidgetByName, which falls
            // back to the 4x1 card type for unknown names.
            appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            String widgetName = bundle.getString("WIDGET_NAME", null);
            if (widgetName != null) {
                tvWidgetName.setVisibility(View.VISIBLE);
                musicAppWidget = MusicAppWidget.getWidgetByName(widgetName);
                tvWidgetName.setText(musicAppWidget.getName());
                if (bundle.containsKey("CLICK_SETTING_ON_WIDGET"))
                    clickSettingOnWidget = bundle.getBoolean("CLICK_SETTING_ON_WIDGET", false);
            } else if (bundle.containsKey("MUSIC_APP_WIDGET")) {
                tvWidgetName.setVisibility(View.VISIBLE);
                musicAppWidget = (MusicAppWidget) getIntent().getExtras().getSerializable("MUSIC_APP_WIDGET");
                tvWidgetName.setText(getString(musicAppWidget.getName()));
            } else {
                tvWidgetName.setVisibility(View.GONE);
            }

            if (musicAppWidget != null)
                EventBus.getDefault().post(new StringValue(musicAppWidget.getClassWidget().getName()));
        }
        // Defaults are progress 50 and opacity 0.5; they are replaced by settings saved for this
        // widget id when opened from a widget, or otherwise by the per-class preference.
        sbOverlay.setMax(100);
        sbOverlay.setProgress(50);
        opacity = 0.5f;
        if (clickSettingOnWidget) {
            WidgetBlur widgetBlur = WidgetBlurStore.getInstance().getWidgetBlur(getContextRef(), appWidgetId);
            if (widgetBlur != null) {
                opacity = widgetBlur.opacity;
                isRound = widgetBlur.isRound;
            }
        } else {
            if(musicAppWidget != null) {
                WidgetBlur widgetBlur = PreferenceHelper.getWidgetLayout(getContextRef(),musicAppWidget.getClassWidget());
                if (widgetBlur != null) {
                    opacity = widgetBlur.opacity;
                    isRound = widgetBlur.isRound;
                }
            }
        }
        flPrevContainer.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(this);
        View view = mInflater.inflate(getLayoutResId(), flPrevContainer, false);
        flPrevContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The overlay is added last with FrameLayout's default match-parent size and a do-nothing
        // click listener, so it sits over the preview and takes its taps.
        View overlay = new View(this);
        flPrevContainer.addView(overlay);
        overlay.setOnClickListener(DialogBlurActivity::onPreviewClick);
        // Every preview layout must contain rl_control_music and iv_background, while
        // msg_no_selected_song is optional.
        View msg_no_selected_song_holder = view.findViewById(R.id.msg_no_selected_song);
        ivBackground = view.findViewById(com.yalantis.ucrop.R.id.iv_background);
        View rl_control_music_holder = view.findViewById(R.id.rl_control_music);
        if (msg_no_selected_song_holder != null) {
            msg_no_selected_song_holder.setVisibility(View.GONE);
        }
        rl_control_music_holder.setVisibility(View.VISIBLE);

        Object objTheme = ThemeControl.getInstance().getCurrentTheme();
        // Falls back to the saved theme when the current theme object is not a Theme.
        Theme theme = objTheme instanceof Theme ? (Theme) objTheme : ThemeControl.getSavedTheme();

        gradientDrawable = MusicUtils.createGradientBackground(context, theme.startColor, theme.endColor);
        if (isRound) {
            gradientDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getPreviewSizes()[2]));
        } else {
            gradientDrawable.setCornerRadius(0);
        }
        // Alpha is opacity scaled to 0–255; for example, 0.5 gives Math.round(127.5) = 128.
        gradientDrawable.setAlpha(Math.round(opacity * 255));
        ivBackground.setImageBitmap(BlurUtils.drawableToBitmap(this, getPreviewSizes()[0], getPreviewSizes()[1], gradientDrawable));

        sbOverlay.setProgress((int) (opacity * 100));
        // Runs only after gradientDrawable exists, because a state change here fires
        // onCheckedChanged and its redraw.
        ckEnableRound.setChecked(isRound);
        sbOverlay.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        FirebaseEvents.logPopupEvent(getScreenName(), "opacity_seek", "");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Progress 73 gives opacity 0.73 and alpha Math.round(186.15) = 186; only
                        // alpha changes here, and the corner radius stays as last set.
                        opacity = progress / 100f;
                        gradientDrawable.setAlpha(Math.round(opacity * 255));
                        ivBackground.setImageBitmap(BlurUtils.drawableToBitmap(DialogBlurActivity.this,
                                getPreviewSizes()[0],
                                getPreviewSizes()[1],
                                gradientDrawable));
                    }
                });
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private static void onPreviewClick(View view) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration at the end of onCreate.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringValue event) {
        // Finishes when another dialog opens for a different widget class; an event naming this
        // dialog's own class is ignored, as is every event when no widget type is known.
        if (musicAppWidget != null && !TextUtils.equals(musicAppWidget.getClassWidget().getName(), event.getValue())) {
            finish();
        }
    }

    /**
     * Repeats the drawing from onCreate, reapplying both radius and alpha from the current fields.
     */
    private void applyBlurToPreview() {
        if (isRound) {
            gradientDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getPreviewSizes()[2]));
        } else {
            gradientDrawable.setCornerRadius(0);
        }
        gradientDrawable.setAlpha(Math.round(opacity * 255));
        ivBackground.setImageBitmap(BlurUtils.drawableToBitmap(this, getPreviewSizes()[0], getPreviewSizes()[1], gradientDrawable));
    }

    public void saveWidgetBlur() {
        // For a widget type, every placed instance of that provider gets the same settings, and
        // the per-class preference is written too so that later dialogs for the type start from
        // them; otherwise only this appWidgetId is saved.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("MUSIC_APP_WIDGET")) {
            MusicAppWidget musicAppWidget =
                    (MusicAppWidget) getIntent().getExtras().getSerializable("MUSIC_APP_WIDGET");
            int[] appWidgetIds = AppWidgetManager.getInstance(getContextRef()).getAppWidgetIds(
                    new ComponentName(getContextRef(), musicAppWidget.getClassWidget()));
            // The record carries this dialog's appWidgetId even when it is applied to every id of
            // the type.
            WidgetBlur widgetBlur = new WidgetBlur(appWidgetId, opacity, isRound);
            if (appWidgetIds.length > 0) {
                WidgetBlurStore.getInstance().updateWidgetBlurs(this
                        , appWidgetIds
                        , widgetBlur);
            }
            PreferenceHelper.saveWidgetLayout(getContextRef(), musicAppWidget.getClassWidget(), widgetBlur);
        } else {
            WidgetBlurStore.getInstance().saveWidgetBlur(this
                    , new WidgetBlur(appWidgetId, opacity, isRound));
        }
        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A launcher keeps a widget that opened this as its configuration screen only when it gets
        // RESULT_OK with the widget id.
        setResult(RESULT_OK, resultValue);
        if (clickSettingOnWidget) {
            MusicUtils.goToHome(getContextRef());
        }
        finish();
    }
}
