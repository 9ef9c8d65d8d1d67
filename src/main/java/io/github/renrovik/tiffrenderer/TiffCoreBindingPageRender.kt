package io.github.renrovik.tiffrenderer

import java.io.IOException
import kotlinx.coroutines.CoroutineScope

/**
 * JNI shim: renders page [index] into the caller-supplied [destination] bitmap.
 * A recycled bitmap is rejected with [IllegalArgumentException]; native I/O
 * failures propagate as [TiffIOException].
 */
internal class TiffCoreBindingPageRender(
    private val destination: TiffBitmap,
    private val transform: TiffTransform,
    private val mode: TiffSampling,
    private val handle: TiffCoreHandle,
    private val index: Int,
    private val clip: TiffRect,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        require(!destination.bitmap.isRecycled) { "TiffBitmap wraps a recycled Bitmap" }
        val t = transform.values
        // Affine values expanded to a row-major 3x3 matrix.
        val matrix = floatArrayOf(t[0], t[1], t[2], t[3], t[4], t[5], 0f, 0f, 1f)
        val nativeMode = mode.toNativeMode()
        return handle.use { ptr ->
            try {
                TiffRendererNative.nativeRenderPage(
                    ptr, index, destination.bitmap,
                    clip.left, clip.top, clip.right, clip.bottom,
                    matrix, nativeMode,
                )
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
}
