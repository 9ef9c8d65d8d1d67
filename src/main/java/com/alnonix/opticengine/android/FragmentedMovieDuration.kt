/*
 * Computes a fragmented movie's duration by walking its atoms in three passes that share one map
 * from track id to FragmentClock. The trak atoms inside moov register each track with its mdhd
 * timescale, and the trex entries in mvex set each track's default sample duration. Each moof
 * after moov then advances the matching clock through tfhd, tfdt and trun. Cancellation is checked
 * at each atom, and malformed sizes or versions throw OpticException with UNSUPPORTED_MEDIA.
 */
package com.alnonix.opticengine.android

import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.roundToLong

// Measures each fragmented track in its own timescale and returns the longest presentation end in milliseconds.
internal fun fragmentedDurationMillis(file: File, job: Job): Long = RandomAccessFile(file, "r").use { input ->
    val movie = input.box(0L, input.length(), "moov", job) ?: return 0L
    // Without an mvex atom the movie declares no fragment defaults, and the function reports 0.
    val movieExtends = input.box(movie.start, movie.end, "mvex", job) ?: return 0L
    val fields = mutableMapOf<Long, FragmentClock>()
    var position = movie.start
    while (position < movie.end) {
        job.ensureActive()
        val track = input.atomAt(position, movie.end)
        if (track.type == "trak") {
            val trackHeader = input.box(track.start, track.end, "tkhd", job)
            val media = trackHeader?.let { input.box(track.start, track.end, "mdia", job) }
            val mediaHeader = media?.let { input.box(it.start, it.end, "mdhd", job) }
            if (trackHeader != null && mediaHeader != null) {
                val identity = input.timeHeaderField(trackHeader)
                val timescale = input.timeHeaderField(mediaHeader)
                // Tracks with a zero id or timescale are skipped, which also keeps the division at
                // the end from dividing by zero; a repeated track id replaces the earlier clock.
                if (identity > 0L && timescale > 0L) fields[identity] = FragmentClock(timescale)
            }
        }
        position = track.end
    }

    position = movieExtends.start
    while (position < movieExtends.end) {
        job.ensureActive()
        val extension = input.atomAt(position, movieExtends.end)
        if (extension.type == "trex") {
            // A trex payload holds version and flags, track id, sample description index and
            // default duration, followed by two more four-byte fields, which makes 24 bytes.
            if (extension.end - extension.start < 24L) invalidFragment()
            input.seek(extension.start + 4L)
            val identity = input.uint32()
            input.skipBytes(4)
            val duration = input.uint32()
            // A trex for a track not registered from moov is ignored.
            fields[identity]?.defaultDuration = duration
        }
        position = extension.end
    }

    // Only atoms after the end of moov are searched for moof.
    position = movie.end
    while (position < input.length()) {
        job.ensureActive()
        val fragment = input.atomAt(position, input.length())
        if (fragment.type == "moof") {
            input.children(fragment, job) { child ->
                if (child.type == "traf") readTrackFragment(input, child, fields, job)
            }
        }
        position = fragment.end
    }

    // For example, a presentation end of 180000 at timescale 90000 gives 2000 ms; an empty map
    // gives 0.
    fields.values.maxOfOrNull { clock ->
        (clock.presentationEnd.toDouble() * 1000.0 / clock.timescale.toDouble()).roundToLong()
    } ?: 0L
}

private fun invalidFragment(): Nothing = throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)

/**
 * Masking makes the read unsigned, so bytes FF FF FF FF give 4294967295 rather than -1.
 */
private fun RandomAccessFile.uint32(): Long = readInt().toLong() and 0xFFFF_FFFFL

// Reads the field after the creation and modification times: the track id in tkhd, the timescale in mdhd.
private fun RandomAccessFile.timeHeaderField(atom: MovieAtom): Long {
    seek(atom.start)
    val version = readUnsignedByte()
    // Version 0 has 4-byte creation and modification times after the version and flags, so the
    // field starts at byte 12; version 1 has 8-byte times, so it starts at byte 20.
    val offset = when (version) {
        0 -> 12L
        1 -> 20L
        else -> invalidFragment()
    }
    if (atom.end - atom.start < offset + 4L) invalidFragment()
    seek(atom.start + offset)
    return uint32()
}

// Visits each direct child atom of parent in order, checking for cancellation before each one.
internal inline fun RandomAccessFile.children(parent: MovieAtom, job: Job, visit: (MovieAtom) -> Unit) {
    var position = parent.start
    while (position < parent.end) {
        job.ensureActive()
        val child = atomAt(position, parent.end)
        visit(child)
        position = child.end
    }
}

private fun readTrackFragment(
    input: RandomAccessFile,
    traf: MovieAtom,
    fields: Map<Long, FragmentClock>,
    cancellation: Job
) {
    val header = input.box(traf.start, traf.end, "tfhd", cancellation) ?: invalidFragment()
    if (header.end - header.start < 8L) invalidFragment()
    input.seek(header.start)
    val flags = input.readInt()
    // The version byte stays in the top of flags, and only the low flag bits are tested; fragments
    // of unregistered tracks are skipped.
    val clock = fields[input.uint32()] ?: return
    var optional = input.filePointer
    // The base data offset (8 bytes) and the sample description index (4 bytes) come before the
    // default duration when their flags are set.
    if (flags and 0x000001 != 0) optional += 8L
    if (flags and 0x000002 != 0) optional += 4L
    val keyDefault = if (flags and 0x000008 != 0) {
        if (optional + 4L > header.end) invalidFragment()
        input.seek(optional)
        input.uint32()
    } else clock.defaultDuration
    // tfdt resets the decode time to an absolute value; without it, runs continue from the time
    // left by the previous fragment.
    input.box(traf.start, traf.end, "tfdt", cancellation)?.let { media ->
        if (media.end - media.start < 8L) invalidFragment()
        input.seek(media.start)
        val version = input.readInt().ushr(24)
        clock.decodeTime = when (version) {
            0 -> input.uint32()
            1 -> {
                if (media.end - media.start < 12L) invalidFragment()
                input.readLong()
            }
            else -> invalidFragment()
        }
        if (clock.decodeTime < 0L) invalidFragment()
    }
    var position = traf.start
    while (position < traf.end) {
        cancellation.ensureActive()
        val child = input.atomAt(position, traf.end)
        if (child.type == "trun") input.readRun(child, clock, keyDefault, cancellation)
        position = child.end
    }
}

// Advances the clock over a track run; without per-sample durations or composition offsets the run is summed from the default duration.
private fun RandomAccessFile.readRun(
    run: MovieAtom,
    clock: FragmentClock,
    keyDefault: Long,
    cancellation: Job
) {
    if (run.end - run.start < 8L) invalidFragment()
    seek(run.start)
    val flags = readInt()
    val version = flags.ushr(24)
    if (version !in 0..1) invalidFragment()
    val count = uint32()
    // A data offset and first-sample flags, each 4 bytes, may come before the sample rows.
    var row = filePointer + if (flags and 0x000001 != 0) 4 else 0
    row += if (flags and 0x000004 != 0) 4 else 0
    // Each of the flags 0x100, 0x200, 0x400 and 0x800 adds a 4-byte field to every row; for
    // example, flags 0x300 give 8-byte rows.
    val rowSize = Integer.bitCount(flags and 0x000F00) shl 2
    // Checks that count rows fit inside the run; even 2^32-1 rows of 16 bytes cannot overflow a
    // Long.
    if (row > run.end || count * rowSize.toLong() > run.end - row) invalidFragment()
    // With neither per-sample durations nor composition offsets, the whole run is summed at once;
    // for example, a decode time of 0, a default of 1000 and a count of 3 give 3000.
    if (flags and 0x000900 == 0) {
        if (keyDefault > 0L && count > (Long.MAX_VALUE - clock.decodeTime) / keyDefault)
            invalidFragment()
        clock.decodeTime += keyDefault * count
        clock.presentationEnd = Math.max(clock.presentationEnd, clock.decodeTime)
        return
    }

    seek(row)
    // Per-sample sizes and flags sit between the duration and the offset and are not needed here.
    val skipped = Integer.bitCount(flags and 0x000600) shl 2
    for (sample in 0 until count) {
        // Checks for cancellation every 1024 samples.
        if (sample and 1023L == 0L) cancellation.ensureActive()
        val duration = if (flags and 0x000100 != 0) uint32() else keyDefault
        if (skipped != 0) skipBytes(skipped)
        val offset = when {
            flags and 0x000800 == 0 -> 0L
            // Version 1 stores signed composition offsets and version 0 stores unsigned ones.
            version == 1 -> readInt().toLong()
            else -> uint32()
        }
        if (clock.decodeTime > Long.MAX_VALUE - duration) invalidFragment()
        clock.decodeTime += duration
        if (offset > 0L && clock.decodeTime > Long.MAX_VALUE - offset) invalidFragment()
        // A negative offset can lower a sample's end, so taking the maximum keeps the latest end
        // seen so far.
        clock.presentationEnd = Math.max(clock.presentationEnd, clock.decodeTime + offset)
    }
}
