/*
 * Runs one video export, reads the result back, and supplies the frame and audio effects that the
 * encode pass plugs into Media3. VideoExport.run sizes the output from the edit's geometry, drives
 * a single encode pass, finishes the container and reads the real duration from the file.
 * TransformVideoEffect maps each frame through the edit's pixel matrix in normalised device
 * coordinates, and AudioGainProcessor scales PCM samples by the current volume.
 */
package com.alnonix.opticengine.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Size
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.effect.GlEffect
import androidx.media3.effect.MatrixTransformation
import androidx.media3.transformer.ExportException
import com.alnonix.opticengine.core.AudioState
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.MediaEdits
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TransformGeometry
import com.alnonix.opticengine.core.TransformState
import com.alnonix.opticengine.core.VideoExportPreset
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job

internal object VideoExport {
    /** A still frame at [startMillis] shown for the whole export, with or without the clip's audio. */
    data class HeldFrame(val startMillis: Long, val hasAudio: Boolean)

    data class Report(val size: PixelSize, val durationMillis: Long)

    /**
     * Encodes [input] with [edits] (already trimmed to [durationMillis]) into [output] and finishes
     * its container. Failures of the encoder come back as [OpticException] with the media3 error as
     * cause.
     */
    suspend fun run(
        context: Context,
        input: File,
        output: File,
        size: PixelSize,
        color: SdrVideoColor,
        mirrored: Boolean,
        edits: MediaEdits,
        durationMillis: Long,
        options: ExportOptions,
        onProgress: (Float) -> Unit,
    ): Report = coroutineScope {
        val preset = options.videoPreset
        /**
         * The target is the transformed size limited by maxVideoEdge and the preset;
         * TransformVideoEffect.configure repeats this calculation from the frame size it receives.
         */
        val target = videoOutputSize(TransformGeometry(size, edits.transform).output, options.maxVideoEdge, preset)
        try {
            // No held frame is passed, and null progress readings (no estimate yet) are dropped
            // before they reach onProgress.
            VideoExportEncodePass(
                context, preset, target, target.height > target.width, durationMillis,
                options.videoCodec.mimeType, edits, input, null, output, mirrored, options, color,
            ) { progress -> progress?.let(onProgress) }.invoke(this)
        } catch (error: ExportException) {
            throw OpticException(OpticErrorCode.EXPORT_FAILED, error)
        }
        finalizeVideoContainer(output, options.videoContainer, coroutineContext.job)
        /**
         * The container's own duration takes precedence. When the moov or mvhd box or a positive
         * timescale is missing, the requested durationMillis is reported.
         */
        Report(target, movieDurationMillis(output) ?: durationMillis)
    }

    private fun movieDurationMillis(file: File): Long? = RandomAccessFile(file, "r").use { input ->
        val job = kotlinx.coroutines.Job()
        val movie = box(input, 0L, input.length(), "moov", job) ?: return null
        val header = box(input, movie.start, movie.end, "mvhd", job) ?: return null
        input.seek(header.start)
        // The mvhd version byte picks the layout. Version 1 has 64-bit times, so the timescale
        // sits at offset 20 followed by a 64-bit duration; version 0 puts the timescale at 12,
        // followed by a 32-bit unsigned duration.
        val (timescale, duration) = if (input.readUnsignedByte() == 1) {
            input.seek(header.start + 20); input.readInt().toLong() to input.readLong()
        } else {
            input.seek(header.start + 12); input.readInt().toLong() to (input.readInt().toLong() and 0xFFFF_FFFFL)
        }
        // For example, timescale 600 and duration 3000 give 3000 * 1000 / 600 = 5000 ms.
        if (timescale > 0) duration * 1000 / timescale else null
    }
}

/**
 * The edit's geometry as a frame transformation: crop, straighten, quarter turns and flip, scaled to
 * the export size that [maxEdge] and [preset] allow.
 */
internal class TransformVideoEffect(
    private val transform: TransformState,
    private val maxEdge: Int,
    private val preset: VideoExportPreset,
) : MatrixTransformation {
    /**
     * Placeholder until configure records the real frame size; getMatrix relies on configure
     * having run first.
     */
    private var input = PixelSize(1, 1)

    override fun configure(inputWidth: Int, inputHeight: Int): Size {
        input = PixelSize(inputWidth, inputHeight)
        val output = videoOutputSize(TransformGeometry(input, transform).output, maxEdge, preset)
        return Size(output.width, output.height)
    }

    override fun getMatrix(presentationTimeUs: Long): Matrix {
        // An identity transform needs no mapping: in device coordinates the unchanged frame fills
        // the output at whatever size configure chose.
        if (transform.isIdentity) return Matrix()
        val geometry = TransformGeometry(input, transform)
        val output = geometry.output
        // Pixel mapping, taken into normalised device coordinates (-1..1, y up) on both sides.
        val toPixels = Matrix().apply { setScale(input.width / 2f, -input.height / 2f); postTranslate(input.width / 2f, input.height / 2f) }
        val pixels = Matrix().apply { setValues(geometry.matrix()) }
        // Output pixels back to device coordinates, so output pixel (0, 0) lands on (-1, 1).
        val toDevice = Matrix().apply { setTranslate(-output.width / 2f, -output.height / 2f); postScale(2f / output.width, -2f / output.height) }
        return Matrix(toPixels).apply { postConcat(pixels); postConcat(toDevice) }
    }
}

/**
 * Filters, adjustments and focus of [edits] as a video effect; [preview] marks the live player.
 * Its CPU form draws a frame with [BitmapRenderer].
 */
internal class OpticVideoEffect(
    var edits: MediaEdits,
    val preview: Boolean = false,
    val color: SdrVideoColor = SdrVideoColor(),
) : GlEffect, (Bitmap) -> Bitmap {
    override fun invoke(frame: Bitmap): Bitmap = BitmapRenderer.render(frame, edits, preview)
}

/** Scales 16-bit or float PCM by the volume of [settings]; muted audio becomes silence. */
internal class AudioGainProcessor(settings: AudioState) : BaseAudioProcessor() {
    /**
     * Volatile so that a settings change made on another thread is seen by the next buffer's gain
     * read.
     */
    @Volatile
    var settings: AudioState = settings

    private val gain: Float get() = settings.let { if (it.muted) 0f else it.volume }

    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        if (inputAudioFormat.encoding != android.media.AudioFormat.ENCODING_PCM_16BIT &&
            inputAudioFormat.encoding != android.media.AudioFormat.ENCODING_PCM_FLOAT
        ) {
            throw AudioProcessor.UnhandledAudioFormatException(inputAudioFormat)
        }
        // Returning NOT_SET at unity gain marks the processor inactive in Media3, so the audio
        // passes through untouched.
        return if (gain == 1f) AudioProcessor.AudioFormat.NOT_SET else inputAudioFormat
    }

    override fun queueInput(inputBuffer: ByteBuffer) {
        val remaining = inputBuffer.remaining()
        if (remaining == 0) return
        val out = replaceOutputBuffer(remaining)
        val factor = gain
        val input = inputBuffer.order(ByteOrder.nativeOrder())
        if (inputAudioFormat.encoding == android.media.AudioFormat.ENCODING_PCM_FLOAT) {
            // Float samples are clamped to -1..1; trailing bytes shorter than one sample are left
            // in the input buffer.
            while (input.remaining() >= 4) out.putFloat((input.float * factor).coerceIn(-1f, 1f))
        } else {
            while (input.remaining() >= 2) {
                // 16-bit samples are scaled and clamped: 20000 at gain 2 becomes 40000 and is
                // stored as 32767.
                out.putShort((input.short * factor).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
            }
        }
        out.flip()
    }
}
