package com.alnonix.opticengine.codecs

/** Formats the native picture library renders page by page, with the number it knows each by. */
internal enum class PictureFormat(val nativeID: Int) {
    GIF(1),
    ANIMATED_WEBP(2),
    RAW(3),
    PNM(4),
}
