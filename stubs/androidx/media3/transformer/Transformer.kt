// Stand-in for androidx.media3:media3-transformer (Transformer), which Maven Central does not
// serve. It exports what needs no re-encoding: it trims MP4/QuickTime input at the video's sync
// samples and drops the audio or the video track by remuxing with org.mp4parser. Exports that
// would need a decoder and encoder (visual effects, active audio processors, a held frame, another
// video codec) end in onError with ERROR_CODE_ENCODING_FORMAT_UNSUPPORTED.
package androidx.media3.transformer

import android.content.Context
import android.util.Size
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.effect.MatrixTransformation
import androidx.media3.muxer.Muxer
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import org.mp4parser.boxes.sampleentry.AudioSampleEntry
import org.mp4parser.boxes.sampleentry.VisualSampleEntry
import org.mp4parser.muxer.Movie
import org.mp4parser.muxer.Track
import org.mp4parser.muxer.builder.DefaultMp4Builder
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.mp4parser.muxer.tracks.ClippedTrack

class Transformer private constructor(
    private val videoMimeType: String?,
    private val listeners: List<Listener>,
) {
    interface Listener {
        fun onCompleted(composition: Composition, exportResult: ExportResult) {}
        fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {}
    }

    class Builder(context: Context) {
        private var videoMimeType: String? = null
        private val listeners = ArrayList<Listener>()
        fun setPortraitEncodingEnabled(enabled: Boolean) = this
        fun setMuxerFactory(factory: Muxer.Factory) = this
        fun setEncoderFactory(factory: Codec.EncoderFactory) = this
        fun setVideoMimeType(mimeType: String) = apply { videoMimeType = mimeType }
        fun setAudioMimeType(mimeType: String) = this
        fun addListener(listener: Listener) = apply { listeners += listener }
        fun build() = Transformer(videoMimeType, CopyOnWriteArrayList(listeners))
    }

    @Volatile private var progress = -1
    @Volatile private var worker: Thread? = null

    fun start(editedMediaItem: EditedMediaItem, path: String) =
        start(Composition.Builder(EditedMediaItemSequence.withAudioAndVideoFrom(listOf(editedMediaItem))).build(), path)

    fun start(composition: Composition, path: String) {
        check(worker == null) { "Export already started" }
        progress = 0
        worker = Thread({
            try {
                val result = export(composition, File(path))
                progress = 100
                listeners.forEach { it.onCompleted(composition, result) }
            } catch (error: InterruptedException) {
                File(path).delete()
            } catch (error: Exception) {
                File(path).delete()
                val exception = error as? ExportException
                    ?: ExportException(error.message ?: "Export failed", error, ExportException.ERROR_CODE_MUXING_FAILED)
                listeners.forEach { it.onError(composition, ExportResult(0, 0), exception) }
            } finally {
                if (progress != 100) progress = -1
            }
        }, "Transformer").apply { isDaemon = true; start() }
    }

    fun getProgress(holder: ProgressHolder): Int {
        val current = progress
        if (current < 0) return PROGRESS_STATE_NOT_STARTED
        holder.progress = current
        return PROGRESS_STATE_AVAILABLE
    }

    fun cancel() {
        worker?.interrupt()
        worker = null
        progress = -1
    }

    private fun unsupported(what: String): Nothing =
        throw ExportException("$what needs re-encoding", null, ExportException.ERROR_CODE_ENCODING_FORMAT_UNSUPPORTED)

    private fun export(composition: Composition, output: File): ExportResult {
        val items = composition.sequences.flatMap { it.editedMediaItems }
        if (items.size != 1) unsupported("A composition of several items")
        val item = items.single()
        val path = item.mediaItem.localConfiguration?.uri?.path
            ?: throw ExportException("Only local files are read", null, ExportException.ERROR_CODE_IO_UNSPECIFIED)
        val source = try {
            MovieCreator.build(path)
        } catch (error: Exception) {
            throw ExportException("Unreadable input", error, ExportException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED)
        }
        try {
            val video = source.tracks.firstOrNull { it.handler == "vide" }
            val audio = source.tracks.firstOrNull { it.handler == "soun" }
            if (video != null && !item.removeVideo) checkVideo(video, item)
            if (audio != null && !item.removeAudio) checkAudio(audio, item)
            val clipping = item.mediaItem.clippingConfiguration
            val keptVideo = video?.takeUnless { item.removeVideo }
            // Cuts start at the sync sample at or before the requested start.
            val startSeconds = keptVideo?.let { syncStartSeconds(it, clipping.startPositionMs / 1000.0) }
                ?: (clipping.startPositionMs / 1000.0)
            val endSeconds = if (clipping.endPositionMs == C.TIME_END_OF_SOURCE) Double.MAX_VALUE else clipping.endPositionMs / 1000.0
            val movie = Movie()
            listOfNotNull(keptVideo, audio?.takeUnless { item.removeAudio }).forEach { track ->
                movie.addTrack(clipped(track, startSeconds, endSeconds))
            }
            if (movie.tracks.isEmpty()) unsupported("An export without tracks")
            progress = 50
            if (Thread.interrupted()) throw InterruptedException()
            FileOutputStream(output).use { stream -> DefaultMp4Builder().build(movie).writeContainer(stream.channel) }
            val durationMs = movie.tracks.maxOf { it.duration * 1000 / it.trackMetaData.timescale }
            return ExportResult(durationMs, output.length())
        } finally {
            source.tracks.forEach { it.close() }
        }
    }

    private fun checkVideo(track: Track, item: EditedMediaItem) {
        val entry = track.sampleEntries.firstOrNull() as? VisualSampleEntry ?: unsupported("This video")
        val mime = when (entry.type) {
            "avc1", "avc3" -> "video/avc"
            "hvc1", "hev1" -> "video/hevc"
            "mp4v" -> "video/mp4v-es"
            else -> entry.type
        }
        if (videoMimeType != null && videoMimeType != mime) unsupported("A change of video codec")
        val size = Size(entry.width, entry.height)
        for (effect in item.effects.videoEffects) {
            val identity = effect is MatrixTransformation &&
                effect.configure(size.width, size.height) == size && effect.getMatrix(0).isIdentity
            if (!identity) unsupported("A visual effect")
        }
    }

    private fun checkAudio(track: Track, item: EditedMediaItem) {
        val entry = track.sampleEntries.firstOrNull() as? AudioSampleEntry ?: return
        val format = AudioProcessor.AudioFormat(entry.sampleRate.toInt(), entry.channelCount, android.media.AudioFormat.ENCODING_PCM_16BIT)
        for (processor in item.effects.audioProcessors) {
            processor.configure(format)
            val active = processor.isActive()
            processor.reset()
            if (active) unsupported("An audio effect")
        }
    }

    private fun sampleTimes(track: Track): DoubleArray {
        val timescale = track.trackMetaData.timescale.toDouble()
        val times = DoubleArray(track.sampleDurations.size + 1)
        track.sampleDurations.forEachIndexed { index, duration -> times[index + 1] = times[index] + duration / timescale }
        return times
    }

    private fun syncStartSeconds(track: Track, start: Double): Double {
        val times = sampleTimes(track)
        val syncs = track.syncSamples ?: return times[times.indices.last { it < times.size - 1 && times[it] <= start }.coerceAtLeast(0)]
        return syncs.map { times[(it - 1).toInt()] }.lastOrNull { it <= start + 1e-6 } ?: 0.0
    }

    private fun clipped(track: Track, start: Double, end: Double): Track {
        val times = sampleTimes(track)
        val count = track.sampleDurations.size
        val from = (0 until count).firstOrNull { times[it] >= start - 1e-6 } ?: count
        val to = (0 until count).firstOrNull { times[it] >= end - 1e-6 } ?: count
        return ClippedTrack(track, from.toLong(), to.toLong())
    }

    companion object {
        const val PROGRESS_STATE_NOT_STARTED = 0
        const val PROGRESS_STATE_WAITING_FOR_AVAILABILITY = 1
        const val PROGRESS_STATE_AVAILABLE = 2
        const val PROGRESS_STATE_UNAVAILABLE = 3
    }
}
