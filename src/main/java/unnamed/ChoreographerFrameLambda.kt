/*
 * A two-argument suspend lambda whose behaviour is picked by kind: kind 0 returns the
 * Choreographer of the calling thread, and every other kind completes at once with Unit. Each call
 * through invoke builds a fresh instance with create and runs it straight away with a successful
 * Unit result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.view.Choreographer
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class ChoreographerFrameLambda(
    arity: Int,
    completion: Continuation<Any?>?,
    val kind: Byte
) : SuspendLambda(arity, completion), (Any?, Any?) -> Any? {

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        return when (kind.toInt()) {
            // Choreographer.getInstance needs a thread that has a Looper and throws
            // IllegalStateException on a thread without one.
            0 -> Choreographer.getInstance()
            else -> {}
        }
    }

    /**
     * The value is ignored and the arity is fixed at 2; kinds 0 to 2 are kept, and any other kind,
     * such as 5 or -1, becomes 3.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (kind.toInt()) {
        0 -> ChoreographerFrameLambda(2, completion as Continuation<Any?>, 0)
        1 -> ChoreographerFrameLambda(2, completion as Continuation<Any?>, 1)
        2 -> ChoreographerFrameLambda(2, completion as Continuation<Any?>, 2)
        else -> ChoreographerFrameLambda(2, completion as Continuation<Any?>, 3)
    }

    override fun invoke(value: Any?, completion: Any?): Any? = when (kind.toInt()) {
        0 -> (this.create(value, completion as Continuation<*>) as ChoreographerFrameLambda).invokeSuspend(Result.success(Unit))
        1 -> (this.create(value, completion as Continuation<*>) as ChoreographerFrameLambda).invokeSuspend(Result.success(Unit))
        2 -> (this.create(value, completion as Continuation<*>) as ChoreographerFrameLambda).invokeSuspend(Result.success(Unit))
        else -> (this.create(value, completion as Continuation<*>) as ChoreographerFrameLambda).invokeSuspend(Result.success(Unit))
    }
}
