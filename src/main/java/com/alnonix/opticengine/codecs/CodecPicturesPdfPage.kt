/*
 * Renders a PDF page into a white ARGB bitmap with the platform PdfRenderer, which
 * CodecPictures.withPdf opens on each call, after checking the scaled size against limits.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.io.File
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

internal class CodecPicturesPdfPage(
    private val file: File,
    private val config: OpticConfiguration,
) : suspend (Int, Boolean) -> Bitmap {

    override suspend operator fun invoke(index: Int, thumbnail: Boolean): Bitmap =
        CodecPictures.withPdf(file) { renderer ->
            renderer.openPage(index).use { page ->
                val scale = if (thumbnail) {
                    // Thumbnails fit the longer side to 160, with the scale capped at 2; an
                    // 800x400 page gets 0.2 and renders at 160x80, and max(1, …) avoids dividing
                    // by zero.
                    min(2.0, 160.0 / max(1, max(page.width, page.height)))
                } else {
                    2.0
                }
                val width = ceil(page.width * scale).toInt()
                val height = ceil(page.height * scale).toInt()
                // Long multiplication keeps the pixel count from overflowing Int.
                if (width <= 0 || height <= 0 || max(width, height) > 16_384 ||
                    width.toLong() * height > config.maxPhotoPixels
                ) {
                    throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
                }
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                try {
                    // Painted white first, since areas the page leaves unpainted would otherwise
                    // stay transparent.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                } catch (error: Throwable) {
                    // Recycled before rethrowing, since no caller ever receives this bitmap.
                    bitmap.recycle()
                    throw error
                }
                bitmap
            }
        }
}
