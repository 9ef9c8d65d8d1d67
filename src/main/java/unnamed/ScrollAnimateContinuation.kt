/*
 * Carries ScrollAnimations.animateScroll's anim, scroll owner, scroll state and velocity between
 * suspensions. A resume saves the result, marks resultBits with Int.MIN_VALUE, and re-enters
 * animateScroll with null, zero and null arguments plus this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ScrollAnimateContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var anim: Any? = null
    var scrollOwner: Any? = null
    var lastResult: Result<Any?> = Result.success(null)
    var resultBits: Int = 0
    var scrollState: Any? = null
    var velocity: Any? = null

    // Stores the result, marks the resumption and re-enters the suspending function.
    override fun invokeSuspend(result: Result<Any?>): Any? {
        lastResult = result
        resultBits = resultBits or Int.MIN_VALUE
        return ScrollAnimations.animateScroll(null, 0.0f, null, null, this)
    }
}
