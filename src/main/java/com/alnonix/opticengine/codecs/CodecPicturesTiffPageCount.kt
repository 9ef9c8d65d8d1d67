/*
 * Reads a TIFF's page count from an open TiffRenderer, as a suspending function value.
 */
package com.alnonix.opticengine.codecs

import io.github.renrovik.tiffrenderer.TiffRenderer

internal class CodecPicturesTiffPageCount : suspend (TiffRenderer) -> Int {
    override suspend operator fun invoke(renderer: TiffRenderer): Int = renderer.pageCount()
}
