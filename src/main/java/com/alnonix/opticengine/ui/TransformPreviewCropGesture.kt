/*
 * Pointer-input loop that turns each touch sequence on the preview into crop edits and passes
 * every new TransformState to the change callback. Once a gesture goes ahead, the gesture callback
 * receives true with the anchor, which is null unless a corner was hit. It then receives true with
 * null when a second finger drops the anchor, and false when the gesture ends or is cancelled. The
 * State holders let this long-lived block see callbacks and a ratio that change after it starts.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerEvent

import com.alnonix.opticengine.core.CropCorner
import com.alnonix.opticengine.core.TransformState
import com.alnonix.opticengine.core.resized

/**
 * Handles one crop gesture on the preview. A first touch within the hit radius of a corner anchors
 * the camera and resizes the crop from that corner; a second finger drops the anchor and turns the
 * gesture into move/zoom. Any other touch moves the crop.
 */
internal class TransformPreviewCropGesture(
    private val latestViewport: State<PreviewViewport>,
    private val hitRadius: Float,
    private val latestGesture: State<(Boolean, Rect?) -> Unit>,
    private val latestRatio: State<Double?>,
    private val latestChange: State<(TransformState) -> Unit>,
) {
    suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            val initialViewport = latestViewport.value
            var latestState = initialViewport.state
            val scale = initialViewport.scale
            // A scale of zero or less leaves nothing to convert pixels against, so the touch is
            // ignored and neither callback runs.
            if (scale <= 0.0) return@awaitEachGesture

            // This order must match CropCorner.entries, because the chosen index is looked up
            // there when resizing.
            val corners = listOf(
                Offset(initialViewport.left, initialViewport.top),
                Offset(initialViewport.right, initialViewport.top),
                Offset(initialViewport.left, initialViewport.bottom),
                Offset(initialViewport.right, initialViewport.bottom),
            )
            fun distance(index: Int) =
                (corners[index] - down.position).getDistance()
            // For example, with hitRadius 40, a touch 30px from the top-right corner picks index
            // 1, while a touch over 40px from all corners gives null and the gesture only moves
            // the crop.
            val drawStartCorner = corners.indices
                .minByOrNull(::distance)
                ?.takeIf { distance(it) <= hitRadius }
            // During a corner drag this framing stays fixed as the viewport's camera; otherwise
            // the camera follows the current crop's framing on each event.
            val drawAnchor = initialViewport.camera ?: initialViewport.crop.framing()
            var anchoredDraw = drawStartCorner != null
            latestGesture.value(true, drawAnchor.takeIf { anchoredDraw })
            down.consume()

            try {
                var event: PointerEvent = awaitPointerEvent()
                while (true) {
                    val fingers = event.changes.count { it.pressed }
                    if (anchoredDraw && fingers >= 2) {
                        latestGesture.value(true, null)
                        anchoredDraw = false
                    }
                    val viewport = PreviewViewport(
                        latestViewport.value.size,
                        initialViewport.source,
                        latestState,
                        true,
                        if (anchoredDraw) drawAnchor else latestState.outputCrop().framing(),
                    )
                    if (viewport.scale <= 0.0) break
                    val pan = event.calculatePan()
                    val zoom = event.calculateZoom().toDouble()
                    // The pan becomes a fraction of width times scale: a 50px pan with width 500
                    // and scale 0.5 gives dx = 0.2.
                    val dx = pan.x / (viewport.width * viewport.scale).toDouble()
                    val dy = pan.y / (viewport.height * viewport.scale).toDouble()
                    val current = viewport.state.outputCrop()
                    // A zoom that is not finite and positive falls through to the other cases. For
                    // resizing, a locked ratio is divided by width over height, so 1.0 on a 2:1
                    // viewport becomes 0.5.
                    val crop = when {
                        fingers >= 2 && zoom.isFinite() && zoom > 0.0 ->
                            current.zoomed(zoom).moved(-dx, -dy)
                        anchoredDraw && drawStartCorner != null -> current.resized(
                            CropCorner.entries[drawStartCorner],
                            dx,
                            dy,
                            latestRatio.value?.div(viewport.width / viewport.height),
                        )
                        else -> current.moved(-dx, -dy)
                    }
                    // Later events read latestState back, so each edit builds on the previous one
                    // rather than on the state at touch-down.
                    latestState = viewport.state.withOutputCrop(crop)
                    latestChange.value(latestState)
                    event.changes.forEach { if (it.positionChanged()) it.consume() }
                    if (event.changes.none { it.pressed }) break
                    event = awaitPointerEvent()
                }
            } finally {
                latestGesture.value(false, null)
            }
        }
    }
}
