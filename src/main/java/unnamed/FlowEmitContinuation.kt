/*
 * Holds ValueCollector.emit's emitter, value and scope between suspensions. Resuming saves the
 * result, ORs Int.MIN_VALUE into resultBits as a resumption flag, and calls emit again with a null
 * first argument and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FlowEmitContinuation(val collector: ValueCollector, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var emitter: Any? = null
    var lastResult: Result<Any?> = Result.success(null)
    var resultBits: Int = 0
    var value: Any? = null
    var scope: kotlinx.coroutines.a0? = null

    // Stores the result, marks the resumption and re-enters the suspending function.
    override fun invokeSuspend(result: Result<Any?>): Any? {
        lastResult = result
        resultBits = resultBits or Int.MIN_VALUE
        return collector.emit(null, this)
    }
}
