/*
 * Moves holder toward newValue as a one-argument suspend lambda. It first writes newValue to
 * dragTarget and runs a restartable block built from action. Only if confirmValueChange then
 * accepts newValue does it drag to that value's anchor position with the last velocity and commit
 * it as both the current and the settled value. A rejected value leaves currentValue and
 * settledValue unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import androidx.compose.runtime.FloatState
import androidx.compose.runtime.MutableState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class StateUpdateCoroutine(
    val holder: AnimationHolder,
    val newValue: Any?,
    val action: Function4<Any?, Any?, Any?, Any?, Any?>,
    completion: Continuation<Any?>?
) : SuspendLambda(1, completion), (Any?) -> Any? {
    var started = false

    override fun create(completion: Continuation<*>): Continuation<Unit> =
        StateUpdateCoroutine(holder, newValue, action, completion as Continuation<Any?>)

    override fun invoke(completion: Any?): Any? =
        (create(completion as Continuation<*>) as StateUpdateCoroutine).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        result.getOrThrow()
        if (!started) {
            (holder.dragTarget as MutableState<Any?>).value = newValue
            val inputs = AnimationHolderLambda(holder, 3)
            val block = DragActionLambda(action, holder, null)
            // started is set before the call that may suspend, so a resumed call skips the setup
            // and goes straight to the confirmation step.
            started = true
            if (RestartableSupport.runRestartable(inputs, block, this) === suspended) return suspended
        }
        if ((holder.confirmValueChange as (Any?) -> Any?).invoke(newValue) as Boolean) {
            val targetValue = (holder.anchors() as FloatProvider).positionOf(newValue)
            (holder.dragScope as AnimationHandler).dragTo(targetValue, (holder.lastVelocity as FloatState).floatValue)
            (holder.currentValue as MutableState<Any?>).value = newValue
            (holder.settledValue as MutableState<Any?>).value = newValue
            return Unit
        }
        return Unit
    }
}
