/*
 * Follows one gesture on the Initial pass for a pager state. invoke makes a copy through create
 * with the AwaitPointerEventScope as receiver and runs it. That copy waits for a press, then reads
 * events until one where every change has gone up. label is 0 before the first wait, 1 while
 * awaiting the press and 2 while awaiting later events. firstChange and currentChange carry the
 * press and the latest up-change across suspensions. pagerState.d is true from the press until the
 * method returns, and every exception resets it before rethrowing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUp
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.RestrictedSuspendLambda

class PagerPointerInputLambda(
    val pagerState: androidx.compose.foundation.pager.d,
    completion: Continuation<*>?
) : RestrictedSuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    var scope: Any? = null
    var firstChange: PointerInputChange? = null
    var currentChange: PointerInputChange? = null
    var label: Byte = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = PagerPointerInputLambda(pagerState, completion)
        lambda.scope = value
        return lambda
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as PagerPointerInputLambda).invokeSuspend(Result.success(Unit))

    // Waits for the first press, then until every pointer is up, and stores the distance between both positions.
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val scope = scope as AwaitPointerEventScope
        val suspended = COROUTINE_SUSPENDED
        var upChange: PointerInputChange? = null
        val pagerState = pagerState
        val awaitEvent: suspend AwaitPointerEventScope.() -> PointerEvent = {
            awaitPointerEvent(PointerEventPass.Initial)
        }
        val downChange: PointerInputChange?
        var outcome: Any?
        if (label == 2.toByte()) {
            upChange = currentChange
            downChange = firstChange
            try {
                outcome = result.getOrThrow()
            } catch (throwable: Throwable) {
                pagerState.d = false
                throw throwable
            }
        } else {
            when (label) {
                0.toByte() -> {
                    result.getOrThrow()
                    this.scope = scope
                    label = 1
                    val awaitDown: suspend AwaitPointerEventScope.() -> PointerInputChange = {
                        awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    }
                    outcome = awaitDown.startCoroutineUninterceptedOrReturn(scope, this)
                    if (outcome === suspended) return suspended
                }
                1.toByte() -> outcome = result.getOrThrow()
                else -> {
                    // Reached only when label is neither 0 nor 1 here, which this treats as a
                    // resume without invoke.
                    Failures.fail("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }
            // From the press on, pagerState.d is true and pagerState.c is reset to Offset.Zero
            // until the release is known.
            downChange = outcome as PointerInputChange
            pagerState.d = true
            pagerState.c.value = Offset.Zero
            try {
                this.scope = scope
                firstChange = downChange
                currentChange = upChange
                label = 2
                outcome = awaitEvent.startCoroutineUninterceptedOrReturn(scope, this)
                if (outcome === suspended) return suspended
            } catch (throwable: Throwable) {
                pagerState.d = false
                throw throwable
            }
        }
        while (true) {
            try {
                val event = outcome as PointerEvent
                val changes = event.changes
                val size = changes.size
                var index = 0
                // upChange is set to the event's first change only when every change in the event
                // has gone up. One pointer still down leaves it null and leads to another wait.
                while (true) {
                    if (index >= size) {
                        upChange = event.changes[0]
                        break
                    }
                    if (!changes[index].changedToUp()) {
                        break
                    }
                    index++
                }
                if (upChange != null) {
                    break
                }
                // The press and current change are saved before suspending, so resuming at label 2
                // continues this same loop.
                this.scope = scope
                firstChange = downChange
                currentChange = upChange
                label = 2
                outcome = awaitEvent.startCoroutineUninterceptedOrReturn(scope, this)
                if (outcome === suspended) return suspended
            } catch (throwable: Throwable) {
                pagerState.d = false
                throw throwable
            }
        }
        pagerState.d = false
        // Stores the release position minus the press position. A press at (10, 40) released at
        // (70, 25) stores (60, -15).
        pagerState.c.value = upChange!!.position - downChange!!.position
        return Unit
    }
}
