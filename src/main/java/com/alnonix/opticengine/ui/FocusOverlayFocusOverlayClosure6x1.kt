package com.alnonix.opticengine.ui

import androidx.compose.foundation.gestures.f
import androidx.compose.foundation.gestures.j
import androidx.compose.foundation.gestures.l
import androidx.compose.runtime.i0
import androidx.compose.ui.geometry.b
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.a
import androidx.compose.ui.input.pointer.g
import androidx.compose.ui.unit.e
import com.alnonix.opticengine.core.FocusMode
import com.alnonix.opticengine.core.FocusState
import kotlin.math.abs
import kotlin.math.hypot

internal class FocusOverlayFocusOverlayClosure6x1(
    private val box: PreviewViewport,
    private val width: Float,
    private val shortSide: Float,
    private val height: Float,
    private val mode: FocusMode,
    private val current: i0<FocusState>,
    private val latestUpdate: i0<(FocusState) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun g.invoke() = f.b(this) {
        var changed = false
        val first = j.a(this)
        val startX = Float.fromBits((first.d() shr 32).toInt())
        val startY = Float.fromBits((first.d() and 0xFFFFFFFFL).toInt())
        if (startX !in box.left..box.right || startY !in box.top..box.bottom) return@b
        var state = current.value
        val center = b.b(((box.left + state.centerX * width + state.radius * shortSide * state.aspect).toRawBits().toLong() shl 32) or ((box.top + state.centerY * height).toRawBits().toLong() and 0xFFFFFFFFL))
        // A touch on the handle at the lens edge resizes the radius instead of moving the lens.
        val radius = mode.resizesRadius && mode != FocusMode.LINEAR && mode != FocusMode.MIRRORED && abs(startX - Float.fromBits((center shr 32).toInt())) <= W0(e.f(22f)) && abs(startY - Float.fromBits((center and 0xFFFFFFFFL).toInt())) <= W0(e.f(22f))
        var event = a.O(this)
        while (true) {
            val pan = l.e(event)
            val zoom = l.g(event)
            val rotate = l.f(event)
            if (!b.e(pan, b.b_3.b()) || zoom != 1f || rotate != 0f) {
                changed = true
                val focal = l.b(event, true)
                val focalXNorm = (Float.fromBits((focal shr 32).toInt()) - box.left - state.centerX * width) / state.aspect
                val focalYNorm = Float.fromBits((focal and 0xFFFFFFFFL).toInt()) - box.top - state.centerY * height
                state = state.copy(
                    centerX = if (mode.movesCenter && !radius) ((Float.fromBits((focal shr 32).toInt()) - box.left) / width).coerceIn(0f, 1f) else state.centerX,
                    centerY = if (mode.movesCenter && !radius) ((Float.fromBits((focal and 0xFFFFFFFFL).toInt()) - box.top) / height).coerceIn(0f, 1f) else state.centerY,
                    radius = if (mode.resizesRadius) (if (radius) hypot(focalXNorm.toDouble(), focalYNorm.toDouble()).toFloat() / shortSide else state.radius * zoom).coerceIn(0.02f, 1f) else state.radius,
                    angleDegrees = if (mode.rotates) normalizedAngle(state.angleDegrees + rotate) else state.angleDegrees,
                )
                latestUpdate.value(state)
                event.a().forEach { it.a() }
            }
            if (!event.a().any { it.e() }) break
            event = a.O(this)
        }
        // A tap without any movement moves the center to the touch point.
        if (!changed && mode.movesCenter) latestUpdate.value(state.copy(centerX = ((startX - box.left) / width).coerceIn(0f, 1f), centerY = ((startY - box.top) / height).coerceIn(0f, 1f)))
    }
}
