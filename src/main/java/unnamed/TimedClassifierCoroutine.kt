/*
 * Gets a TextClassifier from holder under its mutex, then runs block with it through j0.e with a
 * 200 ms duration. If the stored classifier is null or destroyed, a PageLoaderLambda is passed to
 * j0.e with a 300 ms duration while the mutex is still held, and its result is used instead. state
 * records where a suspended call resumes, and host and lock carry the loader and the mutex across
 * suspension. The mutex is released on any throwable and before block runs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.view.textclassifier.TextClassifier
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.sync.Mutex

class TimedClassifierCoroutine(
    val holder: PageLoader,
    val block: Function2<Any?, Any?, Any?>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    var host: Any? = null
    /**
     * 0 is a fresh call, 1 resumes after the lock, 2 resumes after loading a classifier, and 3
     * resumes after the final timed call; any other value is rejected.
     */
    var state: Byte = 0
    var lock: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        TimedClassifierCoroutine(holder, block, completion as Continuation<Any?>)

    override fun invoke(value: Any?, completion: Any?): Any? =
        (create(value, completion as Continuation<*>) as TimedClassifierCoroutine).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val x = COROUTINE_SUSPENDED
        val mutex: Mutex
        var classifier: TextClassifier?
        when (state.toInt()) {
            0, 1 -> {
                val loader: PageLoader
                if (state.toInt() == 0) {
                    result.getOrThrow()
                    loader = holder
                    mutex = loader.mutex
                    this.lock = mutex
                    this.host = loader
                    this.state = 1
                    if (mutex.lock(null, this) === x) return x
                } else {
                    loader = this.host as PageLoader
                    mutex = this.lock as Mutex
                    result.getOrThrow()
                }
                try {
                    classifier = loader.classifier
                    if (classifier == null || classifier.isDestroyed) {
                        this.lock = mutex
                        // host is cleared before state 2 because that resume point only needs the
                        // mutex.
                        this.host = null
                        this.state = 2
                        val loaded = kotlinx.coroutines.j0.e(
                            300L.toDuration(DurationUnit.MILLISECONDS),
                            PageLoaderLambda(loader, null, 1),
                            this
                        )
                        if (loaded === x) return x
                        classifier = loaded as TextClassifier?
                    }
                } catch (e: Throwable) {
                    mutex.unlock(null)
                    throw e
                }
            }
            2 -> {
                mutex = this.lock as Mutex
                try {
                    classifier = result.getOrThrow() as TextClassifier?
                } catch (e: Throwable) {
                    mutex.unlock(null)
                    throw e
                }
            }
            3 -> return result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // The mutex is released here, before the final step, so block runs without holding it.
        mutex.unlock(null)
        this.lock = null
        this.host = null
        this.state = 3
        val outcome = kotlinx.coroutines.j0.e(
            200L.toDuration(DurationUnit.MILLISECONDS),
            TimedBlockLambda(classifier, block, null, 21),
            this
        )
        if (outcome !== x) return outcome
        return x
    }
}
