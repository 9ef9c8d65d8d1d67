package com.alnonix.fetchengine.android

import io.github.renrovik.tiffrenderer.RenderSize
import io.github.renrovik.tiffrenderer.TiffRenderer
import io.github.renrovik.tiffrenderer.asAndroidBitmap

/**
 * Rejects a TIFF whose first page has empty or oversized dimensions, or whose
 * small test render reports any warnings.
 */
internal class AndroidMediaValidatorTiffCheck(
    private val validator: AndroidMediaValidator,
) : suspend (TiffRenderer) -> Unit {

    override suspend fun invoke(renderer: TiffRenderer) {
        val info = renderer.pageInfo(0)
        if (info.width <= 0 || info.height <= 0 || info.width.toLong() * info.height > 200_000_000L) validator.invalid()
        val scalePage = RenderSize.fit(64, 64)
        val result = renderer.renderPage(0, scalePage)
        try {
            if (result.warnings.isNotEmpty()) validator.invalid()
        } finally {
            result.image.asAndroidBitmap().recycle()
        }
    }
}
