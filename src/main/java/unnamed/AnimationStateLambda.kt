/*
 * Only mode, node, packedValue and target decide what an instance does. invoke never runs the
 * instance it is called on: it asks create for a new one and starts that. The copy makes one
 * suspending call, onGestureStart in mode 0 or an animateTo in mode 1. label then lets a later
 * invokeSuspend go straight to the result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import androidx.compose.animation.core.AnimationEndReason
import androidx.compose.animation.core.AnimationResult
import androidx.compose.ui.geometry.Offset
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

// Mode 0 passes the offset to the node's start callback; mode 1 animates to the target and notifies the listener once finished.
class AnimationStateLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * False until just before the one suspending call. If that call suspends, the next
     * invokeSuspend sees true and only unwraps the result instead of starting the work again.
     */
    var label: Boolean = false
    val mode: Byte
    /**
     * Mode 1 gets the AnimationData here at construction. Mode 0 leaves it null until create
     * stores the incoming receiver, which is then passed to onGestureStart.
     */
    var target: Any? = null
    /**
     * Mode 0 reads this Long as an Offset. Mode 1 passes it to j.a to get the value handed to
     * animateTo.
     */
    val packedValue: Long
    val node: BaseNode

    constructor(
        data: AnimationData,
        packedValue: Long,
        node: AnimatedNode,
        completion: Continuation<*>?
    ) : super(2, completion as Continuation<Any?>?) {
        mode = 1
        target = data
        this.packedValue = packedValue
        this.node = node
    }

    constructor(
        node: GestureNode,
        packedValue: Long,
        completion: Continuation<*>?
    ) : super(2, completion as Continuation<Any?>?) {
        mode = 0
        this.node = node
        this.packedValue = packedValue
    }

    /**
     * Builds the copy that actually runs. Mode 0 takes the incoming value as its target, while
     * mode 1 ignores value and carries over its own AnimationData.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val node = node
        return when (mode) {
            0.toByte() -> {
                val lambda = AnimationStateLambda(node as GestureNode, packedValue, completion)
                lambda.target = value
                lambda
            }
            else -> AnimationStateLambda(target as AnimationData, packedValue, node as AnimatedNode, completion)
        }
    }

    /**
     * Both branches do the same thing: build a copy with create and run it at once with a
     * successful Unit result. The receiving instance's label is therefore never set here.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (mode) {
        0.toByte() -> (create(p1, p2 as Continuation<*>) as AnimationStateLambda).invokeSuspend(Result.success(Unit))
        else -> (create(p1, p2 as Continuation<*>) as AnimationStateLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val packedValue = packedValue
        val node = node
        when (mode) {
            0.toByte() -> {
                val scope = target
                val suspended = COROUTINE_SUSPENDED
                if (label) {
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val onGestureStart = (node as GestureNode).onGestureStart
                    val offset = Offset(packedValue)
                    label = true
                    // If the callback suspends, the marker goes back to the caller. Otherwise, or
                    // on resumption, the lambda ends with Unit.
                    if (onGestureStart.invoke(scope, offset, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            else -> {
                val animatedNode = node as AnimatedNode
                val data = target as AnimationData
                val suspended = COROUTINE_SUSPENDED
                val outcome: Any?
                if (label) {
                    outcome = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val animatable = data.animatable
                    val targetValue = androidx.compose.ui.unit.j.a(packedValue)
                    val animationSpec = animatedNode.animationSpec
                    label = true
                    val animate: suspend () -> Any? = { animatable.animateTo(targetValue, animationSpec) }
                    outcome = animate.startCoroutineUninterceptedOrReturn(this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                val animationResult = outcome as AnimationResult<*, *>
                // Only an animation ending as Finished reaches the listener; any other end reason
                // returns Unit without a call. The listener gets data.startValue converted through
                // j.a and the end state's value.
                if (animationResult.endReason == AnimationEndReason.Finished) {
                    val listener = animatedNode.listener
                    if (listener != null) {
                        listener.invoke(androidx.compose.ui.unit.j.a(data.startValue), animationResult.endState.value)
                    }
                }
                return Unit
            }
        }
    }
}
