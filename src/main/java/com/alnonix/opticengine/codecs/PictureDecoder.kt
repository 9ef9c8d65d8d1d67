/*
 * Decodes picture files into an output file through a native library, builds animations frame by
 * frame, and reads frame counts and timing from GIF, MPO, raw and PNM input. The Kotlin render
 * converts both paths to bytes, picks a pixel limit, and maps the native integer result to a
 * Boolean or an exception. Animation calls share the handle that beginAnimation returns, which
 * appendAnimation and endAnimation take.
 */
package com.alnonix.opticengine.codecs

import com.alnonix.opticengine.core.OpticConfiguration
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.io.File
import java.util.concurrent.CancellationException
import java.util.function.BooleanSupplier
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal object PictureDecoder {
    init {
        // This runs on the object's first access, so the native functions are bound before any
        // call.
        System.loadLibrary("opticpictures")
    }

    suspend fun render(
        source: File,
        output: File,
        format: PictureFormat,
        index: Int,
        config: OpticConfiguration,
    ): Boolean {
        // The stop lambda reads this scope's isActive, so cancelling the caller's job makes native
        // code see true and abort.
        val scope = CoroutineScope(coroutineContext)
        // Animated WebP uses a fixed 7680 × 4320 cap (33,177,600 pixels) and ignores
        // config.maxPhotoPixels.
        val pixelLimit = if (format == PictureFormat.ANIMATED_WEBP) 7680L * 4320 else config.maxPhotoPixels
        // Paths go to native code as UTF-8 bytes. Any result other than 0, 1, -2, -3 or -4, such
        // as -1 or 2, becomes UNREADABLE_INPUT.
        return when (render(source.path.encodeToByteArray(), output.path.encodeToByteArray(), format.nativeID,
            index, pixelLimit, config.maxInputBytes) { !scope.isActive }) {
            0 -> false
            1 -> true
            -2 -> throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
            -3 -> throw CancellationException("Image decoding cancelled")
            -4 -> throw OpticException(OpticErrorCode.STORAGE)
            else -> throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
        }
    }

    // Returns 0 or 1 on success; negative values are error codes.
    // The stop callback lets native code abort once the caller's scope is no longer active.
    private external fun render(input: ByteArray, output: ByteArray, format: Int, index: Int,
                                pixels: Long, bytes: Long, stop: BooleanSupplier): Int

    external fun beginAnimation(output: ByteArray, width: Int, height: Int, count: Int, maxBytes: Long): Long
    external fun appendAnimation(handle: Long, pixels: IntArray, delay: Int, stop: BooleanSupplier): Int
    external fun endAnimation(handle: Long, complete: Boolean): Int
    external fun gifDuration(input: ByteArray): Long
    external fun lastDelay(input: ByteArray): Int
    external fun mpoCount(input: ByteArray): Int
    external fun extractMpo(input: ByteArray, index: Int, output: ByteArray): Int
    external fun rawCount(input: ByteArray): Int
    external fun pnmCount(input: ByteArray): Int
}
