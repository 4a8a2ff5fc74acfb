/*
 * Builds a single-choice dialog listing "auto" followed by each code in the key_language_support
 * array. Each language is named in itself, and the current one is preselected. Picking a different
 * entry stores the code through LocaleHelper, reapplies the locale to the application context,
 * runs the caller's callback and then posts the change event. Only one dialog is held at a time;
 * showing a new one dismisses the old one first.
 */
package net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.evenbus.Event;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.dialog.DialogUtils;
import tabs.LocaleHelper;

/**
 * The language picker of the settings screen. Picking a new language stores it and posts
 * LANGUAGE_CHANGE, on which the screens are rebuilt in that language.
 */
public class LanguageSelector {
    private final Context context;
    private final Runnable onLanguageChanged;
    private MaterialDialog dialog;

    public LanguageSelector(Context context, Runnable onLanguageChanged) {
        this.context = context;
        this.onLanguageChanged = onLanguageChanged;
    }

    /**
     * Lays the dialog out in the direction of the app's language (right to left for Arabic ...).
     */
    public static <T extends Dialog> T wrap(T dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // The locale is read from the dialog's own resources, so the direction follows the
            // locale applied there.
            Locale locale = LocaleHelper.getLocale(dialog.getContext().getResources());
            window.getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(locale));
        }
        return dialog;
    }

    private static Locale toLocale(String code) {
        // A code with a region uses a dash: "pt-BR" gives language pt with country BR, while "fr"
        // gives a language-only locale.
        String[] parts = code.split("-");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(code);
    }

    /**
     * The first entry is "auto", which follows the system language.
     */
    public void showLanguageDialog(String currentLanguage) {
        dismiss();
        String[] languages = context.getResources().getStringArray(R.array.key_language_support);
        List<String> codes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        codes.add("auto");
        names.add(context.getString(R.string.str_auto));
        // The stored setting is mapped to a code through findLanguageCode before matching; if no
        // entry matches, selected stays 0, the auto entry.
        String current = MusicUtils.findLanguageCode(context, currentLanguage);
        int selected = 0;
        for (String code : languages) {
            Locale locale = toLocale(code);
            // selected is set before the add, so it is the index this code is about to get; codes
            // and names grow in step, offset by one for auto.
            if (code.equalsIgnoreCase(current)) selected = codes.size();
            codes.add(code);
            // getDisplayName(locale) names each language in that language, so German shows as
            // Deutsch.
            names.add(MusicUtils.toTitleCase(locale.getDisplayName(locale)));
        }
        final int initial = selected;
        dialog = wrap(DialogUtils.createDialogBuilder(context)
                .title(R.string.str_tt_select_language)
                .items(names)
                .itemsCallbackSingleChoice(initial, (d, itemView, which, text) -> {
                    // Choosing the entry that was already selected does nothing; returning true
                    // accepts the choice.
                    if (which != initial) onLanguagePicked(codes.get(which));
                    return true;
                })
                .build());
        dialog.show();
    }

    private void onLanguagePicked(String code) {
        LocaleHelper.setLanguage(context, code);
        LocaleHelper.applyLocale(context.getApplicationContext());
        if (onLanguageChanged != null) onLanguageChanged.run();
        // The event is queued on the main looper, so it is delivered after this callback returns
        // rather than during it.
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(Event.LANGUAGE_CHANGE));
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // The reference is cleared either way, so a dialog that was dismissed elsewhere is not
        // kept.
        dialog = null;
    }
}
