/*
 * Starts suspend blocks directly in the calling thread, without going through a dispatcher, and
 * turns their immediate outcome into either a resume of the completion or a returned value. The
 * first two functions resume the continuation from f_2.a themselves: with the value if the block
 * finishes without suspending, or with the exception if it throws. They do not resume it when the
 * block suspends. The last two run on an a0_2 receiver, pass any non-suspended outcome through x0,
 * and then return COROUTINE_SUSPENDED or a value, or throw.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.f_2
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.b0_2
import kotlinx.coroutines.b2_2
import kotlinx.coroutines.internal.ThreadContextKt
import kotlinx.coroutines.internal.a0_2

fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    val actualCompletion = f_2.a(completion)
    val data = kotlin.runCatching {
        val context = completion.context
        // The block runs in the caller's thread with the completion's thread context installed
        val oldValue = ThreadContextKt.c(context, null)
        try {
            startCoroutineUninterceptedOrReturn(actualCompletion)
        } finally {
            // The finally hands oldValue back to ThreadContextKt.a even when the block throws, so
            // the caller's thread context is put back before any resume.
            ThreadContextKt.a(context, oldValue)
        }
    }.getOrElse { e ->
        actualCompletion.resumeWithException(e)
        // This returns from the whole function, not from the lambda, so the resume below is
        // skipped and the completion is resumed only once.
        return
    }

    // A suspended block resumes actualCompletion itself later, so resuming here as well would
    // resume it twice.
    if (data !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resume(data as T)
    }
}

/**
 * Works the same as startCoroutineUndispatched, except that the block receives receiver as its
 * this.
 */
fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedWithReceiver(
    receiver: R,
    completion: Continuation<T>
) {
    val actualCompletion = f_2.a(completion)
    val data = kotlin.runCatching {
        val context = completion.context
        val oldValue = ThreadContextKt.c(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            ThreadContextKt.a(context, oldValue)
        }
    }.getOrElse { e ->
        actualCompletion.resumeWithException(e)
        return
    }

    if (data !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resume(data as T)
    }
}

fun <T, R> a0_2<T>.undispatchedResult(
    value: R,
    block: suspend R.() -> T
): Any? {
    // A throw from the block is wrapped in b0_2(e), so it takes the same path through x0 as a
    // normally returned value.
    val result = try {
        block.startCoroutineUninterceptedOrReturn(value, this)
    } catch (e: Throwable) {
        b0_2(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = x0(result)
    // If x0 yields b2_2.b, the caller is told to suspend even though the block itself finished.
    if (state === b2_2.b) return COROUTINE_SUSPENDED
    // A b0_2 state rethrows its stored field a. Any other state is returned through b2_2.h.
    if (state is b0_2) throw state.a
    return b2_2.h(state)
}

/**
 * Follows the same steps as undispatchedResult, except when the failure is a
 * TimeoutCancellationException whose coroutine is this receiver.
 */
fun <T, R> a0_2<T>.undispatchedTimeoutResult(
    value: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(value, this)
    } catch (e: Throwable) {
        b0_2(e)
    }
    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> {
            val state = x0(result)
            when {
                state === b2_2.b -> COROUTINE_SUSPENDED
                state is b0_2 -> {
                    val cause = state.a
                    // A timeout of this very coroutine is not rethrown; the block's own result is used
                    if (cause is TimeoutCancellationException && cause.coroutine === this)
                        // If the block itself threw, so that result is a b0_2, that exception is
                        // rethrown instead of the timeout. Otherwise the raw result is returned
                        // without passing through b2_2.h.
                        if (result is b0_2) throw result.a else result
                    else
                        throw cause
                }
                else -> b2_2.h(state)
            }
        }
    }
}
