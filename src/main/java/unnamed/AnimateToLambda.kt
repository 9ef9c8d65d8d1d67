/*
 * Runs an animation of animatable toward target as a one-argument suspend lambda that can suspend
 * once and be resumed. The first pass turns initialVelocity into a MotionVector on the
 * animatable's state d, using the function from a_3.a(). It then stores target.targetValue in f,
 * sets e to true, and gets a ScopeJob from ScopeJobs.copy. It passes that ScopeJob, a LambdaHelper
 * and the timeout to AnimationRunner.animate. A BooleanRef shared with the LambdaHelper later
 * picks the end reason, and c() is called on the animatable on every exit, whether normal or
 * cancelled.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref

class AnimateToLambda(
    val animatable: androidx.compose.animation.core.a,
    val initialVelocity: Any?,
    val target: AnimationTarget,
    val timeout: Long,
    val onFrame: (Any?) -> Any?,
    completion: Continuation<Any?>?,
) : SuspendLambda(1, completion), (Any?) -> Any? {
    /**
     * These fields keep the first pass's BooleanRef and ScopeJob so a resumed call can reach them;
     * finished tells the two passes apart.
     */
    var animation: Ref.BooleanRef? = null
    var finished = false
    var scope: ScopeJob? = null

    override fun create(completion: Continuation<*>): Continuation<Unit> =
        AnimateToLambda(animatable, initialVelocity, target, timeout, onFrame, completion as Continuation<Any?>)

    override fun invoke(completion: Any?): Any? =
        (create(completion as Continuation<*>) as AnimateToLambda).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val internalState = animatable.d
        val r = COROUTINE_SUSPENDED
        lateinit var ref: Ref.BooleanRef
        lateinit var scope: ScopeJob
        if (finished) {
            check(finished) { "call to 'resume' before 'invoke' with coroutine" }
            ref = animation!!
            scope = this.scope!!
            try {
                result.getOrThrow()
            } catch (e: CancellationException) {
                animatable.c()
                throw e
            }
        } else {
            result.getOrThrow()
            try {
                internalState.velocityVector = animatable.a_3.a().invoke(initialVelocity) as MotionVector
                val targetValue = target.targetValue
                animatable.f.setValue(targetValue)
                animatable.e.setValue(true)
                scope = ScopeJobs.copy(internalState, null, 23)
                ref = Ref.BooleanRef()
                val lambdaHandler = LambdaHelper(animatable, scope, onFrame, ref, 0)

                this.scope = scope
                this.animation = ref

                // This is set before animate is called, because a suspended animate resumes
                // through invokeSuspend and must then take the resume branch.
                this.finished = true
                if (AnimationRunner.animate(scope, target, timeout, lambdaHandler, this) === r) return r
            } catch (e: CancellationException) {
                animatable.c()
                throw e
            }
        }
        try {
            // If ref.element is true the reason is BoundReached, otherwise Finished; the reason
            // and the ScopeJob go to d to form the lambda's result.
            val endReason = if (ref.element) PredictiveBackState.BoundReached else PredictiveBackState.Finished
            animatable.c()
            return androidx.compose.animation.core.d(scope, endReason)
        } catch (e: CancellationException) {
            animatable.c()
            throw e
        }
    }
}
