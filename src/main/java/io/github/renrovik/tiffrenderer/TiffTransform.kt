package io.github.renrovik.tiffrenderer

import kotlin.math.cos
import kotlin.math.sin

/** 2D affine transform backed by a FloatArray of 6 values (mxx, mxy, mtx, myx, myy, mty). */
public class TiffTransform(values: FloatArray) {
    private val backingValues: FloatArray = run {
        require(values.all { it.isFinite() }) { "transform must be finite" }
        require(values.size == 6) { "values must have 6 elements (mxx,mxy,mtx,myx,myy,mty), got ${values.size}" }
        values.copyOf()
    }

    /** Defensive copy of the 6 backing values. */
    public val values: FloatArray get() = backingValues.copyOf()

    public companion object {
        /** Identity transform (no change). */
        public fun identity(): TiffTransform = scale(1f)

        /** Scale transform. */
        public fun scale(x: Float, y: Float = x): TiffTransform =
            TiffTransform(floatArrayOf(x, 0f, 0f, 0f, y, 0f))

        /** Translate transform. */
        public fun translate(x: Float, y: Float): TiffTransform =
            TiffTransform(floatArrayOf(1f, 0f, x, 0f, 1f, y))

        /** Rotate transform by [degrees] around (0, 0). */
        public fun rotate(degrees: Float): TiffTransform {
            val rad = degrees * Math.PI / 180.0
            val cos = cos(rad).toFloat()
            val sin = sin(rad).toFloat()
            return TiffTransform(floatArrayOf(cos, -sin, 0f, sin, cos, 0f))
        }
    }
}
