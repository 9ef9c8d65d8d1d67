/*
 * When resumed, stores the result value, sets the top bit of label and hands itself to owner.E,
 * returning whatever that call returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResumeContinuation(val owner: yo2, completion: ContinuationImpl?) : ContinuationImpl(completion) {
        var result: Any? = null
        var label = 0

        override fun invokeSuspend(result: Result<Any?>): Any? {
            this.result = result.value
            this.label = this.label or -0x80000000
            return owner.E(this)
        }
    }
