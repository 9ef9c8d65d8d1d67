/*
 * Turns each touch gesture on the preview into focus-lens edits and calls the latest callback
 * after every event that moves, pinches or turns. The state is copied once at touch-down, and that
 * local copy is updated from each event; the shared state is not reread mid-gesture. A touch
 * starting within 22dp on each axis of the edge handle, in a mode that shows one, drags the
 * radius. Otherwise the centre follows the finger centroid, pinching scales the radius and turning
 * adds to the angle, each only where the mode allows it.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import com.alnonix.opticengine.core.FocusMode
import com.alnonix.opticengine.core.FocusState
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

internal class FocusOverlayGesture(
    private val box: PreviewViewport,
    private val width: Float,
    private val shortSide: Float,
    private val height: Float,
    private val mode: FocusMode,
    private val current: State<FocusState>,
    private val latestUpdate: State<(FocusState) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = awaitEachGesture {
        var changed = false
        val first = awaitFirstDown()
        val startX = first.position.x
        val startY = first.position.y
        // Touches starting outside the media box are ignored; awaitEachGesture then waits for
        // every pointer to lift before starting the next gesture.
        if (startX !in box.left..box.right || startY !in box.top..box.bottom) return@awaitEachGesture
        var state = current.value
        val angle = Math.toRadians(state.angleDegrees.toDouble())
        // reach is the handle's distance from the centre in pixels. Example: centre (500, 400),
        // radius 0.2, short side 800, aspect 1.5 and angle 0 give reach 240 and a handle at (740,
        // 400).
        val reach = state.radius * shortSide * state.aspect
        val handle = Offset(box.left + state.centerX * width + reach * cos(angle).toFloat(), box.top + state.centerY * height + reach * sin(angle).toFloat())
        // A touch on the handle at the lens edge resizes the radius instead of moving the lens.
        val radius = mode.resizesRadius && mode != FocusMode.LINEAR && mode != FocusMode.MIRRORED && abs(startX - handle.x) <= 22.dp.toPx() && abs(startY - handle.y) <= 22.dp.toPx()
        // The down event has already been taken, so the loop starts with the next event.
        var event = awaitPointerEvent()
        while (true) {
            val pan = event.calculatePan()
            val zoom = event.calculateZoom()
            val rotate = event.calculateRotation()
            if (pan != Offset.Zero || zoom != 1f || rotate != 0f) {
                changed = true
                val focal = event.calculateCentroid(true)
                // The centroid's offset from the lens centre in pixels uses centre values already
                // updated by earlier events of this gesture.
                val focalX = focal.x - box.left - state.centerX * width
                val focalY = focal.y - box.top - state.centerY * height
                val turn = Math.toRadians(state.angleDegrees.toDouble())
                // Measured along the lens's own axes, which are turned by its angle.
                val focalXNorm = (focalX * cos(turn) + focalY * sin(turn)).toFloat() / state.aspect
                val focalYNorm = (focalY * cos(turn) - focalX * sin(turn)).toFloat()
                // A handle drag sets the radius from the finger's normalised distance; with the
                // example above, a finger at (740, 400) gives 240 / 1.5 / 800 = 0.2, unchanged.
                // Other gestures multiply the radius by the zoom and place the centre at the
                // centroid. The radius is clamped to 0.02..1 and the centre to the box.
                state = state.copy(
                    centerX = if (mode.movesCenter && !radius) ((focal.x - box.left) / width).coerceIn(0f, 1f) else state.centerX,
                    centerY = if (mode.movesCenter && !radius) ((focal.y - box.top) / height).coerceIn(0f, 1f) else state.centerY,
                    radius = if (mode.resizesRadius) (if (radius) hypot(focalXNorm.toDouble(), focalYNorm.toDouble()).toFloat() / shortSide else state.radius * zoom).coerceIn(0.02f, 1f) else state.radius,
                    angleDegrees = if (mode.rotates) normalizedAngle(state.angleDegrees + rotate) else state.angleDegrees,
                )
                // Each moving event reports the whole new state and then consumes its changes.
                latestUpdate.value(state)
                event.changes.forEach { it.consume() }
            }
            // The loop ends once no pointer is pressed, after that final event has been handled.
            if (!event.changes.any { it.pressed }) break
            event = awaitPointerEvent()
        }
        // A tap without any movement moves the center to the touch point.
        if (!changed && mode.movesCenter) latestUpdate.value(state.copy(centerX = ((startX - box.left) / width).coerceIn(0f, 1f), centerY = ((startY - box.top) / height).coerceIn(0f, 1f)))
    }
}
