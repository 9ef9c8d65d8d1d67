package com.alnonix.opticengine.core

import kotlin.math.max
import kotlin.math.roundToInt

data class PixelSize(val width: Int, val height: Int) {
    val aspect: Double get() = width.toDouble() / height.toDouble()

    /** This size scaled down, keeping its aspect, so that its longer edge is at most [maxEdge]. */
    fun bounded(maxEdge: Int): PixelSize {
        val longest = max(width, height)
        if (longest <= maxEdge) return this
        val scale = maxEdge.toDouble() / longest
        return PixelSize((width * scale).roundToInt().coerceIn(1, maxEdge), (height * scale).roundToInt().coerceIn(1, maxEdge))
    }
}

data class Point(val x: Double, val y: Double)
