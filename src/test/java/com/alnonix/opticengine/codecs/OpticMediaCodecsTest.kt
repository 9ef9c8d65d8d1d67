/*
 * Runs OpticEngine with OpticMediaCodecs on clips that ffmpeg makes at test time, under
 * Robolectric with this package's shadows standing in for the extractor, metadata retriever and
 * storage manager. The tests check four things: animated GIF and WebM become videos of the
 * expected duration while a one-frame GIF stays a photo; a trimmed clip with AAC sound exports as
 * QuickTime and can be prepared again; a file padded past 16 MB still opens; and an HDR-tagged
 * clip is refused at import.
 */
package com.alnonix.opticengine.codecs

import android.net.Uri
import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.android.OpticEngine
import com.alnonix.opticengine.core.ExportOptions
import com.alnonix.opticengine.core.TrimState
import com.alnonix.opticengine.core.VideoExportContainer
import com.alnonix.opticengine.core.MediaKind
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OpticMediaCodecsTest {
    /**
     * Generated clips live here and are removed after each test.
     */
    @get:Rule val folder = TemporaryFolder()

    private fun make(name: String, vararg arguments: String): File {
        val file = File(folder.root, name)
        // ffmpeg must be on the PATH. -y lets it overwrite, and the output path goes last, after
        // the given arguments.
        val process = ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + arguments + file.path).redirectErrorStream(true).start()
        // Reading the merged output drains the pipe so ffmpeg cannot block on it before waitFor.
        // Any non-zero exit code fails the test.
        process.inputStream.readBytes()
        assertEquals(0, process.waitFor())
        return file
    }

    @Test
    fun turnsAnimatedGifAndWebmIntoPlayableVideo() = runBlocking {
        val engine = OpticEngine(RuntimeEnvironment.getApplication(), OpticMediaCodecs())
        // 10 frames at 10 fps make 1 s, hence the expected 1000 ms.
        val gif = make("moving.gif", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=1")
        engine.prepare(Uri.fromFile(gif)).use { media ->
            assertEquals(MediaKind.VIDEO, media.asset.kind)
            assertEquals(1000L, media.asset.durationMillis)
        }
        // A 2-second VP8 stream (libvpx) in WebM, expected as 2000 ms.
        val webm = make("clip.webm", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=2", "-c:v", "libvpx")
        engine.prepare(Uri.fromFile(webm)).use { media ->
            assertEquals(MediaKind.VIDEO, media.asset.kind)
            assertEquals(2000L, media.asset.durationMillis)
        }
        // A still GIF stays a photo.
        val still = make("still.gif", "-f", "lavfi", "-i", "color=c=red:size=20x10", "-frames:v", "1")
        engine.prepare(Uri.fromFile(still)).use { assertEquals(MediaKind.PHOTO, it.asset.kind) }
    }

    @Test
    fun trimsAVideoWithSoundIntoQuickTime() = runBlocking {
        val engine = OpticEngine(RuntimeEnvironment.getApplication(), OpticMediaCodecs())
        // -g 25 at 25 fps places a keyframe every second, so the trim bounds at 1000 and 2000 ms
        // fall on sync samples. -shortest limits the output to the shorter of the two 3-second
        // inputs.
        val clip = make(
            "sound.mp4", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=25:duration=3", "-f", "lavfi", "-i", "sine=duration=3",
            "-c:v", "libx264", "-profile:v", "baseline", "-g", "25", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest",
        )
        EditorSession(engine, engine.prepare(Uri.fromFile(clip))).use { session ->
            session.updateTrim(TrimState(1_000, 2_000))
            session.applyTool()
            session.export(ExportOptions(videoContainer = VideoExportContainer.QUICK_TIME)).use { asset ->
                assertEquals("video/quicktime", asset.mimeType)
                // retain hands out the exported file; use releases that hold once the bytes are
                // read.
                val bytes = asset.retain().use { it.file.readBytes() }
                // Bytes 4 to 12 of the first box hold its type and the major brand.
                assertEquals("ftypqt  ", String(bytes, 4, 8, Charsets.ISO_8859_1))
                // AAC tracks get their pre-roll sample group.
                assertTrue(String(bytes, Charsets.ISO_8859_1).contains("sgpd\u0001\u0000\u0000\u0000roll"))
                // The duration may differ from the 1000 ms span by up to 60 ms.
                assertEquals(1_000.0, asset.durationMillis.toDouble(), 60.0)
                // The exported file is prepared while it is still retained, and it must come back
                // as QuickTime.
                val again = asset.retain().use { engine.prepare(Uri.fromFile(it.file)) }
                again.use { assertEquals("video/quicktime", it.asset.mimeType) }
            }
        }
    }

    @Test
    fun opensAVideoOverSixteenMegabytesWhenTheAppsStorageHasRoomForIt() = runBlocking {
        val clip = make("large.mp4", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=1", "-c:v", "libx264", "-pix_fmt", "yuv420p")
        // A top-level free box makes the file 17 MB larger with nothing more to decode.
        val padding = 17 * 1024 * 1024
        // The box header is a 4-byte size equal to the whole appended block, followed by its type,
        // so the padding forms one well-formed box. The rest of the block stays zero.
        clip.appendBytes(ByteBuffer.allocate(padding).putInt(padding).put("free".toByteArray()).array())
        // Whether the file opens depends on the room that ShadowAppStorageManager reports for the
        // app's data directory.
        OpticEngine(RuntimeEnvironment.getApplication(), OpticMediaCodecs()).prepare(Uri.fromFile(clip)).use { media ->
            assertEquals(MediaKind.VIDEO, media.asset.kind)
        }
    }

    @Test
    fun refusesHdrVideoAtImport() {
        // The bt2020 primaries, smpte2084 transfer and bt2020nc matrix tag an ordinary 8-bit
        // stream as HDR.
        val hdr = make(
            "hdr.mp4", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=25:duration=1",
            "-c:v", "libx264", "-profile:v", "baseline", "-pix_fmt", "yuv420p",
            "-color_primaries", "bt2020", "-color_trc", "smpte2084", "-colorspace", "bt2020nc",
        )
        try {
            // The engine is built without OpticMediaCodecs. runBlocking rethrows the failure from
            // prepare into the catch below.
            runBlocking { OpticEngine(RuntimeEnvironment.getApplication()).prepare(Uri.fromFile(hdr)) }
            // Reached only if prepare succeeds. The AssertionError it throws is not caught here.
            org.junit.Assert.fail()
        } catch (error: com.alnonix.opticengine.core.OpticException) {
            // Both the error code and the video colour failure must match.
            assertEquals(com.alnonix.opticengine.core.OpticErrorCode.UNSUPPORTED_MEDIA, error.code)
            assertEquals(com.alnonix.opticengine.core.OpticException.VideoColorFailure.UNSUPPORTED_INPUT, error.videoColorFailure)
        }
    }
}
