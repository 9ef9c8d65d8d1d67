/*
 * Keeps FlingConnection.postFling's time value across its suspensions. On resume it stores the
 * result, ORs the sign bit into resultBits as a resumption flag, and re-enters postFling with two
 * zero Longs and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class OffsetContinuation(
    val owner: FlingConnection,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var resultBits: Int = 0
    var time: Long = 0L
    var lastResult: Result<Any?> = Result.success(null)

    // Stores the result, marks the resumption and re-enters the suspending function.
    override fun invokeSuspend(result: Result<Any?>): Any? {
        lastResult = result
        resultBits = resultBits or Int.MIN_VALUE
        return owner.postFling(0L, 0L, this)
    }
}
