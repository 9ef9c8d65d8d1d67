/*
 * Converts an IOException from the block into a TiffIOException, tagging NativeTiffLimitException
 * as a resource limit and other IOExceptions as invalid data.
 */
package io.github.renrovik.tiffrenderer

import java.io.IOException

internal inline fun <T> rethrowingIOException(block: () -> T): T {
    return try {
        block()
    } catch (e: IOException) {
        throw TiffIOException(
            e.message ?: "TIFF I/O error",
            if (e is NativeTiffLimitException) TiffError.RESOURCE_LIMIT else TiffError.INVALID_DATA,
            e,
        )
    }
}
