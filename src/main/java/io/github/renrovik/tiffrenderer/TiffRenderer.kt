/*
 * Opens a TIFF source into a native document handle, reports page count and page size, and renders
 * a page into a newly created ARGB bitmap. open acquires the source, checks its size, opens the
 * handle and applies the option limits; if any step fails, whatever was already opened is closed
 * before the error is rethrown. renderPage reads the page size, derives an output size, a scale
 * transform and a sampling mode, and passes them to the native render on the IO dispatcher. close
 * releases the handle and then the source, and withDocument wraps a block between open and close.
 */
package io.github.renrovik.tiffrenderer

import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers

/** A TIFF document opened for reading: page count, page sizes and page rendering. */
public class TiffRenderer private constructor(
    private val source: TiffOpenedSource,
    private val handle: TiffCoreHandle,
) {
    private val dispatcher = Dispatchers.IO

    public suspend fun pageCount(): Int = rethrowingIOException { TiffCoreBinding.getPageCount(handle, dispatcher) }

    public suspend fun pageInfo(index: Int): TiffCorePageSize = TiffCoreBinding.openPage(handle, index, dispatcher)

    /** Renders page [index] at [size] into a new ARGB bitmap owned by the caller. */
    public suspend fun renderPage(index: Int, size: RenderSize = RenderSize.Original): TiffRenderResult {
        val page = pageInfo(index)
        // Fit only shrinks the page. A 4000x3000 page fit to 1000x1000 gives min(1, 0.25, 0.333) =
        // 0.25, so the output is 1000x750. A 500x400 page keeps scale 1.
        val scale = when (size) {
            RenderSize.Original -> 1.0
            is RenderSize.Fit -> min(1.0, min(size.maxWidth.toDouble() / page.width, size.maxHeight.toDouble() / page.height))
        }
        // Rounding a very thin page can reach 0, so each side is held to at least 1 pixel.
        val width = max(1, (page.width * scale).roundToInt())
        val height = max(1, (page.height * scale).roundToInt())
        requirePositiveNonOverflowingBitmapDimensions(width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        try {
            // The transform maps page pixels onto the rounded output size. NEAREST is used only
            // when the output size matches the page size exactly.
            val complete = TiffCoreBinding.render(
                handle,
                index,
                TiffBitmap(bitmap),
                TiffRect(0, 0, width, height),
                TiffTransform.scale(width.toFloat() / page.width, height.toFloat() / page.height),
                if (width == page.width && height == page.height) TiffSampling.NEAREST else TiffSampling.BILINEAR,
                dispatcher,
            )
            // A false result from the native render is reported as a warning rather than thrown.
            return TiffRenderResult(TiffBitmap(bitmap), if (complete) emptyList() else listOf("Page $index is incomplete"))
        } catch (error: Throwable) {
            // The bitmap belongs to the caller only on success, so any failure, including
            // cancellation, recycles it before rethrowing.
            bitmap.recycle()
            throw error
        }
    }

    public suspend fun close() {
        // The finally block makes source.close run even if closing the handle throws.
        try {
            TiffCoreBinding.close(handle, dispatcher)
        } finally {
            source.close()
        }
    }

    public companion object {
        public suspend fun open(source: TiffSource, options: TiffOptions = TiffOptions()): TiffRenderer {
            val opened = source.acquire()
            try {
                requireTiffInputSize(opened.size)
                val handle = TiffCoreBinding.open(opened, Dispatchers.IO)
                try {
                    TiffCoreBinding.setLimits(handle, options.limits, Dispatchers.IO)
                } catch (error: Throwable) {
                    TiffCoreBinding.close(handle, Dispatchers.IO)
                    throw error
                }
                return TiffRenderer(opened, handle)
            } catch (error: Throwable) {
                opened.close()
                throw error
            }
        }

        /** Opens [source], runs [block] and closes the document afterwards. */
        public suspend fun <T> withDocument(
            source: TiffSource,
            options: TiffOptions = TiffOptions(),
            block: suspend (TiffRenderer) -> T,
        ): T {
            val renderer = open(source, options)
            try {
                return block(renderer)
            } finally {
                renderer.close()
            }
        }

        public suspend fun render(source: TiffSource, pageIndex: Int, size: RenderSize): TiffRenderResult =
            withDocument(source) { it.renderPage(pageIndex, size) }
    }
}
