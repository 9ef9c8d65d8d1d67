/*
 * Walks a PNG's chunk list and throws when the chunk structure is truncated or when an acTL chunk
 * declares anything other than one frame. Input without the PNG signature is not checked.
 */
package com.alnonix.opticengine.android

import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import java.io.File
import java.io.RandomAccessFile

internal fun validateStillPng(file: File, job: Job) {
    RandomAccessFile(file, "r").use { input ->
        val length = input.length()
        if (length < 8L || input.readLong() != 0x89504e470d0a1a0aUL.toLong()) return
        while (true) {
            // Each chunk needs at least 12 bytes: length, type and CRC.
            if (length - input.filePointer < 12L) throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
            job.ensureActive()
            // Chunk lengths are unsigned 32-bit values.
            val size = input.readInt().toLong() and 0xffffffffL
            val type = input.readInt()
            val data = input.filePointer
            // The data plus its 4-byte CRC must fit in what remains of the file.
            if (size > length - data - 4L) throw OpticException(OpticErrorCode.UNREADABLE_INPUT)
            // acTL: an animated PNG is only accepted when it declares a single frame
            if (type == 0x6163544c) {
                if (size != 8L || input.readInt() != 1) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
            }
            // IEND with an empty payload ends the image
            if (type == 0x49454e44 && size == 0L) break
            // Seeking from the saved data offset skips the data and CRC, even after the acTL frame
            // count was read.
            input.seek(data + size + 4L)
        }
    }
}
