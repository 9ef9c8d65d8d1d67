/*
 * A coroutine state machine: invoke builds a fresh copy through create and starts it.
 * invokeSuspend uses label to tell a first run (0) from a resume after one of its two suspension
 * points (1 or 2). On resume the action is not restarted; a failed result is just rethrown.
 * Release runs on both the normal and the exception path, so each run releases the guard once
 * unless the mode is PreventUserInput.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

// Runs the action directly for user input, otherwise through kotlinx.coroutines.j0.b
// with 1500 ms; afterwards releases the owner unless input is prevented.
class TimedActionCoroutine(
    @JvmField val owner: ActionGuard,
    @JvmField val mode: InputMode,
    @JvmField val action: SuspendAction,
    completion: Continuation<Any?>?
) : SuspendLambda(1, completion), (Continuation<*>) -> Any? {
    /**
     * 0 means not started, 1 means suspended inside the direct action, and 2 means suspended
     * inside the timed call; any other value is rejected.
     */
    @JvmField
    var label: Byte = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return TimedActionCoroutine(this.owner, this.mode, this.action, completion as Continuation<Any?>)
    }

    override fun invoke(p1: Continuation<*>): Any? {
        // A new instance per call keeps each run's label separate.
        return (create(p1) as TimedActionCoroutine).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val label = this.label.toInt()
        val mode = this.mode
        val owner = this.owner
        if (label == 0) {
            // A failure passed to the first run is rethrown outside the try, so the owner is not
            // released on this path.
            result.throwOnFailure()
        } else if (label != 1 && label != 2) {
            // Resuming with an unknown label reports an illegal state and returns null.
            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
            return null
        }
        try {
            if (label == 0) {
                if (mode == InputMode.UserInput) {
                    // label is set before the call so that a resume lands in the resumed branch.
                    this.label = 1
                    if (action.invoke(this) === suspended) return suspended
                } else {
                    val task = SuspendTask(action, null, 10)
                    this.label = 2
                    // COROUTINE_SUSPENDED is passed straight up; an immediate result falls through
                    // to release.
                    if (kotlinx.coroutines.j0.b(1500L, task, this) === suspended) return suspended
                }
            } else {
                // On resume, a failure is rethrown inside the try, so the catch still releases the
                // owner.
                result.throwOnFailure()
            }
        } catch (e: Throwable) {
            if (mode != InputMode.PreventUserInput) {
                owner.release()
            }
            // The original exception propagates after the release.
            throw e
        }
        if (mode != InputMode.PreventUserInput) {
            owner.release()
        }
        return Unit
    }
}
