/*
 * Logs the throwable and records it with Crashlytics, then passes it to the handler that was the
 * default when this object was built.
 */
package com.obralix.music.utils;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.utility.DebugLog;

/**
 * Reports an uncaught exception, then lets the platform's handler end the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        // Read at construction, so this handler must be built before it is installed, or it would
        // pass crashes to itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            DebugLog.loge(throwable);
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
