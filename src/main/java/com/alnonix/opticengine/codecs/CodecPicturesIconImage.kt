/*
 * Binds an icon file, its image count and configuration, so iconPicture can be called with just an
 * image index and a thumbnail flag.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import com.alnonix.opticengine.core.OpticConfiguration
import java.io.File

// Renders one image of a Windows icon.
internal class CodecPicturesIconImage(
    private val file: File,
    private val count: Int,
    private val config: OpticConfiguration,
) : suspend (Int, Boolean) -> Bitmap {
    override suspend operator fun invoke(index: Int, thumbnail: Boolean): Bitmap = iconPicture(file, count, config, index, thumbnail)
}
