/*
 * Draws the focus lens over the media's displayed area and installs the gesture handler that edits
 * it. FocusState coordinates are normalised to the preview box from PreviewViewport: the centre as
 * fractions of its width and height, the radius as a fraction of its shorter side. LINEAR and
 * MIRRORED draw bands and other modes draw an ellipse. Edits leave only through onChange.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.alnonix.opticengine.core.FocusMode
import com.alnonix.opticengine.core.FocusState
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TransformState
import kotlin.math.min

/**
 * The focus lens over the preview: its centre, radius (with the resize handle at its edge) and
 * angle, moved, pinched and turned by [FocusOverlayGesture].
 */
@Composable
internal fun FocusOverlay(
    mediaSize: PixelSize,
    transform: TransformState,
    state: FocusState,
    modifier: Modifier = Modifier,
    onChange: (FocusState) -> Unit,
) {
    // With focus off nothing is composed, so there is neither drawing nor gesture handling.
    if (state.mode == FocusMode.OFF) return
    // Canvas size starts at zero; onSizeChanged sets the real size, which recomposes with the
    // proper box.
    var size by remember { mutableStateOf(IntSize.Zero) }
    val box = PreviewViewport(size, mediaSize, transform, false, null)
    val width = box.right - box.left
    val height = box.bottom - box.top
    val shortSide = min(width, height)
    // The gesture handler restarts only when the box or the mode changes. It reads the state and
    // the callback through these updated holders, so it does not restart on every edit.
    val current = rememberUpdatedState(state)
    val latestUpdate = rememberUpdatedState(onChange)
    val accent = MaterialTheme.colorScheme.primary
    Canvas(
        modifier.fillMaxSize()
            .testTag("optic.focus.overlay")
            .onSizeChanged { size = it }
            .pointerInput(box.left, box.top, width, height, state.mode) {
                with(FocusOverlayGesture(box, width, shortSide, height, state.mode, current, latestUpdate)) { invoke() }
            },
    ) {
        if (width <= 0f || height <= 0f) return@Canvas
        // Example: box left 0, width 1000 and centerX 0.25 give x = 250; radius 0.2 on an
        // 800-pixel short side gives 160 pixels.
        val center = Offset(box.left + state.centerX * width, box.top + state.centerY * height)
        val radius = state.radius * shortSide
        val stroke = Stroke(1.5.dp.toPx())
        rotate(state.angleDegrees, center) {
            if (state.mode == FocusMode.LINEAR || state.mode == FocusMode.MIRRORED) {
                for (sign in listOf(-1f, 1f)) {
                    val y = center.y + sign * radius
                    // LINEAR keeps only the +radius line, while MIRRORED draws lines at both
                    // −radius and +radius. Each line runs one canvas width to either side of the
                    // centre.
                    if (state.mode == FocusMode.LINEAR && sign < 0f) continue
                    drawLine(accent, Offset(center.x - size.width, y), Offset(center.x + size.width, y), stroke.width)
                }
            } else {
                // Half-extents are radius times aspect across and radius down, so the oval is
                // twice each wide and tall.
                drawOval(
                    accent,
                    Offset(center.x - radius * state.aspect, center.y - radius),
                    androidx.compose.ui.geometry.Size(2f * radius * state.aspect, 2f * radius),
                    style = stroke,
                )
            }
        }
        drawCircle(accent, 3.dp.toPx(), center)
        // The handle sits at the ellipse's right edge, rotated with it. It uses the same position
        // and mode test as the gesture handler's hit check.
        if (state.mode.resizesRadius && state.mode != FocusMode.LINEAR && state.mode != FocusMode.MIRRORED) {
            rotate(state.angleDegrees, center) {
                drawCircle(accent, 6.dp.toPx(), Offset(center.x + radius * state.aspect, center.y))
            }
        }
    }
}
