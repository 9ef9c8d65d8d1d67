/*
 * Copies the given video track, and the audio track if there is one, from the extractor into
 * primary.mp4 in the lease directory without re-encoding. The orientation hint is set before the
 * muxer starts. Samples are then copied in the extractor's order until it runs out, with a
 * cancellation check per sample. Oversized, partial, encrypted or short-read samples abort with an
 * OpticException, and the muxer is released in every case.
 */
package com.alnonix.opticengine.android

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import java.io.File
import java.nio.ByteBuffer

internal fun primaryTracks(
    extractor: MediaExtractor,
    lease: TempLease,
    video: Int,
    audio: Int?,
    rotation: Int?,
    job: Job,
): File {
    val output = File(lease.directory, "primary.mp4")
    val muxer = MediaMuxer(output.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    try {
        val source = extractor.getTrackFormat(video)
        // An explicit rotation wins; otherwise the source's KEY_ROTATION is used, else 0.
        muxer.setOrientationHint(
            rotation ?: if (source.containsKey(MediaFormat.KEY_ROTATION)) source.getInteger(MediaFormat.KEY_ROTATION) else 0,
        )
        // Maps extractor track index to muxer track index; selecting here limits the samples read
        // to these tracks.
        val destinations = listOfNotNull(video, audio).associateWith { index ->
            extractor.selectTrack(index)
            muxer.addTrack(extractor.getTrackFormat(index))
        }
        muxer.start()
        val info = MediaCodec.BufferInfo()
        // Starts at 64 KiB and is replaced by an exactly sized buffer when a larger sample
        // arrives; it never shrinks.
        var data = ByteBuffer.allocateDirect(65536)
        while (extractor.sampleTrackIndex >= 0) {
            job.ensureActive()
            val size = extractor.sampleSize
            // A negative size means no sample is available; 67108864 bytes is a 64 MiB cap per
            // sample.
            if (size < 0L || size > 67108864L) throw OpticException(OpticErrorCode.MEDIA_TOO_LARGE)
            if (extractor.sampleFlags and (MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME or MediaExtractor.SAMPLE_FLAG_ENCRYPTED) != 0) {
                throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
            }
            // Checked before clear() so the replacement is used for this read.
            if (data.capacity() < size) data = ByteBuffer.allocateDirect(size.toInt())
            data.clear()
            // A read that returns fewer bytes than sampleSize reported is rejected.
            if (extractor.readSampleData(data, 0) != size.toInt()) throw OpticException(OpticErrorCode.UNSUPPORTED_MEDIA)
            // The extractor's sync flag becomes the muxer's key-frame flag.
            info.set(0, size.toInt(), extractor.sampleTime, if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
            // getValue cannot miss, because only tracks in destinations were selected.
            muxer.writeSampleData(destinations.getValue(extractor.sampleTrackIndex), data, info)
            extractor.advance()
        }
        muxer.stop()
    } finally { muxer.release() }
    return output
}
