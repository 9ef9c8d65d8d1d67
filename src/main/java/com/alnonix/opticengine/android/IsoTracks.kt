/*
 * Builds a MediaFormat description of each track of an ISO-BMFF file from its boxes, without
 * decoding samples. readIsoMovie finds moov, takes the movie duration from mvhd and passes each
 * trak to readTrack. readTrack gathers tkhd, hdlr, mdhd and the first stsd entry; video entries go
 * through videoFormat, which adds codec data from avcC/hvcC and colour keys from colr. Each helper
 * that reads seeks to its own box before its first read, so none relies on where another left the
 * shared file pointer. A track missing a required box is dropped; the movie is not failed.
 */
package com.alnonix.opticengine.android

import android.media.MediaFormat
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import kotlinx.coroutines.Job

/** The tracks of an ISO-BMFF movie (MP4, QuickTime, 3GP) read from its boxes. */
internal class IsoTrack(
    val format: MediaFormat,
    /** True when the track header's matrix mirrors the picture. */
    val mirrored: Boolean,
    val durationMillis: Long,
)

internal class IsoMovie(val tracks: List<IsoTrack>, val durationMillis: Long, val fragmented: Boolean)

/** Reads the movie box of [input]; null when there is none. */
internal fun readIsoMovie(input: RandomAccessFile, job: Job): IsoMovie? {
    /**
     * Without a moov box the result is null; prepareIsoVideo turns that into UNSUPPORTED_MEDIA.
     */
    val movie = box(input, 0L, input.length(), "moov", job) ?: return null
    var movieDuration = 0L
    box(input, movie.start, movie.end, "mvhd", job)?.let { header ->
        val (timescale, duration) = timing(input, header)
        // Timescale 600 and duration 3000 give 3000 * 1000 / 600 = 5000 ms; a zero timescale
        // leaves the duration at 0.
        if (timescale > 0) movieDuration = duration * 1000 / timescale
    }
    val tracks = ArrayList<IsoTrack>()
    /**
     * A trak that readTrack rejects is skipped, so the list can be shorter than the number of trak
     * boxes, or empty.
     */
    input.children(movie, job) { trak ->
        if (trak.type == "trak") readTrack(input, trak, job)?.let(tracks::add)
    }
    /**
     * With mvex the samples may lie in fragments after moov, so prepareIsoVideo measures the
     * fragment duration separately.
     */
    val fragmented = box(input, movie.start, movie.end, "mvex", job) != null
    return IsoMovie(tracks, movieDuration, fragmented)
}

// Version 0 headers hold 32-bit times, version 1 64-bit ones; returns (timescale, duration).
private fun timing(input: RandomAccessFile, header: MovieAtom): Pair<Long, Long> {
    input.seek(header.start)
    // The first content byte is the full-box version, which decides the field widths.
    return if (input.readUnsignedByte() == 1) {
        // Version 1: version/flags (4) and 64-bit creation and modification times put the
        // timescale at 20, followed by a 64-bit duration.
        input.seek(header.start + 20)
        (input.readInt().toLong() and 0xFFFF_FFFFL) to input.readLong()
    } else {
        // Version 0: three 4-byte fields put the timescale at 12; both 32-bit values are masked so
        // values of 2^31 and above stay positive.
        input.seek(header.start + 12)
        (input.readInt().toLong() and 0xFFFF_FFFFL) to (input.readInt().toLong() and 0xFFFF_FFFFL)
    }
}

/**
 * Any missing tkhd, mdia, hdlr, mdhd, minf/stbl or stsd, or an stsd too short for an entry,
 * rejects the track with null.
 */
private fun readTrack(input: RandomAccessFile, trak: MovieAtom, job: Job): IsoTrack? {
    val header = box(input, trak.start, trak.end, "tkhd", job) ?: return null
    val media = box(input, trak.start, trak.end, "mdia", job) ?: return null
    val handlerBox = box(input, media.start, media.end, "hdlr", job) ?: return null
    // Version/flags and a 4-byte pre-defined field precede the handler type, such as vide or soun.
    input.seek(handlerBox.start + 8)
    val handler = String(ByteArray(4).also(input::readFully), Charsets.US_ASCII)
    val mediaHeader = box(input, media.start, media.end, "mdhd", job) ?: return null
    val (timescale, duration) = timing(input, mediaHeader)
    val durationMillis = if (timescale > 0) duration * 1000 / timescale else 0L
    val table = box(input, media.start, media.end, "minf", job)
        ?.let { box(input, it.start, it.end, "stbl", job) } ?: return null
    val descriptions = box(input, table.start, table.end, "stsd", job) ?: return null
    // 8 bytes of version/flags and entry count plus one 8-byte entry header are required; only the
    // first entry is read.
    if (descriptions.end - descriptions.start < 16) return null
    val entry = atomAt(input, descriptions.start + 8, descriptions.end)
    // The display matrix follows the fixed tkhd fields; a negative determinant mirrors.
    input.seek(header.start)
    // The matrix starts at 40 in version 0 and at 52 in version 1, where creation, modification
    // and duration are 64-bit.
    input.seek(header.start + if (input.readUnsignedByte() == 1) 52 else 40)
    // Reads a, b, skips u, then reads c, d; their common fixed-point scale changes neither the
    // determinant's sign nor the angle.
    val a = input.readInt(); val b = input.readInt(); input.readInt()
    val c = input.readInt(); val d = input.readInt()
    // Longs keep the products from overflowing; a = -65536, d = 65536, b = c = 0 gives a negative
    // determinant.
    val mirrored = a.toLong() * d - b.toLong() * c < 0
    // Angle of the first row in whole degrees, folded into 0..359: a = 0, b = 65536 gives 90; a =
    // 0, b = -65536 gives -90, stored as 270.
    val rotation = Math.floorMod(Math.toDegrees(Math.atan2(b.toDouble(), a.toDouble())).let(Math::round).toInt(), 360)
    // A video entry videoFormat cannot read rejects the whole track; other handlers get a format
    // holding only the MIME type.
    val format = when (handler) {
        "vide" -> videoFormat(input, entry, job) ?: return null
        "soun" -> MediaFormat().apply { setString(MediaFormat.KEY_MIME, audioMime(entry.type)) }
        else -> MediaFormat().apply { setString(MediaFormat.KEY_MIME, "application/$handler") }
    }
    // MediaFormat durations are in microseconds.
    format.setLong(MediaFormat.KEY_DURATION, durationMillis * 1000)
    // Only vide tracks get a rotation, and only they can get a video/ MIME type, so every video/
    // format here carries KEY_ROTATION.
    if (handler == "vide") format.setInteger(MediaFormat.KEY_ROTATION, rotation)
    return IsoTrack(format, mirrored, durationMillis)
}

private fun audioMime(type: String) = when (type) {
    "mp4a" -> MediaFormat.MIMETYPE_AUDIO_AAC
    "Opus" -> MediaFormat.MIMETYPE_AUDIO_OPUS
    "ac-3" -> MediaFormat.MIMETYPE_AUDIO_AC3
    "ec-3" -> MediaFormat.MIMETYPE_AUDIO_EAC3
    "samr" -> MediaFormat.MIMETYPE_AUDIO_AMR_NB
    else -> "audio/$type"
}

private fun videoFormat(input: RandomAccessFile, entry: MovieAtom, job: Job): MediaFormat? {
    // Shorter entries cannot hold the 78 fixed bytes of a visual sample entry.
    if (entry.end - entry.start < 78) return null
    // Width and height follow 24 bytes of reserved, data-reference and pre-defined fields.
    input.seek(entry.start + 24)
    val width = input.readUnsignedShort()
    val height = input.readUnsignedShort()
    val mime = when (entry.type) {
        "avc1", "avc3" -> MediaFormat.MIMETYPE_VIDEO_AVC
        "hvc1", "hev1" -> MediaFormat.MIMETYPE_VIDEO_HEVC
        "dvh1", "dvhe", "dva1", "dvav" -> MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION
        "mp4v" -> MediaFormat.MIMETYPE_VIDEO_MPEG4
        "s263" -> MediaFormat.MIMETYPE_VIDEO_H263
        "vp09" -> MediaFormat.MIMETYPE_VIDEO_VP9
        "av01" -> MediaFormat.MIMETYPE_VIDEO_AV1
        else -> "video/${entry.type}"
    }
    val format = MediaFormat.createVideoFormat(mime, width, height)
    // The walk starts after the 78 fixed bytes, so only child boxes are visited; dvcC or dvvC
    // switches the MIME type even for an avc1 or hvc1 entry.
    input.children(MovieAtom(entry.start + 78, entry.start + 78, entry.end, entry.type), job) { child ->
        when (child.type) {
            "avcC" -> parameterSets(input, child, hevc = false)?.let { format.setByteBuffer("csd-0", ByteBuffer.wrap(it)) }
            "hvcC" -> parameterSets(input, child, hevc = true)?.let { format.setByteBuffer("csd-0", ByteBuffer.wrap(it)) }
            "dvcC", "dvvC" -> format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION)
            "colr" -> colour(input, child, format)
        }
    }
    return format
}

// Parameter sets of an avcC or hvcC box, each behind a 00 00 00 01 start code.
private fun parameterSets(input: RandomAccessFile, box: MovieAtom, hevc: Boolean): ByteArray? {
    val out = java.io.ByteArrayOutputStream()
    // Copies one unit behind its 16-bit length; a unit that would run past the box end is not
    // written.
    fun unit() {
        val length = input.readUnsignedShort()
        if (input.filePointer + length > box.end) return
        out.write(byteArrayOf(0, 0, 0, 1))
        out.write(ByteArray(length).also(input::readFully))
    }
    if (hevc) {
        // numOfArrays sits at byte 22; each array holds a type byte, a 16-bit unit count and that
        // many units.
        if (box.end - box.start < 23) return null
        input.seek(box.start + 22)
        repeat(input.readUnsignedByte()) {
            // The unit type is skipped; units of every type are copied.
            input.readUnsignedByte()
            repeat(input.readUnsignedShort()) { unit() }
        }
    } else {
        // Byte 5 holds the sequence-set count in its low 5 bits; a later byte counts the picture
        // sets.
        if (box.end - box.start < 7) return null
        input.seek(box.start + 5)
        repeat(input.readUnsignedByte() and 0x1F) { unit() }
        // The picture-set count is read only if bytes remain after the sequence sets.
        if (input.filePointer < box.end) repeat(input.readUnsignedByte()) { unit() }
    }
    // No units yields null, so csd-0 stays unset.
    return out.toByteArray().takeIf { it.isNotEmpty() }
}

// An nclx/nclc colour box, as the MediaFormat colour keys.
private fun colour(input: RandomAccessFile, box: MovieAtom, format: MediaFormat) {
    if (box.end - box.start < 10) return
    input.seek(box.start)
    val kind = String(ByteArray(4).also(input::readFully), Charsets.US_ASCII)
    if (kind != "nclx" && kind != "nclc") return
    val primaries = input.readUnsignedShort()
    val transfer = input.readUnsignedShort()
    input.readUnsignedShort()
    // Only nclx carries the flag, the top bit of the byte after the matrix; nclc, or nclx without
    // that byte, counts as limited.
    val full = kind == "nclx" && box.end - box.start >= 11 && input.readUnsignedByte() and 0x80 != 0
    // Primaries other than 1, 5, 6 and 9 leave KEY_COLOR_STANDARD unset.
    when (primaries) {
        1 -> MediaFormat.COLOR_STANDARD_BT709
        5 -> MediaFormat.COLOR_STANDARD_BT601_PAL
        6 -> MediaFormat.COLOR_STANDARD_BT601_NTSC
        9 -> MediaFormat.COLOR_STANDARD_BT2020
        else -> null
    }?.let { format.setInteger(MediaFormat.KEY_COLOR_STANDARD, it) }
    when (transfer) {
        1, 6, 7 -> MediaFormat.COLOR_TRANSFER_SDR_VIDEO
        13 -> 2
        16 -> MediaFormat.COLOR_TRANSFER_ST2084
        18 -> MediaFormat.COLOR_TRANSFER_HLG
        else -> null
    }?.let { format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, it) }
    // The range is set for every accepted nclx or nclc box, limited unless the flag said full.
    format.setInteger(MediaFormat.KEY_COLOR_RANGE, if (full) MediaFormat.COLOR_RANGE_FULL else MediaFormat.COLOR_RANGE_LIMITED)
}
