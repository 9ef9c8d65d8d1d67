/*
 * Prepares source videos for editing by reading ISO base media boxes directly from the file.
 * sourceVideoMime refines a container MIME type from the file-type box. It uses box to scan
 * sibling boxes and atomAt to parse and check each header. Malformed or unsupported input raises
 * UNSUPPORTED_MEDIA. Box scans check the job so cancellation stops them. copyVideoForEdit writes a
 * copy of the source, and uprightFrame flips mirrored frames horizontally.
 */
package com.alnonix.opticengine.android

import android.graphics.Bitmap
import android.graphics.Matrix
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

internal fun copyVideoForEdit(
    source: File,
    destination: File,
    job: Job,
) {
    // use closes, and so flushes, the buffered stream even when copyBytes throws.
    FileOutputStream(destination).buffered().use { copyBytes(source, it, job) }
}

internal fun sourceVideoMime(
    file: File,
    reportedMime: String,
    job: Job,
): String {
    // Only these container types are inspected; any other reported type is returned as given.
    if (reportedMime !in setOf("video/mp4", "video/quicktime", "video/x-m4v", "video/3gpp", "video/3gpp2"))
        return reportedMime
    return RandomAccessFile(file, "r").use { input ->
        val fileType = input.box(0, input.length(), "ftyp", job)
        if (fileType == null) {
            // Without a file-type box, a movie box marks a QuickTime file.
            if (input.box(0, input.length(), "moov", job) == null)
                throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
            "video/quicktime"
        } else {
            // The payload must hold at least the 4-byte major brand and the 4-byte minor version.
            if (fileType.end - fileType.start < 8) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
            input.seek(fileType.start)
            // The first 4 payload bytes are the major brand; any brand not listed below maps to
            // video/mp4.
            val brand = String(ByteArray(4).also(input::readFully), Charsets.US_ASCII)
            when (brand) {
                "3g2a", "3g2b", "3g2c" -> "video/3gpp2"
                "3ge6", "3ge7", "3ge9", "3gg6", "3gg9", "3gp4", "3gp5", "3gp6", "3gp7", "3gp8", "3gp9",
                "3gr6", "3gr9", "3gs6", "3gs9", "3gt8", "3gt9",
                -> "video/3gpp"
                "M4V ", "M4VH", "M4VP" -> "video/x-m4v"
                "qt  " -> "video/quicktime"
                // Audio-only and still-image brands
                "M4A ", "M4B ", "avif", "avis", "heic", "heix", "hevc", "hevx", "mif1", "msf1" ->
                    throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
                else -> "video/mp4"
            }
        }
    }
}

internal fun RandomAccessFile.atomAt(
    start: Long,
    end: Long,
): MovieAtom {
    val available = end - start
    if (available < 8) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
    seek(start)
    // The 32-bit size is read unsigned; size 1 means a 64-bit size follows the type, and size 0
    // means the box runs to the end of the range.
    var size = readInt().toLong() and 0xffff_ffffL
    val type = String(ByteArray(4).also(::readFully), Charsets.US_ASCII)
    val extended = size == 1L
    if (extended) {
        if (available < 16) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
        size = readLong()
    } else if (size == 0L) {
        size = available
    }
    // The size must cover the header just read and fit in the range; e.g. a 24-byte box at offset
    // 100 gives start 108 (payload) and end 124.
    if (size < filePointer - start || size > available)
        throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
    return MovieAtom(
        offset = start,
        start = filePointer,
        end = start + size,
        type = type,
    )
}

/**
 * Without JvmName this would clash with the extension above, which compiles to the same static JVM
 * signature.
 */
@JvmName("atomAtIn")
internal fun atomAt(file: RandomAccessFile, start: Long, end: Long): MovieAtom = file.atomAt(start, end)

@JvmName("boxIn")
internal fun box(file: RandomAccessFile, start: Long, end: Long, type: String, job: Job): MovieAtom? = file.box(start, end, type, job)

internal fun RandomAccessFile.box(
    start: Long,
    end: Long,
    type: String,
    job: Job,
): MovieAtom? {
    var offset = start
    // atomAt rejects sizes smaller than the header, so offset always advances and the loop ends;
    // fewer than 8 trailing bytes are ignored.
    while (end - offset >= 8) {
        job.ensureActive()
        val atom = atomAt(offset, end)
        if (atom.type == type) return atom
        offset = atom.end
    }
    return null
}

internal fun Bitmap.uprightFrame(
    mirrored: Boolean,
    recycleSource: Boolean = true,
): Bitmap {
    // Unmirrored frames are returned as they are and are never recycled.
    if (!mirrored) return this
    // Scaling x by -1 flips the frame horizontally.
    val rotated =
        Bitmap.createBitmap(
            this,
            0,
            0,
            width,
            height,
            Matrix().apply { setScale(-1f, 1f) },
            false,
        )
    // createBitmap may return the receiver itself, which must not be recycled because it is the
    // result.
    if (recycleSource && rotated !== this) recycle()
    return rotated
}
