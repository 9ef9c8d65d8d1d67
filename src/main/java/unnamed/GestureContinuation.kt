/*
 * Keeps a suspended gesture call's state between suspensions: on resume it stores the result,
 * flags the label and re-enters that same call with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class GestureContinuation(d: Continuation<Any?>?) : ContinuationImpl(d) {
    var label: Int = 0
    /**
     * savedFirst, savedSecond and ref are never read or written in this class.
     */
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var ref: kotlin.jvm.internal.p.d? = null
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Flag the label as resumed and re-enter the suspending function.
        this.label = this.label or Int.MIN_VALUE
        return androidx.compose.foundation.gestures.j.h(null, null, this)
    }
}
