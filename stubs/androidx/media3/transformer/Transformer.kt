// Stand-in for androidx.media3:media3-transformer (Transformer), which Maven Central does not
// serve. Without video effects it trims MP4/QuickTime input at the video's sync samples and drops
// the audio or the video track by remuxing with org.mp4parser. With video effects it decodes the
// H.264 frames with org.jcodec, applies each MatrixTransformation (and each effect that is also a
// (Bitmap) -> Bitmap function, the CPU form of a shader) on the CPU, encodes H.264 with org.jcodec
// and remuxes the audio beside it. What neither can do (active audio processors, a held frame,
// another video codec, other effects) ends in onError with ERROR_CODE_ENCODING_FORMAT_UNSUPPORTED.
package androidx.media3.transformer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Size
import androidx.media3.common.Effect
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.effect.MatrixTransformation
import androidx.media3.inspector.frame.FrameExtractor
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
import org.jcodec.api.FrameGrab
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.Codec as JCodec
import org.jcodec.common.Format as JFormat
import org.jcodec.common.io.NIOUtils
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.common.model.Rational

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
        /**
         * These four setters and the Builder's context are ignored, unlike Media3, where they set
         * portrait encoding, the muxer, the encoders and the audio MIME type.
         */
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
        // Listeners run on this background thread, unlike Media3, which calls them on the
        // application thread the Transformer was built on.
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

    /**
     * Only NOT_STARTED and AVAILABLE are ever returned here, while Media3 can also answer
     * WAITING_FOR_AVAILABILITY and UNAVAILABLE.
     */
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
        // Media3 exports compositions of several items and sequences, but here anything other than
        // exactly one item fails.
        if (items.size != 1) unsupported("A composition of several items")
        val item = items.single()
        // Only a URI path on the local file system is read, whereas Media3 loads any URI its data
        // sources support.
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
            val encode = video != null && !item.removeVideo && checkVideo(video, item)
            if (audio != null && !item.removeAudio) checkAudio(audio, item)
            val clipping = item.mediaItem.clippingConfiguration
            val keptVideo = video?.takeUnless { item.removeVideo }
            // Copied video starts at the sync sample at or before the requested start.
            val startSeconds = keptVideo?.takeUnless { encode }?.let { syncStartSeconds(it, clipping.startPositionMs / 1000.0) }
                ?: (clipping.startPositionMs / 1000.0)
            val endSeconds = if (clipping.endPositionMs == C.TIME_END_OF_SOURCE) Double.MAX_VALUE else clipping.endPositionMs / 1000.0
            val movie = Movie()
            var encoded: Movie? = null
            val temporary = File(output.path + ".video")
            try {
                if (encode) {
                    encodeVideo(path, checkNotNull(video), item.effects.videoEffects, startSeconds, endSeconds, temporary)
                    encoded = MovieCreator.build(temporary.path)
                    movie.addTrack(encoded.tracks.first { it.handler == "vide" })
                } else {
                    keptVideo?.let { movie.addTrack(clipped(it, startSeconds, endSeconds)) }
                }
                audio?.takeUnless { item.removeAudio }?.let { movie.addTrack(clipped(it, startSeconds, endSeconds)) }
                if (movie.tracks.isEmpty()) unsupported("An export without tracks")
                if (Thread.interrupted()) throw InterruptedException()
                FileOutputStream(output).use { stream -> DefaultMp4Builder().build(movie).writeContainer(stream.channel) }
                val durationMs = movie.tracks.maxOf { it.duration * 1000 / it.trackMetaData.timescale }
                return ExportResult(durationMs, output.length())
            } finally {
                encoded?.tracks?.forEach { it.close() }
                temporary.delete()
            }
        } finally {
            source.tracks.forEach { it.close() }
        }
    }

    // Decodes the frames from [start] to [end], applies the effects and encodes them into [target].
    private fun encodeVideo(path: String, track: Track, effects: List<Effect>, start: Double, end: Double, target: File) {
        val samples = track.sampleDurations.size
        val seconds = track.duration.toDouble() / track.trackMetaData.timescale
        // Frames are encoded at one constant rate, the track's average, unlike Media3, which keeps
        // each frame's own timestamp. For example, 300 samples over 10 s give 30000/1000.
        val rate = Rational.R((samples / seconds * 1000).toInt().coerceAtLeast(1), 1000)
        val total = ((minOf(end, seconds) - start) * samples / seconds).coerceAtLeast(1.0)
        NIOUtils.readableChannel(File(path)).use { input ->
            NIOUtils.writableChannel(target).use { out ->
                val grab = FrameGrab.createFrameGrab(input)
                if (start > 0) grab.seekToSecondPrecise(start)
                val encoder = SequenceEncoder(out, rate, JFormat.MOV, JCodec.H264, null)
                var frames = 0
                while (true) {
                    if (Thread.interrupted()) throw InterruptedException()
                    val decoded = grab.nativeFrameWithMetadata ?: break
                    if (decoded.timestamp >= end - 1e-6) break
                    var frame = FrameExtractor.toBitmap(decoded.picture)
                    for (effect in effects) frame = applyEffect(effect, frame)
                    encoder.encodeNativeFrame(toPicture(frame))
                    frame.recycle()
                    frames++
                    progress = (frames * 99 / total).toInt().coerceIn(0, 99)
                }
                if (frames == 0) unsupported("A clip without frames")
                encoder.finish()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun applyEffect(effect: Effect, frame: Bitmap): Bitmap {
        if (effect !is MatrixTransformation) return (effect as (Bitmap) -> Bitmap)(frame).also { if (it !== frame) frame.recycle() }
        val size = effect.configure(frame.width, frame.height)
        // The effect's matrix works in normalised device coordinates (-1..1, y up) on both sides.
        val toDevice = Matrix().apply { setTranslate(-frame.width / 2f, -frame.height / 2f); postScale(2f / frame.width, -2f / frame.height) }
        val toPixels = Matrix().apply { setScale(size.width / 2f, -size.height / 2f); postTranslate(size.width / 2f, size.height / 2f) }
        // The matrix is always taken at presentation time 0, so a transformation that changes over
        // time stays fixed, unlike Media3, which asks for it at each frame's time.
        val matrix = Matrix(toDevice).apply { postConcat(effect.getMatrix(0)); postConcat(toPixels) }
        val out = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        Canvas(out).apply { drawColor(android.graphics.Color.BLACK); drawBitmap(frame, matrix, Paint(Paint.FILTER_BITMAP_FLAG)) }
        frame.recycle()
        return out
    }

    private fun toPicture(frame: Bitmap): Picture {
        val width = frame.width and 1.inv()
        val height = frame.height and 1.inv()
        val pixels = IntArray(width * height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, width, height)
        val picture = Picture.create(width, height, ColorSpace.RGB)
        val data = picture.getPlaneData(0)
        for (i in pixels.indices) {
            data[i * 3] = (((pixels[i] shr 16) and 0xFF) - 128).toByte()
            data[i * 3 + 1] = (((pixels[i] shr 8) and 0xFF) - 128).toByte()
            data[i * 3 + 2] = ((pixels[i] and 0xFF) - 128).toByte()
        }
        return picture
    }

    /** Whether the effects need the video re-encoded; throws what can't be done. */
    private fun checkVideo(track: Track, item: EditedMediaItem): Boolean {
        val entry = track.sampleEntries.firstOrNull() as? VisualSampleEntry ?: unsupported("This video")
        val mime = when (entry.type) {
            "avc1", "avc3" -> "video/avc"
            "hvc1", "hev1" -> "video/hevc"
            "mp4v" -> "video/mp4v-es"
            else -> entry.type
        }
        // Media3 re-encodes to a requested video MIME type, but here any request other than the
        // input's own codec fails.
        if (videoMimeType != null && videoMimeType != mime) unsupported("A change of video codec")
        val size = Size(entry.width, entry.height)
        var encode = false
        for (effect in item.effects.videoEffects) {
            val identity = effect is MatrixTransformation &&
                effect.configure(size.width, size.height) == size && effect.getMatrix(0).isIdentity
            if (identity) continue
            if (effect !is MatrixTransformation && effect !is Function1<*, *>) unsupported("This visual effect")
            // Only H.264 input can be re-encoded and the output is always H.264, whereas Media3
            // also encodes other codecs the device supports.
            if (mime != "video/avc") unsupported("Encoding $mime")
            encode = true
        }
        return encode
    }

    private fun checkAudio(track: Track, item: EditedMediaItem) {
        val entry = track.sampleEntries.firstOrNull() as? AudioSampleEntry ?: return
        val format = AudioProcessor.AudioFormat(entry.sampleRate.toInt(), entry.channelCount, android.media.AudioFormat.ENCODING_PCM_16BIT)
        for (processor in item.effects.audioProcessors) {
            processor.configure(format)
            val active = processor.isActive()
            processor.reset()
            // Active audio processors are not applied as in Media3 but end the export with an
            // error.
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
