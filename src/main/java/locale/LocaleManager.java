package locale;

import com.blankj.utilcode.util.Utils;
import com.obralix.music.ui.main.v2.MainActivity2;

import tabs.LocaleHelper;

/**
 * Where notifications, widgets and shortcuts open the app, and the language it is set to.
 */
public final class LocaleManager {
    /**
     * The language of a fresh install, which follows the system.
     */
    public static final AppLocale DEFAULT = new AppLocale("auto");

    private LocaleManager() {
    }

    /**
     * The screen the app starts on.
     */
    public static Class<?> getMainActivityClass() {
        return MainActivity2.class;
    }

    public static String getCurrentLanguage() {
        return LocaleHelper.getLanguage(Utils.getApp());
    }
}
