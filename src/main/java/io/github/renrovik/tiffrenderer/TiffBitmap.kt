package io.github.renrovik.tiffrenderer

internal fun requirePositiveNonOverflowingBitmapDimensions(width: Int, height: Int) {
    require(width > 0 && height > 0) { "width/height must be positive, got ${width}x${height}" }
    // The byte count at four bytes per pixel must fit in an Int.
    require(width.toLong() * height shl 2 <= Int.MAX_VALUE) {
        "width * height overflows Int, got ${width}x${height}"
    }
}
