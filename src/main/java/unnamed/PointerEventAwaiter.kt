/*
 * Runs a suspending pointer-input routine that reads events from a pointer scope and writes one
 * outcome into resultHolder: PressReleased carrying the first change, PressDetected, or
 * PressCancelled. Each event arriving on pass is tested change by change with c.c. When a change
 * fails that test, the routine either ends or re-checks the changes, waits for the event on the
 * Final pass, and then loops. The state field records which await the routine is suspended on, and
 * scope keeps the pointer scope across suspensions, so state must be set before each z0 call.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerEventPass
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

/**
 * Each run uses a fresh instance made through create. All copies share pass and resultHolder,
 * while scope, state and pendingEvent belong to a single run.
 */
class PointerEventAwaiter(
    val pass: PointerEventPass,
    val resultHolder: Ref.ObjectRef<Any?>,
    completion: Continuation<Any?>?
) : kotlin.coroutines.jvm.internal.f(2, completion), Function2<androidx.compose.ui.input.pointer.a, Continuation<Unit>, Any?> {
    var pendingEvent: Any? = null
    /**
     * 0 means not started, 1 means suspended awaiting an event on pass, and 2 means suspended
     * awaiting the Final pass. Any other value ends in ResumeGuard.fail.
     */
    var state: Byte = 0
    var scope: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Making a new instance means per-run state starts at 0 even if this object has already
        // run.
        val awaiter = PointerEventAwaiter(pass, resultHolder, completion as Continuation<Any?>)
        awaiter.scope = value
        return awaiter
    }

    override fun invoke(
        p1: androidx.compose.ui.input.pointer.a,
        p2: Continuation<Unit>
    ): Any? {
        // Starts the new instance at state 0, with Unit as the resume value.
        return (create(
            p1,
            p2
        ) as PointerEventAwaiter).invokeSuspend(Unit)
    }

    // State 1 resumes with an event of [pass], state 2 with the event of the final pass.
    override fun invokeSuspend(result: Any?): Any? {
        val pointerScope = scope as androidx.compose.ui.input.pointer.a
        val suspended = COROUTINE_SUSPENDED
        val cancelled = PressCancelled
        val holder = resultHolder
        var next: Any?
        if (state.toInt() == 1) {
            next = result
        } else {
            // On resuming in state 2, if any change of the Final-pass event passes f(), the
            // outcome is cancelled. Otherwise control falls through to await the next event on
            // pass.
            if (state.toInt() != 0) {
                if (state.toInt() != 2) {
                    ResumeGuard.fail("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                val previousEvent = pendingEvent as androidx.compose.ui.input.pointer.b?
                val list = (result as androidx.compose.ui.input.pointer.b).a()
                val size = list.size
                for (i in 0 until size) {
                    if (list[i].f()) {
                        holder.element = cancelled
                        return Unit
                    }
                }
            }
            scope = pointerScope
            pendingEvent = null
            // State is set before z0 because z0 may suspend and later resume this object, which
            // must then enter the state 1 branch with the event as result.
            state = 1
            next = pointerScope.z0(pass, this)
            if (next == suspended) {
                return suspended
            }
        }
        l2@ while (true) {
            val event = next as androidx.compose.ui.input.pointer.b
            val list = event.a()
            val size = list.size
            for (i in 0 until size) {
                // Only the first change that fails c.c decides the outcome, since every path
                // inside this branch returns or restarts the loop. For example, with two changes
                // where only the second fails c.c and c_3 is 2, the result is PressDetected.
                if (!androidx.compose.ui.input.pointer.c.c(
                        list[i]
                    )
                ) {
                    if (event.c_3 == 2) {
                        holder.element = PressDetected
                        return Unit
                    }
                    val changes = event.a()
                    val changeCount = changes.size
                    for (i1 in 0 until changeCount) {
                        val change = changes[i1]
                        // Cancels when any change passes f() or passes c.e with the scope's g()
                        // and h0() values.
                        if (change.f() || androidx.compose.ui.input.pointer.c.e(
                                change,
                                pointerScope.g(),
                                pointerScope.h0()
                            )
                        ) {
                            holder.element = cancelled
                            return Unit
                        }
                    }
                    val finalPass = PointerEventPass.Final
                    scope = pointerScope
                    // The event is kept while suspended on the Final pass and is cleared again
                    // before the next await on pass.
                    pendingEvent = event
                    state = 2
                    val finalEvent = pointerScope.z0(finalPass, this)
                    if (finalEvent == suspended) {
                        return suspended
                    }
                    // This point is reached only when z0 returns the Final-pass event without
                    // suspending. When it does suspend, the same check runs at the top of
                    // invokeSuspend instead.
                    val finalChanges = (finalEvent as androidx.compose.ui.input.pointer.b).a()
                    val finalCount = finalChanges.size
                    for (i1 in 0 until finalCount) {
                    if (finalChanges[i1].f()) {
                        holder.element = cancelled
                        return Unit
                    }
                }

                    scope = pointerScope
                    pendingEvent = null
                    state = 1
                    next = pointerScope.z0(pass, this)
                    if (next != suspended) {
                        continue@l2
                    }
                    return suspended
                }
            }
            // Reached only when every change of the event passes c.c, and the first change in the
            // list is wrapped in the result.
            holder.element = PressReleased(
                event.a()[0]
            )
            return Unit
        }
    }
}
