package com.alnonix.opticengine.android

import android.graphics.Bitmap
import android.graphics.Color
import com.alnonix.opticengine.core.FocusState
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.Point
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

// Regular polygon aperture, scaled down so its radius is at most 12 pixels; weightBitmap holds its per-pixel coverage.
internal class IrisAperture(size: PixelSize, focus: FocusState) {

    private val radius = max(0.0001, min(size.width, size.height) * 0.025 * focus.strength)
    private val scale = min(1.0, 12.0 / radius)
    val reduced = PixelSize(ceil(size.width * scale).toInt(), ceil(size.height * scale).toInt())
    // The mask is rendered in reduced pixels, where the radius is foreshortened by the reduction.
    private val rx = radius * reduced.width / size.width
    private val ry = radius * reduced.height / size.height
    val extent = ceil(max(rx, ry)).toInt()

    private val polygon: List<Point> = List(focus.blades) { index ->
        val theta = Math.toRadians(focus.irisRotationDegrees) +
            2.0 * Math.PI * index / focus.blades
        Point(rx * cos(theta), ry * sin(theta))
    }

    // Clips the aperture polygon to the pixel square at (px, py) and returns the covered fraction of that pixel.
    private fun coverage(px: Int, py: Int): Double {
        var outline = polygon
        for (side in 0 until 4) {
            if (outline.isEmpty()) return 0.0
            val next = ArrayList<Point>()
            var previous = outline.last()
            // Signed distance to the current edge of the pixel square; non-negative means inside.
            fun distance(point: Point): Double = when (side) {
                0 -> point.x - px + 0.5
                1 -> px + 0.5 - point.x
                2 -> point.y - py + 0.5
                else -> py + 0.5 - point.y
            }
            for (vertex in outline) {
                val dPrevious = distance(previous)
                val dVertex = distance(vertex)
                if ((dPrevious >= 0.0) != (dVertex >= 0.0)) {
                    val t = dPrevious / (dPrevious - dVertex)
                    next += Point(
                        previous.x + t * (vertex.x - previous.x),
                        previous.y + t * (vertex.y - previous.y)
                    )
                }
                if (dVertex >= 0.0) next += vertex
                previous = vertex
            }
            outline = next
        }
        var twiceArea = 0.0
        for (index in outline.indices) {
            val a = outline[index]
            val b = outline[(index + 1) % outline.size]
            twiceArea += a.x * b.y - a.y * b.x
        }
        return (0.5 * Math.abs(twiceArea)).coerceAtMost(1.0)
    }

    fun weightBitmap(): Bitmap {
        val side = 2 * extent + 1
        val coverage = DoubleArray(side * side) { index ->
            coverage(index % side - extent, index / side - extent)
        }
        val peak = coverage.max()
        // The 16-bit weight is split into red (high byte) and green (low byte); blue stays zero.
        val pixels = IntArray(coverage.size) { index ->
            val encoded = (65_535 * coverage[index] / peak).roundToInt()
            Color.rgb(encoded ushr 8, encoded and 0xFF, 0)
        }
        return Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888)
    }
}
