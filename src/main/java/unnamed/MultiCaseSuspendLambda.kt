/*
 * Eleven suspend lambdas run through this one class. Every case except case 6 waits on a single
 * suspending call made on the captured object; case 6 loops over frames until its scope is
 * inactive. Callers go through invoke, which asks create for a fresh instance of the same case and
 * starts it with a Unit result; create copies captured, except in case 6, where it stores the
 * receiver scope instead. Each of the single-call cases rethrows a failed result, sets invoked,
 * makes its call, and returns COROUTINE_SUSPENDED if the call suspended or Unit if it did not. A
 * later resume sees invoked true, rethrows any failure and returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

// One class serves several suspend lambdas: caseIndex selects the body, captured holds what it works on.
class MultiCaseSuspendLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Fixed at construction. Values above 9 all fall to the last body, and create turns them into
     * 10.
     */
    @JvmField
    val caseIndex: Byte

    /**
     * Holds the object the body works on. Its expected type depends on caseIndex, and the casts in
     * invokeSuspend throw ClassCastException if the two do not match. Case 6 also rewrites it with
     * its scope before each frame wait.
     */
    @JvmField
    var captured: Any? = null

    /**
     * This constructor is used for every case except 6; arity 2 covers the receiver plus the
     * continuation.
     */
    constructor(captured: Any?, completion: Continuation<Any?>?, caseIndex: Byte) : super(2, completion) {
        this.caseIndex = caseIndex
        this.captured = captured
    }

    /**
     * Case 6 form: the caller supplies the arity, and captured stays null until create fills it
     * with the receiver.
     */
    constructor(arity: Int, completion: Continuation<Any?>?) : super(arity, completion) {
        caseIndex = 6
    }

    /**
     * Starts false on each instance that create returns, and becomes true once the body's
     * suspending call has been issued.
     */
    @JvmField
    var invoked: Boolean = false

    /**
     * Only case 6 uses value. For the other cases the receiver is dropped, and the new instance
     * shares the template's captured object.
     */
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Any?> {
        when (caseIndex.toInt()) {
            0 -> return MultiCaseSuspendLambda(captured, completion as Continuation<Any?>, 0)
            1 -> return MultiCaseSuspendLambda(captured, completion as Continuation<Any?>, 1)
            2 -> return MultiCaseSuspendLambda(captured, completion as Continuation<Any?>, 2)
            3 -> return MultiCaseSuspendLambda(captured, completion as Continuation<Any?>, 3)
            4 -> return MultiCaseSuspendLambda(captured, completion as Continuation<Any?>, 4)
            5 -> return MultiCaseSuspendLambda(captured, completion as Continuation<Any?>, 5)
            6 -> {
                val lambda = MultiCaseSuspendLambda(2, completion as Continuation<Any?>?)
                lambda.captured = value
                return lambda
            }
            7 -> return MultiCaseSuspendLambda(captured, completion as Continuation<Any?>, 7)
            8 -> return MultiCaseSuspendLambda(captured, completion as Continuation<Any?>, 8)
            9 -> return MultiCaseSuspendLambda(captured, completion as Continuation<Any?>, 9)
            else -> return MultiCaseSuspendLambda(captured, completion as Continuation<Any?>, 10)
        }
    }

    /**
     * Every branch does the same copy-and-start and differs only in the receiver cast: b for case
     * 1 and CoroutineScope elsewhere. A receiver of the wrong type therefore fails before create
     * runs.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        when (caseIndex.toInt()) {
            0 -> return (create(receiver as CoroutineScope, completion as Continuation<*>) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
            1 -> return (create(receiver as kotlinx.coroutines.flow.b, completion as Continuation<*>) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
            2 -> return (create(receiver as CoroutineScope, completion as Continuation<*>) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
            3 -> return (create(receiver as CoroutineScope, completion as Continuation<*>) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
            4 -> return (create(receiver as CoroutineScope, completion as Continuation<*>) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
            5 -> return (create(receiver as CoroutineScope, completion as Continuation<*>) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
            6 -> return (create(receiver as CoroutineScope, completion as Continuation<*>) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
            7 -> return (create(receiver as CoroutineScope, completion as Continuation<*>) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
            8 -> return (create(receiver as CoroutineScope, completion as Continuation<*>) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
            9 -> return (create(receiver as CoroutineScope, completion as Continuation<*>) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
            else -> return (create(receiver as CoroutineScope, completion as Continuation<*>) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex.toInt()) {
            // Case 0: captured must be an instance of a, and it is passed to a.a together with 0
            // and this continuation.
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                val resumed = invoked
                if (resumed) {
                    if (!resumed) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume, a failure from the awaited call surfaces here; a success value is
                    // discarded and Unit is returned.
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val animatable = captured as androidx.compose.animation.core.a
                    // invoked is set before the call in every case, because a suspension re-enters
                    // invokeSuspend from the top and only this flag routes that run to the
                    // finishing branch.
                    invoked = true
                    if (androidx.compose.animation.core.a.a(animatable, 0.0f, null, null, null, this, 14, null) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Case 1: captured must be a PendingTask, and the lambda finishes when that task's
            // await does.
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                val resumed = invoked
                if (resumed) {
                    if (!resumed) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val task = captured as PendingTask
                    invoked = true
                    if (task.await(this) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Case 2: the state is read from the StateHolder once, on the first run, and that
            // state is what gets awaited.
            2 -> {
                val suspended = COROUTINE_SUSPENDED
                val resumed = invoked
                if (resumed) {
                    if (!resumed) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val state = (captured as StateHolder).state
                    invoked = true
                    if (state.await(this) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Case 3: TargetSupport.awaitTarget receives the TaskTarget, null as its second
            // argument, and this continuation.
            3 -> {
                val suspended = COROUTINE_SUSPENDED
                val resumed = invoked
                if (resumed) {
                    if (!resumed) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val target = captured as TaskTarget
                    invoked = true
                    if (TargetSupport.awaitTarget(target, null, this) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Case 4: captured must be a PendingJob, which is awaited directly.
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                val resumed = invoked
                if (resumed) {
                    if (!resumed) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val job = captured as PendingJob
                    invoked = true
                    if (job.await(this) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Case 5: captured must be a SpringHolder, and its animState is the value driven.
            5 -> {
                val suspended = COROUTINE_SUSPENDED
                val resumed = invoked
                if (resumed) {
                    if (!resumed) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val animState = (captured as SpringHolder).animState
                    // Built fresh on each first run from fixed arguments, so every run of this
                    // case uses the same spec.
                    val spec = androidx.compose.animation.core.f.c(0.0f, 400.0f, 0.5f, 1, null)
                    invoked = true
                    // Calls AnimationUtils.animateTo with 0, that spec, true and an
                    // IndexedLambda(12). Only if this call suspends does the run return
                    // COROUTINE_SUSPENDED and later finish through the first branch.
                    if (AnimationUtils.animateTo(animState, 0.0f, spec, true, IndexedLambda(12), this) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Case 6 never awaits a single result. Each pass checks that the captured scope's
            // context is still active, builds a new FrameLambda(27) and waits for one frame. So
            // the body ends with Unit only once the scope is no longer active.
            6 -> {
                val scope = captured as CoroutineScope
                val suspended = COROUTINE_SUSPENDED
                val resumed = invoked
                if (!resumed || resumed) {
                    // On a first run this rethrows a failed start before any frame. On a resume it
                    // rethrows a failure from the frame wait before the loop restarts.
                    result.throwOnFailure()
                    var frame: FrameLambda
                    do {
                        if (!scope.coroutineContext.isActive) {
                            return Unit
                        }
                        frame = FrameLambda(27)
                        // Rewritten before each wait so that a resumed run casts the same scope
                        // back at the top.
                        captured = scope
                        invoked = true
                    } while (FrameClocks.of(context).withFrame(frame, this) != suspended)
                    return suspended
                }
                Checks.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // Case 7: captured must be a DualAnimatableNode, and its secondary animatable's f is
            // called with 0 and this continuation.
            7 -> {
                val suspended = COROUTINE_SUSPENDED
                val resumed = invoked
                if (resumed) {
                    if (!resumed) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val animatable = (captured as DualAnimatableNode).secondary
                    invoked = true
                    if (animatable.f(0.0f, this) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Case 8: captured must be a SuspendAction, and its run receives this lambda as the
            // continuation.
            8 -> {
                val suspended = COROUTINE_SUSPENDED
                val resumed = invoked
                if (resumed) {
                    if (!resumed) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val action = captured as SuspendAction
                    invoked = true
                    if (action.run(this) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Case 9: captured is called as a one-argument function with this lambda as its
            // argument. It must therefore accept a continuation, and it may return
            // COROUTINE_SUSPENDED to suspend; any other return completes the lambda with Unit.
            9 -> {
                val suspended = COROUTINE_SUSPENDED
                val resumed = invoked
                if (resumed) {
                    if (!resumed) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val function = captured as (Any?) -> Any?
                    invoked = true
                    if (function.invoke(this) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            else -> {
                // Cases 10 and above: captured must be a SuspendBlock, which is invoked with this
                // continuation.
                val suspended = COROUTINE_SUSPENDED
                val resumed = invoked
                if (resumed) {
                    if (!resumed) {
                        Checks.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val block = captured as SuspendBlock
                    invoked = true
                    if (block.invoke(this) == suspended) {
                        return suspended
                    }
                }
                return Unit
            }
        }
    }
}
