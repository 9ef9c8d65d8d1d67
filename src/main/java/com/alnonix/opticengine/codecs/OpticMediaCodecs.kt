/*
 * Wraps FFmpegKit's asynchronous media probing and command execution as suspend functions, and
 * builds a format converter on them. The converter's header check flags GIFs with more than one
 * frame, and Matroska/WebM, AVI and FLV files. convert probes the file as JSON and takes its first
 * video stream. It then either extracts one frame to PNG or transcodes to H.264/AAC MP4. When the
 * probe gives no usable duration, a stream-copy pass writes framecrc packet lines, and their
 * timestamps yield the length used for progress.
 */
package com.alnonix.opticengine.codecs

import com.alnonix.opticengine.android.OpticEngine
import com.alnonix.opticengine.core.OpticConfiguration
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.MediaInformationSession
import java.io.BufferedReader
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.roundToLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Starts an FFmpegKit media-information probe with a 5000 ms wait timeout, then suspends until the
 * callback delivers the parsed properties. The result is null when the probe produced none.
 */
private suspend fun inspect(arguments: List<String>): JSONObject? {
    val finished = CompletableDeferred<JSONObject?>()
    val session = MediaInformationSession.create(arguments.toTypedArray()) {
        finished.complete(it.mediaInformation?.allProperties)
    }
    // Checked after the session is created but before it starts, so a caller already cancelled
    // never launches a probe.
    currentCoroutineContext().ensureActive()
    FFmpegKitConfig.asyncGetMediaInformationExecute(session, 5_000)
    try {
        return finished.await()
    } finally {
        // Cancel the session and wait for its callback so it never outlives the caller.
        if (!finished.isCompleted) {
            session.cancel()
            withContext(NonCancellable) { finished.await() }
        }
    }
}

/**
 * Returns true only when the session's return code reports success. Progress is reported only when
 * a callback is given and the duration is a finite, positive number of seconds. The callback then
 * receives null at the start and at the end, and fractions in between.
 */
internal suspend fun execute(
    arguments: List<String>,
    durationSeconds: Double = Double.NaN,
    onVideoProgress: ((Float?) -> Unit)? = null
): Boolean {
    currentCoroutineContext().ensureActive()
    val finished = CompletableDeferred<Boolean>()
    val session = FFmpegSession.create(arguments.toTypedArray()) {
        finished.complete(it.returnCode?.isValueSuccess == true)
    }
    FFmpegKitConfig.asyncFFmpegExecute(session)
    try {
        if (onVideoProgress == null || !durationSeconds.isFinite() || durationSeconds <= 0.0) {
            return finished.await()
        }
        onVideoProgress(null)
        // Poll for completion, reporting progress from the latest statistics in between.
        var result = withTimeoutOrNull(250L) { finished.await() }
        while (result == null) {
            // Statistics time is in milliseconds. For a 10 s input at time 2500, the fraction is
            // 2500 / 10000 = 0.25, and times past the duration clamp to 1.
            val milliseconds = session.lastReceivedStatistics?.time
            if (milliseconds?.isFinite() == true && milliseconds > 0.0) {
                onVideoProgress((milliseconds / (durationSeconds * 1000.0)).coerceIn(0.0, 1.0).toFloat())
            }
            result = withTimeoutOrNull(250L) { finished.await() }
        }
        onVideoProgress(null)
        return result
    } finally {
        // Cancel the session and wait for its callback so it never outlives the caller.
        if (!finished.isCompleted) {
            session.cancel()
            withContext(NonCancellable) { finished.await() }
        }
    }
}

// "#tb <stream>: <num>/<den>" lines define time bases; other non-"#" lines are packets with stream, pts and duration columns.
private fun packetTimelineMillis(reader: BufferedReader): Long? {
    // Seconds per tick for each stream, so 1/1000 gives 0.001. Packets on a stream with no valid
    // time base are skipped.
    val timeBases = mutableMapOf<Int, Double>()
    // last is the furthest end time, in seconds, of packets that have a positive duration.
    // firstPresentation is the latest start of packets that have none.
    var last = 0.0
    var firstPresentation = Double.NEGATIVE_INFINITY
    for (line in reader.lineSequence()) {
        if (line.startsWith("#tb ")) {
            val stream = line.substring(4).substringBefore(':').trim().toIntOrNull()
            val base = line.substringAfter(':').trim().split('/')
            if (stream != null && base.size == 2) {
                val numerator = base[0].toLongOrNull()?.takeIf { it > 0L }
                val denominator = base[1].toLongOrNull()?.takeIf { it > 0L }
                if (numerator != null && denominator != null) timeBases[stream] = numerator.toDouble() / denominator.toDouble()
            }
        } else if (!line.startsWith('#')) {
            // At most five fields are split off, so trailing content stays in the last field. Only
            // columns 0, 2 and 3 are read.
            val columns = line.split(',', limit = 5)
            if (columns.size < 4) continue
            val base = timeBases[columns[0].trim().toIntOrNull()] ?: continue
            val presentation = columns[2].trim().toLongOrNull()?.times(base) ?: continue
            val duration = columns[3].trim().toLongOrNull()?.takeIf { it > 0L }
            // With pts 3000, duration 40 and base 0.001, the packet ends at 3.04 s.
            if (duration != null) last = maxOf(last, presentation + duration * base)
            else firstPresentation = maxOf(firstPresentation, presentation)
        }
    }
    // The latest end must exceed every duration-less start. The value is then kept only if it is
    // at least 1 ms and below Long.MAX_VALUE: 3.04 s gives 3040, and an input with no packets
    // gives null.
    return (if (last > firstPresentation) last * 1_000.0 else null)?.takeIf { it >= 1.0 && it < Long.MAX_VALUE.toDouble() }?.roundToLong()
}

/**
 * Converts what the engine can't read with FFmpeg: animated GIFs and Matroska/WebM, AVI or FLV
 * files become H.264/AAC MP4 (duration-less WebM recordings get their length from their packets),
 * and stills in other formats become PNG.
 */
class OpticMediaCodecs : OpticEngine.FormatConverter {

    /**
     * Files shorter than 12 bytes, including empty ones, return false before any signature is
     * compared.
     */
    override fun prefersOriginal(file: File): Boolean {
        val header = ByteArray(16)
        val read = RandomAccessFile(file, "r").use { it.read(header) }
        if (read < 12) return false
        // ISO-8859-1 maps each byte to exactly one char, so text indices line up with header
        // bytes.
        val text = String(header, Charsets.ISO_8859_1)
        return when {
            text.startsWith("GIF8") -> gifFrameCount(file) > 1
            header[0] == 0x1A.toByte() && header[1] == 0x45.toByte() && header[2] == 0xDF.toByte() && header[3] == 0xA3.toByte() -> true
            text.startsWith("RIFF") && text.substring(8, 12) == "AVI " -> true
            text.startsWith("FLV") -> true
            else -> false
        }
    }

    override suspend fun convert(
        file: File,
        directory: File,
        configuration: OpticConfiguration,
        onProgress: (Float) -> Unit,
    ): File? {
        // A failed probe, a missing stream list or the absence of any video stream returns null
        // before anything is converted.
        val info = inspect(listOf("-v", "error", "-hide_banner", "-print_format", "json", "-show_format", "-show_streams", "-i", file.path))
            ?: return null
        val streams = info.optJSONArray("streams") ?: return null
        val video = (0 until streams.length()).map(streams::getJSONObject).firstOrNull { it.optString("codec_type") == "video" }
            ?: return null
        val format = info.optJSONObject("format")
        val frames = video.optString("nb_frames").toLongOrNull()
        // A still needs a still-image codec, at most one frame (or no frame count at all), and a
        // container name without "gif". Any GIF container therefore takes the MP4 path.
        val still = video.optString("codec_name") in STILL_CODECS && (frames == null || frames <= 1L) &&
            format?.optString("format_name")?.contains("gif") != true
        if (still) {
            val output = File(directory, "converted.png")
            // Writes only the first video frame. An empty output file counts as failure.
            return output.takeIf { execute(listOf("-v", "error", "-y", "-i", file.path, "-frames:v", "1", output.path)) && it.length() > 0 }
        }
        // A missing or unparsable duration becomes NaN, which triggers packet measuring.
        var seconds = format?.optString("duration")?.toDoubleOrNull() ?: Double.NaN
        if (!seconds.isFinite() || seconds <= 0.0) {
            // Live recordings carry no duration: it is measured from their packets.
            val packets = File(directory, "packets.txt")
            try {
                if (execute(listOf("-v", "error", "-y", "-i", file.path, "-map", "0", "-c", "copy", "-f", "framecrc", packets.path))) {
                    // If measuring fails, seconds stays NaN or non-positive, and execute then
                    // transcodes without reporting progress.
                    seconds = packets.bufferedReader().use(::packetTimelineMillis)?.let { it / 1000.0 } ?: Double.NaN
                }
            } finally {
                // Runs whether measuring succeeded, failed or threw.
                packets.delete()
            }
        }
        val output = File(directory, "converted.mp4")
        // Maps the first video stream and, through the trailing "?", the first audio stream only
        // if one exists. The scale filter rounds width and height down to even numbers, so 641x361
        // becomes 640x360, as yuv420p requires.
        val arguments = listOf(
            "-v", "error", "-y", "-i", file.path,
            "-map", "0:v:0", "-map", "0:a:0?",
            "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
            "-c:v", "libx264", "-profile:v", "main", "-pix_fmt", "yuv420p", "-preset", "veryfast",
            "-c:a", "aac", "-movflags", "+faststart", output.path,
        )
        // The start and end nulls from execute are dropped here, so onProgress only ever sees
        // fractions.
        return output.takeIf { execute(arguments, seconds) { progress -> progress?.let(onProgress) } && it.length() > 0 }
    }

    private companion object {
        /**
         * Codec names, as the probe reports them, that count as single-image formats when at most
         * one frame is present.
         */
        val STILL_CODECS = setOf("png", "mjpeg", "bmp", "webp", "tiff", "gif", "jpeg2000", "pam", "ppm", "pgm", "pbm", "targa", "qoi", "jpegxl", "dds", "sgi", "xbm", "xwd")

        // Counts the image descriptors of a GIF, skipping its extension and data blocks.
        fun gifFrameCount(file: File): Int = file.inputStream().buffered().use { input ->
            val header = ByteArray(13)
            // The 13 bytes are the 6-byte signature plus the logical screen descriptor. Byte 10
            // holds its packed flags.
            if (input.read(header) != 13) return 0
            // A set global color table flag means 3 * 2^(n+1) bytes follow. For size bits 7, that
            // is 3 * 256 = 768 bytes.
            if (header[10].toInt() and 0x80 != 0) input.skip(3L * (1 shl ((header[10].toInt() and 7) + 1)))
            // Sub-blocks are length-prefixed. A zero length ends the chain, and -1 means the
            // stream ended.
            fun skipBlocks() {
                while (true) {
                    val size = input.read()
                    if (size <= 0) return
                    input.skip(size.toLong())
                }
            }
            var frames = 0
            while (true) {
                when (input.read()) {
                    // Extension introducer: reads the label byte, then skips the extension's data
                    // sub-blocks.
                    0x21 -> { input.read(); skipBlocks() }
                    0x2C -> {
                        // Counting stops at two, since callers only compare the count with one.
                        frames++
                        if (frames > 1) return frames
                        val descriptor = ByteArray(9)
                        if (input.read(descriptor) != 9) return frames
                        // Byte 8 of the image descriptor carries the local color table flag and
                        // size, which are skipped the same way as for the global table.
                        if (descriptor[8].toInt() and 0x80 != 0) input.skip(3L * (1 shl ((descriptor[8].toInt() and 7) + 1)))
                        // Reads past the LZW minimum code size byte that precedes the image data
                        // sub-blocks.
                        input.read()
                        skipBlocks()
                    }
                    else -> return frames
                }
            }
            @Suppress("UNREACHABLE_CODE") frames
        }
    }
}
