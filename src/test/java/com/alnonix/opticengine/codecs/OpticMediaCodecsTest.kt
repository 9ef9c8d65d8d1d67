package com.alnonix.opticengine.codecs

import android.net.Uri
import com.alnonix.opticengine.android.OpticEngine
import com.alnonix.opticengine.core.MediaKind
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
    @get:Rule val folder = TemporaryFolder()

    private fun make(name: String, vararg arguments: String): File {
        val file = File(folder.root, name)
        val process = ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + arguments + file.path).redirectErrorStream(true).start()
        process.inputStream.readBytes()
        assertEquals(0, process.waitFor())
        return file
    }

    @Test
    fun turnsAnimatedGifAndWebmIntoPlayableVideo() = runBlocking {
        val engine = OpticEngine(RuntimeEnvironment.getApplication(), OpticMediaCodecs())
        val gif = make("moving.gif", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=1")
        engine.prepare(Uri.fromFile(gif)).use { media ->
            assertEquals(MediaKind.VIDEO, media.asset.kind)
            assertEquals(1000L, media.asset.durationMillis)
        }
        val webm = make("clip.webm", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=2", "-c:v", "libvpx")
        engine.prepare(Uri.fromFile(webm)).use { media ->
            assertEquals(MediaKind.VIDEO, media.asset.kind)
            assertEquals(2000L, media.asset.durationMillis)
        }
        // A still GIF stays a photo.
        val still = make("still.gif", "-f", "lavfi", "-i", "color=c=red:size=20x10", "-frames:v", "1")
        engine.prepare(Uri.fromFile(still)).use { assertEquals(MediaKind.PHOTO, it.asset.kind) }
    }
}
