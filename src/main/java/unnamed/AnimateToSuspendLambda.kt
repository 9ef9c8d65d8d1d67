/*
 * Two suspend lambdas with a CoroutineScope receiver share this class, and caseIndex, which each
 * constructor fixes, picks the body. Callers go through invoke, which asks create for a fresh copy
 * and starts it with a Unit result. create carries over owner, target and spec, and in case 1 it
 * stores the receiver scope in owner. invokeSuspend reads invoked to tell a first run from a
 * resume. Before every frame wait, case 1 writes its scope and scale back into owner and target so
 * that a resumed run can recover them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

// Case 0 animates the node's primary animatable to the target; case 1 runs a frame loop while the scope is active.
class AnimateToSuspendLambda : SuspendLambda, Function2<Any?, Any?, Any?> {

    /**
     * Case 0 form keeps the node, the target and the spec. Arity 2 matches the receiver and
     * continuation that invoke receives.
     */
    constructor(owner: DualAnimatableNode, target: Float, spec: androidx.compose.animation.core.x, completion: Continuation<Any?>?) : super(2, completion) {
        this.caseIndex = 0
        this.owner = owner
        this.target = target
        this.spec = spec
    }

    /**
     * Case 1 form keeps only the spec; owner stays null until create sets it to the receiver.
     */
    constructor(spec: androidx.compose.animation.core.u, completion: Continuation<Any?>?) : super(2, completion) {
        this.caseIndex = 1
        this.spec = spec
    }

    @JvmField
    val caseIndex: Byte
    @JvmField
    val spec: Any?
    @JvmField
    var owner: Any? = null
    /**
     * Case 1 reuses this field for the duration scale, which a resumed run reads back instead of
     * computing it again.
     */
    @JvmField
    var target = 0f
    /**
     * Set just before a suspending call, so true on entry means this run is a resume.
     */
    @JvmField
    var invoked = false

    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Any?> {
        return when (caseIndex.toInt()) {
            0 -> AnimateToSuspendLambda(
                owner as DualAnimatableNode,
                target,
                spec as androidx.compose.animation.core.x,
                completion as Continuation<Any?>,
            )

            else -> AnimateToSuspendLambda(
                spec as androidx.compose.animation.core.u,
                completion as Continuation<Any?>
            ).apply { owner = value }
        }
    }

    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val scope = receiver as CoroutineScope
        val continuation = completion as Continuation<*>
        return when (caseIndex.toInt()) {
            0 -> (create(scope, continuation) as AnimateToSuspendLambda).invokeSuspend(Result.success(Unit))
            else -> (create(scope, continuation) as AnimateToSuspendLambda).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val spec = spec
        val suspended = COROUTINE_SUSPENDED
        when (caseIndex.toInt()) {
            0 -> {
                if (invoked) {
                    if (!invoked) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val animatable = (owner as DualAnimatableNode).primary
                    val animationSpec = spec as androidx.compose.animation.core.x
                    // Set before the call because a suspension re-enters invokeSuspend from the
                    // top, and only this flag sends that run to the finishing branch.
                    invoked = true
                    if (androidx.compose.animation.core.a.a(animatable, target, animationSpec, null, null, this, 12, null) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            else -> {
                val scope = owner as CoroutineScope
                val scale: Float
                if (invoked) {
                    if (!invoked) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    scale = target
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    // On the first run the scale is computed once from the scope's context; after
                    // that it is carried in target across frames.
                    scale = AnimationUtils.durationScale(scope.coroutineContext)
                }
                while (true) {
                    // The loop ends, returning Unit, only once the scope is no longer active.
                    if (!scope.isActive) {
                        return Unit
                    }
                    val frameSpec = spec as androidx.compose.animation.core.u
                    val step = StepLambda(frameSpec, scale, 2)
                    owner = scope
                    target = scale
                    invoked = true
                    // A frame that completes without suspending goes straight to the next active
                    // check. Otherwise the coroutine suspends, and the resume re-enters the loop
                    // with the saved scale.
                    if (FrameClocks.of(context).withFrame(step, this) == suspended) {
                        return suspended
                    }
                }
            }
        }
    }
}
