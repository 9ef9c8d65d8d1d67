/*
 * Binds an MPO file and configuration, so mpoFrame can be called with just a frame index and a
 * thumbnail flag.
 */
package com.alnonix.opticengine.codecs

import android.graphics.Bitmap
import com.alnonix.opticengine.core.OpticConfiguration
import java.io.File

// Renders one frame of an MPO file.
internal class CodecPicturesMpoFrame(
    private val file: File,
    private val config: OpticConfiguration,
) : suspend (Int, Boolean) -> Bitmap {
    override suspend operator fun invoke(index: Int, thumbnail: Boolean): Bitmap = mpoFrame(file, config, index, thumbnail)
}
