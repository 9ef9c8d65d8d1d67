package com.selbelio.OVFEditor.save

import com.alnonix.fetchengine.FetchBatchFailure
import com.alnonix.fetchengine.FetchConfiguration
import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchException
import com.alnonix.fetchengine.FetchLocalizedError
import com.alnonix.fetchengine.LocalServer
import com.alnonix.fetchengine.android.AndroidFetchEngine
import com.selbelio.OVFEditor.library.LibraryStore
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.util.Locale
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Saving from a direct link to a server on 127.0.0.1, with the fetch engine's local setting on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveFromLinkTest {
    @get:Rule val folder = TemporaryFolder()
    private val server = LocalServer()
    private val app = RuntimeEnvironment.getApplication()
    private val store = LibraryStore(app)

    @After fun stop() = server.close()

    /**
     * A 64x48 PNG with one coloured pixel. Its size is compared with the saved file, so this
     * helper is called again to get the expected length.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB).apply { setRGB(3, 3, 0x336699) }, "png", it)
    }.toByteArray()

    private fun CoroutineScope.controller() = SaveController(
        this,
        { AndroidFetchEngine(app, FetchConfiguration(100, 1, allowLocalServer = true), folder.root) },
        store,
    )

    /**
     * Waits for a stage in the list while the controller is not busy, so that a stage set in the
     * middle of work does not count.
     */
    private suspend fun SaveController.reach(vararg stages: SaveStage): SaveState =
        withTimeout(30_000) { state.first { !it.busy && it.stage in stages } }

    @Test
    fun pastedLinkResolvesAndItsItemIsSavedIntoTheLibrary() = runBlocking {
        server.answers["/photo.png"] = LocalServer.Answer(200, png(), mapOf("Content-Type" to "image/png"))
        val save = controller()
        save.input(server.url("/photo.png"))
        save.resolve()
        // INPUT is included because a failed resolve returns there. That ends the wait and leaves
        // the error to be checked.
        val ready = save.reach(SaveStage.READY, SaveStage.INPUT)
        assertEquals(null, ready.error)
        val item = ready.post!!.items.single()
        // Resolving preselects the post's only item.
        assertEquals(setOf(item.id), ready.selected)

        save.save()
        val saved = save.reach(SaveStage.SAVED, SaveStage.RETRY)
        assertEquals(SaveStage.SAVED, saved.stage)
        assertEquals(1, saved.saved!!.count)
        val files = store.files(saved.saved!!.entryId)
        assertEquals(1, files.size)
        assertEquals(png().size.toLong(), store.filePath(files.single()).length())
        // The receipt closes into an empty input.
        save.dismissSavedResult()
        // Dismissing the receipt returns every field to its default except generation, which is
        // kept.
        assertEquals(SaveState(generation = save.state.value.generation), save.state.value)
    }

    /**
     * Returns null for a missing error or for any error that is not a FetchException.
     */
    private fun code(error: Throwable?): FetchErrorCode? = (error as? FetchException)?.code

    @Test
    fun badLinksStayOnTheInputWithTheirOwnMessage() = runBlocking {
        val save = controller()
        val messages = mutableSetOf<String>()
        // Each bad input fails resolve, stays on INPUT and has its own error code. The three
        // English messages must all be different and none may be blank.
        for ((input, expected) in listOf(
            "" to FetchErrorCode.INVALID_INPUT,
            "https://[bad" to FetchErrorCode.INVALID_URL,
            "https://example.com/about.html" to FetchErrorCode.UNSUPPORTED,
        )) {
            save.input(input)
            save.resolve()
            val failed = save.reach(SaveStage.INPUT)
            assertEquals(input, expected, code(failed.error))
            messages += (failed.error as FetchLocalizedError).localizedMessage(Locale.ENGLISH)
        }
        assertEquals(3, messages.size)
        assertTrue(messages.none { it.isBlank() })
    }

    @Test
    fun networkFailureOffersRetry() = runBlocking {
        // The port is bound and then freed, so nothing is listening on it and the connection is
        // refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val save = controller()
        save.input("http://127.0.0.1:$closedPort/photo.png")
        save.resolve()
        // Resolve reaches READY from the link alone. The network failure only appears when save
        // runs.
        save.reach(SaveStage.READY)
        save.save()
        val failed = save.reach(SaveStage.RETRY)
        val failure = failed.error as FetchBatchFailure
        assertEquals(FetchErrorCode.NETWORK, failure.failures.single().error.code)
        assertTrue(failure.localizedMessage(Locale.ENGLISH).isNotBlank())
    }

    @Test
    fun retryAfterAnExpiredLinkResolvesAgainAndSaves() = runBlocking {
        // The first download gets a 403, which is reported with its status. Once the server
        // answers 200, calling save again from RETRY ends on SAVED.
        server.answers["/gone.png"] = LocalServer.Answer(403)
        val save = controller()
        save.input(server.url("/gone.png"))
        save.resolve()
        save.reach(SaveStage.READY)
        save.save()
        val failed = save.reach(SaveStage.RETRY)
        assertEquals(403, (failed.error as FetchBatchFailure).failures.single().error.status)

        server.answers["/gone.png"] = LocalServer.Answer(200, png(), mapOf("Content-Type" to "image/png"))
        save.save()
        assertEquals(SaveStage.SAVED, save.reach(SaveStage.SAVED, SaveStage.RETRY).stage)
    }
}
