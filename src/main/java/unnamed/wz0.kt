/*
 * Three emit behaviours share one class, chosen by mode, with action and collector cast to a
 * different type in each branch. Modes 0 and 1 end collection by throwing FlowAbortException
 * carrying this collector; the third mode drives an Animatable instead of forwarding anything.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collector whose behaviour depends on [mode]: 0 forwards values while [action] accepts them,
 * 1 stores the first value accepted by [action] and stops, any other mode moves an
 * [Animatable] to each emitted offset.
 */
class GuardedFlowCollector<T>(
    val action: Any,
    val collector: Any,
    val mode: Byte,
) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        when (mode) {
            0.toByte() -> {
                val callback = action as SuspendPredicate
                // The predicate's result is cast to Boolean, and false throws before forwarding,
                // so a rejected value never reaches collector.
                val key = callback(value) as Boolean
                if (!key) throw FlowAbortException(this)
                (collector as FlowCollector<T>).emit(value)
            }
            1.toByte() -> {
                val callback = action as suspend (T) -> Boolean
                val halt = callback(value)
                if (halt) {
                    (collector as Ref.ObjectRef<Any?>).element = value
                    throw FlowAbortException(this)
                }
            }
            else -> {
                val screenOffset = value as Offset
                val offset = action as Animatable<Offset, *>
                // Animates only when both offsets are specified and their y values differ; for
                // example, current (0,10) and new (5,10) share y, so the value is snapped instead.
                val hasOffset = offset.value.isSpecified &&
                        screenOffset.isSpecified &&
                        offset.value.y != screenOffset.y
                if (hasOffset) {
                    (collector as CoroutineScope).launch(
                        block = OffsetAnimationLambda(offset, screenOffset, null, 2)
                    )
                } else {
                    offset.snapTo(screenOffset)
                }
            }
        }
    }
}
