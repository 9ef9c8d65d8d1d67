/*
 * Runs up to 23 different coroutine bodies through one two-argument suspend lambda, with the
 * `kind` byte picking which one. `invoke` treats its second argument as the continuation and calls
 * `create`, which builds a fresh instance with the same `kind` and captured fields; some kinds
 * also store the first argument in `receiver`. It then calls `invokeSuspend` on that copy with a
 * successful Unit result. On its first pass, each body reads its inputs from `receiver`,
 * `argument` and `extra`, sets `started` and makes one suspending call, returning
 * `COROUTINE_SUSPENDED` if that call suspended. A later resume skips the setup, rethrows any
 * failure and runs only the code after the call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.app.Activity
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.coroutines.jvm.internal.boxBoolean
import kotlin.coroutines.jvm.internal.nullOutSpilledVariable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

// One suspend lambda class shared by several coroutine bodies. `kind` selects the body that
// `create`, `invoke` and `invokeSuspend` run and how `receiver`, `argument` and `extra` are read.
class MultiStateSuspendLambda(
	@JvmField var receiver: Any?,
	@JvmField var argument: Any?,
	@JvmField val extra: Any?,
	completion: Continuation<Any?>?,
	@JvmField val kind: Byte,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
	/**
	 * Read once into `resumed` at the start of `invokeSuspend`. It begins false in every instance
	 * that `create` builds, so an instance used only as a template is never marked as started.
	 */
	@JvmField var started = false //true once the body has run up to its suspension point

	/**
	 * Used for kind 1: it stores `source` in `receiver` and `press` in `extra`, and leaves
	 * `argument` null.
	 */
	constructor(
		press: PressedInteraction,
		source: androidx.compose.foundation.interaction.c,
		completion: Continuation<Any?>?,
	) : this(source, null, press, completion, 1)

	/**
	 * Leaves `receiver` null. Kinds built this way either have `create` fill `receiver` with the
	 * invocation value or write `receiver` in their own body.
	 */
	constructor(
		argument: Any?,
		extra: Any?,
		completion: Continuation<Any?>?,
		kind: Byte,
	) : this(null, argument, extra, completion, kind)

	/**
	 * Copies the captured fields into a new instance of the same kind. For kinds 3, 7, 9, 12, 13,
	 * 15, 17, 18, 19, 21 and 22, the `value` passed to the lambda becomes the copy's `receiver`.
	 * The other kinds ignore `value`. For example, kind 5 invoked with x keeps the template's
	 * `receiver`, while kind 3 invoked with x gets `receiver = x`.
	 */
	override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
		val continuation = completion as Continuation<Any?>
		val created = when (kind.toInt()) {
			0 -> MultiStateSuspendLambda(receiver, argument, extra, continuation, 0)
			// Passes `extra` and `receiver` back in the order the kind-1 constructor expects, so
			// the copy keeps `receiver` as the source and `extra` as the press.
			1 -> MultiStateSuspendLambda(extra as PressedInteraction, receiver as androidx.compose.foundation.interaction.c, continuation)
			2 -> MultiStateSuspendLambda(receiver, argument, extra, continuation, 2)
			3 -> MultiStateSuspendLambda(argument, extra, continuation, 3).also { it.receiver = value }
			4 -> MultiStateSuspendLambda(receiver, argument, extra, continuation, 4)
			5 -> MultiStateSuspendLambda(receiver, argument, extra, continuation, 5)
			6 -> MultiStateSuspendLambda(receiver, argument, extra, continuation, 6)
			7 -> MultiStateSuspendLambda(argument, extra, continuation, 7).also { it.receiver = value }
			8 -> MultiStateSuspendLambda(receiver, argument, extra, continuation, 8)
			9 -> MultiStateSuspendLambda(argument, extra, continuation, 9).also { it.receiver = value }
			10 -> MultiStateSuspendLambda(receiver, argument, extra, continuation, 10)
			// Kind 11 ignores the invocation value, so `receiver` starts null; its body writes
			// `receiver` itself.
			11 -> MultiStateSuspendLambda(argument, extra, continuation, 11)
			12 -> MultiStateSuspendLambda(argument, extra, continuation, 12).also { it.receiver = value }
			13 -> MultiStateSuspendLambda(argument, extra, continuation, 13).also { it.receiver = value }
			14 -> MultiStateSuspendLambda(receiver, argument, extra, continuation, 14)
			15 -> MultiStateSuspendLambda(argument, extra, continuation, 15).also { it.receiver = value }
			16 -> MultiStateSuspendLambda(receiver, argument, extra, continuation, 16)
			17 -> MultiStateSuspendLambda(argument, extra, continuation, 17).also { it.receiver = value }
			18 -> MultiStateSuspendLambda(argument, extra, continuation, 18).also { it.receiver = value }
			19 -> MultiStateSuspendLambda(argument, extra, continuation, 19).also { it.receiver = value }
			20 -> MultiStateSuspendLambda(receiver, argument, extra, continuation, 20)
			21 -> MultiStateSuspendLambda(argument, extra, continuation, 21).also { it.receiver = value }
			else -> MultiStateSuspendLambda(argument, extra, continuation, 22).also { it.receiver = value }
		}
		return created as Continuation<Unit>
	}

	/**
	 * Runs the body on a fresh copy, so this instance's `started` flag is untouched and the lambda
	 * can be invoked again. The return value is either the body's result or `COROUTINE_SUSPENDED`.
	 */
	override fun invoke(p1: Any?, p2: Any?): Any? {
		val cont = create(p1, p2 as Continuation<*>)
		return (cont as MultiStateSuspendLambda).invokeSuspend(Result.success(Unit))
	}

	public override fun invokeSuspend(result: Result<Any?>): Any? {
		val suspended = COROUTINE_SUSPENDED
		// Decides between the setup pass and the resume pass for every kind.
		val resumed = started
		when (kind.toInt()) {
			0 -> {
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					// On resume, this rethrows the exception the awaited call failed with, so the
					// code after the call is skipped.
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val source = receiver as androidx.compose.foundation.interaction.c
					val interaction = argument as PendingInteraction
					// Set right before the suspending call, so that a resume lands in the branch
					// above and does not repeat the setup.
					started = true
					if (source.b(interaction, this) === suspended) {
						return suspended
					}
				}
				// Runs when `b` returned without suspending and also after a successful resume.
				// Here `extra` may be null, and a non-null handle is disposed.
				val handle = extra as DisposableHandle?
				handle?.dispose()
				return Unit
			}
			1 -> {
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					// Kind 1 wraps the stored press in a `ReleaseInteraction` and hands that to
					// `b` on the source.
					val release = ReleaseInteraction(extra as PressedInteraction)
					val source = receiver as androidx.compose.foundation.interaction.c
					argument = nullOutSpilledVariable(release)
					started = true
					if (source.b(release, this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			2 -> {
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val block = receiver as (Any?, Any?) -> Any?
					val value = argument
					started = true
					if (block.invoke(value, this) === suspended) {
						return suspended
					}
				}
				(extra as CoroutineScope).cancel(ScopeCancelledException())
				return Unit
			}
			3 -> {
				val callbackScope = receiver as CallbackScope?
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					// Kind 3 calls the callback with the holder's state and the scope received at
					// invocation.
					val callback = argument as (Any?, Any?, Any?) -> Any?
					val state = (extra as CallbackHolder).state as CallbackState
					receiver = nullOutSpilledVariable(callbackScope)
					started = true
					if (callback.invoke(state, callbackScope, this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			4 -> {
				// Read before the branch because the code after the animation also needs the
				// holder.
				val holder = receiver as AnimatedValueHolder
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val animatable = holder.animatable
					val target = argument
					val spec = extra as androidx.compose.animation.core.e<Any?>
					started = true
					if (androidx.compose.animation.core.a.a(animatable, target, spec, null, null, this, 12, null) === suspended) {
						return suspended
					}
				}
				// Once `a.a` completes, the value read by `d()` is passed to `onValueChange`, if
				// one is set.
				val onValueChange = holder.onValueChange
				onValueChange?.invoke(holder.animatable.d())
				return Unit
			}
			5 -> {
				// Kind 5 reads all three inputs up front because both the setup pass and the code
				// after the call use them.
				val focusState = receiver as androidx.compose.ui.focus.g
				val blocker = extra as InputBlocker
				val blockingState = argument as androidx.compose.runtime.x<Any?>
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					// When `d()` is false at the start, nothing is blocked and control goes
					// straight to the check below.
					if (focusState.d()) {
						blockingState.value = boxBoolean(true)
						val priority = InputPriority.PreventUserInput
						started = true
						if (blocker.block(priority, this) === suspended) {
							return suspended
						}
					}
				}
				// Unblocks only when the flag is true, the blocker still reports blocking and
				// `d()` is now false. For example, if `d()` stays true after `block` returns, the
				// input stays blocked and the flag stays true.
				if ((blockingState.value as Boolean) && blocker.isBlocking() && !focusState.d()) {
					blockingState.value = boxBoolean(false)
					blocker.unblock()
				}
				return Unit
			}
			6 -> {
				val host = receiver as LayoutHost
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val runner = host.runner
					// Kind 6 builds a `HostTask` from the host and both inputs and runs it on the
					// host's runner.
					val task = HostTask(host, argument as TaskInput, extra as TaskTarget)
					started = true
					if (runner.run(task, this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			7 -> {
				// Here `receiver` is the value the lambda was invoked with. The `!!` below throws
				// if it is null.
				val interceptor = receiver as androidx.compose.ui.platform.f?
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val request = argument as androidx.compose.ui.platform.g
					val nextHandler = extra as InputMethodHandler
					receiver = nullOutSpilledVariable(interceptor)
					started = true
					if (interceptor!!.interceptStartInputMethod(request, nextHandler, this) === suspended) {
						return suspended
					}
				}
				// Reached only if `interceptStartInputMethod` returns or resumes normally.
				Unreachable.fail()
				return null
			}
			8 -> {
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val source = receiver as InterceptorSource
					val interceptors = androidx.compose.runtime.h0.j(SnapshotReader(source, 9))
					// Each value the flow emits is handed to a kind-7 copy of this collector. That
					// copy treats the value as the interceptor and uses this lambda's `argument`
					// and `extra` as the request and next handler.
					val collector = MultiStateSuspendLambda(argument, extra, null, 7)
					started = true
					if (FlowOperators.collectFlow(interceptors, collector, this) === suspended) {
						return suspended
					}
				}
				// A normal return from `collectFlow` ends in `illegalState` instead of Unit.
				StateErrors.illegalState("Interceptors flow should never terminate.")
				return null
			}
			9 -> {
				val scope = receiver as CoroutineScope?
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val collector = argument as FlowCollector<Any?>
					// Kind 9 opens a channel from `extra` using the invocation scope, then emits
					// everything it receives into the collector, passing `true` as the third
					// argument.
					val channel = (extra as ChannelFlowSource).openChannel(scope)
					receiver = nullOutSpilledVariable(scope)
					started = true
					val emitted = ChannelCollectors.emitFromChannel(collector, channel, true, this)
					if ((if (emitted !== COROUTINE_SUSPENDED) Unit else emitted) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			10 -> {
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					// Kind 10 delegates to the receiver's `transform`, passing the collector and
					// `extra`.
					val transform = (receiver as FlowTransform).transform
					val collector = argument as FlowCollector<Any?>
					started = true
					if (transform.invoke(collector, extra, this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			11 -> {
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val textState = argument as TextInputState
					// The selection offset comes from `e.i` and is mapped through
					// `offsetMapping.toTransformed` before it is clamped below.
					val offset = textState.offsetMapping.toTransformed(androidx.compose.ui.text.e.i(textState.currentValue().selection()))
					val layoutHolder = textState.layoutHolder
					var layout: TextLayout? = null
					if (layoutHolder != null) {
						layout = layoutHolder.layout()
					}
					// Throws if there is no layout holder or if it returns no layout.
					val paragraph = layout!!.paragraph
					// The offset is clamped to the range 0 through the text length. For example,
					// with 5 characters, 8 becomes 5 and -1 becomes 0.
					val cursorRect = paragraph.c(offset.coerceIn(0, paragraph.a.annotatedText.text.length))
					val revealer = extra as CursorRevealer
					receiver = nullOutSpilledVariable(cursorRect)
					started = true
					if (revealer.reveal(cursorRect, this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			12 -> {
				// Kind 12 queues a request and returns whatever value the response deferred
				// completes with. On resume, that value arrives as `result.value`.
				val dispatcher = argument as RequestDispatcher
				var outcome: Any? = null
				if (resumed) {
					if (resumed) {
						result.throwOnFailure()
						outcome = result.value
					} else {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
					}
				} else {
					result.throwOnFailure()
					val scope = receiver as CoroutineScope
					val response = CompletableDeferred<Any?>()
					val snapshot = dispatcher.stateSource.snapshot()
					val request = PendingRequest(extra as (Any?, Any?) -> Any?, response, snapshot, scope.coroutineContext)
					val queue = dispatcher.queue
					val sendResult = queue.channel.trySend(request)
					if (sendResult.isClosed) {
						val cause = sendResult.exceptionOrNull()
						// A closed queue rethrows its close cause, or a
						// `ChannelClosedNormallyException` if there is none.
						throw cause ?: ChannelClosedNormallyException("Channel was closed normally")
					}
					if (sendResult.isSuccess) {
						// Only the first pending request starts the task that drains the queue.
						if ((queue.counter.value as AtomicInteger).getAndIncrement() == 0) {
							queue.scope.launch(block = QueueDrainLambda(queue, null, 3) as suspend CoroutineScope.() -> Unit)
						}
						started = true
						val awaitCall = CompletableDeferred<Any?>::await as (CompletableDeferred<Any?>, Continuation<Any?>) -> Any?
						outcome = awaitCall.invoke(response, this)
						if (outcome === suspended) {
							outcome = suspended
						}
					} else {
						// Reached when `trySend` neither succeeds nor reports a closed channel.
						StateErrors.illegalState("Check failed.")
					}
				}
				return outcome
			}
			13 -> {
				// `inProgress` is set true before the block and set false on normal completion, on
				// an exception thrown directly and on a failed resume.
				val inProgress = (argument as MutableScrollState).inProgress
				val scrollReceiver = receiver as ScrollReceiver?
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					try {
						result.throwOnFailure()
					} catch (e: Throwable) {
						inProgress.value = boxBoolean(false)
						throw e
					}
				} else {
					result.throwOnFailure()
					inProgress.value = boxBoolean(true)
					try {
						val block = extra as (Any?, Any?) -> Any?
						receiver = nullOutSpilledVariable(scrollReceiver)
						started = true
						if (block.invoke(scrollReceiver, this) === suspended) {
							return suspended
						}
					} catch (e: Throwable) {
						inProgress.value = boxBoolean(false)
						throw e
					}
				}
				inProgress.value = boxBoolean(false)
				return Unit
			}
			14 -> {
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val state = receiver as MutableScrollState
					val mutex = state.mutex
					val scrollReceiver = state.scrollReceiver
					val priority = argument as InputPriority
					// Kind 14 wraps the caller's block from `extra` in a kind-13 lambda over the
					// same state, so `inProgress` is tracked around the block.
					val block = MultiStateSuspendLambda(state, extra, null, 13)
					started = true
					val scopeCall: suspend (suspend CoroutineScope.() -> Any?) -> Any? = ::coroutineScope
					// The kind-13 block runs inside `coroutineScope`, through
					// `PriorityMutateLambda`, with the priority, the state's mutex and its scroll
					// receiver.
					if ((scopeCall as (Any?, Continuation<Any?>) -> Any?).invoke(PriorityMutateLambda(priority, mutex, block, scrollReceiver, null), this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			15 -> {
				// Kind 15 follows the same pattern as kind 13, tracking `inProgress` on a
				// `MutableTransformState` around the transform block.
				val inProgress = (argument as MutableTransformState).inProgress
				val transformReceiver = receiver as TransformReceiver?
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					try {
						result.throwOnFailure()
					} catch (e: Throwable) {
						inProgress.value = boxBoolean(false)
						throw e
					}
				} else {
					result.throwOnFailure()
					inProgress.value = boxBoolean(true)
					try {
						val block = extra as TransformBlock
						receiver = nullOutSpilledVariable(transformReceiver)
						started = true
						if (block.invoke(transformReceiver, this) === suspended) {
							return suspended
						}
					} catch (e: Throwable) {
						inProgress.value = boxBoolean(false)
						throw e
					}
				}
				inProgress.value = boxBoolean(false)
				return Unit
			}
			16 -> {
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val source = receiver as androidx.compose.foundation.interaction.c
					// Kind 16 has the same shape as kind 0, but sends a `QueuedInteraction` and
					// then disposes the optional handle.
					val interaction = argument as QueuedInteraction
					started = true
					if (source.b(interaction, this) === suspended) {
						return suspended
					}
				}
				val handle = extra as DisposableHandle?
				handle?.dispose()
				return Unit
			}
			17 -> {
				val scope = receiver as CoroutineScope?
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					// Kind 17 calls the callback with the invocation scope and the argument stored
					// in `extra`.
					val callback = argument as ScopedCallback
					val callbackArgument = extra as CallbackArgument
					receiver = nullOutSpilledVariable(scope)
					started = true
					if (callback.invoke(scope, callbackArgument, this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			18 -> {
				val eventReceiver = receiver as DragEventReceiver?
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val dragBlock = argument as DragBlock
					val logic = extra as DragLogic
					// Kind 18 bundles the event receiver and the logic into a `DragLambda` that it
					// passes to the drag block.
					val dragLambda = DragLambda(eventReceiver, logic, 4)
					receiver = nullOutSpilledVariable(eventReceiver)
					started = true
					if (dragBlock.invoke(dragLambda, this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			19 -> {
				val scrollReceiver = receiver as ScrollReceiver?
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val logic = argument as DragLogic
					// The invocation's scroll receiver is stored on the logic before the block
					// runs and is left there afterwards.
					logic.currentReceiver = scrollReceiver
					val block = extra as (Any?, Any?) -> Any?
					val eventReceiver = logic.eventReceiver
					receiver = nullOutSpilledVariable(scrollReceiver)
					started = true
					if (block.invoke(eventReceiver, this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			20 -> {
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val handler = receiver as PressHandler
					val pressScope = argument as PressScope
					// The position handed to the press handler is built by `b.a` from `d()` of the
					// pointer value in `extra`.
					val position = androidx.compose.ui.geometry.b.a((extra as androidx.compose.ui.input.pointer.f).d())
					started = true
					if (handler.invoke(pressScope, position, this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			21 -> {
				val gestureState = extra as GestureState
				val scope = receiver as CoroutineScope?
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					// Launched with `UNDISPATCHED`, so the reset lambda runs on the current thread
					// until its first suspension before the gesture loop starts. The `!!` throws
					// if the invocation scope is null.
					scope!!.launch(start = CoroutineStart.UNDISPATCHED, block = GestureResetLambda(gestureState, null) as suspend CoroutineScope.() -> Unit)
					val pointerScope = argument as androidx.compose.ui.input.pointer.g
					val gestureLoop = GestureLoopLambda(gestureState, scope, null)
					receiver = nullOutSpilledVariable(scope)
					started = true
					// The pointer scope from `argument` and the gesture loop are passed to `f.b`.
					if (androidx.compose.foundation.gestures.f.b(pointerScope, gestureLoop, this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
			else -> {
				// This branch also runs for any `kind` above 21 or below 0.
				val tracker = argument as LayoutInfoTracker
				if (resumed) {
					if (!resumed) {
						StateErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					result.throwOnFailure()
				} else {
					result.throwOnFailure()
					val producer = receiver as ProducerScope<Any?>
					// The consumer is registered with the tracker's backend for the activity in
					// `extra`, with callbacks delivered through `InlineExecutor(1)`.
					val consumer = ChannelConsumer(producer, 4)
					(tracker.backend as LayoutBackend).register(extra as Activity, InlineExecutor(1), consumer)
					val unregister = UnregisterCallback(tracker, consumer, 0)
					started = true
					// `awaitClose` suspends until the producer is closed or cancelled, then runs
					// `UnregisterCallback` to remove the consumer registered above.
					val awaitCloseCall = ProducerScope<Any?>::awaitClose as (ProducerScope<Any?>, Any?, Continuation<Any?>) -> Any?
					if (awaitCloseCall.invoke(producer, unregister, this) === suspended) {
						return suspended
					}
				}
				return Unit
			}
		}
	}
}
