/*
 * Static helpers that build and show themed MaterialDialog instances. Each builder here comes from
 * createDialogBuilder, which applies theme colours and posts DIALOG_SHOWING and DIALOG_DISMISS on
 * the default EventBus when a dialog shows or hides. The showX helpers pass preset arguments to
 * buildAndShowDialog, whose button handlers run the caller's callback and then dismiss.
 * showPrivacyPolicy builds a one-time notice whose linked title opens the policy page and logs
 * analytics events.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.auto.link.textview.AutoLinkMode;
import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.evenbus.Event;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;
import com.obralix.music.utils.dialogutils.CommonDialogOptions;
import com.utility.DebugLog;

import analytics.FirebaseEvents;

import net.LanguageSelector;

import org.greenrobot.eventbus.EventBus;

public class DialogUtils {
    public static MaterialDialog.Builder createDialogBuilder(Context context) {
        // Colours come from theme attributes, so the dialog follows the active app theme.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .backgroundColor(MusicUtils.getThemeColor(context, R.attr.ctx_menu_bg_color))
                .titleColor(MusicUtils.getThemeColor(context, R.attr.home_text_main_color))
                .contentColor(MusicUtils.getThemeColor(context, R.attr.home_text_main_color))
                .dividerColorRes(R.color.line)
                .positiveColor(MusicUtils.getThemeColor(context, R.attr.home_accent_color))
                .negativeColor(MusicUtils.getThemeColor(context, R.attr.home_accent_color));

        // Show and hide are broadcast so that other screens can react while a dialog built here is
        // open.
        builder.showListener(DialogUtils::onDialogShown);

        builder.dismissListener(DialogUtils::onDialogHidden);

        return builder;
    }

    private static void onDialogShown(DialogInterface dialog) {
        EventBus.getDefault().post(Event.DIALOG_SHOWING);
    }

    private static void onDialogHidden(DialogInterface dialog) {
        EventBus.getDefault().post(Event.DIALOG_DISMISS);
    }

    /**
     * Shared by all negative buttons here; when the callback is null, the tap only closes the
     * dialog.
     */
    private static void onNegativeClick(MaterialDialog.SingleButtonCallback onNegative,
                                        MaterialDialog dialog, DialogAction which) {
        if (onNegative != null) {
            onNegative.onClick(dialog, which);
        }
        dialog.dismiss();
    }

    private static void onPositiveClick(MaterialDialog.SingleButtonCallback onPositive,
                                        MaterialDialog dialog, DialogAction which) {
        if (onPositive != null) {
            onPositive.onClick(dialog, which);
        }
        dialog.dismiss();
    }

    private static void onNeutralClick(MaterialDialog.SingleButtonCallback onNeutral,
                                       MaterialDialog dialog, DialogAction which) {
        if (onNeutral != null) {
            onNeutral.onClick(dialog, which);
        }
        dialog.dismiss();
    }

    /**
     * Unlike the other button handlers, this one dismisses before it runs the callback, then logs
     * an "ok" popup event for the screen named in fromScreen.
     */
    private static void onOkGotItClick(MaterialDialog.SingleButtonCallback onOkGotIt, String fromScreen,
                                       MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        if (onOkGotIt != null) {
            onOkGotIt.onClick(dialog, which);
        }
        FirebaseEvents.logPopupEvent(fromScreen, "ok", "popup_explain_when_pick_image");
    }

    /**
     * Runs when the linked text is tapped; it dismisses only while the dialog is still showing, so
     * a dialog that is already closed is left alone.
     */
    private static void openPrivacyPolicy(Activity activity, MaterialDialog dialog,
                                          String fromScreen,
                                          AutoLinkMode autoLinkMode, String content) {
        MusicUtils.openUrl(activity, "https://appmaker.example/apps/music-video-player/privacy-policy");
        if (null != dialog && dialog.isShowing()) dialog.dismiss();
        FirebaseEvents.logPopupEvent(fromScreen, "privacy_policy", "popup_explain_when_pick_image");
    }

    /**
     * Acts only on a showing dialog with a non-null context. For an Activity context it skips the
     * call while the activity is finishing; for any other context it catches and prints an
     * exception thrown by dismiss.
     */
    public static void dismissSafely(Context context, Dialog dialog) {
        if (context != null && dialog != null && dialog.isShowing()) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.dismiss();
                }
            } else {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Delegates to CommonDialogFragment.show and returns the fragment that call gives back.
     */
    public static CommonDialogFragment showDialogFragment(AppCompatActivity activity, CommonDialogOptions options) {
        return CommonDialogFragment.show(activity, options);
    }

    /**
     * Resolves the title and message from string resources; the buttons get the default OK and
     * Cancel labels and the dialog is cancelable.
     */
    public static MaterialDialog showTwoButtonDialogRes(Context context, int title, int message,
                                                        MaterialDialog.SingleButtonCallback onPositive,
                                                        MaterialDialog.SingleButtonCallback onNegative) {
        return buildAndShowDialog(context, context.getString(title), context.getString(message),
                true, null, onPositive,
                null, null,
                null, onNegative);
    }

    /**
     * Same as showTwoButtonDialogRes but with no title.
     */
    public static MaterialDialog showMessageDialogRes(Context context, int message,
                                                      MaterialDialog.SingleButtonCallback onPositive,
                                                      MaterialDialog.SingleButtonCallback onNegative) {
        return buildAndShowDialog(context, null, context.getString(message),
                true, null, onPositive,
                null, null,
                null, onNegative);
    }

    public static MaterialDialog showTwoButtonDialog(Context context, String title, String message,
                                                     MaterialDialog.SingleButtonCallback onPositive,
                                                     MaterialDialog.SingleButtonCallback onNegative) {
        return buildAndShowDialog(context, title, message,
                true, null, onPositive,
                null, null,
                null, onNegative);
    }

    /**
     * Like showTwoButtonDialog but with a custom positive label; a null label falls back to OK.
     */
    public static MaterialDialog showTitledDialog(Context context, String title, String message,
                                                  String positiveButtonText,
                                                  MaterialDialog.SingleButtonCallback onPositive,
                                                  MaterialDialog.SingleButtonCallback onNegative) {
        return buildAndShowDialog(context, title, message,
                true, positiveButtonText, onPositive,
                null, null,
                null, onNegative);
    }

    /**
     * Every dialog built here has a positive and a negative button, because a null label falls
     * back to str_ok or cancel; the neutral button appears only when neutralButtonText is set. For
     * example, passing only onPositive gives OK and Cancel buttons: both close the dialog, and
     * only OK runs a callback.
     */
    public static MaterialDialog buildAndShowDialog(Context context, String title, String content,
                                                    boolean cancelable,
                                                    String positiveButtonText,
                                                    MaterialDialog.SingleButtonCallback onPositive,
                                                    String neutralButtonText,
                                                    MaterialDialog.SingleButtonCallback onNeutral,
                                                    String negativeButtonText,
                                                    MaterialDialog.SingleButtonCallback onNegative) {
        MaterialDialog.Builder builder = DialogUtils.createDialogBuilder(context);
        if (title != null) builder.title(title);
        // Content is set even when it is null, unlike the title.
        builder.content(content);
        if (positiveButtonText != null) builder.positiveText(positiveButtonText);
        else builder.positiveText(R.string.str_ok);
        if (negativeButtonText != null) builder.negativeText(negativeButtonText);
        else builder.negativeText(R.string.cancel);
        builder.cancelable(cancelable)
                .onNegative((dialog1, which) -> DialogUtils.onNegativeClick(onNegative, dialog1, which))
                .onPositive((dialog1, which) -> DialogUtils.onPositiveClick(onPositive, dialog1, which));
        if (neutralButtonText != null) {
            builder.neutralText(neutralButtonText)
                    .onNeutral((dialog1, which) -> DialogUtils.onNeutralClick(onNeutral, dialog1, which));
        }
        MaterialDialog dialog = builder.build();
        // A failure in show is logged and swallowed, so the built dialog is returned whether or
        // not it appeared.
        try {
            dialog.show();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return dialog;
    }

    /**
     * Returns true only when the notice was shown. It returns false when the preference says the
     * notice is not needed or when any step throws, and once the notice is shown the preference is
     * marked so later calls return false early.
     */
    public static boolean showPrivacyPolicy(Activity activity, MaterialDialog.SingleButtonCallback onPositive,
                                            String formScreen) {
        try {
            if (!PreferenceHelper.shouldShowPrivacyPolicy(activity)) {
                return false;
            }
            String title = activity.getString(R.string.lbl_privacy_policy);
            String addText = activity.getString(R.string.lbl_privacy_policy_content_1);
            String text1 = activity.getString(R.string.lbl_privacy_policy_content_2);
            String text2 = activity.getString(R.string.lbl_privacy_policy_content_3);

            AutoLinkTextView textView = new AutoLinkTextView(activity);
            textView.setTextColor(MusicUtils.getThemeColor(activity, R.attr.home_text_main_color));
            textView.setAutoLinkModes(AutoLinkMode.MODE_CUSTOM);
            textView.setCustomModeColor(MusicUtils.getThemeColor(activity, R.attr.home_accent_color));
            textView.enableUnderLine();
            // The title doubles as the custom link pattern, so the title text placed at the end of
            // the content becomes the underlined, accent-coloured link.
            textView.setCustomRegex(title);
            // For example, the content parts "A", "B" and "C" with the title "T" produce "A B\nC
            // T".
            textView.setText(addText + " " + text1 + "\n" + text2 + " " + title);
            // setTextAppearance(int) exists only from API 23; older versions get a fixed size of
            // 15sp instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
            } else {
                textView.setTextSize(15);
            }
            textView.enableUnderLine();

            // The positive label loses every period, so "Got it." becomes "Got it"; the regex
            // escapes the dot so that it matches literally.
            MaterialDialog dialogPrivacyPolicy = DialogUtils.createDialogBuilder(activity)
                    .title(title)
                    .customView(textView, true)
                    .cancelable(false)
                    .positiveText(activity.getString(R.string.ok_got_it).replaceAll("\\.", ""))
                    .onPositive((dialog1, which) -> DialogUtils.onOkGotItClick(onPositive, formScreen, dialog1, which))
                    .build();
            // The listener is attached after build because it needs the built dialog in order to
            // dismiss it.
            textView.setAutoLinkOnClickListener((autoLinkMode, content) ->
                    DialogUtils.openPrivacyPolicy(activity, dialogPrivacyPolicy, formScreen, autoLinkMode, content));
            dialogPrivacyPolicy.show();
            // The notice is marked as shown only after show returns; if anything before this
            // throws, it can be offered again.
            PreferenceHelper.setPrivacyPolicyShown(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * This dialog does not close by itself: autoDismiss(false) leaves closing to the onPositive
     * callback, and taps outside do nothing. The button and callback are set only when btnOkText
     * is non-empty, and an empty title leaves the dialog untitled.
     */
    public static void showInfoDialog(Context context, String title, String content,
                                      String btnOkText, MaterialDialog.SingleButtonCallback onPositive) {
        MaterialDialog.Builder builder = DialogUtils.createDialogBuilder(context)
                .canceledOnTouchOutside(false).content(content).autoDismiss(false);
        if (!TextUtils.isEmpty(title)) builder.title(title);
        builder.content(content);
        if (!TextUtils.isEmpty(btnOkText)) {
            builder.positiveText(btnOkText);
            builder.onPositive(onPositive);
        }

        // The built dialog is passed through LanguageSelector.wrap before it is shown.
        LanguageSelector.wrap(builder.build()).show();
    }
}
