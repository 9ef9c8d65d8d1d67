package com.alnonix.opticengine.android

import android.graphics.Bitmap
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.PixelSize
import io.github.renrovik.tiffrenderer.RenderSize
import io.github.renrovik.tiffrenderer.TiffError
import io.github.renrovik.tiffrenderer.TiffIOException
import io.github.renrovik.tiffrenderer.TiffRenderer
import io.github.renrovik.tiffrenderer.TiffSource
import io.github.renrovik.tiffrenderer.asAndroidBitmap
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the *first* page of a TIFF for previews. Every public entry point maps failures into
 * [OpticException].
 */
object TiffPhotoPreview {

    suspend fun size(file: File): PixelSize =
        read {
            TiffRenderer.withDocument(TiffSource.fromFile(file)) { renderer ->
                val info = renderer.pageInfo(0)
                // Unless the orientation leaves rows and columns as they are, width and height
                // are swapped relative to the raw header.
                if (tiffTranspose(file) == 1) PixelSize(info.width, info.height)
                else PixelSize(info.height, info.width)
            }
        }

    suspend fun decode(file: File, longestEdge: Int): Bitmap =
        read {
            require(longestEdge > 0)
            TiffRenderer.withDocument(TiffSource.fromFile(file)) { renderer ->
                val info = renderer.pageInfo(0)

                // Pick the render scale from the raw header before committing to a full decode.
                val target = minOf(longestEdge, maxOf(info.width, info.height))
                val renderSize = RenderSize.fit(target, target)
                val bitmap = renderer.renderPage(0, renderSize).image.asAndroidBitmap()

                // A TIFF can ask for row/col-swapped output via its orientation, so apply it here.
                try {
                    val display = transposePixels(bitmap, tiffTranspose(file))
                    if (display === bitmap) bitmap.copy(Bitmap.Config.ARGB_8888, false) else display
                } finally {
                    bitmap.recycle()
                }
            }
        }

    private suspend fun <T> read(block: suspend () -> T): T =
        withContext(Dispatchers.IO) {
            try {
                block()
            } catch (error: TiffIOException) {
                throw OpticException(
                    if (error.reason == TiffError.RESOURCE_LIMIT) OpticErrorCode.MEDIA_TOO_LARGE
                    else OpticErrorCode.UNREADABLE_INPUT,
                    error,
                )
            } catch (error: IOException) {
                throw OpticException(OpticErrorCode.UNREADABLE_INPUT, error)
            } catch (error: OutOfMemoryError) {
                throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE, error)
            }
        }
}
