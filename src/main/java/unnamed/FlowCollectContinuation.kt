/*
 * Keeps SourceFlow.collect's locals (collection, completed, lastValue, scope) while it is
 * suspended. On resume it keeps the incoming result, sets the top bit of resultBits as a
 * resumption flag, and calls collect again with a null argument and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FlowCollectContinuation(val flow: SourceFlow, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var collection: Any? = null
    var completed: Any? = null
    var lastValue: Any? = null
    var scope: Any? = null
    var lastResult: Result<Any?> = Result.success(null)
    var resultBits: Int = 0

    // Stores the result, marks the resumption and re-enters the suspending function.
    override fun invokeSuspend(result: Result<Any?>): Any? {
        lastResult = result
        resultBits = resultBits or Int.MIN_VALUE
        return flow.collect(null, this)
    }
}
