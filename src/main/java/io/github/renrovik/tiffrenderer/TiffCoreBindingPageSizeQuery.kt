package io.github.renrovik.tiffrenderer

import kotlinx.coroutines.CoroutineScope

/** JNI shim: queries the size of page [index] through the native handle. */
internal class TiffCoreBindingPageSizeQuery(
    private val handle: TiffCoreHandle,
    private val index: Int,
) : suspend (CoroutineScope) -> TiffCorePageSize {
    override suspend fun invoke(scope: CoroutineScope): TiffCorePageSize {
        // Filled with width and height by the native call.
        val out = IntArray(2)
        handle.use(TiffCoreBindingNativePageOpen(index, out))
        return TiffCorePageSize(out[0], out[1])
    }
}
