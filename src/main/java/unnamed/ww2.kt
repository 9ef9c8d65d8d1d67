/*
 * Flings along the controller's axis from inside a nested-scroll receiver and records the outcome
 * in a shared velocity reference that the caller reads afterwards; only the component matching the
 * orientation is ever changed.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.ui.unit.Velocity
import kotlin.jvm.internal.Ref

/**
 * Flings with the oriented part of [availableVelocity] and writes the velocity
 * returned by the fling back into [velocityRef].
 */
class ScrollableDragLambda(
    val outerScope: ScrollController,
    val velocityRef: Ref.ObjectRef<Velocity>,
    val availableVelocity: Velocity,
) : suspend NestedScrollReceiver.() -> Unit {
    override suspend fun invoke(dragScope: NestedScrollReceiver) {
        val scrollScope = FlingScrollScope(outerScope, dragScope)
        val flingBehavior = outerScope.flingBehavior
        // Read before the fling so the copy below keeps the other axis unchanged; for a vertical
        // controller, x stays exactly as it was.
        val state = velocityRef.element
        val oriented = outerScope.applyDirection(
            if (outerScope.orientation == Orientation.Horizontal) availableVelocity.x else availableVelocity.y
        )
        val consumed = with(flingBehavior) { scrollScope.performFling(oriented) }
        val remaining = outerScope.applyDirection(consumed)
        velocityRef.element = if (outerScope.orientation == Orientation.Horizontal) {
            state.copy(x = remaining)
        } else {
            state.copy(y = remaining)
        }
    }
}
