/*
 * Holds editor geometry as an immutable value: the crop in normalized pre-rotation source space,
 * quarter turns, a straighten angle and a mirror flag. Every edit returns a copy. outputCrop and
 * withOutputCrop move the crop to and from the rotated, mirrored output frame, so corner drags can
 * be applied there.
 */
package com.alnonix.opticengine.core

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Non-destructive, cumulative editor geometry. Crop lives in pre-rotation source space. */
data class TransformState(
    val crop: CropRect = CropRect.full,
    val quarterTurns: Int = 0,
    val straightenDegrees: Double = 0.0,
    val flipHorizontal: Boolean = false,
) {
    init { require(quarterTurns in 0..3 && straightenDegrees.isFinite() && straightenDegrees in -45.0..45.0) }

    val isIdentity: Boolean get() = this == Identity

    /**
     * Wraps from 3 back to 0; the crop needs no change since it is stored before rotation.
     */
    fun rotateClockwise() = copy(quarterTurns = (quarterTurns + 1) % 4)
    fun flipped() = copy(flipHorizontal = !flipHorizontal)
    /**
     * Odd turns swap the sides: a 4000x3000 source with a full crop and one turn gives 3000x4000,
     * and each side is at least 1 pixel.
     */
    fun outputSize(source: PixelSize) = PixelSize(
        (max(1, (source.width * crop.width).roundToInt()).let { if (quarterTurns % 2 == 0) it else (source.height * crop.height).roundToInt().coerceAtLeast(1) }),
        (max(1, (source.height * crop.height).roundToInt()).let { if (quarterTurns % 2 == 0) it else (source.width * crop.width).roundToInt().coerceAtLeast(1) }),
    )
    fun canvasSize(source: PixelSize) = if (quarterTurns % 2 == 0) source else PixelSize(source.height, source.width)

    fun withAspect(source: PixelSize, ratio: Double): TransformState {
        require(ratio.isFinite() && ratio > 0.0)
        // Converts the output ratio into a ratio of crop fractions, inverted for odd turns; the
        // larger fraction becomes 1, so 0.5 gives width 0.5 and height 1.
        val outputRatioAtIdentity = if (quarterTurns % 2 == 0) ratio / source.aspect else 1.0 / (source.aspect * ratio)
        return copy(crop = CropRect.centered(crop.centerX, crop.centerY, min(1.0, outputRatioAtIdentity), min(1.0, 1.0 / outputRatioAtIdentity)))
    }

    /** The currently displayed rectangle in current output coordinates. */
    fun outputCrop(): CropRect {
        val rotated = when (quarterTurns) {
            // One turn maps crop (0.1, 0.2, 0.3, 0.4) to (0.4, 0.1, 0.4, 0.3); max clamps negative
            // origins to 0.
            1 -> CropRect(max(0.0, 1.0 - crop.y - crop.height), crop.x, crop.height, crop.width)
            2 -> CropRect(max(0.0, 1.0 - crop.x - crop.width), max(0.0, 1.0 - crop.y - crop.height), crop.width, crop.height)
            3 -> CropRect(crop.y, max(0.0, 1.0 - crop.x - crop.width), crop.height, crop.width)
            else -> crop
        }
        return if (!flipHorizontal) rotated else rotated.copy(x = max(0.0, 1.0 - rotated.x - rotated.width))
    }

    /** Inverse of [outputCrop], clamped inside source bounds after free corner manipulation. */
    fun withOutputCrop(rectInOutput: CropRect): TransformState {
        // Undoes the mirror first and then the turn, reversing outputCrop's order; the example
        // above maps back to (0.1, 0.2, 0.3, 0.4).
        val flipped = if (flipHorizontal) CropRect(max(0.0, 1.0 - rectInOutput.x - rectInOutput.width), rectInOutput.y, rectInOutput.width, rectInOutput.height) else rectInOutput
        val preview = when (quarterTurns) {
            1 -> CropRect(flipped.y, max(0.0, 1.0 - flipped.x - flipped.width), flipped.height, flipped.width)
            2 -> CropRect(max(0.0, 1.0 - flipped.x - flipped.width), max(0.0, 1.0 - flipped.y - flipped.height), flipped.width, flipped.height)
            3 -> CropRect(max(0.0, 1.0 - flipped.y - flipped.height), flipped.x, flipped.height, flipped.width)
            else -> flipped
        }
        // Only the crop changes; the turns, angle and mirror are kept.
        return copy(crop = preview)
    }

    companion object { val Identity = TransformState() }
}
