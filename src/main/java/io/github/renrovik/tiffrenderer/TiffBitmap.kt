package io.github.renrovik.tiffrenderer

import android.graphics.Bitmap

internal fun requirePositiveNonOverflowingBitmapDimensions(width: Int, height: Int) {
    require(width > 0 && height > 0) { "width/height must be positive, got ${width}x${height}" }
    // The byte count at four bytes per pixel must fit in an Int.
    require(width.toLong() * height shl 2 <= Int.MAX_VALUE) {
        "width * height overflows Int, got ${width}x${height}"
    }
}

/** A rendered page image, backed by an Android [Bitmap]. */
public class TiffBitmap(internal val bitmap: Bitmap)

/** The Android bitmap holding the rendered pixels; the caller owns it. */
public fun TiffBitmap.asAndroidBitmap(): Bitmap = bitmap
