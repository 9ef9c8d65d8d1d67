package io.github.renrovik.tiffrenderer

import java.io.IOException
import kotlinx.coroutines.CoroutineScope

/** JNI shim: retains the raster of page [index] in the native handle's state. */
internal class TiffCoreBindingRasterRetain(
    private val handle: TiffCoreHandle,
    private val index: Int,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        handle.use { ptr ->
            try {
                TiffRendererNative.nativeRetainRaster(ptr, index)
            } catch (e: IOException) {
                throw TiffIOException(
                    e.message ?: "TIFF I/O error",
                    // Limit violations map to RESOURCE_LIMIT; everything else is invalid data.
                    if (e is NativeTiffLimitException) TiffError.RESOURCE_LIMIT else TiffError.INVALID_DATA,
                    e,
                )
            }
        }
}
