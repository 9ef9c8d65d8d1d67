/*
 * Wraps the framework muxer factory so an export stops at durationUs. The inner factory is given
 * that limit for video, and audio is trimmed here. Each created muxer passes every call to the
 * inner writer except addTrack, writeSampleData and close. addTrack records the AAC track and an
 * estimated packet length. writeSampleData drops audio at or past the limit and refines the
 * estimate. close then uses both to decide whether to add an end-of-stream marker at the limit
 * before closing the writer.
 */
package com.alnonix.opticengine.android

import androidx.media3.common.Format
import androidx.media3.muxer.BufferInfo
import androidx.media3.muxer.Muxer
import androidx.media3.transformer.FrameworkMuxer
import java.nio.ByteBuffer

// Muxer factory that drops audio at or after durationUs and ends the audio track exactly there.
internal fun durationBoundedMuxer(durationUs: Long): Muxer.Factory {
    val inner = FrameworkMuxer.Factory().setVideoDurationUs(durationUs)
    return object : Muxer.Factory by inner {
        override fun create(path: String): Muxer {
            val writer = inner.create(path)
            return object : Muxer by writer {
                // Stays -1 until an AAC track is added, so before then no audio packet is tracked
                // or dropped.
                private var audioTrack = -1
                private var lastAudioTime: Long? = null
                // Stays zero when the sample rate is unknown; close can then end the track only
                // after a packet was dropped, because every kept packet starts below durationUs.
                private var audioPacketDurationUs = 0L
                private var reachedTimeLimit = false

                override fun addTrack(format: Format): Int {
                    val track = writer.addTrack(format)
                    if (format.sampleMimeType == "audio/mp4a-latm") {
                        audioTrack = track
                        // An AAC frame holds 1024 samples.
                        if (format.sampleRate > 0)
                            // At 48000 Hz this gives 1024000000 / 48000 = 21333 µs per packet.
                            audioPacketDurationUs = 1_024_000_000L / format.sampleRate
                    }
                    return track
                }

                override fun writeSampleData(
                    trackIndex: Int,
                    data: ByteBuffer,
                    info: BufferInfo,
                ) {
                    if (trackIndex == audioTrack && info.size > 0) {
                        // Packets at or past the limit are never written; the flag makes close add
                        // the end marker.
                        if (info.presentationTimeUs >= durationUs) {
                            reachedTimeLimit = true
                            return
                        }
                        // The actual gap between consecutive packets replaces the sample-rate
                        // estimate whenever that gap is positive.
                        lastAudioTime?.let { last ->
                            val inferred = info.presentationTimeUs - last
                            if (inferred > 0) audioPacketDurationUs = inferred
                        }
                        lastAudioTime = info.presentationTimeUs
                    }
                    writer.writeSampleData(trackIndex, data, info)
                }

                override fun close() {
                    try {
                        // If no audio was written, nothing is added; the finally block still
                        // closes the writer.
                        val lastTime = lastAudioTime ?: return
                        // True when the last packet runs past the limit, e.g. with durationUs
                        // 10000000 and packets of 21333 µs, a packet at 9990000 is past 9978667.
                        val reachesLimit = lastTime > durationUs - audioPacketDurationUs
                        // AAC packets can only start before the boundary, so end the
                        // audio track with an empty end-of-stream sample at the limit.
                        if (reachedTimeLimit || reachesLimit) {
                            writer.writeSampleData(
                                audioTrack,
                                ByteBuffer.allocate(0),
                                BufferInfo(
                                    durationUs,
                                    0,
                                    4,
                                ),
                            )
                        }
                    } finally {
                        writer.close()
                    }
                }
            }
        }
    }
}
