/*
 * Routes uncaught coroutine exceptions to DebugLog.loge, so a failure in a coroutine using this
 * context element is logged rather than rethrown.
 */
package com.obralix.music.ui.video

import com.utility.DebugLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        DebugLog.loge(exception)
    }
}
