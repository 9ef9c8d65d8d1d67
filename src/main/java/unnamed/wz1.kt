/*
 * Holds the suspended state of FlingHandler.fling between resumptions: on resume it stores the
 * result, sets the sign bit of suspendFlags and calls fling again with this continuation and null
 * or zero arguments.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class FlingContinuation(
    val owner: FlingHandler,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var firstArg: Any? = null
    var secondArg: Any? = null
    var valueA: Any? = null
    var valueB: Any? = null
    var startX: Float = 0f
    var startY: Float = 0f
    var suspendFlags: Int = 0
    var resultValue: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        resultValue = result
        suspendFlags = suspendFlags or Int.MIN_VALUE
        return owner.fling(null, 0f, 0f, this)
    }
}
