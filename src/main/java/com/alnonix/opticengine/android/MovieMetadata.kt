package com.alnonix.opticengine.android

import android.media.MediaFormat
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import java.io.RandomAccessFile
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

/**
 * Writes a copy of a movie box at the current end of [output], with what the export or import
 * needs added: with a [color], a `colr` box in each video sample entry that has none (existing ones
 * are patched in place through [fieldUpdates] instead); without one, an AAC pre-roll sample group
 * in audio tracks that lack it. Sizes of the enclosing boxes are rewritten to match.
 */
internal class MovieMetadata(
    private val input: RandomAccessFile,
    private val output: RandomAccessFile,
    private val job: Job,
    private val color: CheckedVideoColor?,
    private val quickTime: Boolean,
) {
    var addedColor = false
        private set
    var addedAudioPreroll = false
        private set

    /** Positions in the original file, with the 16-bit value that replaces the one there. */
    val fieldUpdates = mutableListOf<Pair<Long, Int>>()

    private val buffer = ByteArray(65_536)

    fun writeContainer(movie: MovieAtom) = write(movie)

    private fun write(atom: MovieAtom) {
        job.ensureActive()
        val header = output.filePointer
        copy(atom.offset, atom.start - atom.offset)
        when (atom.type) {
            in CONTAINERS -> children(atom.start, atom.end)
            "stbl" -> {
                children(atom.start, atom.end)
                if (color == null) addAudioPreroll(atom)
            }
            "stsd" -> {
                if (atom.end - atom.start < 8) invalid()
                copy(atom.start, 8)
                var position = atom.start + 8
                while (position < atom.end) {
                    val entry = atomAt(input, position, atom.end)
                    if (entry.type in VIDEO_ENTRIES) writeVideoEntry(entry) else write(entry)
                    position = entry.end
                }
            }
            else -> copy(atom.start, atom.end - atom.start)
        }
        finish(header, atom)
    }

    private fun children(start: Long, end: Long) {
        var position = start
        while (position < end) {
            val child = atomAt(input, position, end)
            write(child)
            position = child.end
        }
    }

    private fun writeVideoEntry(entry: MovieAtom) {
        val header = output.filePointer
        // A visual sample entry has 78 bytes of fields before its child boxes.
        if (entry.end - entry.start < 78) invalid()
        copy(entry.offset, entry.start - entry.offset + 78)
        var colr: MovieAtom? = null
        var position = entry.start + 78
        while (position < entry.end) {
            val child = atomAt(input, position, entry.end)
            if (child.type == "colr") colr = child
            write(child)
            position = child.end
        }
        color?.let { checked ->
            val primaries = when (checked.color.standard) {
                MediaFormat.COLOR_STANDARD_BT601_PAL -> 5
                MediaFormat.COLOR_STANDARD_BT601_NTSC -> 6
                else -> 1
            }
            val transfer = if (checked.color.srgb) 13 else 1
            val matrix = if (primaries == 1) 1 else 6
            val fullRange = checked.rangeOverride == MediaFormat.COLOR_RANGE_FULL
            val existing = colr
            if (existing == null) {
                output.writeInt(19)
                output.writeBytes("colrnclx")
                output.writeShort(primaries)
                output.writeShort(transfer)
                output.writeShort(matrix)
                output.writeByte(if (fullRange) 0x80 else 0)
                addedColor = true
            } else {
                input.seek(existing.start)
                val kind = String(ByteArray(4).also(input::readFully), Charsets.US_ASCII)
                if (kind == "nclx" || kind == "nclc") {
                    fieldUpdates += existing.start + 4 to primaries
                    fieldUpdates += existing.start + 6 to transfer
                    fieldUpdates += existing.start + 8 to matrix
                    // The range flag follows the matrix; its low byte and the flag form one field.
                    if (kind == "nclx" && existing.end - existing.start >= 11) {
                        fieldUpdates += existing.start + 9 to ((matrix shl 8) or if (fullRange) 0x80 else 0)
                    }
                }
            }
        }
        finish(header, entry)
    }

    // AAC decoders need the frame before the first one to decode it fully: a `roll` group of -1.
    private fun addAudioPreroll(table: MovieAtom) {
        var aac = false
        var hasRoll = false
        var samples = -1L
        var position = table.start
        while (position < table.end) {
            val child = atomAt(input, position, table.end)
            when (child.type) {
                "stsd" -> if (child.end - child.start >= 16) {
                    input.seek(child.start + 12)
                    aac = String(ByteArray(4).also(input::readFully), Charsets.US_ASCII) == "mp4a"
                }
                "sgpd" -> if (child.end - child.start >= 8) {
                    input.seek(child.start + 4)
                    if (input.readInt() == ROLL) hasRoll = true
                }
                "stsz" -> if (child.end - child.start >= 12) {
                    input.seek(child.start + 8)
                    samples = input.readInt().toLong() and 0xFFFF_FFFFL
                }
            }
            position = child.end
        }
        if (!aac || hasRoll || samples <= 0) return
        // sgpd version 1: one 2-byte entry of roll distance -1.
        output.writeInt(26)
        output.writeBytes("sgpd")
        output.writeInt(0x0100_0000)
        output.writeInt(ROLL)
        output.writeInt(2)
        output.writeInt(1)
        output.writeShort(-1)
        // sbgp: every sample belongs to group 1.
        output.writeInt(28)
        output.writeBytes("sbgp")
        output.writeInt(0)
        output.writeInt(ROLL)
        output.writeInt(1)
        output.writeInt(samples.toInt())
        output.writeInt(1)
        addedAudioPreroll = true
    }

    // Rewrites the size field of a box copied to [header], in the width the source used.
    private fun finish(header: Long, atom: MovieAtom) {
        val end = output.filePointer
        val size = end - header
        input.seek(atom.offset)
        val extended = input.readInt() == 1
        output.seek(if (extended) header + 8 else header)
        if (extended) {
            output.writeLong(size)
        } else {
            if (size > 0xFFFF_FFFFL) throw OpticException(OpticErrorCode.EXPORT_FAILED)
            output.writeInt(size.toInt())
        }
        output.seek(end)
    }

    private fun copy(start: Long, length: Long) = copyMovieRange(input, start, length, output, buffer, job)

    private fun invalid(): Nothing = throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)

    private companion object {
        val CONTAINERS = setOf("moov", "trak", "mdia", "minf", "edts", "dinf")
        val VIDEO_ENTRIES = setOf("avc1", "avc3", "hvc1", "hev1", "mp4v", "vp09", "av01", "s263")
        const val ROLL = 0x726f6c6c
    }
}
