/*
 * Controls a one-time theme picker shown on early launches. Two preference keys hold its state: a
 * show flag (true by default) and a step counter moving 0 → 1 → 2. checkSetupDialogStep moves step
 * 0 to 1; shouldShowSetupDialog is true only at step 1 while the flag is set and the current theme
 * matches the saved one, and otherwise may close the flow by setting step 2. showSetupThemeDialog
 * advances the step and clears the flag before showing a non-cancelable dialog whose choice is
 * kept in selectedThemeIndex and applied 250 ms after confirm.
 */
package com.obralix.music.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.theme.Theme;
import com.obralix.music.ui.theme.ThemeControl;
import com.obralix.music.ui.theme.ThemeCustom;
import com.obralix.music.ui.theme.ThemeItem;
import com.obralix.music.ui.theme.ThemeManagementActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

import tracking.ScreenLogger;
import tracking.ScreenTracker;

public class ThemeSetupDialog {
	private static final String KEY_SHOW_SETUP_THEME_DIALOG = ".SETUP_THEME_DIALOG";
	private static final String KEY_SHOW_SETUP_THEME_SETUP_STEP = ".NEW_SETUP_THEME_DIALOG";
	
	public static boolean shouldShowSetupDialog(Context context) {
		// A fresh install has no stored value and so starts with the flag on.
		boolean show = SharedPreference.getBoolean(context, KEY_SHOW_SETUP_THEME_DIALOG, true);
		if (!show) {
			// Once the flag is off the counter is forced to 2, so isSetupCounterDone reports the
			// flow as finished.
			SharedPreference.setInt(context, KEY_SHOW_SETUP_THEME_SETUP_STEP, 2);
			return false;
		}
		
		int step = SharedPreference.getInt(context, KEY_SHOW_SETUP_THEME_SETUP_STEP, 0);
		// Steps 0 and 2 or more return false without changing anything.
		if (step != 1)
			return false;
		
		ThemeItem currentTheme = ThemeControl.getInstance().getCurrentThemeInfo();
		Theme savedTheme = ThemeControl.getSavedTheme();
		// Shown only when the current item is a Theme whose name equals the saved theme's; any
		// other item or name closes the flow for good.
		if (currentTheme instanceof Theme && TextUtils.equals(savedTheme.name, ((Theme) currentTheme).name))
			return true;
		SharedPreference.setBoolean(context, KEY_SHOW_SETUP_THEME_DIALOG, false);
		SharedPreference.setInt(context, KEY_SHOW_SETUP_THEME_SETUP_STEP, 2);
		return false;
	}
	
	public static void checkSetupDialogStep(Context context) {
		int currentStep = SharedPreference.getInt(context, KEY_SHOW_SETUP_THEME_SETUP_STEP, 0);
		// Moves only from 0 to 1; calls at step 1 or later do nothing.
		if (currentStep < 1) {
			incrementSetupCounter(context, currentStep);
		}
	}
	
	private static void incrementSetupCounter(Context context, int currentStep) {
		// Caps at 2: 0 becomes 1, 1 becomes 2, higher values are left alone.
		if (currentStep <= 1) {
			SharedPreference.setInt(context,
					KEY_SHOW_SETUP_THEME_SETUP_STEP,
					currentStep + 1);
		}
	}
	
	public static boolean isSetupCounterDone(Context context) {
		int currentStep = SharedPreference.getInt(context,
				KEY_SHOW_SETUP_THEME_SETUP_STEP,
				0);
		// Step 2 or more means the dialog was shown or the flow was closed.
		return currentStep > 1;
	}
	
	/**
	 * 0 keeps the current theme, 1 picks the single default theme, 2 the custom image theme; read
	 * by applySelectedTheme.
	 */
	private int selectedThemeIndex = 0;
	
	private void selectDefaultTheme(ImageView selectedDefaultTheme, ImageView selectedOldTheme, ImageView selectedFavoriteTheme, View v) {
		// Each select method shows exactly one check mark and records the matching index.
		selectedDefaultTheme.setVisibility(View.VISIBLE);
		selectedOldTheme.setVisibility(View.INVISIBLE);
		selectedFavoriteTheme.setVisibility(View.INVISIBLE);
		selectedThemeIndex = 0;
		FirebaseEvents.logPopupEvent("main",
				"default_theme",
				"popup_setup_theme");
	}
	
	private void selectOldTheme(ImageView selectedDefaultTheme, ImageView selectedOldTheme, ImageView selectedFavoriteTheme, View v) {
		selectedDefaultTheme.setVisibility(View.INVISIBLE);
		selectedOldTheme.setVisibility(View.VISIBLE);
		selectedFavoriteTheme.setVisibility(View.INVISIBLE);
		selectedThemeIndex = 1;
		FirebaseEvents.logPopupEvent("main",
				"old_theme",
				"popup_setup_theme");
	}
	
	private void selectFavoriteTheme(ImageView selectedDefaultTheme, ImageView selectedOldTheme, ImageView selectedFavoriteTheme, View v) {
		selectedDefaultTheme.setVisibility(View.INVISIBLE);
		selectedOldTheme.setVisibility(View.INVISIBLE);
		selectedFavoriteTheme.setVisibility(View.VISIBLE);
		selectedThemeIndex = 2;
		FirebaseEvents.logPopupEvent("main",
				"old_favorite",
				"popup_setup_theme");
	}
	
	private static void onMoreThemesClicked(Activity activity, String screenName, MaterialDialog dialog, DialogAction which) {
		// Theme management is opened only when the host is an AbsMainActivity; the click is logged
		// either way.
		if (activity instanceof AbsMainActivity) {
			((AbsMainActivity) activity).openThemeManagement();
		}
		FirebaseEvents.logPopupEvent(screenName, "more", "popup_setup_theme");
	}
	
	private void applyThemeIfAlive(Activity activity) {
		if (activity != null && !activity.isDestroyed())
			applySelectedTheme();
	}
	
	private void onConfirmClicked(Activity activity, String screenName, MaterialDialog dialog, DialogAction which) {
		// Dismisses first, then applies after 250 ms on the calling thread's looper, skipping the
		// apply if the activity was destroyed meanwhile.
		dialog.dismiss();
		new Handler().postDelayed(() -> applyThemeIfAlive(activity), 250L);
		FirebaseEvents.logPopupEvent(screenName, "confirm", "popup_setup_theme");
	}
	
	private void applySelectedTheme() {
		ThemeItem theme = null;
		String eventName = "setup_dialog_";
		// Index 0 leaves theme null, so nothing is applied, though the event is still logged.
		switch (selectedThemeIndex) {
			case 1:
				theme = ThemeControl.getSingleDefaultTheme();
				eventName += "single_0";
				break;
			case 2:
				theme = new ThemeCustom(1, false, R.drawable.image_01);
				eventName += "bg_image_01";
				break;
			case 0:
			default:
				eventName += "keep_default";
				break;
		}
		FirebaseEvents.logExtraEvent("setup_theme_dialog", eventName);
		
		if (theme != null) {
			ThemeManagementActivity.applyTheme(theme, null);
		}
	}
	
	public View createDialogView(Context context) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_setup_theme, null);
		TextView tvWelcome = dialogView.findViewById(R.id.tv_welcome);
		// Welcome text and app name on two lines.
		tvWelcome.setText(String.format("%s\n%s", context.getString(R.string.lbl_welcome_to), context.getString(R.string.str_app_name)));
		
		ImageView defaultTheme = dialogView.findViewById(R.id.default_theme);
		ImageView oldTheme = dialogView.findViewById(R.id.old_theme);
		ImageView favoriteTheme = dialogView.findViewById(R.id.favorite_theme);
		
		ImageView selectedDefaultTheme = dialogView.findViewById(R.id.selected_default_theme);
		ImageView selectedOldTheme = dialogView.findViewById(R.id.selected_old_theme);
		ImageView selectedFavoriteTheme = dialogView.findViewById(R.id.selected_favorite_theme);
		
		// Default theme is preselected
		selectedDefaultTheme.setVisibility(View.VISIBLE);
		selectedOldTheme.setVisibility(View.INVISIBLE);
		selectedFavoriteTheme.setVisibility(View.INVISIBLE);
		
		Theme appCurrentTheme = ThemeControl.getSavedTheme();
		// Default preview shows the drawable mapped to the saved theme's name; with no mapping the
		// layout's own image stays.
		if (ThemeControl.drawableByThemeId.containsKey(appCurrentTheme.name)) {
			defaultTheme.setImageResource(ThemeControl.drawableByThemeId.get(appCurrentTheme.name));
		}
		oldTheme.setImageResource(R.drawable.bg_theme_color_0);
		
		// Select default theme
		defaultTheme.setOnClickListener(v -> selectDefaultTheme(selectedDefaultTheme, selectedOldTheme, selectedFavoriteTheme, v));
		// Select old theme
		oldTheme.setOnClickListener(v -> selectOldTheme(selectedDefaultTheme, selectedOldTheme, selectedFavoriteTheme, v));
		// Select favorite theme
		favoriteTheme.setOnClickListener(v -> selectFavoriteTheme(selectedDefaultTheme, selectedOldTheme, selectedFavoriteTheme, v));
		
		return dialogView;
	}
	
	public MaterialDialog showSetupThemeDialog(Activity activity, String screenName) {
		// Non-cancelable, so the dialog closes only through one of its two buttons.
		MaterialDialog.Builder builder = DialogUtils.createDialogBuilder(activity)
				.cancelable(false)
				.backgroundColor(ContextCompat.getColor(activity, R.color.bg_dark_theme))
				.customView(createDialogView(activity), true)
				.negativeText(R.string.action_more_themes).onNegative((dialog, which) -> onMoreThemesClicked(activity,
						screenName,
						dialog,
						which))
				.positiveText(R.string.str_ok)
				.onPositive((dialog, which) -> onConfirmClicked(activity, screenName, dialog, which));

		int currentStep = SharedPreference.getInt(activity, KEY_SHOW_SETUP_THEME_SETUP_STEP, 0);
		// Step and flag are updated at build time, before the user chooses, so the dialog is not
		// offered again even if showing it fails.
		incrementSetupCounter(activity, currentStep);
		
		SharedPreference.setBoolean(activity, KEY_SHOW_SETUP_THEME_DIALOG, false);
		
		MaterialDialog materialDialog = builder.build();
		
		// Send App Analytics result
		ScreenTracker.track(activity);
		ScreenLogger.log(activity);
		FirebaseEvents.logExtraEvent("app_screen_view", "show_setup_theme_dialog");
		
		// Any exception from show is logged and the built dialog is still returned.
		try {
			materialDialog.show();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
		
		return materialDialog;
	}
}
