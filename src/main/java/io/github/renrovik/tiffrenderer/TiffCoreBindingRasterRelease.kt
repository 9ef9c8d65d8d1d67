package io.github.renrovik.tiffrenderer

import kotlinx.coroutines.CoroutineScope

/** JNI shim: releases the raster retained by the native handle. */
internal class TiffCoreBindingRasterRelease(
    private val handle: TiffCoreHandle,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        handle.use { ptr -> TiffRendererNative.nativeReleaseRaster(ptr) }
    }
}
