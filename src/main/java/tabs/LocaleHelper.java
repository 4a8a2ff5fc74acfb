package tabs;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.icu.text.AlphabeticIndex;
import android.os.Build;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's own language setting ("auto" follows the system) and contexts whose resources use it.
 */
public class LocaleHelper {
    private static final String KEY_LANGUAGE = "com.toh.mp3.music.playerAPP_LANGUAGE";
    private static final String AUTO = "auto";

    /**
     * Letters of the current language beyond A-Z, for the list index bars; set by
     * isEnableLanguageCurrentLocale.
     */
    public static String[] alphabet;

    private static Context localizedContext;

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY_LANGUAGE, AUTO);
    }

    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_LANGUAGE, language);
        localizedContext = null;
    }

    /**
     * The chosen locale; codes like "pt-BR" carry a region.
     */
    private static Locale getAppLocale(Context context) {
        String language = getLanguage(context);
        if (TextUtils.isEmpty(language) || AUTO.equals(language)) {
            return getLocale(Resources.getSystem());
        }
        return Locale.forLanguageTag(language.replace('_', '-'));
    }

    public static Locale getLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * Sets the chosen locale on the context's resources and returns a context built for it, for
     * attachBaseContext and for reading strings in that language.
     */
    public static Context applyLocale(Context context) {
        if (context == null) return null;
        Locale locale = getAppLocale(context);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    public static Context getLocalizedContext(Context context) {
        if (localizedContext == null && context != null) {
            localizedContext = applyLocale(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return localizedContext != null ? localizedContext : context;
    }

    public static void setLocalizedContext(Context context) {
        localizedContext = context;
    }

    /**
     * True when the current language has letters of its own; they are kept in alphabet.
     */
    public static boolean isEnableLanguageCurrentLocale(Context context) {
        Locale locale = getLocale(context.getResources());
        List<String> letters = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (String label : new AlphabeticIndex<String>(locale).getBucketLabels()) {
                if (label.length() == 1 && Character.isLetter(label.charAt(0)) && !label.matches("[A-Za-z]")) {
                    letters.add(label.toUpperCase(locale));
                }
            }
        }
        alphabet = letters.toArray(new String[0]);
        return !letters.isEmpty();
    }
}
