/*
 * Renders one TIFF page through TiffRenderer and opens the document again on each call. It reads
 * the page's size first and rejects pages over the pixel or edge limits before decoding. It then
 * renders the page at its original size, or fitted to 160x160 for thumbnails, and converts the
 * result to an Android bitmap.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import io.github.renrovik.tiffrenderer.RenderSize
import io.github.renrovik.tiffrenderer.TiffOptions
import io.github.renrovik.tiffrenderer.TiffRenderer
import io.github.renrovik.tiffrenderer.TiffSource
import io.github.renrovik.tiffrenderer.asAndroidBitmap
import java.io.File
import kotlin.math.max

internal class CodecPicturesTiffPage(
    private val file: File,
    private val options: TiffOptions,
    private val config: OpticConfiguration,
) : suspend (Int, Boolean) -> Bitmap {

    override suspend operator fun invoke(index: Int, thumbnail: Boolean): Bitmap =
        TiffRenderer.withDocument(TiffSource.fromFile(file), options) { renderer ->
            val info = renderer.pageInfo(index)
            // Checks the page's own size even for thumbnails, with a Long product so the count
            // cannot overflow Int.
            if (info.width.toLong() * info.height > config.maxPhotoPixels ||
                max(info.width, info.height) > 16_384
            ) {
                throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
            }
            val size = if (thumbnail) RenderSize.Fit(160, 160) else RenderSize.Original
            val result = renderer.renderPage(index, size)
            val bitmap = result.image.asAndroidBitmap()
            // Any decoder warning means the page may be incomplete, so it is rejected.
            if (result.warnings.isNotEmpty()) {
                // Recycled before throwing, since this bitmap is never returned.
                bitmap.recycle()
                throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
            }
            bitmap
        }
}
