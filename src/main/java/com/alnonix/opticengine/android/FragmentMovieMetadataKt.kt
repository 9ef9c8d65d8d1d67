/*
 * Rewrites an MP4 so that a replacement movie box, appended after the first length bytes of the
 * target, takes the place of the old one, growing the file by the size difference.
 * relocateFragmentInitialization first has supportsFragmentOffsets vet the whole layout. It then
 * stashes the appended box in a temporary file with copyMovieRange, slides the trailing boxes up,
 * writes the stashed box back over the old slot and truncates. walkFragmentOffsets then visits the
 * same fragment boxes the check inspected and rewrites their absolute offsets through a callback.
 * Most loops call ensureActive on the job, so cancelling it ends the work with a
 * CancellationException.
 */
package com.alnonix.opticengine.android

import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

/**
 * Remplace l'ancien moov par celui ajouté en fin de cible, décale d'autant les données qui le
 * suivent et met à jour les décalages absolus des fragments (tfhd, tfra).
 * Renvoie false si la structure du fichier ne permet pas ce déplacement.
 */
internal fun relocateFragmentInitialization(
    file: File,
    source: RandomAccessFile,
    target: RandomAccessFile,
    movie: MovieAtom,
    length: Long,
    job: Job
): Boolean {
    // added is how many bytes the target holds beyond length, which is the appended replacement
    // box; growth is how much larger that box is than the old one including its header. Example:
    // an old box at 32 ending at 1032 (1000 bytes), with length 10000 and a target length of
    // 11500, gives added 1500 and growth 500.
    val added = target.length() - length
    val growth = added - (movie.end - movie.offset)
    // A replacement of the same size or smaller is refused, as is a growth that would overflow the
    // final length of length + growth.
    if (growth <= 0 || length > Long.MAX_VALUE - growth || !supportsFragmentOffsets(source, movie, length, growth, job)) {
        return false
    }
    // Created next to the file, the temporary copy holds the new box while its current place in
    // the target may be overwritten; finally deletes it whether or not the move succeeds.
    val temporary = File.createTempFile("optic-metadata-", ".tmp", file.parentFile)
    try {
        val buffer = ByteArray(128 * 1024)
        RandomAccessFile(temporary, "rw").use { temp ->
            copyMovieRange(source, length, added, temp, buffer, job)
            // Moves the bytes from movie.end to length up by growth, working backwards from the
            // end so that, if source and target see the same bytes, each chunk is read before the
            // higher copy overwrites it. In the example, [1032, 10000) becomes [1532, 10500).
            var cursor = length
            while (cursor > movie.end) {
                job.ensureActive()
                val chunk = minOf(buffer.size.toLong(), cursor - movie.end).toInt()
                cursor -= chunk
                source.seek(cursor)
                source.readFully(buffer, 0, chunk)
                target.seek(cursor + growth)
                target.write(buffer, 0, chunk)
            }
            // The new box starts where the old header started and ends at movie.end + growth,
            // exactly where the shifted data now begins (32 + 1500 = 1532).
            target.seek(movie.offset)
            copyMovieRange(temp, 0, added, target, buffer, job)
            // Cuts off the appended copy, so in the example 11500 bytes become 10500.
            target.setLength(length + growth)
        }
        // Only values at or past the old movie end pointed into data that moved, so offsets into
        // earlier boxes stay as they are; tfhd fields are always written as 8 bytes, tfra ones at
        // their table width.
        walkFragmentOffsets(target, movie.end + growth, target.length(), job) { field, width, value ->
            if (value >= movie.end) {
                target.seek(field)
                val shifted = value + growth
                if (width == 4) target.writeInt(shifted.toInt()) else target.writeLong(shifted)
            }
            true
        }
        return true
    } finally {
        temporary.delete()
    }
}

/**
 * Copies size bytes from start in input to the current position of output, in chunks of at most
 * buffer.size; readFully throws if input ends early.
 */
internal fun copyMovieRange(input: RandomAccessFile, start: Long, size: Long, output: RandomAccessFile, buffer: ByteArray, job: Job) {
    input.seek(start)
    var remaining = size
    while (remaining > 0) {
        job.ensureActive()
        val chunk = minOf(buffer.size.toLong(), remaining).toInt()
        input.readFully(buffer, 0, chunk)
        output.write(buffer, 0, chunk)
        remaining -= chunk
    }
}

/**
 * Vets the layout in three passes: only ftyp, free, skip or wide may precede the movie box, the
 * movie box must hold nothing whose offsets would go stale, and only known fragment-level boxes
 * may follow it.
 */
private fun supportsFragmentOffsets(file: RandomAccessFile, movie: MovieAtom, length: Long, growth: Long, job: Job): Boolean {
    var cursor = 0L
    while (cursor < movie.offset) {
        val header = atomAt(file, cursor, movie.offset)
        // Boxes before the movie box are not moved, so only these types are accepted there.
        if (header.type !in setOf("ftyp", "free", "skip", "wide")) return false
        cursor = header.end
    }
    cursor = movie.start
    while (cursor < movie.end) {
        job.ensureActive()
        val atom = atomAt(file, cursor, movie.end)
        when (atom.type) {
            "meta" -> return false
            "trak" -> {
                var media = atom
                for (type in listOf("mdia", "minf", "stbl")) {
                    // Descends trak, mdia, minf, stbl in turn; a null result at any level rejects
                    // the file.
                    media = box(file, media.start, media.end, type, job) ?: return false
                }
                var child = media.start
                while (child < media.end) {
                    job.ensureActive()
                    val table = atomAt(file, child, media.end)
                    when (table.type) {
                        "saio" -> return false
                        "stco", "co64" -> {
                            // Chunk offset tables are not rewritten by the relocation, so they
                            // must be empty: the entry count after the 4-byte version and flags
                            // has to be zero.
                            if (table.end - table.start < 8) return false
                            file.seek(table.start + 4)
                            if (file.readInt() != 0) return false
                        }
                    }
                    child = table.end
                }
            }
        }
        cursor = atom.end
    }
    cursor = movie.end
    while (cursor < length) {
        job.ensureActive()
        val atom = atomAt(file, cursor, length)
        // Any top-level type other than the listed ones, moof and mfra falls to the else branch
        // and makes the file unsupported.
        when (atom.type) {
            "free", "skip", "wide", "sidx", "ssix", "styp", "prft", "emsg", "mdat" -> Unit
            "moof" -> {
                var child = atom.start
                while (child < atom.end) {
                    job.ensureActive()
                    val traf = atomAt(file, child, atom.end)
                    if (traf.type == "traf") {
                        var nested = traf.start
                        while (nested < traf.end) {
                            job.ensureActive()
                            val item = atomAt(file, nested, traf.end)
                            when (item.type) {
                                "saio" -> return false
                                "tfhd" -> {
                                    if (item.end - item.start < 8) return false
                                    file.seek(item.start)
                                    // Flag 0x1 in tfhd marks a 64-bit base data offset, stored
                                    // after the flags and the 4-byte track ID; it has to lie
                                    // within the original length.
                                    if (file.readInt() and 0x1 != 0) {
                                        if (item.end - item.start < 16) return false
                                        file.seek(item.start + 8)
                                        val offset = file.readLong()
                                        if (offset < 0 || offset > length) return false
                                    }
                                }
                            }
                            nested = item.end
                        }
                    }
                    child = traf.end
                }
            }
            "mfra" -> {
                var child = atom.start
                while (child < atom.end) {
                    job.ensureActive()
                    val tfra = atomAt(file, child, atom.end)
                    if (tfra.type == "tfra") {
                        if (tfra.end - tfra.start < 16) return false
                        file.seek(tfra.start)
                        // The version is the top byte of the full box header; version 0 stores
                        // 32-bit times and moof offsets, version 1 stores 64-bit ones.
                        val version = file.readInt().ushr(24)
                        val width = when (version) {
                            0 -> 4
                            1 -> 8
                            else -> return false
                        }
                        // Skips the track ID; the low six bits of the next word give, two bits
                        // each, the byte sizes minus one of the three numbers that close every
                        // entry.
                        file.skipBytes(4)
                        val lengths = file.readInt()
                        val count = file.readInt().toLong() and 0xffff_ffffL
                        val table = file.filePointer
                        // Each entry holds a time and a moof offset of width bytes each, plus
                        // three numbers of (bits + 1) bytes each. For example, version 1 with all
                        // size bits zero gives 16 + 3 = 19 bytes.
                        val entrySize = 2L * width + ((lengths and 0x3) + 3 + ((lengths ushr 2) and 0x3) + ((lengths ushr 4) and 0x3))
                        // A count the box cannot hold is refused before iterating, which also
                        // bounds the loop by the box size.
                        if (count > (tfra.end - table) / entrySize) return false
                        for (index in 0 until count) {
                            // Cancellation is checked once every 1024 entries rather than on each
                            // one.
                            if (index and 0x3ff == 0L) job.ensureActive()
                            file.seek(table + index * entrySize + width)
                            val value = if (width == 8) file.readLong() else file.readInt().toLong() and 0xffff_ffffL
                            if (value !in 0..length) return false
                            // A 32-bit offset that will be shifted must still fit in 32 bits
                            // afterwards, so 0xffff_fe00 with a growth of 0x300 is rejected.
                            if (width != 8 && value >= movie.end && value + growth > 0xffff_ffffL) return false
                        }
                    }
                    child = tfra.end
                }
            }
            else -> return false
        }
        cursor = atom.end
    }
    return true
}

/**
 * Parcourt les champs de décalage absolus (base-data-offset de tfhd, moof_offset de tfra) entre
 * start et end et les transmet à field avec leur position et leur largeur en octets.
 * Renvoie false sur une boîte non gérée ou si field renvoie false.
 */
private inline fun walkFragmentOffsets(
    file: RandomAccessFile,
    start: Long,
    end: Long,
    job: Job,
    field: (Long, Int, Long) -> Boolean
): Boolean {
    // Traverses the same boxes in the same way as the third pass of supportsFragmentOffsets, but
    // hands each offset field to field instead of range-checking it.
    var cursor = start
    while (cursor < end) {
        job.ensureActive()
        val atom = atomAt(file, cursor, end)
        when (atom.type) {
            "free", "skip", "wide", "sidx", "ssix", "styp", "prft", "emsg", "mdat" -> Unit
            "moof" -> {
                var child = atom.start
                while (child < atom.end) {
                    job.ensureActive()
                    val traf = atomAt(file, child, atom.end)
                    if (traf.type == "traf") {
                        var nested = traf.start
                        while (nested < traf.end) {
                            job.ensureActive()
                            val item = atomAt(file, nested, traf.end)
                            when (item.type) {
                                "saio" -> return false
                                "tfhd" -> {
                                    if (item.end - item.start < 8) return false
                                    file.seek(item.start)
                                    if (file.readInt() and 0x1 != 0) {
                                        if (item.end - item.start < 16) return false
                                        file.seek(item.start + 8)
                                        // Passes the position of the base data offset itself, so
                                        // the callback can seek there and overwrite it.
                                        if (!field(item.start + 8, 8, file.readLong())) return false
                                    }
                                }
                            }
                            nested = item.end
                        }
                    }
                    child = traf.end
                }
            }
            "mfra" -> {
                var child = atom.start
                while (child < atom.end) {
                    job.ensureActive()
                    val tfra = atomAt(file, child, atom.end)
                    if (tfra.type == "tfra") {
                        if (tfra.end - tfra.start < 16) return false
                        file.seek(tfra.start)
                        val version = file.readInt().ushr(24)
                        val width = when (version) {
                            0 -> 4
                            1 -> 8
                            else -> return false
                        }
                        file.skipBytes(4)
                        val lengths = file.readInt()
                        val count = file.readInt().toLong() and 0xffff_ffffL
                        val table = file.filePointer
                        val entrySize = 2L * width + ((lengths and 0x3) + 3 + ((lengths ushr 2) and 0x3) + ((lengths ushr 4) and 0x3))
                        if (count > (tfra.end - table) / entrySize) return false
                        for (index in 0 until count) {
                            if (index and 0x3ff == 0L) job.ensureActive()
                            // This is the position of the entry's moof offset, which follows its
                            // time field of the same width.
                            val offset = table + index * entrySize + width
                            file.seek(offset)
                            val value = if (width == 8) file.readLong() else file.readInt().toLong() and 0xffff_ffffL
                            if (!field(offset, width, value)) return false
                        }
                    }
                    child = tfra.end
                }
            }
            else -> return false
        }
        cursor = atom.end
    }
    return true
}
