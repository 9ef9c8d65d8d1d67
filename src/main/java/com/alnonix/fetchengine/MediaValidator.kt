package com.alnonix.fetchengine

import java.io.File

/** Validates a downloaded media file. */
interface MediaValidator {
    suspend fun validate(
        file: File,
        kind: MediaKind,
        requiresAudio: Boolean
    ): ValidatedMedia
}
