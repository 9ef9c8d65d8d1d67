/*
 * Packs many small callbacks into one function object: the opCode byte picks a branch of invoke.
 * Each branch casts target and extra back to the values it captured and casts param1 to the
 * argument that callback receives. Several branches register something and return a DisposeAction
 * built from the same two values plus a code number, which keeps each registration next to its
 * counterpart. Other branches change state or draw and return Unit. Branch 9 builds a nested
 * DispatchLambda with code 8, so those two codes must stay in step.
 */
package unnamed

import android.os.Looper
import android.view.View
import androidx.compose.foundation.gestures.Orientation
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineStart
import java.util.concurrent.CancellationException

// Shared Function1 implementation: opCode selects which lambda body runs,
// target and extra are the values that body captured.
class DispatchLambda(
    @JvmField public val target: Any?,
    @JvmField public val extra: Any?,
    @JvmField public val opCode: Byte
) : (Any?) -> Any? {
    /**
     * Every branch casts untyped captures, so the unchecked warnings are expected.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(param1: Any?): Any? {
        // The byte is widened so the when can match integer codes; any code not listed, including
        // negative bytes, falls through to the else branch.
        val opCode: Int = this.opCode.toInt()
        when(opCode) {
            // Code 3 puts TraversalIndex with 1.0f into the semantics argument, adds the label
            // only when one was captured, and wraps the captured action in Function0Adapter code 3
            // as the CloseAction entry.
            3 -> {
                val label = this.target as String?
                val action = this.extra as Function0<*>
                val semantics = param1 as androidx.compose.ui.semantics.g
                val key = SemanticsPropertyKeys.TraversalIndex
                semantics.d(key, 1.0f)
                // A null label skips f.f entirely rather than passing null on.
                if (label != null) {
                    androidx.compose.ui.semantics.f.f(semantics, label)
                }
                val closeAction = Function0Adapter(action, 3)
                semantics.d(SemanticsActionKeys.CloseAction, AccessibilityActionEntry(null, closeAction))
                return Unit
            }
            // Code 13 sends the same scale value to both l and t, and the alpha value to v; each
            // value is read as Number and converted, so any numeric state type works.
            13 -> {
                val scale = this.target as androidx.compose.runtime.i0
                val alpha = this.extra as androidx.compose.runtime.i0
                val layer = param1 as androidx.compose.ui.graphics.p
                layer.l((scale.value as Number).toFloat())
                layer.t((scale.value as Number).toFloat())
                layer.v((alpha.value as Number).toFloat())
                return Unit
            }
            // param1 must be a boxed Float, otherwise the cast throws before state.c is called.
            6 -> {
                val state = this.target as androidx.compose.material3.b0
                val onChange = this.extra as Function1<Any?, Any?>
                val floatValue = param1 as Float
                state.c(floatValue, onChange)
                return Unit
            }
            // Code 5 passes the placeable at offsets 0 and 0 with 0.0f, together with the owner's
            // layerBlock as it is at call time.
            5 -> {
                val placeable = this.target as androidx.compose.ui.layout.z
                val owner = this.extra as LayerOwner
                androidx.compose.ui.layout.z.a.L(
                    param1 as androidx.compose.ui.layout.z.a,
                    placeable,
                    0,
                    0,
                    0.0f,
                    owner.layerBlock,
                    4,
                    null
                )
                return Unit
            }
            // Code 18 keeps the entries map in line with the state: active states are stored under
            // the key through b and inactive ones are removed through c. Holding the registry lock
            // makes the isActive check and the map change one step for anyone else using that
            // lock.
            18 -> {
                val registry = this.target as KeyedStateRegistry
                val key = this.extra as StateKey
                val state = param1 as KeyedState
                synchronized(registry.lock as RegistryLock) {
                    val active = state.isActive()
                    val entries = registry.entries as androidx.collection.c
                    if (active) {
                        entries.b(key, state)
                    } else {
                        entries.c(key)
                    }
                }
                return Unit
            }
            // Code 20 attaches immediately and hands back a DisposeAction code 9 holding the same
            // attachment and view.
            20 -> {
                val attachment = this.target as ViewAttachment
                val view = this.extra as View
                attachment.attach(view)
                return DisposeAction(attachment, view, 9)
            }
            // Code 2 completes the target first and then passes the same value to the optional
            // listener. The cast fails for any target that is not a CompletionTargetImpl.
            2 -> {
                val completionTarget = this.target as CompletionTarget
                val listener = this.extra as CompletionListener?
                (completionTarget as CompletionTargetImpl).completeWith(param1)
                if (listener != null) {
                    listener.onComplete(param1)
                }
                return Unit
            }
            // Code 10 unpacks the offset: the high 32 bits hold x and the low 32 bits hold y as
            // float bits. Both are multiplied by the scale read now; for example, (2, 3) with
            // scale 1.5 becomes (3, 4.5). The state is written only when either coordinate differs
            // from the stored one.
            10 -> {
                val scaleSource = this.target as Function0<*>
                val offsetState = this.extra as androidx.compose.runtime.x
                val offset = param1 as androidx.compose.ui.geometry.d
                val scale = (scaleSource.invoke() as Number).toFloat()
                val x = Float.fromBits((offset.a shr 32).toInt()) * scale
                val y = Float.fromBits((offset.a and 0xffffffffL).toInt()) * scale
                if (Float.fromBits(((offsetState.value as androidx.compose.ui.geometry.d).a shr 32).toInt()) != x
                    || Float.fromBits(((offsetState.value as androidx.compose.ui.geometry.d).a
                        and 0xffffffffL).toInt()) != y) {
                    // x goes to the high half, and y is masked so its sign bit cannot spill into
                    // x.
                    val packed = androidx.compose.ui.geometry.d.a((x.toRawBits().toLong() shl 32)
                        or (y.toRawBits().toLong() and 0xffffffffL))
                    offsetState.value = androidx.compose.ui.geometry.d(packed)
                }
                return Unit
            }
            // Code 21 does nothing after disposal. It always records the latest content. On the
            // first call it only registers the lifecycle observer, on the view's looper thread
            // (from another thread it posts a LifecycleObserverTask). Later calls set content
            // directly once the lifecycle is at least CREATED.
            21 -> {
                val composition = this.target as WrappedComposition
                val content = this.extra as androidx.compose.runtime.internal.a
                val owner = param1 as ViewOwnerInfo
                if (!composition.disposed) {
                    val lifecycleOwner = owner.lifecycleOwner()
                    val view = owner.view
                    val lifecycle = lifecycleOwner.lifecycle
                    composition.lastContent = content
                    if (composition.addedLifecycle == null) {
                        if (Looper.myLooper() != view.handler.looper) {
                            view.post(LifecycleObserverTask(composition, lifecycle, 18))
                        } else {
                            composition.addedLifecycle = lifecycle
                            lifecycle.addObserver(composition)
                        }
                    } else if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                        composition.original.setContent(androidx.compose.runtime.internal.b.b(-1723985096, true,
                            ContentLambda(composition, owner, content, 5)))
                    }
                }
                return Unit
            }
            // Code 11 has no side effect of its own; param1 is ignored and only the DisposeAction
            // code 5 is returned.
            11 -> {
                val state = this.target as androidx.compose.runtime.x
                val interaction = this.extra as androidx.compose.foundation.interaction.c
                return DisposeAction(state, interaction, 5)
            }
            // Code 4 puts the delta on the x axis for Horizontal and on the y axis otherwise, then
            // passes the result with sign -1 when the event is reversed and 1 when it is not.
            4 -> {
                val dispatcher = this.target as ScrollDispatcher
                val config = this.extra as ScrollConfig
                val event = param1 as ScrollDeltaEvent
                val sign = if (event.reversed) -1.0f else 1.0f
                val delta = event.delta
                dispatcher.dispatch(1, androidx.compose.ui.geometry.b.i(
                    if (config.orientation == Orientation.Horizontal)
                        androidx.compose.ui.geometry.b.c(delta, 0.0f, 1)
                    else
                        androidx.compose.ui.geometry.b.c(delta, 0.0f, 2),
                    sign
                ))
                return Unit
            }
            // Code 0 adds the listener now and returns DisposeAction code 4 with the same host and
            // listener.
            0 -> {
                val host = this.target as ListenerHost
                val listener = this.extra as HostListener
                host.addListener(listener)
                return DisposeAction(host, listener, 4)
            }
            // Code 19 casts param1 to Long only as a type check; its value is unused. The pending
            // amount is read and zeroed before the consumer runs, so each accumulated delta is
            // delivered once, and anything added during the call waits for the next invocation.
            19 -> {
                val pendingScroll = this.target as PendingScrollDelta
                val consumer = this.extra as Function1<Any?, Any?>
                param1 as Long
                val delta = pendingScroll.pending
                pendingScroll.pending = 0.0f
                consumer.invoke(delta)
                return Unit
            }
            // brush.current() is read on every draw, not when the lambda is created.
            8 -> {
                val outline = this.target as ShapeOutline
                val brush = this.extra as OutlineBrush
                OutlineDrawing.drawOutline(param1 as androidx.compose.ui.graphics.drawscope.c, outline, brush.current())
                return Unit
            }
            // Code 9 computes the outline once per run from the cached size and layout direction
            // and captures it in a code 8 lambda. The brush, by contrast, is read each time that
            // lambda draws.
            9 -> {
                val shape = this.target as androidx.compose.ui.graphics.w
                val brush = this.extra as OutlineBrush
                val scope = param1 as DrawCacheScope
                val outline = shape.a(scope.cacheParams.size(), scope.cacheParams.layoutDirection, scope)
                val draw = DispatchLambda(outline, brush, 8)
                return scope.onDrawBehind(DrawLambda(draw, 11))
            }
            // Code 7 passes the frame's current value together with the velocity mapped through
            // the function that converter.b() returns.
            7 -> {
                val callback = this.target as Function2<Any?, Any?, Any?>
                val converter = this.extra as androidx.compose.animation.core.y
                val frame = param1 as AnimationFrame
                callback.invoke(frame.valueState.value, (converter.b() as Function1<Any?, Any?>).invoke(frame.velocity))
                return Unit
            }
            // Codes 15 to 17 pair with DisposeAction codes 6 to 8. Code 15 adds to j_2, code 17
            // adds to i, and code 16 adds nothing.
            15 -> {
                val transition = this.target as androidx.compose.animation.core.u
                val animation = this.extra as TransitionAnimationState
                transition.j_2.add(animation)
                return DisposeAction(transition, animation, 6)
            }
            16 -> {
                val transition = this.target as androidx.compose.animation.core.u
                val child = this.extra as androidx.compose.animation.core.t
                return DisposeAction(transition, child, 7)
            }
            17 -> {
                val transition = this.target as androidx.compose.animation.core.u
                val child = this.extra as ChildTransitionState
                transition.i.add(child)
                return DisposeAction(transition, child, 8)
            }
            // Code 12 always runs onClose. The session is then closed when there is no predicate
            // or when the predicate returns true.
            12 -> {
                val onClose = this.target as Function0<*>
                val predicate = this.extra as ClosePredicate?
                val session = param1 as ClosableSession
                onClose.invoke()
                val shouldClose = if (predicate != null) predicate.invoke() as Boolean else true
                if (shouldClose) {
                    session.close()
                }
                return Unit
            }
            // UNDISPATCHED starts TransitionAnimationTask in the calling thread until its first
            // suspension, before EmptyEffectResult(2) is returned.
            14 -> {
                val scope = this.target as kotlinx.coroutines.m
                val transition = this.extra as androidx.compose.animation.core.u
                kotlinx.coroutines.c.d(scope, null, CoroutineStart.UNDISPATCHED, TransitionAnimationTask(transition, null), 1, null)
                return EmptyEffectResult(2)
            }
            // Code 1 works out the close cause. With a captured cause and an error that is not a
            // CancellationException, the error is attached to the cause as suppressed. A
            // CancellationException is not attached. Either way the cause becomes closeCause, and
            // without a captured cause closeCause is null whatever param1 is.
            1 -> {
                val recomposer = this.target as RecomposerCore
                val cause = this.extra as Throwable?
                val error = param1 as Throwable?
                synchronized(recomposer.stateLock) {
                    var closeCause: Throwable? = null
                    if (cause != null) {
                        if (error != null) {
                            if (error !is CancellationException) {
                                closeCause = error
                            }
                            if (closeCause != null) {
                                cause.addSuppressed(closeCause)
                            }
                        }
                        closeCause = cause
                    }
                    recomposer.closeCause = closeCause
                    // The status change and closeCause are set under the same stateLock, so
                    // readers holding it see both together.
                    recomposer.stateFlow.value = RecomposerStatus.ShutDown
                }
                return Unit
            }
            else -> {
                // The else branch handles every other code. It calls scope.x with the placeable,
                // then a1 with the position from g.b(0L) combined with z_2 and the node's current
                // zIndex.
                val placeable = this.target as androidx.compose.ui.layout.z
                val node = this.extra as LayerZNode
                val scope = param1 as androidx.compose.ui.layout.z.a
                val zIndex = node.zIndex
                val position = androidx.compose.ui.unit.g.b(0L)
                scope.x(placeable)
                placeable.a1(androidx.compose.ui.unit.g.f(position, placeable.z_2), zIndex, null)
                return Unit
            }
        }
    }
}
