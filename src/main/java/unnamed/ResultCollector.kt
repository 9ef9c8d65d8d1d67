/*
 * A continuation that, when resumed, stores the result, sets the top bit of label and calls
 * owner.produce again with itself; source is not touched here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResultCollector(
    val owner: ResultProducer,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var source: ResultProducer? = null
    var result: Result<Any?> = Result.success(null)
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.produce(this)
    }
}
