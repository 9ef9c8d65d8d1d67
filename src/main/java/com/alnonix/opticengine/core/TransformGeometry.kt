/*
 * Maps source pixels to output pixels in order: move to the crop centre, rotate by the straighten
 * angle and scale by zoom, apply quarter turns, then mirror. With cropPreview the whole source
 * canvas is kept rather than cut to the crop. matrix() packs the same mapping into a 3x3 array.
 */
package com.alnonix.opticengine.core

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/** Exact forward affine mapping: source pixel -> output pixel. */
class TransformGeometry(
    val source: PixelSize,
    val state: TransformState,
    val cropPreview: Boolean = false,
) {
    val output: PixelSize = if (cropPreview) state.canvasSize(source) else state.outputSize(source)
    private val cropW = (source.width * state.crop.width).roundToInt().coerceAtLeast(1).toDouble()
    private val cropH = (source.height * state.crop.height).roundToInt().coerceAtLeast(1).toDouble()
    private val preW = if (cropPreview) source.width.toDouble() else cropW
    private val preH = if (cropPreview) source.height.toDouble() else cropH
    private val angle = Math.toRadians(state.straightenDegrees)
    private val c = cos(angle)
    private val s = sin(angle)
    /**
     * Zoom is 1 at 0 degrees and grows with the angle and with crop elongation; a square crop at
     * 45 degrees gives about 1.414.
     */
    private val zoom = c + (max(cropW, cropH) / min(cropW, cropH)) * abs(s)

    fun map(x: Double, y: Double): Point {
        val ox = state.crop.x * source.width
        val oy = state.crop.y * source.height
        val cx = (if (cropPreview) ox else 0.0) + cropW / 2.0
        val cy = (if (cropPreview) oy else 0.0) + cropH / 2.0
        val px = x - (if (cropPreview) 0.0 else ox) - cx
        val py = y - (if (cropPreview) 0.0 else oy) - cy
        val rx = (px * c - py * s) * zoom + cx
        val ry = (px * s + py * c) * zoom + cy
        // Quarter turns rotate within the preW by preH frame, so one turn sends (rx, ry) to (preH
        // - ry, rx).
        val rotated = when (state.quarterTurns) {
            1 -> Point(preH - ry, rx)
            2 -> Point(preW - rx, preH - ry)
            3 -> Point(ry, preW - rx)
            else -> Point(rx, ry)
        }
        return if (state.flipHorizontal) Point(output.width - rotated.x, rotated.y) else rotated
    }

    fun matrix(): FloatArray {
        // Because map is affine, three points fix it; the result is row-major, with the
        // translation in the third column.
        val origin = map(0.0, 0.0); val xAxis = map(1.0, 0.0); val yAxis = map(0.0, 1.0)
        return floatArrayOf((xAxis.x - origin.x).toFloat(), (yAxis.x - origin.x).toFloat(), origin.x.toFloat(), (xAxis.y - origin.y).toFloat(), (yAxis.y - origin.y).toFloat(), origin.y.toFloat(), 0f, 0f, 1f)
    }
}
