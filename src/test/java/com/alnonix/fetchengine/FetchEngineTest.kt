/*
 * Drives AndroidFetchEngine end to end against a local HTTP server under Robolectric with native
 * graphics, writing into a temporary folder. Each test registers answers on the server, resolves a
 * link into items, selects a variant and downloads it either alone or in a batch. It then checks
 * media kind, MIME type, files on disk, progress, the requests the server saw, and FetchException
 * codes. The server is closed after each test. The code helper turns a thrown FetchException into
 * its code so it can be asserted.
 */
package com.alnonix.fetchengine

import com.alnonix.fetchengine.android.AndroidFetchEngine
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FetchEngineTest {
    @get:Rule val folder = TemporaryFolder()
    private val server = LocalServer()

    @After fun stop() = server.close()

    /**
     * Encodes an 80x60 RGB picture with one non-black pixel in the given ImageIO format, giving
     * real image bytes that the engine can validate.
     */
    private fun image(format: String, width: Int = 80, height: Int = 60): ByteArray {
        val picture = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        picture.setRGB(1, 1, 0x336699)
        return ByteArrayOutputStream().also { ImageIO.write(picture, format, it) }.toByteArray()
    }

    /**
     * Local server access is on by default here; passing false is how the insecure-URL case is
     * produced.
     */
    private fun engine(allowLocalServer: Boolean = true) = AndroidFetchEngine(
        RuntimeEnvironment.getApplication(),
        FetchConfiguration(100, 1, allowLocalServer = allowLocalServer),
        folder.root,
    )

    @Test
    fun directLinkToTheLocalServerResolvesAndDownloadsAsABatch() = runBlocking {
        server.answers["/a.png"] = LocalServer.Answer(200, image("png"), mapOf("Content-Type" to "image/png"))
        // This answer has no Content-Type header, yet the outcome below still expects image/tiff.
        server.answers["/b.tif"] = LocalServer.Answer(200, image("tiff"))
        val engine = engine()
        // The URL is embedded in surrounding text, and resolve must still return one item for it.
        val png = engine.resolve("Look at this ${server.url("/a.png")}").items.single()
        val tiff = engine.resolve(server.url("/b.tif")).items.single()
        assertEquals(MediaKind.PHOTO, png.kind)
        // The PNG uses select("original"), whose item id the later assertions expect to be
        // "media"; the TIFF gets a hand-built selection with id "tiff".
        val batch = engine.batch(listOf(png.select("original"), FetchSelection("tiff", tiff.variants.single(), tiff.kind)))
        val progress = mutableListOf<BatchProgress>()
        batch.run { progress += it }.use { outcome ->
            assertTrue(outcome.isComplete)
            assertEquals(listOf("image/png", "image/tiff"), outcome.completed.map { it.media.mimeType })
            assertTrue(outcome.completed.all { it.file.isFile })
            assertEquals(1.0, progress.last().transfer.fraction!!, 0.0)
        }
        // completedItemIds still answers after the outcome has been closed by use.
        assertEquals(listOf("media", "tiff"), batch.completedItemIds())
        batch.close()
        // Closing the batch must leave no fetchengine-session- folder in the temporary root.
        assertEquals(emptyList<String>(), folder.root.list()!!.filter { it.startsWith("fetchengine-session-") })
    }

    @Test
    fun previewDownloadCountsBytesAndItsLeaseDeletesTheFile() = runBlocking {
        val body = image("png")
        server.answers["/p.png"] = LocalServer.Answer(200, body)
        val engine = engine()
        val selection = engine.resolve(server.url("/p.png")).items.single().select("original")
        var received = 0L
        // The callback keeps only the last bytesReceived, which must equal the whole body size.
        val lease = engine.download(selection) { received = it.bytesReceived }
        assertEquals(body.size.toLong(), received)
        assertEquals("png", lease.file.extension)
        lease.close()
        // Closing the lease deletes the downloaded file.
        assertFalse(lease.file.exists())
    }

    @Test
    fun localServerNeedsItsSettingAndBadFilesFail() = runBlocking {
        // A text body served as .jpg: resolving succeeds, but downloading must fail with
        // INVALID_MEDIA.
        server.answers["/fake.jpg"] = LocalServer.Answer(200, "not a picture".toByteArray())
        // With allowLocalServer false, resolving the local URL fails with INSECURE_URL.
        assertEquals(FetchErrorCode.INSECURE_URL, code { engine(allowLocalServer = false).resolve(server.url("/fake.jpg")) })
        val engine = engine()
        val fake = engine.resolve(server.url("/fake.jpg")).items.single().select("original")
        assertEquals(FetchErrorCode.INVALID_MEDIA, code { engine.download(fake) {} })
        // /gone.jpg has no registered answer, and the resulting 404 is kept as the exception
        // status.
        val gone = engine.resolve(server.url("/gone.jpg")).items.single().select("original")
        assertEquals(404, (runCatching { engine.download(gone) {} }.exceptionOrNull() as FetchException).status)
    }

    @Test
    fun linkToAnH264MovieIsReadSampleBySampleAndSavedAsMp4() = runBlocking {
        val clip = folder.newFile("clip.mp4")
        // Writes ten 32x32 frames at 25 frames per second into a real MP4 file, so the validator
        // sees a genuine movie.
        val encoder = SequenceEncoder.createSequenceEncoder(clip, 25)
        repeat(10) { encoder.encodeNativeFrame(Picture.create(32, 32, ColorSpace.RGB)) }
        encoder.finish()
        server.answers["/clip.mp4"] = LocalServer.Answer(200, clip.readBytes(), mapOf("Content-Type" to "video/mp4"))
        val engine = engine()
        val video = engine.resolve(server.url("/clip.mp4")).items.single()
        assertEquals(MediaKind.VIDEO, video.kind)
        engine.download(video.select("original")) {}.use {
            assertEquals("video/mp4", it.media.mimeType)
            assertTrue(it.file.isFile)
            // The saved file must have the same length as the encoded clip.
            assertEquals(clip.length(), it.file.length())
        }
    }

    @Test
    fun redirectsAreFollowedHopByHopAndLoopsStop() = runBlocking {
        server.answers["/a.png"] = LocalServer.Answer(200, image("png"))
        // /hop.png redirects once to /a.png, while /loop.png redirects to itself.
        server.answers["/hop.png"] = LocalServer.Answer(302, headers = mapOf("Location" to "/a.png"))
        server.answers["/loop.png"] = LocalServer.Answer(302, headers = mapOf("Location" to "/loop.png"))
        val engine = engine()
        engine.download(engine.resolve(server.url("/hop.png")).items.single().select("original")) {}.use {
            assertEquals("image/png", it.media.mimeType)
        }
        // Exactly two GETs are expected: the first for the redirect, the second for its target.
        assertEquals(listOf("GET /hop.png", "GET /a.png"), server.requests)
        val loop = engine.resolve(server.url("/loop.png")).items.single().select("original")
        // The self redirect must end with REDIRECT_LIMIT rather than looping forever.
        assertEquals(FetchErrorCode.REDIRECT_LIMIT, code { engine.download(loop) {} })
    }

    @Test
    fun batchReportsFailuresAndRetriesOnlyPendingItemsWithRefreshedSelections() = runBlocking {
        server.answers["/one.png"] = LocalServer.Answer(200, image("png"))
        val engine = engine()
        val one = engine.resolve(server.url("/one.png")).items.single()
        // /two.png has no answer, so this item fails with 404 in the first run.
        val missing = engine.resolve(server.url("/two.png")).items.single()
        val batch = engine.batch(listOf(one.select("original"), FetchSelection("two", missing.variants.single(), MediaKind.PHOTO)))
        val first = batch.run {}
        assertFalse(first.isComplete)
        assertEquals(listOf("two"), first.pendingItemIds)
        assertEquals(404, first.failures.single().error.status)
        // A completed item cannot be replaced; a pending one can, and only it is fetched again.
        assertEquals(FetchErrorCode.INVALID_SELECTION, code { batch.updatePendingSelections(listOf(one.select("original"))) })
        server.answers["/three.png"] = LocalServer.Answer(200, image("png"))
        val fresh = engine.resolve(server.url("/three.png")).items.single()
        // The pending item keeps its id "two" but now points at the /three.png variant.
        batch.updatePendingSelections(listOf(FetchSelection("two", fresh.variants.single(), MediaKind.PHOTO)))
        // Clearing the log lets the next assertion show that only the pending item is fetched
        // again.
        server.requests.clear()
        val second = batch.run {}
        assertTrue(second.isComplete)
        assertEquals(listOf("media", "two"), second.completed.map { it.itemId })
        assertEquals(listOf("GET /three.png"), server.requests)
        batch.close()
    }
}

/**
 * Returns null if block finishes and the code if it throws a FetchException; any other exception
 * propagates.
 */
internal inline fun code(block: () -> Unit): FetchErrorCode? = try {
    block()
    null
} catch (error: FetchException) {
    error.code
}
