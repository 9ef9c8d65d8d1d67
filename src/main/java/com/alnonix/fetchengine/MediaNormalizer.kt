package com.alnonix.fetchengine

import java.io.File
import java.io.IOException

/** Normalizes a downloaded media file. */
interface MediaNormalizer {
    /** Normalizes the given file according to its media kind. */
    @Throws(FetchException::class, IOException::class) suspend fun normalize(file: File, kind: MediaKind)
}
