/*
 * Exercises video through OpticEngine and EditorSession on a clip encoded in the test itself. It
 * covers import details and preview, timeline thumbnails, and trimming with muted audio. It also
 * covers re-encoding after a grey filter and a quarter turn, refusal of an HEVC export, and
 * SdrVideoColor accepting standard-range tracks only. Colours are judged by the dominant channel,
 * so codec loss does not upset the checks.
 */
package com.alnonix.opticengine.android

import android.graphics.Color
import android.media.MediaFormat
import android.net.Uri
import com.alnonix.opticengine.core.AudioState
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.FilterState
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.OpticException
import com.alnonix.opticengine.core.PixelSize
import com.alnonix.opticengine.core.TransformState
import com.alnonix.opticengine.core.TrimState
import com.alnonix.opticengine.core.VideoCodec
import androidx.media3.transformer.ExportException
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoEditTest {
    @get:Rule val folder = TemporaryFolder()

    private val engine = OpticEngine(RuntimeEnvironment.getApplication())
    /**
     * The frame colour for each second of the clip, and also the expected order of the three
     * timeline thumbnails.
     */
    private val seconds = listOf(Color.RED, Color.GREEN, Color.BLUE)

    /** A 3 s H.264 MP4 of 64x48 at 25 frames a second: red, then green, then blue, a second each. */
    private fun clip(): File {
        val file = folder.newFile("clip.mp4")
        val encoder = SequenceEncoder.createSequenceEncoder(file, 25)
        // 75 frames at 25 a second make 3 s, and frame / 25 picks the colour; for example, frame
        // 30 is green.
        for (frame in 0 until 75) {
            val colour = seconds[frame / 25]
            val picture = Picture.create(64, 48, ColorSpace.RGB)
            val data = picture.getPlaneData(0)
            for (i in 0 until 64 * 48) {
                // Samples are stored shifted down by 128, so 255 is written as 127 and 0 as -128.
                data[i * 3] = (Color.red(colour) - 128).toByte()
                data[i * 3 + 1] = (Color.green(colour) - 128).toByte()
                data[i * 3 + 2] = (Color.blue(colour) - 128).toByte()
            }
            encoder.encodeNativeFrame(picture)
        }
        encoder.finish()
        return file
    }

    /**
     * Names the largest channel. On a tie red wins, then green, since the branches are tried in
     * that order.
     */
    private fun dominant(pixel: Int): Int = when (maxOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel))) {
        Color.red(pixel) -> Color.RED
        Color.green(pixel) -> Color.GREEN
        else -> Color.BLUE
    }

    @Test
    fun importsTrimsAndThumbnailsAVideo() = runBlocking {
        EditorSession(engine, engine.prepare(Uri.fromFile(clip()))).use { session ->
            val media = session.media
            assertEquals(MediaKind.VIDEO, media.asset.kind)
            assertEquals("video/mp4", media.asset.mimeType)
            assertEquals(PixelSize(64, 48), media.asset.size)
            assertEquals(3000L, media.asset.durationMillis)
            assertEquals(Color.RED, dominant(media.preview.getPixel(32, 24)))

            session.timelinePreview.load(3)
            // Polls every 50 ms until loading reports complete, for at most a minute.
            withTimeout(60_000) { while (!session.timelinePreview.state.value.complete) delay(50) }
            assertEquals(seconds, session.timelinePreview.state.value.frames.map { dominant(it!!.getPixel(it.width / 2, it.height / 2)) })

            // Keeps 1 000 to 2 000 ms, so the result lasts 1 000 ms and its first frame is green.
            session.updateTrim(TrimState(1_000, 2_000))
            session.updateAudio(AudioState(muted = true))
            // applyTool commits the trim and mute before export.
            session.applyTool()
            session.export(ExportOptions()).use { trimmed ->
                assertEquals(1_000L, trimmed.durationMillis)
                val trimmedMedia = trimmed.retain().use { engine.prepare(Uri.fromFile(it.file)) }
                trimmedMedia.use { assertEquals(Color.GREEN, dominant(it.preview.getPixel(32, 24))) }
            }
        }
    }

    @Test
    fun reEncodesFilteredAndTurnedVideoAndRefusesAnotherCodec() = runBlocking {
        EditorSession(engine, engine.prepare(Uri.fromFile(clip()))).use { session ->
            session.updateFilter(FilterState(5, 1f))
            session.updateTransform(TransformState().rotateClockwise())
            session.applyTool()
            // A quarter turn swaps 64x48 to 48x64. Filter 5 must leave the reread preview's centre
            // (24, 32) near grey, with a spread under 24.
            session.export(ExportOptions()).use { edited ->
                assertEquals(PixelSize(48, 64), edited.size)
                val reread = edited.retain().use { engine.prepare(Uri.fromFile(it.file)) }
                reread.use { media ->
                    assertEquals(PixelSize(48, 64), media.asset.size)
                    val pixel = media.preview.getPixel(24, 32)
                    assertTrue(maxOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel)) - minOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel)) < 24)
                }
            }
            try {
                // In this run the HEVC export fails with EXPORT_FAILED and carries the media3 code
                // for an unsupported encoding format.
                session.export(ExportOptions(videoCodec = VideoCodec.HEVC))
                fail()
            } catch (error: OpticException) {
                assertEquals(OpticErrorCode.EXPORT_FAILED, error.code)
                assertEquals(ExportException.ERROR_CODE_ENCODING_FORMAT_UNSUPPORTED, error.media3ExportErrorCode())
            }
        }
    }

    @Test
    fun acceptsStandardColourAndRefusesHdrAndDolbyVision() {
        // Builds a 1920x1080 track format, setting a colour transfer only when one is given.
        fun format(mime: String, transfer: Int?) = MediaFormat.createVideoFormat(mime, 1920, 1080).apply {
            transfer?.let { setInteger(MediaFormat.KEY_COLOR_TRANSFER, it) }
        }
        // An AVC track with SDR transfer is accepted and reported with the BT.709 standard.
        val sdr = SdrVideoColor.fromTrack(format(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.COLOR_TRANSFER_SDR_VIDEO))
        assertEquals(MediaFormat.COLOR_STANDARD_BT709, sdr.color.standard)
        // PQ (ST 2084) and HLG transfers, and the DOLBY_VISION mime type with no transfer set, all
        // fail as UNSUPPORTED_MEDIA with UNSUPPORTED_INPUT.
        for (refused in listOf(
            format(MediaFormat.MIMETYPE_VIDEO_HEVC, MediaFormat.COLOR_TRANSFER_ST2084),
            format(MediaFormat.MIMETYPE_VIDEO_HEVC, MediaFormat.COLOR_TRANSFER_HLG),
            format(MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION, null),
        )) {
            try {
                SdrVideoColor.fromTrack(refused)
                fail()
            } catch (error: OpticException) {
                assertEquals(OpticErrorCode.UNSUPPORTED_MEDIA, error.code)
                assertEquals(OpticException.VideoColorFailure.UNSUPPORTED_INPUT, error.videoColorFailure)
            }
        }
    }
}
