/*
 * Binds a HEIF file and configuration, so heifPreview can be called with just an image index and a
 * thumbnail flag.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import com.alnonix.opticengine.core.OpticConfiguration
import java.io.File

// Renders one image of a HEIF sequence.
internal class CodecPicturesHeifImage(
    private val config: OpticConfiguration,
    private val file: File,
) : suspend (Int, Boolean) -> Bitmap {
    override suspend operator fun invoke(index: Int, thumbnail: Boolean): Bitmap = heifPreview(file, config, index, thumbnail)
}
