/*
 * Muxes a video file and an audio file into one MP4 under a byte cap. The audio is validated
 * first. Then one MediaExtractor per input is opened, and its tracks of the matching kind are
 * selected and added to a MediaMuxer. After start, every sample of the video input is copied
 * before any of the audio input. Cancellation and FetchException propagate, and any other
 * exception is rejected through validator.invalid. finally releases the muxer and every extractor
 * created.
 */
package com.alnonix.fetchengine.android

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchException
import com.alnonix.fetchengine.MediaAssembler
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Joins a video-only MP4 and a separate audio file into one MP4 with [MediaMuxer], after the
 * audio passes [AndroidMediaValidator.validateAudio].
 */
internal class AndroidMediaAssembler(
    private val validator: AndroidMediaValidator,
) : MediaAssembler {

    override suspend fun assemble(video: File, audio: File, destination: File, maximumBytes: Long) = withContext(Dispatchers.IO) {
        validator.validateAudio(audio)
        // Each extractor is listed before setDataSource, so finally releases it even if opening
        // that input throws.
        val sources = mutableListOf<Pair<MediaExtractor, String>>()
        var muxer: MediaMuxer? = null
        try {
            listOf(video to "video/", audio to "audio/").forEach { (file, prefix) ->
                sources += MediaExtractor() to prefix
                sources.last().first.setDataSource(file.path)
            }
            val output = MediaMuxer(destination.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).also { muxer = it }
            // Extractor track index to muxer track index, per source.
            val tracks = sources.map { (extractor, prefix) ->
                val mapping = (0 until extractor.trackCount).filter { index ->
                    extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME).orEmpty().startsWith(prefix)
                }.associateWith { index ->
                    extractor.selectTrack(index)
                    // Maps each extractor track index to the muxer's new index. For example, a
                    // video file with track 0 and an audio file with track 0 give the maps {0 to
                    // 0} and {0 to 1}.
                    output.addTrack(extractor.getTrackFormat(index))
                }
                // An input with no track of its kind rejects the whole assembly.
                if (mapping.isEmpty()) validator.invalid()
                mapping
            }
            output.start()
            val buffer = SampleBuffer()
            val info = MediaCodec.BufferInfo()
            var written = 0L
            sources.forEachIndexed { source, (extractor, _) ->
                while (extractor.sampleTrackIndex >= 0) {
                    currentCoroutineContext().ensureActive()
                    val sample = buffer.prepare(extractor.sampleSize)
                    val size = extractor.readSampleData(sample, 0)
                    if (size < 0) break
                    // The total runs across both inputs and counts sample bytes only: with
                    // maximumBytes 100, samples of 60 and 50 bytes stop at the second.
                    written += size
                    if (written > maximumBytes) throw FetchException(FetchErrorCode.FILE_TOO_LARGE)
                    val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                    info.set(0, size, extractor.sampleTime, flags)
                    output.writeSampleData(tracks[source].getValue(extractor.sampleTrackIndex), sample, info)
                    extractor.advance()
                }
            }
            output.stop()
        } catch (error: CancellationException) {
            throw error
        } catch (error: FetchException) {
            throw error
        } catch (_: Exception) {
            validator.invalid()
        } finally {
            try {
                muxer?.release()
            } catch (_: Exception) {
                // A muxer that failed to stop also fails to release; the output is rejected above.
            }
            sources.forEach { it.first.release() }
        }
        // The finished file also carries container data beyond the sample bytes, so its length is
        // checked again.
        if (destination.length() > maximumBytes) throw FetchException(FetchErrorCode.FILE_TOO_LARGE)
    }
}
