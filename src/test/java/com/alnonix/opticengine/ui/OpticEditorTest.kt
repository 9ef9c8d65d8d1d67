/*
 * Drives the full editor composable through its test tags and checks the edits it writes into an
 * EditorSession. Each test builds a session on a generated file: a two-colour PNG or a
 * three-second three-colour H.264 clip. The helper `editor` mounts OpticEditor on that session.
 * Assertions read the session's visible snapshot after each tap, slide or drag. Pixel checks
 * compare captures of the preview before and after edits. Each test closes its session at the end,
 * except the last one, which closes it first so that export fails.
 */
package com.alnonix.opticengine.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ProvideAndroidCompositionLocals
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.unit.IntSize
import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.android.MediaAsset
import com.alnonix.opticengine.android.OpticEngine
import com.alnonix.opticengine.core.AdjustTool
import com.alnonix.opticengine.core.CropAspect
import com.alnonix.opticengine.core.FilterCatalog
import com.alnonix.opticengine.core.FilterCategory
import com.alnonix.opticengine.core.FocusMode
import com.alnonix.opticengine.core.MediaEdits
import com.alnonix.opticengine.core.OpticConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OpticEditorTest {
    /**
     * Files made here are deleted after each test, so every session gets a fresh source file.
     */
    @get:Rule val folder = TemporaryFolder()

    /**
     * JUnit makes a new test instance per method, so each test gets its own engine, shared by its
     * sessions.
     */
    private val engine = OpticEngine(RuntimeEnvironment.getApplication())

    /** A session on a 40x20 PNG, red on the left half and blue on the right. */
    private fun session(configuration: OpticConfiguration = OpticConfiguration()): EditorSession {
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        // Columns 0 to 19 are red and 20 to 39 are blue.
        for (x in 0 until 40) for (y in 0 until 20) bitmap.setPixel(x, y, if (x < 20) Color.RED else Color.BLUE)
        val file = folder.newFile()
        // PNG is lossless, so the prepared media keeps the exact colours.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // prepare is a suspend call, so it is blocked on here. The same configuration goes both to
        // prepare and to the session.
        return EditorSession(engine, runBlocking { engine.prepare(Uri.fromFile(file), configuration) }, configuration)
    }

    /**
     * Mounts the editor with the application's composition locals. By default an exported asset is
     * closed at once.
     */
    private fun ComposeUiTest.editor(
        session: EditorSession,
        onClose: () -> Unit = {},
        onLocked: (() -> Unit)? = null,
        onExport: (MediaAsset) -> Unit = { it.close() },
    ) = setContent {
        ProvideAndroidCompositionLocals(RuntimeEnvironment.getApplication()) {
            OpticEditor(session, onClose, onExport, onLocked = onLocked)
        }
    }

    /**
     * Reads the edits that the editor currently shows from the session's state flow.
     */
    private val EditorSession.edits: MediaEdits get() = state.value.snapshot.visible

    /**
     * Sets a slider's value directly through its SetProgress semantics action instead of dragging
     * it.
     */
    private fun SemanticsNodeInteraction.slideTo(value: Float) =
        performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

    @Test
    fun photoEditorOffersItsToolsUndoesAndAsksBeforeDiscarding() = runComposeUiTest {
        val session = session()
        var closed = 0
        var exported: String? = null
        editor(session, onClose = { closed++ }, onExport = { asset -> exported = asset.mimeType; asset.close() })
        // A photo session offers these four tools.
        for (tool in listOf("transform", "filters", "adjust", "focus")) onNodeWithTag("optic.tool.$tool").assertExists()
        // Trim and audio are for videos only.
        onNodeWithTag("optic.tool.trim").assertDoesNotExist()
        onNodeWithTag("optic.tool.audio").assertDoesNotExist()
        // A fresh session has nothing to undo.
        onNodeWithTag("optic.undo").assertIsNotEnabled()

        // Rotating and then applying commits one quarter turn. Undo takes it back to 0 and redo
        // restores 1.
        onNodeWithTag("optic.transform.rotate").performClick()
        onNodeWithTag("optic.transform.apply").performClick()
        onNodeWithTag("optic.undo").assertIsEnabled().performClick()
        assertEquals(0, session.edits.transform.quarterTurns)
        onNodeWithTag("optic.redo").performClick()
        assertEquals(1, session.edits.transform.quarterTurns)

        // An edited session asks before closing.
        onNodeWithTag("optic.close").performClick()
        // Choosing keep leaves the editor open, so onClose is not called.
        onNodeWithText("Discard your edits?").assertExists()
        onNodeWithTag("optic.keep").performClick()
        assertEquals(0, closed)
        onNodeWithTag("optic.close").performClick()
        // Choosing discard calls onClose exactly once.
        onNodeWithTag("optic.discard").performClick()
        assertEquals(1, closed)

        // Export runs in the background. The test polls until onExport has recorded the asset's
        // MIME type.
        onNodeWithTag("optic.export").performClick()
        waitUntil(timeoutMillis = 5_000) { exported != null }
        session.close()
    }

    @Test
    fun transformPanelSetsAspectCropFlipAndAPreciseStraighten() = runComposeUiTest {
        // Only the 1:1 aspect is configured, so its ratio button carries the tag optic.ratio.1:1.
        val session = session(OpticConfiguration(cropAspects = listOf(CropAspect(1, 1))))
        editor(session)
        onNodeWithTag("optic.ratio.1:1").performClick()
        // With the square aspect chosen, the output size of the 40x20 source must have equal
        // sides.
        val square = session.edits.transform.outputSize(session.media.asset.size)
        assertEquals(square.width, square.height)

        onNodeWithTag("optic.transform.flip").performClick()
        assertTrue(session.edits.transform.flipHorizontal)

        onNodeWithTag("optic.transform.straighten.precise").performClick()
        // The typed text "12.5" must become exactly 12.5 degrees of straightening.
        onNodeWithTag("optic.precise.field").performTextReplacement("12.5")
        onNodeWithTag("optic.precise.apply").performClick()
        assertEquals(12.5, session.edits.transform.straightenDegrees, 1e-9)

        // Dragging the frame's top left corner inwards keeps the square and makes it smaller.
        onNodeWithTag("optic.ratio.free").performClick()
        // The viewport is computed from the same sizes and transform as the preview, so touch
        // points land on the crop frame's corner.
        val before = session.edits.transform.outputCrop()
        val preview = onNodeWithTag("optic.preview")
        val size = preview.fetchSemanticsNode().size
        val viewport = PreviewViewport(IntSize(size.width, size.height), session.media.asset.size, session.edits.transform, true, null)
        preview.performTouchInput {
            // The touch starts 2 px inside the frame's top left corner.
            down(Offset(viewport.left + 2f, viewport.top + 2f))
            // The offset is a quarter of the viewport's width along x and zero along y. For a 400
            // px wide viewport that is a 100 px drag to the right.
            moveBy(Offset(viewport.right - viewport.left, 0f) / 4f)
            up()
        }
        val after = session.edits.transform.outputCrop()
        // The left edge moves right and the width shrinks.
        assertTrue(after.x > before.x && after.width < before.width)
        // The bottom edge (y + height) must stay where it was.
        assertEquals(before.y + before.height, after.y + after.height, 1e-6)
        session.close()
    }

    @Test
    fun effectPanelsTuneTheEditAndKeepPremiumItemsLocked() = runComposeUiTest {
        // Contrast, bokeh and the MOOD filter category are premium here, so tapping them must call
        // onLocked instead of changing the edit.
        val session = session(
            OpticConfiguration(
                premiumAdjustTools = setOf(AdjustTool.CONTRAST),
                premiumFocusModes = setOf(FocusMode.BOKEH),
                premiumFilterCategories = setOf(FilterCategory.MOOD),
            ),
        )
        var locks = 0
        editor(session, onLocked = { locks++ })
        val preview = onNodeWithTag("optic.preview")
        // Baseline capture of the unedited preview, compared with a later capture.
        val plain = preview.captureToImage()

        onNodeWithTag("optic.tool.filters").performClick()
        // The category row scrolls until the MOOD entry is reachable, so it can be tapped.
        onNodeWithTag("optic.filter.categories").performScrollToNode(hasTestTag("optic.category.MOOD"))
        onNodeWithTag("optic.category.MOOD").performClick()
        // The premium category was tapped once, so the lock callback has run once.
        assertEquals(1, locks)
        // Picks the first catalog filter with a non-zero shader in the same category as the
        // catalog's second entry. Tapping it must copy that shaderId into the edit.
        val filter = FilterCatalog.all.first { it.shaderId != 0 && it.category == FilterCatalog.all[1].category }
        onNodeWithTag("optic.filter.${filter.id}").performClick()
        assertEquals(filter.shaderId, session.edits.filter.shaderId)
        // The intensity slider stores its value unchanged: 0.25 becomes 0.25.
        onNodeWithTag("optic.filter.intensity").slideTo(0.25f)
        assertEquals(0.25f, session.edits.filter.intensity, 1e-6f)
        onNodeWithTag("optic.filters.apply").performClick()

        onNodeWithTag("optic.tool.adjust").performClick()
        onNodeWithTag("optic.adjust.CONTRAST").performClick()
        // Contrast is premium, so the lock count rises to 2.
        assertEquals(2, locks)
        onNodeWithTag("optic.adjust.tools").performScrollToNode(hasTestTag("optic.adjust.SATURATION"))
        onNodeWithTag("optic.adjust.SATURATION").performClick()
        // Sliding saturation to 0 must store exactly 0 for SATURATION.
        onNodeWithTag("optic.adjust.value").slideTo(0f)
        assertEquals(0f, session.edits.adjustments[AdjustTool.SATURATION], 1e-6f)
        waitForIdle()
        // After the filter and saturation edits, the centre pixel of the preview must differ from
        // the baseline. waitForIdle lets the preview redraw first.
        assertNotEquals(plain.toPixelMap().let { it[it.width / 2, it.height / 2] }, preview.captureToImage().toPixelMap().let { it[it.width / 2, it.height / 2] })

        onNodeWithTag("optic.tool.focus").performClick()
        onNodeWithTag("optic.focus.modes").performScrollToNode(hasTestTag("optic.focus.BOKEH"))
        onNodeWithTag("optic.focus.BOKEH").performClick()
        // Bokeh is premium, so the lock count rises to 3.
        assertEquals(3, locks)
        onNodeWithTag("optic.focus.RADIAL").performClick()
        assertEquals(FocusMode.RADIAL, session.edits.focus.mode)
        // The amount slider works in percent and the edit stores a fraction: 80 becomes 0.8.
        onNodeWithTag("optic.focus.amount").slideTo(80f)
        assertEquals(0.8f, session.edits.focus.strength, 1e-6f)
        // A tap on the picture moves the lens there.
        val overlay = onNodeWithTag("optic.focus.overlay")
        val area = overlay.fetchSemanticsNode().size
        // The box is the picture's area inside the overlay, found the same way as the preview's
        // viewport.
        val box = PreviewViewport(IntSize(area.width, area.height), session.media.asset.size, session.edits.transform, false, null)
        // The tap lands 25% across and 75% down the picture.
        overlay.performTouchInput { click(Offset(box.left + (box.right - box.left) * 0.25f, box.top + (box.bottom - box.top) * 0.75f)) }
        // The focus centre is kept as a fraction of the picture's size, matched here within 0.02.
        assertEquals(0.25f, session.edits.focus.centerX, 0.02f)
        assertEquals(0.75f, session.edits.focus.centerY, 0.02f)
        session.close()
    }

    /** A session on a 3 s H.264 clip of 64x48: red, then green, then blue, a second each. */
    private fun videoSession(): EditorSession {
        val file = folder.newFile("clip.mp4")
        // At 25 frames per second, 75 frames make 3 s.
        val encoder = SequenceEncoder.createSequenceEncoder(file, 25)
        for (frame in 0 until 75) {
            // frame / 25 picks the colour. Frames 0 to 24 give red, 25 to 49 green and 50 to 74
            // blue; for example, frame 30 gives 1, which is green.
            val colour = listOf(Color.RED, Color.GREEN, Color.BLUE)[frame / 25]
            val picture = Picture.create(64, 48, ColorSpace.RGB)
            val data = picture.getPlaneData(0)
            for (i in 0 until 64 * 48) {
                // Each RGB sample is stored as a signed byte offset by 128. So 255 becomes 127 and
                // 0 becomes -128.
                data[i * 3] = (Color.red(colour) - 128).toByte()
                data[i * 3 + 1] = (Color.green(colour) - 128).toByte()
                data[i * 3 + 2] = (Color.blue(colour) - 128).toByte()
            }
            encoder.encodeNativeFrame(picture)
        }
        encoder.finish()
        // No configuration is given, so the defaults of prepare and EditorSession apply.
        return EditorSession(engine, runBlocking { engine.prepare(Uri.fromFile(file)) })
    }

    /** The colour at the centre of the node's image. */
    private fun SemanticsNodeInteraction.centre(): androidx.compose.ui.graphics.Color =
        captureToImage().toPixelMap().let { it[it.width / 2, it.height / 2] }

    @Test
    fun trimHandlesKeepHalfASecondAndAudioMutes() = runComposeUiTest {
        val session = videoSession()
        editor(session)
        // The player's stand-in shows the frame at its position: the first, red second.
        val video = onNodeWithTag("optic.preview.video")
        // The test waits until the centre of the video preview is strongly red, which means the
        // first second is showing.
        waitUntil(timeoutMillis = 10_000) { video.centre().red > 0.8f }
        onNodeWithTag("optic.tool.trim").performClick()
        onNodeWithTag("optic.trim.strip").assertExists()
        // Asking for a start of 2900 ms on the 3000 ms clip gives 2500. The start is held at least
        // 500 ms before the end.
        onNodeWithTag("optic.trim.start").slideTo(2_900f)
        assertEquals(2_500L, session.edits.trim.startMillis)
        onNodeWithTag("optic.trim.end").slideTo(100f)
        // Dragging the end back to 100 ms leaves it at 2500 + 500 = 3000 once the trim is resolved
        // against the clip's 3000 ms length.
        assertEquals(3_000L, session.edits.trim.range(3_000).endMillis)
        onNodeWithTag("optic.trim.start").slideTo(1_000f)
        // With the start at 1000 ms, an end of 1200 ms is pushed out to 1000 + 500 = 1500.
        onNodeWithTag("optic.trim.end").slideTo(1_200f)
        assertEquals(1_500L, session.edits.trim.endMillis)
        // The label shows the start, the end and the kept length.
        onNodeWithText("0:01.0 – 0:01.5 (0:00.5)").assertExists()
        // The preview moved into the kept part: the green second.
        waitUntil(timeoutMillis = 10_000) { video.centre().green > 0.8f }

        onNodeWithTag("optic.tool.audio").performClick()
        onNodeWithTag("optic.audio.mute").performClick()
        assertTrue(session.edits.audio.muted)
        session.close()
    }

    @Test
    fun failedExportShowsItsErrorText() = runComposeUiTest {
        val session = session()
        editor(session)
        // The session is closed before export is tapped, so the export fails. The editor must then
        // show the text for that error.
        session.close()
        onNodeWithTag("optic.export").performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("This edit was closed.").fetchSemanticsNodes().isNotEmpty() }
    }
}
