package com.alnonix.opticengine.android

import android.content.Context
import android.media.metrics.LogSessionId
import android.net.Uri
import androidx.media3.common.Format
import androidx.media3.common.ColorInfo
import androidx.media3.effect.ScaleAndRotateTransformation
import androidx.media3.transformer.AudioEncoderSettings
import androidx.media3.transformer.Codec
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.EncoderUtil
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.MediaEdits
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TrimState
import com.alnonix.opticengine.core.VideoExportPreset
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * One Media3 Transformer encode pass: composes the picture effects ([TransformVideoEffect] +
 * [OpticVideoEffect]) and an optional mirror, sets up the audio path (gain, muting, and a
 * second audio sequence when a held frame carries audio), starts the export, reports progress
 * every 250 ms and suspends until the export completes or fails. On every exit the progress
 * job is cancelled and `cancel()` is called on the transformer; failures are rethrown.
 */
internal class VideoExportEncodePass(
    private val context: Context,
    private val preset: VideoExportPreset,
    private val size: PixelSize,
    private val uprightPortrait: Boolean,
    private val durationMillis: Long,
    private val mime: String,
    private val edits: MediaEdits,
    private val input: File,
    private val heldFrame: VideoExport.HeldFrame?,
    private val output: File,
    private val mirrored: Boolean,
    private val options: ExportOptions,
    private val color: SdrVideoColor,
    private val onProgress: (Float?) -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val completion = CompletableDeferred<Unit>()
        val videoPipeline = DefaultEncoderFactory.Builder(context)
            .setVideoEncoderSelector { c -> EncoderUtil.getSupportedEncoders(c) }
        val videoEncoderSettings = VideoEncoderSettings.Builder()
            .also { if (!edits.trim.isIdentity) it.setiFrameIntervalSeconds(0f) }
            .setBitrate(preset.targetBitrate(max(size.width, size.height)))
        val encoder = videoPipeline
            .setRequestedVideoEncoderSettings(videoEncoderSettings.build())
            .setRequestedAudioEncoderSettings(
                AudioEncoderSettings.Builder()
                    .setBitrate(if (preset == VideoExportPreset.SOCIAL) 128_000 else 256_000)
                    .build(),
            ).build()
        val transformer = Transformer.Builder(context)
            .setPortraitEncodingEnabled(uprightPortrait)
            // Muxer bounded to the clip duration, given in microseconds.
            .setMuxerFactory(durationBoundedMuxer(Math.multiplyExact(durationMillis, 1_000L)))
            // Video formats get their color field replaced before reaching the encoder;
            // audio goes straight through.
            .setEncoderFactory(object : Codec.EncoderFactory {
                override fun createForVideoEncoding(
                    format: Format,
                    logSessionId: LogSessionId?,
                ): Codec = encoder.createForVideoEncoding(
                    format.buildUpon().setColorInfo(ColorInfo.SDR_BT709_LIMITED).build(),
                    logSessionId,
                )

                override fun createForAudioEncoding(
                    format: Format,
                    logSessionId: LogSessionId?,
                ): Codec = encoder.createForAudioEncoding(format, logSessionId)
            }).setVideoMimeType(mime)
            // Audio is always encoded as AAC.
            .setAudioMimeType("audio/mp4a-latm")
            .addListener(object : Transformer.Listener {
                override fun onCompleted(
                    composition: Composition,
                    exportResult: ExportResult,
                ) {
                    completion.complete(Unit)
                }

                override fun onError(
                    composition: Composition,
                    exportResult: ExportResult,
                    exportException: ExportException,
                ) {
                    completion.completeExceptionally(exportException)
                }
            }).build()
        var progress: Job? = null
        try {
            val visual =
                buildList {
                    // Mirror first, so the following effects see the mirrored frame.
                    if (mirrored) add(ScaleAndRotateTransformation.Builder().setScale(-1f, 1f).build())
                    add(TransformVideoEffect(edits.transform, options.maxVideoEdge, preset))
                    if (edits.hasVisualEffects || color.srgb || color.primaries != 0) {
                        add(OpticVideoEffect(edits, color = color))
                    }
                }
            val audio = buildList {
                if (!edits.audio.muted && (edits.audio.volume != 1f || preset == VideoExportPreset.SOCIAL)) {
                    add(AudioGainProcessor(edits.audio))
                }
            }
            val uri = Uri.fromFile(input)
            // A held frame spans the clip duration from its own start.
            val videoTrim = heldFrame?.let { TrimState(it.startMillis, it.startMillis + durationMillis) } ?: edits.trim
            val edit = EditedMediaItem
                .Builder(clippedVideoItem(uri, videoTrim))
                .setRemoveAudio(edits.audio.muted || heldFrame != null)
                .setEffects(Effects(audio, visual))
                .build()
            if (heldFrame?.hasAudio == true && !edits.audio.muted) {
                // A held frame with audio: the clip's edited trim runs as a second sequence
                // carrying only the audio effects.
                val audioItem = EditedMediaItem
                    .Builder(clippedVideoItem(uri, edits.trim))
                    .setRemoveVideo(true)
                    .setEffects(Effects(audio, emptyList()))
                    .build()
                transformer.start(
                    Composition.Builder(
                        EditedMediaItemSequence.withAudioAndVideoFrom(listOf(edit)),
                        EditedMediaItemSequence.withAudioFrom(listOf(audioItem)),
                    ).build(),
                    output.path,
                )
            } else {
                transformer.start(edit, output.path)
            }
            // Progress is reported as a fraction, or null while none is available (state 2 is available).
            progress = scope.launch {
                val holder = ProgressHolder()
                while (isActive) {
                    onProgress(
                        if (transformer.getProgress(holder) == 2) holder.progress / 100f else null,
                    )
                    delay(250)
                }
            }
            completion.await()
        } catch (e: Throwable) {
            progress?.cancel()
            transformer.cancel()
            throw e
        }
        progress?.cancel()
        transformer.cancel()
    }
}
