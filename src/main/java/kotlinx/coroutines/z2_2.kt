package kotlinx.coroutines

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.internal.i_2
import kotlinx.coroutines.internal.j_2

/**
 * Checks the current context, then dispatches the current continuation again so that
 * other coroutines can run, and suspends.
 *
 * Returns at once when the continuation is not an [i_2].
 */
public suspend fun a(): Unit {
    val context = coroutineContext
    // The context is checked first, so a failing check throws before any dispatch happens.
    w1_2.g(context)
    return suspendCoroutineUninterceptedOrReturn { c ->
        val uCont = c.intercepted() as? i_2 ?: return@suspendCoroutineUninterceptedOrReturn Unit

        if (uCont.f.b1(context)) {
            // The dispatcher takes the continuation: dispatch and suspend
            uCont.m(context, Unit)
            COROUTINE_SUSPENDED
        } else {
            // Dispatch with a marker in the context
            val marker = y2_2()
            // A fresh marker per call, so a flag left by an earlier call is never read.
            val contextWithMarker = context + marker

            uCont.m(contextWithMarker, Unit)

            // d is read only after m returns; when it is set, j_2.d decides between suspending and
            // returning Unit at once.
            return@suspendCoroutineUninterceptedOrReturn if (marker.d) {
                if (j_2.d(uCont)) COROUTINE_SUSPENDED else Unit
            } else {
                COROUTINE_SUSPENDED // Потрібно призупинитися
            }
        }
    }
}
