package io.github.renrovik.tiffrenderer

/**
 * Resource caps handed to the native decoder, in bytes: the input file, the decoded page raster,
 * the rendered output and the decoder's total allocation.
 */
public class TiffLimits(
    public val maxInputBytes: Long = 268_435_456L,
    public val maxDecodedBytes: Long = 1_073_741_824L,
    public val maxOutputBytes: Long = 1_073_741_824L,
    public val maxAllocationBytes: Long = 1_073_741_824L,
) {
    init {
        require(maxInputBytes > 0 && maxDecodedBytes > 0 && maxOutputBytes > 0 && maxAllocationBytes > 0) {
            "limits must be positive"
        }
    }
}

/** Options for opening a TIFF document. */
public class TiffOptions(public val limits: TiffLimits = TiffLimits())

/** Output size of a rendered page. */
public sealed class RenderSize {
    /** The page's own pixel size. */
    public object Original : RenderSize()

    /** Scaled down, keeping the aspect ratio, to fit within [maxWidth] x [maxHeight]; never enlarged. */
    public data class Fit(val maxWidth: Int, val maxHeight: Int) : RenderSize() {
        init {
            require(maxWidth > 0 && maxHeight > 0) { "fit bounds must be positive" }
        }
    }

    public companion object {
        public fun fit(maxWidth: Int, maxHeight: Int): RenderSize = Fit(maxWidth, maxHeight)
    }
}

/** Width and height of a page, in pixels. */
public data class TiffCorePageSize(val width: Int, val height: Int)

/** A rendered page: the image and any decoder warnings (a page with warnings may be incomplete). */
public class TiffRenderResult(
    public val image: TiffBitmap,
    public val warnings: List<String>,
)

/** Destination rectangle in output pixels; right and bottom are exclusive. */
public class TiffRect(public val left: Int, public val top: Int, public val right: Int, public val bottom: Int)

/** Sampling used when a page is scaled. */
public enum class TiffSampling {
    NEAREST,
    BILINEAR,
    ;

    internal fun toNativeMode(): Int = ordinal
}
