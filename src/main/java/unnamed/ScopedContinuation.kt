/*
 * A continuation that holds animation state in plain fields. When resumed, it records the result,
 * sets the top bit of label and re-enters AnimationRunner.animate with null and zero arguments and
 * itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ScopedContinuation(
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var state: ScopeJob? = null
    var animation: AnimationModel? = null
    var block: Function1<Any?, Any?>? = null
    var firstValue: Any? = null
    var pendingValue: Any? = null
    var scopeRef: kotlin.jvm.internal.p.d? = null
    var startTime: Long = 0L
    var result: Result<Any?> = Result.success(null)
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return AnimationRunner.animate(null, null, 0L, null, this)
    }
}
