/*
 * Rejects input sizes that are negative or larger than 268,435,456 bytes with RESOURCE_LIMIT.
 */
@file:JvmName("TiffSourceKt")

package io.github.renrovik.tiffrenderer

internal fun requireTiffInputSize(size: Long) {
    if (size < 0L || size > 268_435_456L) {
        throw TiffIOException("Input exceeds native limit", TiffError.RESOURCE_LIMIT)
    }
}
