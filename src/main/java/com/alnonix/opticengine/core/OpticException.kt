/*
 * Error carrying an OpticErrorCode, whose name becomes the exception message, plus an optional
 * video color failure reason that only the secondary constructor sets.
 */
package com.alnonix.opticengine.core

class OpticException(
    val code: OpticErrorCode,
    cause: Throwable? = null,
) : Exception(code.name, cause) {
    var videoColorFailure: VideoColorFailure? = null
        private set

    constructor(
        code: OpticErrorCode,
        videoColorFailure: VideoColorFailure,
        cause: Throwable? = null,
    ) : this(code, cause) {
        this.videoColorFailure = videoColorFailure
    }

    enum class VideoColorFailure { UNSUPPORTED_INPUT, SDR_CONVERSION }
}
