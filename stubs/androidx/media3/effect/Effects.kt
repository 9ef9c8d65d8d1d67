// Stand-in for androidx.media3:media3-effect (GlEffect, MatrixTransformation,
// ScaleAndRotateTransformation, Presentation): the geometry is kept as an android.graphics.Matrix
// and an output size, which the Transformer and FrameExtractor stand-ins apply on the CPU.
package androidx.media3.effect

import android.graphics.Matrix
import android.util.Size
import androidx.media3.common.Effect
import kotlin.math.roundToInt

/** A video effect; on a device it runs as an OpenGL shader program. */
interface GlEffect : Effect

/** A frame transformation given by a matrix in normalised device coordinates (-1..1). */
interface MatrixTransformation : GlEffect {
    fun configure(inputWidth: Int, inputHeight: Int): Size = Size(inputWidth, inputHeight)
    fun getMatrix(presentationTimeUs: Long): Matrix
}

class ScaleAndRotateTransformation private constructor(
    private val scaleX: Float,
    private val scaleY: Float,
    private val rotationDegrees: Float,
) : MatrixTransformation {
    override fun getMatrix(presentationTimeUs: Long): Matrix =
        Matrix().apply { setScale(scaleX, scaleY); postRotate(rotationDegrees) }

    override fun configure(inputWidth: Int, inputHeight: Int): Size =
        if (rotationDegrees % 180f == 0f) Size(inputWidth, inputHeight) else Size(inputHeight, inputWidth)

    class Builder {
        private var scaleX = 1f
        private var scaleY = 1f
        private var rotation = 0f
        fun setScale(scaleX: Float, scaleY: Float) = apply { this.scaleX = scaleX; this.scaleY = scaleY }
        fun setRotationDegrees(degrees: Float) = apply { rotation = degrees }
        fun build() = ScaleAndRotateTransformation(scaleX, scaleY, rotation)
    }
}

/** Resizes frames to a given size. */
class Presentation private constructor(
    private val width: Int,
    private val height: Int,
    private val layout: Int,
) : MatrixTransformation {
    override fun configure(inputWidth: Int, inputHeight: Int): Size {
        if (layout != LAYOUT_SCALE_TO_FIT) return Size(width, height)
        val scale = minOf(width.toFloat() / inputWidth, height.toFloat() / inputHeight)
        return Size((inputWidth * scale).roundToInt().coerceAtLeast(1), (inputHeight * scale).roundToInt().coerceAtLeast(1))
    }

    override fun getMatrix(presentationTimeUs: Long): Matrix = Matrix()

    companion object {
        const val LAYOUT_SCALE_TO_FIT = 0
        const val LAYOUT_SCALE_TO_FIT_WITH_CROP = 1
        const val LAYOUT_STRETCH_TO_FIT = 2

        @JvmStatic
        fun createForWidthAndHeight(width: Int, height: Int, layout: Int) = Presentation(width, height, layout)
    }
}
