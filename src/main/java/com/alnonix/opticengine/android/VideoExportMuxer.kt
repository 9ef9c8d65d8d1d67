package com.alnonix.opticengine.android

import androidx.media3.muxer.b
import androidx.media3.transformer.t
import java.nio.ByteBuffer

// Muxer factory that drops audio at or after durationUs and ends the audio track exactly there.
internal fun durationBoundedMuxer(durationUs: Long): b.a {
    val inner = t.a().b(durationUs)
    return object : b.a by inner {
        override fun create(path: String): b {
            val writer = inner.create(path)
            return object : b by writer {
                private var audioTrack = -1
                private var lastAudioTime: Long? = null
                private var audioPacketDurationUs = 0L
                private var reachedTimeLimit = false

                override fun addTrack(format: androidx.media3.common.b): Int {
                    val track = writer.addTrack(format)
                    if (format.p == "audio/mp4a-latm") {
                        audioTrack = track
                        // An AAC frame holds 1024 samples.
                        if (format.L > 0)
                            audioPacketDurationUs = 1_024_000_000L / format.L
                    }
                    return track
                }

                override fun writeSampleData(
                    trackIndex: Int,
                    data: ByteBuffer,
                    info: androidx.media3.muxer.a,
                ) {
                    if (trackIndex == audioTrack && info.b > 0) {
                        if (info.a >= durationUs) {
                            reachedTimeLimit = true
                            return
                        }
                        lastAudioTime?.let { last ->
                            val inferred = info.a - last
                            if (inferred > 0) audioPacketDurationUs = inferred
                        }
                        lastAudioTime = info.a
                    }
                    writer.writeSampleData(trackIndex, data, info)
                }

                override fun close() {
                    try {
                        val lastTime = lastAudioTime ?: return
                        val reachesLimit = lastTime > durationUs - audioPacketDurationUs
                        // AAC packets can only start before the boundary, so end the
                        // audio track with an empty end-of-stream sample at the limit.
                        if (reachedTimeLimit || reachesLimit) {
                            writer.writeSampleData(
                                audioTrack,
                                ByteBuffer.allocate(0),
                                androidx.media3.muxer.a(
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
