/*
 * Provides shared Main and IO coroutine contexts that both carry one logging exception handler, so
 * uncaught coroutine failures are written to DebugLog instead of reaching the default handler. The
 * contexts are built once, when the singleton instance is created during class initialization.
 */
package com.obralix.music.utils;

import com.utility.DebugLog;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.Dispatchers;

public final class CoroutineContexts {

    public static final CoroutineExceptionHandler exceptionHandler = new LoggingExceptionHandler();
    public static CoroutineContext ioContext;
    public static CoroutineContext mainContext;

    /**
     * Declared after exceptionHandler because static fields initialize in textual order and the
     * constructor reads that handler; moved above it, the contexts would be built with null.
     */
    public static final CoroutineContexts INSTANCE = new CoroutineContexts();

    private CoroutineContexts() {
        mainContext = Dispatchers.getMain().plus(getExceptionHandler());
        ioContext = Dispatchers.getIO().plus(getExceptionHandler());
    }

    public CoroutineExceptionHandler  getExceptionHandler() {
        return exceptionHandler;
    }

    public CoroutineContext getMainContext() {
        return mainContext;
    }

    public CoroutineContext getIoContext() {
        return ioContext;
    }

    // Logs any uncaught coroutine exception
    private static final class LoggingExceptionHandler extends AbstractCoroutineContextElement
            implements CoroutineExceptionHandler {

        LoggingExceptionHandler() {
            super(CoroutineExceptionHandler.Key);
        }

        @Override
        public void handleException(CoroutineContext coroutineContext, Throwable throwable) {
            // Logs the throwable itself, so its message and stack trace are kept.
            DebugLog.loge(throwable);
        }
    }
}
