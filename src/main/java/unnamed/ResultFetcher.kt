/*
 * Runs a suspending routine against a ResultSink: it fetches a count from source's dispatcher,
 * stores it in target, emits key into the sink, and may then post a ResultEvent. State 0 starts
 * the fetch, state 1 resumes with the fetched value, and state 2 resumes after emit. Before each
 * await that may suspend, the routine sets state and saves the sink and holder in fields. Because
 * target is a shared reference, the stored count stays visible outside this object.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

class ResultFetcher(
    val target: Ref.IntRef,
    val source: RetryingFetcher,
    val key: Any?,
    val notify: Boolean,
    completion: Continuation<Any?>?
) : kotlin.coroutines.jvm.internal.i(2, completion), Function2<ResultSink, Continuation<Unit>, Any?> {
    /**
     * 0 means not started, 1 means awaiting the fetch, and 2 means awaiting emit. Any other value
     * ends in ResumeGuard.fail.
     */
    var state: Byte = 0
    var receiver: Any? = null
    var resultHolder: Ref.IntRef? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val fetcher = ResultFetcher(target, source, key, notify, completion as Continuation<Any?>)
        fetcher.receiver = value
        return fetcher
    }

    override fun invoke(receiver: ResultSink, completion: Continuation<Unit>): Any? {
        return (create(receiver, completion) as ResultFetcher).invokeSuspend(Unit)
    }

    // State 1 resumes with the fetched count, state 2 after the key has been emitted.
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        var value = result
        val currentKey = key
        val fetcher = source
        val targetRef = target
        if (state.toInt() != 2) {
            val holder: Ref.IntRef
            val sink: ResultSink
            if (state.toInt() != 0) {
                if (state.toInt() != 1) {
                    ResumeGuard.fail("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // On resume, the sink and holder come from the fields saved before suspending, and
                // result holds the fetched value.
                holder = resultHolder!!
                sink = receiver as ResultSink
            } else {
                sink = receiver as ResultSink
                val dispatcher = fetcher.dispatcher
                receiver = sink
                resultHolder = targetRef
                state = 1
                val fetched = dispatcher.fetch(this)
                if (fetched == suspended) {
                    return suspended
                }
                value = fetched
                holder = targetRef
            }
            // The fetched value is narrowed with Number.toInt. A Long of 5 stores 5, while a Long
            // beyond the Int range keeps only its low 32 bits.
            holder.element = (value as Number).toInt()
            // These fields are cleared before the emit await because the state 2 path no longer
            // reads them.
            receiver = null
            resultHolder = null
            state = 2
            if (sink.emit(currentKey, this) == suspended) {
                return suspended
            }
        } else {
            // If emit finished with a failure, the failure is rethrown here and no event is
            // posted.
            kotlin.ResultKt.throwOnFailure(value)
        }
        if (notify) {
            // A null key gives a hash of 0. For example, a key whose hashCode is 7 with a fetched
            // count of 3 posts ResultEvent(7, 3, key).
            fetcher.events.post(ResultEvent(currentKey?.hashCode() ?: 0, targetRef.element, currentKey))
        }
        return Unit
    }
}
