/*
 * Resizes a normalized crop by dragging one corner while the opposite corner stays fixed. Each
 * side is clamped between a small minimum and the unit square's edge, and an optional ratio is
 * then applied and scaled down to fit.
 */
package com.alnonix.opticengine.core

import kotlin.math.abs
import kotlin.math.max

/** Resize from a draggable corner while keeping the opposite corner fixed. */
fun CropRect.resized(
    corner: CropCorner,
    deltaX: Double,
    deltaY: Double,
    ratio: Double? = null,
): CropRect {
    require(deltaX.isFinite() && deltaY.isFinite())
    ratio?.let { require(it.isFinite() && it > 0.0) }
    val moveLeft = corner == CropCorner.TOP_LEFT || corner == CropCorner.BOTTOM_LEFT
    val moveTop = corner == CropCorner.TOP_LEFT || corner == CropCorner.TOP_RIGHT
    // The fixed corner is the undragged one: TOP_LEFT with x=0.2 and width=0.5 pins the right edge
    // at 0.7, so the width may grow to 0.7 and x to 0.
    val fixedX = x + if (moveLeft) width else 0.0
    val fixedY = y + if (moveTop) height else 0.0
    val maxWidth = if (moveLeft) fixedX else 1.0 - fixedX
    val maxHeight = if (moveTop) fixedY else 1.0 - fixedY
    val minimum = 0.01
    // minOf keeps the range valid when less than 0.01 of room remains.
    var nextWidth = (width + if (moveLeft) -deltaX else deltaX)
        .coerceIn(minOf(minimum, maxWidth), maxWidth)
    var nextHeight = (height + if (moveTop) -deltaY else deltaY)
        .coerceIn(minOf(minimum, maxHeight), maxHeight)

    // The axis dragged further drives the other one.
    ratio?.let { targetRatio ->
        if (abs(deltaX) > abs(deltaY)) nextHeight = nextWidth / targetRatio else nextWidth = nextHeight * targetRatio
        // Preserve the aspect even while a handle sits on the edge limit.
        val fit = minOf(1.0, maxWidth / nextWidth, maxHeight / nextHeight)
        nextWidth *= fit; nextHeight *= fit
    }
    return CropRect(
        if (moveLeft) max(0.0, fixedX - nextWidth) else fixedX,
        if (moveTop) max(0.0, fixedY - nextHeight) else fixedY,
        nextWidth,
        nextHeight,
    )
}
