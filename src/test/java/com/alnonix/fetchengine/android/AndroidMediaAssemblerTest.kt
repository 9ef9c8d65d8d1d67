/*
 * Checks that AndroidMediaAssembler refuses a video part that is not a movie. It pairs that part
 * with real audio, so only the video side can be at fault.
 */
package com.alnonix.fetchengine.android

import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.code
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidMediaAssemblerTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun aVideoPartThatIsNoMovieIsInvalidMedia() = runBlocking {
        val audio = File(folder.root, "audio.m4a")
        // Needs ffmpeg on the path and writes a one-second 440 Hz AAC tone. Output is merged and
        // drained before waitFor, so the process cannot stall on a full pipe.
        val process = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440", "-t", "1", "-c:a", "aac", audio.path)
            .redirectErrorStream(true).start()
        process.inputStream.readBytes()
        assertEquals(0, process.waitFor())
        val video = folder.newFile("video.part").apply { writeBytes(ByteArray(4096) { (it * 31).toByte() }) }
        val joined = File(folder.root, "joined.part")
        val assembler = AndroidMediaAssembler(AndroidMediaValidator())
        assertEquals(FetchErrorCode.INVALID_MEDIA, code { runBlocking { assembler.assemble(video, audio, joined, 1L shl 30) } })
    }
}
