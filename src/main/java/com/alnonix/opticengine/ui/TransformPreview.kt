/*
 * Draws a prepared media frame on a Compose Canvas, scaled and placed by a PreviewViewport, and
 * while editing adds dimming, a crop frame, a thirds grid, accessibility actions and a crop
 * gesture. Each recomposition rebuilds the viewport from the measured canvas size, asset size,
 * transform state, editing flag and optional camera rect. The draw block reads that viewport
 * directly. The gesture and accessibility handlers instead read it through rememberUpdatedState
 * holders, so they see current values without restarting. Edits leave only through onChange, and
 * gesture signals through onGesture. CropRect.framing turns a crop into a Compose Rect.
 */
package com.alnonix.opticengine.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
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
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.alnonix.opticengine.android.PreparedMedia
import com.alnonix.opticengine.android.photoMatrix
import com.alnonix.opticengine.core.CropRect
import com.alnonix.opticengine.core.TransformState

/** Vista previa del recorte con marco, cuadrícula y gestos de edición. */
@Composable internal fun TransformPreview(
    media: PreparedMedia,
    state: TransformState,
    editing: Boolean,
    lockedRatio: Double?,
    modifier: Modifier = Modifier,
    frame: Bitmap = media.preview,
    drawFrame: Boolean = true,
    camera: Rect? = null,
    onGesture: (Boolean, Rect?) -> Unit = { _, _ -> },
    onChange: (TransformState) -> Unit,
) {
    // Only onSizeChanged sets this, so the first composition builds the viewport from a zero-sized
    // canvas.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    val viewport = PreviewViewport(canvasSize, media.asset.size, state, editing, camera)
    // rememberUpdatedState keeps one State object whose value is replaced on every recomposition.
    // pointerInput is keyed only on editing and hitRadius, so without this its handler would keep
    // the viewport it started with.
    val latestViewportState = rememberUpdatedState(viewport)
    val latestViewport by latestViewportState
    val latestGestureState = rememberUpdatedState(onGesture)
    val latestChangeState = rememberUpdatedState(onChange)
    val latestChange by latestChangeState
    val latestRatioState = rememberUpdatedState(lockedRatio)
    val density = LocalDensity.current
    // The 32dp touch radius is converted to pixels, for example 84 px at density 2.625. It is also
    // a pointerInput key, so a density change restarts the gesture.
    val hitRadius = with(density) { 32.dp.toPx() }
    val accent = MaterialTheme.colorScheme.primary
    val frameDescription = stringResource(R.string.optic_crop_area)
    val frameHelp = stringResource(R.string.optic_crop_help)
    // The position in this list is the index the when below switches on, so labels and actions
    // must stay in the same order.
    val accessibilityActions = listOf(
        stringResource(R.string.optic_crop_smaller),
        stringResource(R.string.optic_crop_larger),
        stringResource(R.string.optic_move_left),
        stringResource(R.string.optic_move_right),
        stringResource(R.string.optic_move_up),
        stringResource(R.string.optic_move_down),
    )
    // Keyed on frame so the ImageBitmap wrapper is rebuilt only when a different Bitmap is passed.
    val image = remember(frame) { frame.asImageBitmap() }
    Canvas(
        modifier
            .fillMaxSize()
            .testTag("optic.preview")
            .onSizeChanged { canvasSize = it }
            .semantics {
                contentDescription = frameDescription
                if (editing) {
                    stateDescription = frameHelp
                    customActions = accessibilityActions.mapIndexed { index, label ->
                        CustomAccessibilityAction(label) {
                            // Reads the latest viewport state at the moment the action runs, not
                            // the state captured when the semantics were built.
                            val current = latestViewport.state
                            val crop = current.outputCrop()
                            val changed = when (index) {
                                // Index 0 zooms the crop by 1.10 and index 1 by 1/1.10 (about
                                // 0.909). The four moves shift it by a fixed 0.025 along one axis.
                                0 -> crop.zoomed(1.10)
                                1 -> crop.zoomed(1 / 1.10)
                                2 -> crop.moved(-0.025, 0.0)
                                3 -> crop.moved(0.025, 0.0)
                                4 -> crop.moved(0.0, -0.025)
                                else -> crop.moved(0.0, 0.025)
                            }
                            latestChange(current.withOutputCrop(changed))
                            // Returning true reports the action as handled.
                            true
                        }
                    }
                }
            }
            .pointerInput(editing, hitRadius) {
                // When not editing, the block returns at once and no pointer events are consumed.
                // Because editing is a key, toggling it restarts this block.
                if (!editing) return@pointerInput
                // The gesture gets State holders rather than plain values, so it reads fresh
                // viewport, callbacks and locked ratio on every event.
                val gesture = TransformPreviewCropGesture(
                    latestViewportState,
                    hitRadius,
                    latestGestureState,
                    latestRatioState,
                    latestChangeState,
                )
                with(gesture) { invoke() }
            },
    ) {
        // Nothing is drawn until the viewport has a positive scale.
        if (viewport.scale <= 0.0) return@Canvas
        // While editing, the clip spans the whole canvas so the image can show, dimmed, outside
        // the crop. Otherwise drawing is clipped to the viewport's bounds.
        val cellLeft = if (editing) 0f else viewport.left.toFloat()
        val cellTop = if (editing) 0f else viewport.top.toFloat()
        val cellRight = if (editing) size.width else viewport.right.toFloat()
        val cellBottom = if (editing) size.height else viewport.bottom.toFloat()
        clipRect(cellLeft, cellTop, cellRight, cellBottom) {
            if (drawFrame) {
                // The order of these calls sets the result. Scale is applied after the photo
                // matrix and before the translate, so the offset itself is not scaled. For
                // example, a point at x 10 with scale 2 and ox 50 lands at 70.
                val matrix = photoMatrix(viewport.geometry, frame.width, frame.height)
                matrix.postScale(viewport.scale.toFloat(), viewport.scale.toFloat())
                matrix.postTranslate(viewport.ox.toFloat(), viewport.oy.toFloat())
                // The desktop canvas is Skia's: draw the frame as an image under the same matrix.
                val values = FloatArray(9).also(matrix::getValues)
                val transform = Matrix().apply {
                    this[0, 0] = values[0]; this[1, 0] = values[1]; this[3, 0] = values[2]
                    this[0, 1] = values[3]; this[1, 1] = values[4]; this[3, 1] = values[5]
                }
                withTransform({ transform(transform) }) { drawImage(image) }
            }
            if (editing) {
                // Oscurece la imagen fuera del recorte.
                val dim = Color.Black.copy(alpha = 0.5f)
                // The dimming is clipped to the drawn image area, so the empty canvas margins are
                // never darkened.
                clipRect(
                    viewport.ox.toFloat(),
                    viewport.oy.toFloat(),
                    (viewport.ox + viewport.width * viewport.scale).toFloat(),
                    (viewport.oy + viewport.height * viewport.scale).toFloat(),
                ) {
                    // These are four bands around the crop: above, below, and left and right
                    // between top and bottom. coerceAtLeast keeps every size non-negative when a
                    // crop edge lies past the canvas.
                    drawRect(dim, Offset(0f, 0f), Size(size.width, viewport.top.coerceAtLeast(0f)))
                    drawRect(dim, Offset(0f, viewport.bottom), Size(size.width, (size.height - viewport.bottom).coerceAtLeast(0f)))
                    drawRect(dim, Offset(0f, viewport.top), Size(viewport.left.coerceAtLeast(0f), viewport.bottom - viewport.top))
                    drawRect(dim, Offset(viewport.right, viewport.top), Size((size.width - viewport.right).coerceAtLeast(0f), viewport.bottom - viewport.top))
                }
                // Marco + cuadrícula de tercios.
                drawRect(accent, Offset(viewport.left, viewport.top),
                    Size(viewport.right - viewport.left, viewport.bottom - viewport.top),
                    style = Stroke(width = 1.dp.toPx()))
                // i = 1 and 2 place lines at one and two thirds. For example, left 100 and right
                // 400 give x 200 and 300.
                for (i in 1..2) {
                    val stepX = (viewport.right - viewport.left) * i / 3f + viewport.left
                    val stepY = (viewport.bottom - viewport.top) * i / 3f + viewport.top
                    drawLine(accent.copy(alpha = 0.4f), Offset(stepX, viewport.top),
                        Offset(stepX, viewport.bottom), strokeWidth = 0.5.dp.toPx())
                    drawLine(accent.copy(alpha = 0.4f), Offset(viewport.left, stepY),
                        Offset(viewport.right, stepY), strokeWidth = 0.5.dp.toPx())
                }
                // Corner arms are 20dp but never more than a quarter of the shorter crop side. A
                // 60 px wide crop gets 15 px arms.
                val arm = minOf(20.dp.toPx(), minOf(viewport.right - viewport.left,
                    viewport.bottom - viewport.top) / 4f)
                // The signs point the arms inward: left corners extend right, right corners extend
                // left, top corners extend down and bottom corners extend up.
                for ((cornerX, sx) in listOf(viewport.left to 1, viewport.right to -1))
                    for ((cornerY, sy) in listOf(viewport.top to 1, viewport.bottom to -1)) {
                        drawLine(accent, Offset(cornerX, cornerY + sy * arm), Offset(cornerX, cornerY),
                            strokeWidth = 3.dp.toPx(), cap = StrokeCap.Round)
                        drawLine(accent, Offset(cornerX, cornerY), Offset(cornerX + sx * arm, cornerY),
                            strokeWidth = 3.dp.toPx(), cap = StrokeCap.Round)
                    }
            }
        }
    }
}

/**
 * Converts origin plus size into left, top, right and bottom edges. For example, x 0.1 with width
 * 0.5 gives right 0.6.
 */
internal fun CropRect.framing(): Rect =
    Rect(x.toFloat(), y.toFloat(), (x + width).toFloat(), (y + height).toFloat())
