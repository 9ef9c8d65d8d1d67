package com.alnonix.opticengine.android

import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.VideoExportContainer
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

internal fun finalizeVideoContainer(
    file: File,
    container: VideoExportContainer,
    job: Job
) {
    // Only the QuickTime container also rewrites the `ftyp` brand.
    rewriteMovieMetadata(file, job, null, container == VideoExportContainer.QUICK_TIME)
}

internal fun prepareVideoColorCopy(
    input: File,
    lease: TempLease,
    color: CheckedVideoColor,
    job: Job
): File {
    return try {
        // The lease's own file is copied before rewriting; any other input is
        // rewritten in place.
        val output = if (input == lease.file) File(lease.directory, "color.mp4") else input
        if (output != input) {
            copyVideoForEdit(input, output, job)
        }
        if (rewriteMovieMetadata(output, job, color)) {
            output
        } else {
            if (output != input) output.delete()
            input
        }
    } catch (error: IOException) {
        throw OpticException(OpticErrorCode.STORAGE, error)
    }
}

private fun rewriteMovieMetadata(
    file: File,
    job: Job,
    color: CheckedVideoColor?,
    quickTime: Boolean = false
): Boolean = RandomAccessFile(file, "r").use { input ->
    RandomAccessFile(file, "rw").use { output ->
        val size = input.length()
        val brand = if (quickTime) {
            box(input, 0L, size, "ftyp", job)
                ?: throw OpticException(OpticErrorCode.EXPORT_FAILED)
        } else {
            null
        }
        val movie = box(input, 0L, size, "moov", job)
        if (movie == null) {
            if (color == null) {
                throw OpticException(OpticErrorCode.EXPORT_FAILED)
            }
            return@use false
        }
        val fragmented = color != null &&
            (box(input, movie.start, movie.end, "mvex", job) != null ||
                box(input, 0L, size, "moof", job) != null)
        val metadata = MovieMetadata(input, output, job, color, quickTime)
        output.seek(size)
        try {
            metadata.writeContainer(movie)
        } catch (error: OpticException) {
            // A malformed or unsupported optional metadata table must not discard
            // an otherwise complete export.
            if (color != null && error.code == OpticErrorCode.UNSUPPORTED_MEDIA) {
                output.setLength(size)
                return@use false
            }
            throw error
        }
        job.ensureActive()
        if (color == null && !quickTime && !metadata.addedAudioPreroll) {
            // Nothing was added; drop the appended metadata and leave the file
            // as it was.
            output.setLength(size)
            return@use false
        }
        if (color == null || metadata.addedColor) {
            // Put the movie resource at the physical data start. Every metadata
            // append is finished before the one large copy begins.
            if (publishAtMovieOffset(input, output, movie, size, job)) {
                if (brand != null) writeQuickTimeBrand(output, brand)
                return@use true
            }
        }
        if (fragmented && metadata.addedColor &&
            relocateFragmentInitialization(file, input, output, movie, size, job)
        ) {
            return@use true
        }
        if (color != null && (!metadata.addedColor || fragmented)) {
            // Without a relocated `colr`, or for fragmented files, undo the append
            // and use only the in-place colour-info field patches.
            output.setLength(size)
            metadata.fieldUpdates.forEach { (position, value) ->
                output.seek(position)
                output.writeShort(value)
            }
            return@use metadata.fieldUpdates.isNotEmpty()
        }
        var cursor = 0L
        while (cursor < size) {
            job.ensureActive()
            val header = atomAt(input, cursor, size)
            input.seek(cursor)
            if (input.readInt() == 0) {
                val length = header.end - cursor
                if (length > 4_294_967_295L) {
                    throw OpticException(OpticErrorCode.EXPORT_FAILED)
                }
                output.seek(cursor)
                output.writeInt(length.toInt())
            }
            cursor = header.end
        }
        // A free atom is metadata-only; it gives `moov` a stable physical
        // location without moving the large `mdat` sample bytes.
        output.seek(movie.offset + 4L)
        output.writeBytes("free")
        if (brand != null) writeQuickTimeBrand(output, brand)
        true
    }
}

private fun publishAtMovieOffset(
    input: RandomAccessFile,
    output: RandomAccessFile,
    movie: MovieAtom,
    originalSize: Long,
    job: Job
): Boolean {
    val metadataSize = output.length() - originalSize
    val padding = if (movie.end < originalSize) {
        val next = atomAt(input, movie.end, originalSize)
        if (next.type != "free" && next.type != "skip") return false
        // Only reuse padding which absorbs the complete metadata delta and
        // leaves either nothing or room for a free atom header.
        val candidate = next.end - movie.offset - metadataSize
        if (candidate < 0L || candidate in 1L until 8L) return false
        candidate
    } else {
        0L
    }

    // Move the whole movie resource as one metadata-only block. Samples live
    // in a separate media-data atom, so this relocation cannot invalidate any
    // sample offsets.
    val buffer = ByteArray(65_536)
    output.seek(movie.offset)
    copyMovieRange(
        input,
        originalSize,
        metadataSize,
        output,
        buffer,
        job
    )
    if (padding > 0L) {
        output.writeInt(if (padding > 4_294_967_295L) 1 else padding.toInt())
        output.writeBytes("free")
        if (padding > 4_294_967_295L) output.writeLong(padding)
    }

    // A tail `moov` is physically last and ends after the relocated metadata.
    // A `moov` before media data has reused the adjacent `free` atom, so the
    // appended copy is dropped and the original size restored.
    output.setLength(if (movie.end == originalSize) movie.offset + metadataSize else originalSize)
    return true
}

private fun writeQuickTimeBrand(file: RandomAccessFile, brand: MovieAtom) {
    val length = brand.end - brand.offset
    if (brand.start - brand.offset != 8L || length !in 16L until 4_294_967_296L ||
        length % 4L != 0L
    ) {
        throw OpticException(OpticErrorCode.EXPORT_FAILED)
    }
    val newLength = if (length >= 28L) 20 else length.toInt()
    file.seek(brand.offset)
    file.writeInt(newLength)
    file.writeBytes("ftypqt  ")
    // `ftyp.minor_version`
    file.writeInt(0)
    repeat((newLength - 16) / 4) { file.writeBytes("qt  ") }
    if (length > newLength) {
        file.writeInt((length - newLength).toInt())
        file.writeBytes("free")
    }
}
