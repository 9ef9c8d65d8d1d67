/*
 * Wraps native TIFF calls in suspend functions that each run on a dispatcher the caller supplies.
 * open turns the source into a TiffCoreHandle and hands nativeClose to acquireTiffHandle with it,
 * and every later call takes that handle. Page, render, limit and raster work runs as
 * TiffCoreBinding* blocks passed to withContext. close and releaseRaster add NonCancellable so
 * cleanup runs even after cancellation.
 */
package io.github.renrovik.tiffrenderer

import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/** **INTERNAL:** Grouped JNI calls for core TIFF operations. */
object TiffCoreBinding {

    suspend fun open(source: TiffOpenedSource, dispatcher: CoroutineDispatcher): TiffCoreHandle =
        acquireTiffHandle(
            dispatcher,
            {
                try {
                    val b = source.bytes
                    // In-memory bytes take precedence, and the file descriptor and size are read
                    // only when bytes is null.
                    if (b != null) {
                        TiffRendererNative.nativeOpenBytes(b)
                    } else {
                        TiffRendererNative.nativeOpen(source.fd, source.size)
                    }
                } catch (e: IOException) {
                    // NativeTiffLimitException maps to RESOURCE_LIMIT and any other IOException to
                    // INVALID_DATA; a null message falls back to a fixed text, and the cause is
                    // kept.
                    throw TiffIOException(e.message ?: "TIFF I/O error", if (e is NativeTiffLimitException) TiffError.RESOURCE_LIMIT else TiffError.INVALID_DATA, e)
                }
            },
            TiffRendererNative::nativeClose,
        )

    suspend fun close(handle: TiffCoreHandle, dispatcher: CoroutineDispatcher) {
        // Cleanup has to complete even when the caller is cancelled.
        withContext(dispatcher + NonCancellable) {
            handle.closeOnce(TiffRendererNative::nativeClose)
        }
    }

    suspend fun setLimits(handle: TiffCoreHandle, limits: TiffLimits, dispatcher: CoroutineDispatcher) {
        withContext(dispatcher, TiffCoreBindingLimitsUpdate(handle, limits))
    }

    suspend fun getPageCount(handle: TiffCoreHandle, dispatcher: CoroutineDispatcher): Int =
        withContext(dispatcher) {
            // Reads the count through the pointer that handle.use passes in.
            handle.use { ptr -> TiffRendererNative.nativeGetPageCount(ptr) }
        }

    suspend fun openPage(
        handle: TiffCoreHandle,
        index: Int,
        dispatcher: CoroutineDispatcher,
    ): TiffCorePageSize =
        withContext(dispatcher, TiffCoreBindingPageSizeQuery(handle, index))

    suspend fun render(
        handle: TiffCoreHandle,
        index: Int,
        destination: TiffBitmap,
        clip: TiffRect,
        transform: TiffTransform,
        mode: TiffSampling,
        dispatcher: CoroutineDispatcher,
    ): Boolean =
        withContext(
            dispatcher,
            TiffCoreBindingPageRender(destination, transform, mode, handle, index, clip),
        )

    suspend fun retainRaster(handle: TiffCoreHandle, index: Int, dispatcher: CoroutineDispatcher): Boolean =
        withContext(dispatcher, TiffCoreBindingRasterRetain(handle, index))

    suspend fun releaseRaster(handle: TiffCoreHandle, dispatcher: CoroutineDispatcher) {
        // Cleanup has to complete even when the caller is cancelled.
        withContext(dispatcher + NonCancellable, TiffCoreBindingRasterRelease(handle))
    }
}
