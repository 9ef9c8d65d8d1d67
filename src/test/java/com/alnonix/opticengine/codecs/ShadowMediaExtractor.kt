// Stand-in for the device's media extractor (android.media.MediaExtractor, whose native part is
// absent under Robolectric and whose built-in shadow knows no real files): robolectric.properties
// names this shadow, which reads MP4/MOV files with mp4parser: the tracks' formats and their
// samples in decode order, with size, presentation time, sync flag and data.
package com.alnonix.opticengine.codecs

import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import org.mp4parser.boxes.iso14496.part15.AvcConfigurationBox
import org.mp4parser.boxes.iso14496.part15.HevcConfigurationBox
import org.mp4parser.boxes.sampleentry.AudioSampleEntry
import org.mp4parser.boxes.sampleentry.VisualSampleEntry
import org.mp4parser.muxer.FileRandomAccessSourceImpl
import org.mp4parser.muxer.Track
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Only tracks with a known sample-entry type are exposed, so every track index here counts within
 * that filtered list.
 */
@Implements(MediaExtractor::class)
class ShadowMediaExtractor {
    /**
     * Per-track read state: the samples' timing tables, the sync set and a cursor to the next
     * sample to hand out.
     */
    private class Source(val track: Track, val mime: String) {
        /**
         * Ticks per second of this track's time values.
         */
        val timescale = track.trackMetaData.timescale
        /**
         * The 1-based sync sample numbers become 0-based indices. A null set means the track lists
         * none, and every sample is then treated as sync.
         */
        val sync = track.syncSamples?.map { (it - 1).toInt() }?.toSet()
        /** Decode time of each sample in the track's timescale, then its presentation offset. */
        val decodeTimes = LongArray(track.samples.size).also { times ->
            var time = 0L
            // Each sample's decode time is the sum of all earlier durations: durations 512, 512,
            // 512 give 0, 512, 1024. The index check ignores durations beyond the sample count.
            track.sampleDurations.forEachIndexed { index, duration -> if (index < times.size) times[index] = time; time += duration }
        }
        /**
         * Each run of the composition entries repeats its offset for that many samples. Samples
         * not covered, or tracks without entries, keep offset 0.
         */
        val offsets = LongArray(track.samples.size).also { offsets ->
            var index = 0
            track.compositionTimeEntries?.forEach { entry ->
                repeat(entry.count) { if (index < offsets.size) offsets[index++] = entry.offset.toLong() }
            }
        }
        /** The NAL length field of AVC/HEVC samples, which the device hands on as start codes. */
        val nalLengthSize = track.sampleEntries.firstNotNullOfOrNull { entry ->
            entry.boxes.firstNotNullOfOrNull {
                // The length field size comes from the first avcC or hvcC box found; other tracks
                // get null.
                when (it) {
                    is AvcConfigurationBox -> it.lengthSizeMinusOne + 1
                    is HevcConfigurationBox -> it.lengthSizeMinusOne + 1
                    else -> null
                }
            }
        }
        /**
         * Index of the next sample to return. It equals the sample count once the track is used
         * up.
         */
        var cursor = 0

        /**
         * Multiplies before dividing to keep precision: 12800 ticks at timescale 12800 give
         * 1,000,000 µs.
         */
        fun microseconds(value: Long): Long = value * 1_000_000L / timescale
        /**
         * Decode time of the cursor's sample. Callers must first check that the cursor is still
         * within range.
         */
        fun decodeTime(): Long = microseconds(decodeTimes[cursor])
    }

    /**
     * Kept only so release can close it.
     */
    private var file: RandomAccessFile? = null
    private var sources: List<Source> = emptyList()
    /**
     * Insertion order decides ties in getSampleTrackIndex, and selecting a track twice adds it
     * only once.
     */
    private val selected = linkedSetOf<Int>()

    @Implementation
    fun setDataSource(path: String) {
        val input = RandomAccessFile(path, "r")
        file = input
        // mp4parser reads the movie from the open channel, and tracks whose type mime() does not
        // know are dropped.
        sources = MovieCreator.build(input.channel, FileRandomAccessSourceImpl(input), path).tracks
            .mapNotNull { track -> mime(track)?.let { Source(track, it) } }
    }

    /**
     * Maps the first sample entry's four-character type to a platform MIME type. Any other type
     * gives null.
     */
    private fun mime(track: Track): String? = when (track.sampleEntries.firstOrNull()?.type) {
        "avc1", "avc3" -> MediaFormat.MIMETYPE_VIDEO_AVC
        "hvc1", "hev1" -> MediaFormat.MIMETYPE_VIDEO_HEVC
        "mp4v" -> MediaFormat.MIMETYPE_VIDEO_MPEG4
        "s263" -> MediaFormat.MIMETYPE_VIDEO_H263
        "vp09" -> MediaFormat.MIMETYPE_VIDEO_VP9
        "av01" -> MediaFormat.MIMETYPE_VIDEO_AV1
        "mp4a" -> MediaFormat.MIMETYPE_AUDIO_AAC
        "Opus" -> MediaFormat.MIMETYPE_AUDIO_OPUS
        "ac-3" -> MediaFormat.MIMETYPE_AUDIO_AC3
        "ec-3" -> MediaFormat.MIMETYPE_AUDIO_EAC3
        "samr" -> MediaFormat.MIMETYPE_AUDIO_AMR_NB
        "sawb" -> MediaFormat.MIMETYPE_AUDIO_AMR_WB
        else -> null
    }

    @Implementation
    fun getTrackCount(): Int = sources.size

    /**
     * The format carries the MIME type, the duration in µs, and either the picture size or the
     * sample rate and channel count. Only AVC tracks also get codec-specific data (SPS in csd-0,
     * PPS in csd-1).
     */
    @Implementation
    fun getTrackFormat(index: Int): MediaFormat {
        val source = sources[index]
        val format = MediaFormat()
        format.setString(MediaFormat.KEY_MIME, source.mime)
        format.setLong(MediaFormat.KEY_DURATION, source.microseconds(source.track.duration))
        when (val entry = source.track.sampleEntries.first()) {
            is VisualSampleEntry -> {
                format.setInteger(MediaFormat.KEY_WIDTH, entry.width)
                format.setInteger(MediaFormat.KEY_HEIGHT, entry.height)
                entry.boxes.filterIsInstance<AvcConfigurationBox>().firstOrNull()?.let { avc ->
                    format.setByteBuffer("csd-0", startCodes(avc.sequenceParameterSets))
                    format.setByteBuffer("csd-1", startCodes(avc.pictureParameterSets))
                }
            }
            is AudioSampleEntry -> {
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, entry.sampleRate.toInt())
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, entry.channelCount)
            }
        }
        return format
    }

    /**
     * Joins parameter sets, each preceded by the 4-byte value 1 (00 00 00 01), the start-code form
     * the decoder reads.
     */
    private fun startCodes(units: List<ByteBuffer>): ByteBuffer {
        val joined = ByteBuffer.allocate(units.sumOf { it.remaining() + 4 })
        // duplicate() leaves the position of the parameter-set buffers from mp4parser untouched.
        units.forEach { joined.putInt(1).put(it.duplicate()) }
        // flip readies the joined buffer for reading from 0. The cast keeps the ByteBuffer type
        // where flip is declared on Buffer.
        return joined.flip() as ByteBuffer
    }

    @Implementation
    fun selectTrack(index: Int) {
        require(index in sources.indices)
        sources[index].cursor = 0
        selected += index
    }

    @Implementation
    fun unselectTrack(index: Int) {
        selected -= index
    }

    /**
     * The mode is ignored: each selected track moves to the last sync sample whose decode time is
     * at or before timeUs, or to sample 0 if none is. At 25 fps with a sync every 25 samples,
     * seeking to 1.5 s lands on sample 25.
     */
    @Implementation
    fun seekTo(timeUs: Long, mode: Int) {
        for (index in selected) {
            val source = sources[index]
            var target = 0
            for (sample in source.decodeTimes.indices) {
                if (source.microseconds(source.decodeTimes[sample]) > timeUs) break
                if (source.sync == null || sample in source.sync) target = sample
            }
            source.cursor = target
        }
    }

    /** The selected track whose next sample comes first in decode order, or -1 at the end. */
    @Implementation
    fun getSampleTrackIndex(): Int =
        selected.filter { sources[it].cursor < sources[it].decodeTimes.size }.minByOrNull { sources[it].decodeTime() } ?: -1

    /**
     * The source whose sample comes next, or null once every selected track is used up.
     */
    private fun current(): Source? = getSampleTrackIndex().takeIf { it >= 0 }?.let { sources[it] }

    @Implementation
    fun getSampleSize(): Long = current()?.let { it.track.samples[it.cursor].size } ?: -1L

    /**
     * Presentation time in µs is the decode time plus the composition offset.
     */
    @Implementation
    fun getSampleTime(): Long = current()?.let { it.microseconds(it.decodeTimes[it.cursor] + it.offsets[it.cursor]) } ?: -1L

    @Implementation
    fun getSampleFlags(): Int {
        val source = current() ?: return -1
        // Unknown sync information counts as sync. Past the end, the result is -1.
        return if (source.sync == null || source.cursor in source.sync) MediaExtractor.SAMPLE_FLAG_SYNC else 0
    }

    /**
     * Copies the current sample to the buffer at offset, without moving the cursor.
     */
    @Implementation
    fun readSampleData(buffer: ByteBuffer, offset: Int): Int {
        val source = current() ?: return -1
        val data = source.track.samples[source.cursor].asByteBuffer().duplicate()
        val size = data.remaining()
        val start = offset
        buffer.position(offset)
        buffer.put(data)
        // With 4-byte NAL lengths, each length is overwritten in place by a start code of the same
        // size, so the sample keeps its size. A sample of [00 00 00 05][5 bytes][00 00 00 03][3
        // bytes] is rewritten at positions 0 and 9. Other length sizes are copied as they are.
        if (source.nalLengthSize == 4) {
            var position = start
            while (position + 4 <= start + size) {
                val length = buffer.getInt(position)
                buffer.putInt(position, 1)
                position += 4 + length
            }
        }
        // Position and limit frame exactly the copied sample for the caller.
        buffer.position(offset)
        buffer.limit(offset + size)
        return size
    }

    @Implementation
    fun advance(): Boolean {
        val source = current() ?: return false
        source.cursor += 1
        return getSampleTrackIndex() >= 0
    }

    @Implementation
    fun release() {
        sources.forEach { it.track.close() }
        sources = emptyList()
        selected.clear()
        file?.close()
        file = null
    }
}
