/*
 * Holds shared constants: a single instance of this class, a fixed configuration list string, and
 * the default locale taken from LocaleManager.
 */
package app.config;

import locale.AppLocale;
import locale.LocaleManager;

public final class AppConstants {

    private AppConstants() {
        // Prevent instantiation
    }

    public static final AppConstants INSTANCE = new AppConstants();

    public static final String CONFIG_LIST = "[38,30,31,32,33,34,35,37]";

    public static final AppLocale DEFAULT_VALUE = LocaleManager.DEFAULT;
}
