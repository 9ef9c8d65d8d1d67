package com.alnonix.opticengine.core

/** A crop in normalised source coordinates (0..1 on both axes). */
data class CropRect(
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
) {
    val centerX: Double get() = x + width / 2.0
    val centerY: Double get() = y + height / 2.0

    /** Scales the rectangle about its centre by 1 / [factor], kept inside the source. */
    fun zoomed(factor: Double): CropRect {
        require(factor.isFinite() && factor > 0.0)
        return centered(centerX, centerY, width / factor, height / factor)
    }

    /** Shifts the rectangle by the given fractions of the source, kept inside the source. */
    fun moved(dx: Double, dy: Double): CropRect = copy(
        x = (x + dx).coerceIn(0.0, 1.0 - width),
        y = (y + dy).coerceIn(0.0, 1.0 - height),
    )

    companion object {
        val full = CropRect(0.0, 0.0, 1.0, 1.0)

        /** A rectangle of the given size around a centre, clamped inside the source. */
        fun centered(centerX: Double, centerY: Double, width: Double, height: Double): CropRect {
            val w = width.coerceIn(0.01, 1.0)
            val h = height.coerceIn(0.01, 1.0)
            return CropRect((centerX - w / 2.0).coerceIn(0.0, 1.0 - w), (centerY - h / 2.0).coerceIn(0.0, 1.0 - h), w, h)
        }
    }
}

/** Crop handles, in the order the gesture code indexes them. */
enum class CropCorner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }
