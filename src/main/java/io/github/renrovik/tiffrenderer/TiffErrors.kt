package io.github.renrovik.tiffrenderer

import java.io.IOException

/** Why a TIFF could not be read. */
public enum class TiffError {
    /** A configured [TiffLimits] value or the input size cap was exceeded. */
    RESOURCE_LIMIT,

    /** The bytes are not a readable TIFF. */
    INVALID_DATA,

    /** The input could not be opened. */
    INPUT_UNAVAILABLE,
}

/** A TIFF failure with its [reason]. */
public class TiffIOException(
    message: String,
    public val reason: TiffError,
    cause: Throwable? = null,
) : IOException(message, cause)

/** Thrown by the native layer when a [TiffLimits] value is exceeded. */
public class NativeTiffLimitException(message: String) : IOException(message)
