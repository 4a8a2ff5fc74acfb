/*
 * Lazily created singleton that passes messages to a LogDelegate, but only while enabled. A new
 * logger starts disabled, so nothing is written until setEnabled(true) is called. The format
 * variants build their strings only when logging is enabled, so a disabled logger skips that
 * formatting work.
 */
package app.log;

import java.util.Locale;

public class AppLogger {
    private static volatile AppLogger instance;
    private final LogDelegate delegate;
    private boolean enabled = false;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * volatile field makes sure other threads see a fully constructed logger.
     */
    public static AppLogger getInstance() {
        if (instance == null) {
            synchronized (AppLogger.class) {
                if (instance == null) {
                    instance = new AppLogger();
                }
            }
        }
        return instance;
    }

    private AppLogger() {
        this(null);
    }

    public AppLogger(LogDelegate delegate) {
        // A null delegate falls back to the shared LogDelegate instance, so delegate is never null
        // afterwards.
        this.delegate = delegate != null ? delegate : LogDelegate.getInstance();
    }

    public void verbose(final String message) {
        if (enabled) delegate.verbose(message);
    }

    public void verboseFormat(final String message, final Object... args) {
        // Locale.ENGLISH keeps numbers and dates formatted the same whatever the device locale is.
        if (enabled) delegate.verbose(String.format(Locale.ENGLISH, message, args));
    }

    public void debug(final String message) {
        if (enabled) delegate.debug(message);
    }

    public void debugFormat(final String message, final Object... args) {
        if (enabled) delegate.debug(String.format(Locale.ENGLISH, message, args));
    }

    public void warn(final String message) {
        if (enabled) delegate.warn(message);
    }

    public void warnFormat(final String message, final Object... args) {
        if (enabled) delegate.warn(String.format(Locale.ENGLISH, message, args));
    }

    public void error(final String message) {
        if (enabled) delegate.error(message);
    }

    public void errorFormat(final String message, final Object... args) {
        if (enabled) delegate.error(String.format(Locale.ENGLISH, message, args));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
