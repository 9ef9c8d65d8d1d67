/*
 * The reasons an OpticException carries, such as oversized media or unreadable input in the
 * codecs.
 */
package com.alnonix.opticengine.core

enum class OpticErrorCode {
    UNREADABLE_INPUT,
    UNSUPPORTED_MEDIA,
    MEDIA_TOO_LARGE,
    STORAGE,
    PREVIEW_FAILED,
    EXPORT_FAILED,
    BUSY,
    CLOSED,
    UNSUPPORTED_EXPORT_SIZE,
    INVALID_TRIM,
}
