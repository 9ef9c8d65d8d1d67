/*
 * Checks that MediaWorkspace opens a saved library file in the editor, and that a long library
 * video shared to Snapchat can be passed to the editor's trim tool. Each test stores bytes through
 * the workspace's store and then calls one workspace action. It then polls the workspace's state
 * with until, which idles the main looper on each pass so that work posted to it can finish.
 */
package com.selbelio.OVFEditor.editor

import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.alnonix.fetchengine.MediaKind
import com.alnonix.opticengine.core.EditorTool
import com.selbelio.OVFEditor.library.LibraryFile
import com.selbelio.OVFEditor.library.LibraryImport
import com.selbelio.OVFEditor.media.MediaWorkspace
import com.selbelio.OVFEditor.services.ShareDestination
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Editing a saved library entry, and the manual trim that a long video's library share offers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditSavedTest {
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val workspace = MediaWorkspace(app)

    /**
     * Polls until the condition holds, running pending main-looper tasks on each pass and sleeping
     * 5 ms between checks. If 60 seconds go by first, check throws an IllegalStateException whose
     * message is "timed out".
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    /**
     * A random operation id means each call creates a new entry and never reuses an earlier one.
     * single() throws unless the new entry holds exactly one file.
     */
    private fun saved(kind: MediaKind, bytes: ByteArray): LibraryFile = runBlocking {
        val added = workspace.store.add(listOf(LibraryImport(kind) { bytes.inputStream() }), UUID.randomUUID().toString(), "")
        workspace.store.files(added.entryId).single()
    }

    @Test
    fun savedPhotoOpensInTheEditorFromItsSnapshot() {
        // The photo is a 30x30 green bitmap, PNG-encoded in memory.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        workspace.edit(saved(MediaKind.PHOTO, png))
        // The wait also stops on FAILED, so a broken preparation ends the wait at once and the
        // next assert names the stage reached.
        until { workspace.editor.state.value.stage == EditorStage.EDITING || workspace.editor.state.value.stage == EditorStage.FAILED }
        assertEquals(EditorStage.EDITING, workspace.editor.state.value.stage)
        // The snapshot the editor read is given back once the media is prepared.
        val previews = File(app.cacheDir, "host/preview")
        // listFiles returns null when the directory does not exist, and orEmpty makes that case
        // count as empty.
        assertTrue(previews.listFiles().orEmpty().isEmpty())
    }

    @Test
    fun longVideoSharedFromTheLibraryCanBeTrimmedByHand() {
        // Once the package is installed, the Snapchat destination can be chosen; without it the
        // share reports APP_UNAVAILABLE.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.snapchat.android" })
        val clip = folder.newFile("long.mp4")
        // At one frame per second, 301 frames give a clip of 301 seconds, just past the 300-second
        // length of a part.
        SequenceEncoder.createSequenceEncoder(clip, 1).apply {
            repeat(301) { encodeNativeFrame(Picture.create(16, 16, ColorSpace.RGB)) }
            finish()
        }
        val file = saved(MediaKind.VIDEO, clip.readBytes())
        workspace.share(file)
        until { workspace.operation.value.choosingShare != null }
        workspace.chooseShare(ShareDestination.SNAPCHAT)
        until { workspace.operation.value.videoParts != null }
        // 301 seconds split into two parts, the second covering 300000 to 301000 ms.
        assertEquals(2, workspace.operation.value.videoParts!!.count)

        workspace.trimShareManually()
        until { workspace.editor.state.value.stage == EditorStage.EDITING || workspace.editor.state.value.stage == EditorStage.FAILED }
        val session = workspace.editor.state.value.session!!
        // The trim opens on the whole clip rather than on one part, so the asset keeps its full
        // 301000 ms.
        assertEquals(EditorTool.TRIM, session.configuration.initialTool)
        assertEquals(301_000L, session.media.asset.durationMillis)
    }
}
