/*
 * Keeps awaitPointerInput's AwaitPointerEventScope across a suspension. Resuming records the
 * result, sets the top bit of resultBits, and calls PointerInputs.awaitPointerInput again with
 * null and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class PointerEventContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var resultBits: Int = 0
    var pointerScope: AwaitPointerEventScope? = null
    var lastResult: Result<Any?> = Result.success(null)

    // Stores the result, marks the resumption and re-enters the suspending function.
    override fun invokeSuspend(result: Result<Any?>): Any? {
        lastResult = result
        resultBits = resultBits or Int.MIN_VALUE
        return PointerInputs.awaitPointerInput(null, this)
    }
}
