/*
 * Checks that a downloaded file is well-formed media and throws FetchException with INVALID_MEDIA
 * through invalid() on any failure. validate runs AndroidMediaValidatorMediaCheck on the IO
 * dispatcher and passes it this validator, which gives it access to the helpers below.
 * inspectMovie walks the top-level boxes of an MP4 or QuickTime container. validateAudio runs that
 * walk first, then reads every sample of every track through MediaExtractor. verifyImageEnd checks
 * the fixed trailer bytes of JPEG, PNG and GIF files. Both long loops check for coroutine
 * cancellation on each pass.
 */
package com.alnonix.fetchengine.android

import android.media.MediaExtractor
import android.media.MediaFormat
import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchException
import com.alnonix.fetchengine.MediaKind
import com.alnonix.fetchengine.MediaValidator
import com.alnonix.fetchengine.ValidatedMedia
import java.io.File
import java.io.RandomAccessFile
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class AndroidMediaValidator : MediaValidator {

    override suspend fun validate(file: File, kind: MediaKind, requiresAudio: Boolean): ValidatedMedia =
        withContext(Dispatchers.IO, AndroidMediaValidatorMediaCheck(kind, file, this, requiresAudio))

    internal fun invalid(): Nothing = throw FetchException(FetchErrorCode.INVALID_MEDIA)

    internal suspend fun validateAudio(file: File) {
        // Audio must still sit in a valid movie container with moov and mdat; the ValidatedMedia
        // returned here is ignored.
        inspectMovie(file)
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(file.path)
            if (extractor.trackCount == 0) invalid()
            // One SampleBuffer serves every track and sample, and prepare is asked for a buffer of
            // each sample's reported size.
            val wholeTrackMemory = SampleBuffer()
            repeat(extractor.trackCount) { index ->
                val format = extractor.getTrackFormat(index)
                val mime = format.getString(MediaFormat.KEY_MIME).orEmpty()
                // Every track must be audio, so a file with any video or other track is rejected.
                if (!mime.startsWith("audio/")) invalid()
                if (!format.containsKey(MediaFormat.KEY_DURATION) || format.getLong(MediaFormat.KEY_DURATION) <= 0L) invalid()
                var samples = 0
                // Only this track is selected, so sampleTrackIndex turns negative at its end;
                // seeking to zero starts each track from its beginning.
                extractor.selectTrack(index)
                extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                while (extractor.sampleTrackIndex >= 0) {
                    currentCoroutineContext().ensureActive()
                    val expectedSize = extractor.sampleSize
                    val buffer = wholeTrackMemory.prepare(expectedSize)
                    // An encrypted sample, or a read whose byte count differs from sampleSize,
                    // fails the whole file.
                    if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_ENCRYPTED != 0 ||
                        extractor.readSampleData(buffer, 0).toLong() != expectedSize
                    ) invalid()
                    samples += 1
                    extractor.advance()
                }
                if (samples == 0) invalid()
                // Unselecting keeps this track's samples out of the next track's loop.
                extractor.unselectTrack(index)
            }
        } finally {
            // Release sits in finally, so the native extractor is freed even when invalid()
            // throws.
            extractor.release()
        }
    }

    internal fun verifyImageEnd(file: File, mime: String) {
        // Any other mime passes unchecked. The PNG suffix is the final IEND chunk: a zero length,
        // the type and its CRC.
        val suffix = when (mime) {
            "image/jpeg" -> byteArrayOf(0xFF.toByte(), 0xD9.toByte())
            "image/png" -> byteArrayOf(0, 0, 0, 0, 'I'.code.toByte(), 'E'.code.toByte(), 'N'.code.toByte(), 'D'.code.toByte(), 0xAE.toByte(), 0x42.toByte(), 0x60.toByte(), 0x82.toByte())
            "image/gif" -> byteArrayOf(0x3B)
            else -> return
        }
        RandomAccessFile(file, "r").use { raf ->
            if (raf.length() < suffix.size) invalid()
            raf.seek(raf.length() - suffix.size)
            val tail = ByteArray(suffix.size)
            raf.readFully(tail)
            if (!tail.contentEquals(suffix)) invalid()
        }
    }

    internal suspend fun inspectMovie(file: File): ValidatedMedia = RandomAccessFile(file, "r").use { raf ->
        var offset = 0L
        var totalBoxes = 0
        var ft: Int? = null
        var hasMoov = false
        var hasMdat = false
        while (offset < raf.length()) {
            currentCoroutineContext().ensureActive()
            totalBoxes += 1
            // The box cap and the 8-byte minimum stop endless walks over tiny boxes and reads past
            // a truncated header.
            if (totalBoxes > 100_000 || raf.length() - offset < 8) invalid()
            raf.seek(offset)
            // The size is read as unsigned, so 0xFFFFFFFF becomes 4294967295 rather than -1.
            var size = raf.readInt().toUInt().toLong()
            val type = ByteArray(4)
            raf.readFully(type)
            var header = 8
            // A size of 0 means the box runs to end of file, and 1 means a 64-bit size follows the
            // type, giving a 16-byte header.
            if (size == 0L) {
                size = raf.length() - offset
            } else if (size == 1L) {
                if (raf.length() - offset < 16) invalid()
                header = 16
                size = raf.readLong()
            }
            // Requiring at least the header size ensures offset always advances and rejects
            // negative 64-bit sizes.
            if (size < header || size > raf.length() - offset) invalid()
            when (type.toString(Charsets.ISO_8859_1)) {
                "ftyp" -> { if (ft == null) { if (size - header < 8) invalid(); ft = raf.readInt() } }
                "mdat" -> if (size > header) hasMdat = true
                "moov" -> hasMoov = true
            }
            offset += size
        }
        if (!hasMoov || !hasMdat) invalid()
        // Any major brand other than QuickTime's "qt  " is treated as MP4; no ftyp at all means QuickTime.
        if (ft != null && ft != 0x71742020) {
            ValidatedMedia(MediaKind.VIDEO, "mp4", "video/mp4")
        } else {
            ValidatedMedia(MediaKind.VIDEO, "mov", "video/quicktime")
        }
    }

}
