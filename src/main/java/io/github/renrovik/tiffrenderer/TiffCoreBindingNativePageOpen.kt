/*
 * Opens page [index] on a native document pointer, with [outSize] passed to the native call to be
 * filled. IOExceptions become TiffIOException: RESOURCE_LIMIT for NativeTiffLimitException,
 * INVALID_DATA otherwise.
 */
package io.github.renrovik.tiffrenderer

import java.io.IOException

internal class TiffCoreBindingNativePageOpen(
    private val index: Int,
    private val outSize: IntArray,
) : suspend (Long) -> Unit {
    override suspend fun invoke(ptr: Long) {
        try {
            TiffRendererNative.nativeOpenPage(ptr, index, outSize)
        } catch (e: IOException) {
            throw TiffIOException(e.message ?: "TIFF I/O error", if (e is NativeTiffLimitException) TiffError.RESOURCE_LIMIT else TiffError.INVALID_DATA, e)
        }
    }
}
