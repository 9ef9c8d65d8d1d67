package com.selbelio.OVFEditor.ui.components

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.input.pointer.util.addPointerInputChange
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Dragging down across this composable triggers [onBack].
 *
 * - Pointer events are watched in the Initial pass; once the drag has crossed touch slop
 *   in a mostly downward direction, its changes are consumed.
 * - On release the total drag must still be mostly downward and either reach the pull
 *   distance or, for header drags, be a fast enough flick.
 * - [canStart] decides whether a new gesture is allowed to begin at all.
 */
@Composable
fun Modifier.backDrag(
    enabled: Boolean = true,
    onBack: () -> Unit,
    fromHeader: Boolean = true,
    canStart: () -> Boolean = { true },
): Modifier {
    val currentBack by rememberUpdatedState(onBack)
    val currentCanStart by rememberUpdatedState(canStart)

    if (!enabled) return this

    return pointerInput(fromHeader) {
        val pullDistance = if (fromHeader) 64.dp.toPx() else 96.dp.toPx()
        val flickDistance = 24.dp.toPx()
        val flickSpeedPxPerSecond = 550.dp.toPx()

        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            // Sampled once per gesture, when the finger goes down
            if (!currentCanStart()) return@awaitEachGesture

            val velocity = if (fromHeader) VelocityTracker() else null
            velocity?.addPointerInputChange(down)
            // Set once touch slop is crossed; header drags are measured from the slop point.
            var dragStart: Offset? = null

            while (true) {
                val change = awaitPointerEvent(PointerEventPass.Initial)
                    .changes.firstOrNull()
                    ?: return@awaitEachGesture

                if (change.id != down.id || change.isConsumed) return@awaitEachGesture
                if (change.pressed) velocity?.addPointerInputChange(change)

                if (dragStart == null) {
                    val d = change.position - down.position
                    val distance = d.getDistance()
                    if (distance < viewConfiguration.touchSlop) {
                        if (change.pressed) continue else return@awaitEachGesture
                    }
                    if (d.y <= abs(d.x)) return@awaitEachGesture
                    dragStart = down.position + if (fromHeader) d * (viewConfiguration.touchSlop / distance) else Offset.Zero
                }
                change.consume()

                if (!change.pressed) {
                    val total = change.position - dragStart
                    if (total.y <= abs(total.x)) return@awaitEachGesture
                    // A slow pull must cover the pull distance; a short fast flick also counts.
                    val flicked = velocity != null && total.y >= flickDistance
                        && velocity.calculateVelocity().y > flickSpeedPxPerSecond

                    if (total.y >= pullDistance || flicked) currentBack()
                    return@awaitEachGesture
                }
            }
        }
    }
}

/**
 * [backDrag] whose gesture only starts while [scroll] cannot scroll backward, i.e. is at its top.
 */
@Composable
fun Modifier.backDragAtTop(scroll: ScrollableState, onBack: () -> Unit): Modifier =
    backDrag(onBack = onBack, fromHeader = false, canStart = { !scroll.canScrollBackward })
