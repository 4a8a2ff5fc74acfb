package locale;

import android.content.Context;

import tabs.LocaleHelper;

/**
 * A language the app can be set to.
 */
public class AppLocale {
    private final String language;

    public AppLocale(String language) {
        this.language = language;
    }

    /**
     * True while the app is set to this language.
     */
    public boolean isActive(Context context) {
        return language.equalsIgnoreCase(LocaleHelper.getLanguage(context));
    }
}
