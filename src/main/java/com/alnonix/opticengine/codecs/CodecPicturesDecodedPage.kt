/*
 * Binds the directory, source, format and configuration once, so the native decoder can be called
 * as a page renderer that takes only a page index and a thumbnail flag.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import com.alnonix.opticengine.core.OpticConfiguration
import java.io.File

// Renders one page through the native picture library.
internal class CodecPicturesDecodedPage(
    private val directory: File,
    private val source: File,
    private val format: PictureFormat,
    private val config: OpticConfiguration,
) : suspend (Int, Boolean) -> Bitmap {
    override suspend operator fun invoke(index: Int, thumbnail: Boolean): Bitmap =
        decodeRenderedPicture(directory, source, format, config, index, thumbnail)
}
