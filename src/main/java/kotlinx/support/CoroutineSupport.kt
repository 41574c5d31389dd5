/*
 * Runs a suspending block at once on the calling thread, without dispatching, and turns a result
 * that did not suspend into a return value or a thrown exception. runUndispatched and
 * runUndispatchedCancellable both call runWithContinuation and differ only in forceThrow.
 * startCoroutineUndispatched instead sends the outcome to a completion continuation. It wraps the
 * start in J_2.i and J_2.f on the job's context, so the value from the first call is handed back
 * to the second.
 */
package kotlinx.support

import f9.f_2

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

import kotlinx.coroutines.B0_2
import kotlinx.coroutines.B_2
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.J_2
import kotlinx.coroutines.internal.y_2

/**
 * Runs [block] in the current thread and completes this coroutine with its result,
 * unless the block suspends.
 */
internal fun <T, R> y_2.runWithContinuation(
    forceThrow: Boolean,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    // potentially can throw an exception on start!
    val result = try {
        // Yields the block's value if it finished without suspending, else COROUTINE_SUSPENDED.
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (dispatchException: DispatchException) {
        handleDispatchException(dispatchException)
    } catch (thr: Throwable) {
        // Any other throwable is wrapped in B_2 and passed on to o0 like an ordinary result.
        B_2(thr)
    }
    // The block suspended and will complete through this receiver later, so the caller must
    // suspend too.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // did not suspend, so handle completion
    val state = o0(result)
    if (state === B0_2.b) return COROUTINE_SUSPENDED
    R0()
    return when {
        state is B_2 -> {
            // When forceThrow is false, a state.a that is this coroutine's own
            // TimeoutCancellationException is not rethrown; the block's direct result is returned,
            // or its a is thrown if it is a B_2.
            if (forceThrow || isNotOwnTimeout(state.a))
                throw state.a
            else
                if (result is B_2) throw result.a
                else result
        }
        else -> B0_2.h(state)
    }
}

/**
 * Passes the cause to n0 wrapped in B_2, then rethrows that cause; the Nothing return type means
 * the catch above never yields a value.
 */
internal fun y_2.handleDispatchException(dispatchException: DispatchException): Nothing {
    n0(B_2(dispatchException.cause))
    throw dispatchException.cause
}

/**
 * A timeout that belongs to a different coroutine counts as foreign and returns true.
 */
internal fun y_2.isNotOwnTimeout(e: Throwable): Boolean =
    e !is TimeoutCancellationException || e.coroutine !== this

/**
 * Starts [this] block in the current thread and resumes [completion] with its result,
 * unless the block suspends.
 */
@Suppress("UNCHECKED_CAST")
internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    val job = f_2.a(completion)

    val result = try {
        val context = job.context
        val oldValue = J_2.i(context, null)
        try {
            f_2.b(job)
            startCoroutineUninterceptedOrReturn(receiver, job)
        } finally {
            J_2.f(context, oldValue)
        }
    } catch (thr: Throwable) {
        // Unwraps a DispatchException so that completion fails with its underlying cause.
        val cause = if (thr is DispatchException) thr.cause else thr
        job.resumeWith(Result.failure(cause))
        return
    }
    // If the block suspended, it resumes job itself later, so resuming here would complete it
    // twice.
    if (result !== COROUTINE_SUSPENDED) {
        job.resumeWith(Result.success(result as T))
    }
}

internal fun <T, R> y_2.runUndispatched(
    receiver: R,
    block: suspend R.() -> T
) : Any? = runWithContinuation(false, receiver, block)

/**
 * forceThrow is true here, so every failure state is rethrown, including this coroutine's own
 * timeout.
 */
internal fun <T, R> y_2.runUndispatchedCancellable(
    receiver: R,
    block: suspend R.() -> T
) : Any? = runWithContinuation(true, receiver, block)
