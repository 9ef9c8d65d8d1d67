/*
 * Covers the editor's share path for videos. A clip over 300 seconds that is shared to Snapchat is
 * offered in parts or sent back to the editor for a manual trim. A chosen part is rendered and
 * shared. An export refused from the background fails with EXPORT_FAILED and can be rendered
 * again. Clips are encoded with jcodec at one frame per second, so the number of frames sets the
 * duration in seconds.
 */
package com.selbelio.OVFEditor.editor

import android.content.pm.PackageInfo
import android.net.Uri
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticErrorCode
import com.alnonix.opticengine.core.TrimRange
import com.selbelio.OVFEditor.services.ShareDestination
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LongVideoShareTest {
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()

    /** A grey H.264 MP4 of 16x16 at one frame a second, [seconds] long. */
    private fun clip(seconds: Int): File {
        // The file name is fixed, and newFile throws if the file already exists, so each test can
        // make only one clip.
        val file = folder.newFile("long.mp4")
        val encoder = SequenceEncoder.createSequenceEncoder(file, 1)
        repeat(seconds) { encoder.encodeNativeFrame(Picture.create(16, 16, ColorSpace.RGB)) }
        encoder.finish()
        return file
    }

    /**
     * Shows that a 301-second clip is split into two parts, that a manual trim returns to editing,
     * and that sharing part 1 renders and completes.
     */
    @Test
    fun videoOverFiveMinutesIsSharedToSnapchatAsAPartOrTrimmedByHand() = runBlocking {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.snapchat.android" })
        val controller = EditorController(app, this)
        controller.picked(Uri.fromFile(clip(301)))
        val editing = withTimeout(60_000) { controller.state.first { it.stage == EditorStage.EDITING || it.stage == EditorStage.FAILED } }
        assertEquals(MediaKind.VIDEO, editing.session!!.media.asset.kind)

        controller.requestShare()
        controller.shareTo(ShareDestination.SNAPCHAT)
        // shareTo sets the parts before it returns, which is why they are read at once without
        // waiting. Part 1 is the 1-second remainder, 300000 to 301000 ms.
        val parts = controller.state.value.parts!!
        assertEquals(EditorStage.CHOOSING_PART, controller.state.value.stage)
        assertEquals(2, parts.count)
        assertEquals(TrimRange(300_000, 301_000), parts.range(1))

        // A manual trim goes back to the editor without rendering.
        controller.trimManually()
        // The trim only changes stage and drops the parts list, so the state can be checked
        // straight away.
        assertEquals(EditorStage.EDITING, controller.state.value.stage)
        assertNull(controller.state.value.parts)

        controller.requestShare()
        controller.shareTo(ShareDestination.SNAPCHAT)
        // Sharing part 1 renders the remainder. The wait also stops on exportError or
        // shareFailure, so a failed render ends it instead of timing out.
        controller.sharePart(1)
        val shared = withTimeout(60_000) {
            controller.state.first { it.stage == EditorStage.SHARING || it.exportError != null || it.shareFailure != null }
        }
        assertEquals(null, shared.exportError)
        val share = shared.share!!
        assertEquals("video/mp4", share.media.mime)
        assertEquals(1, share.media.uris.size)
        // The export ran under the service's lease, which is given back.
        assertNull(controller.videoExport)
    }

    /** The app as the system sees it from the background: it may not start the export service. */
    private class BackgroundApp(base: android.content.Context) : android.app.Application() {
        /**
         * While true, every startService call throws, as the system does for an app in the
         * background.
         */
        var refuseServices = true

        init {
            // Everything other than startService is passed on to the real test application.
            attachBaseContext(base)
        }

        override fun startService(service: android.content.Intent): android.content.ComponentName? =
            if (refuseServices) throw IllegalStateException("Not allowed to start service") else super.startService(service)
    }

    /**
     * The first render fails because the service cannot start. The controller remembers MORE as
     * the destination to retry, and retryRender sends the new render to that destination.
     */
    @Test
    fun exportThatCannotKeepRunningOffersRetryWhichRendersAgain() = runBlocking {
        val background = BackgroundApp(app)
        val controller = EditorController(background, this)
        controller.picked(Uri.fromFile(clip(2)))
        withTimeout(60_000) { controller.state.first { it.stage == EditorStage.EDITING } }
        controller.requestShare()
        controller.shareTo(ShareDestination.MORE)
        val failed = withTimeout(60_000) { controller.state.first { it.exportError != null } }
        assertEquals(OpticErrorCode.EXPORT_FAILED, failed.exportError)
        assertEquals(ShareDestination.MORE, failed.retryDestination)

        // Services are allowed before the retry, so the second render can run under the service.
        background.refuseServices = false
        controller.retryRender()
        val shared = withTimeout(60_000) { controller.state.first { it.stage == EditorStage.SHARING } }
        assertEquals(ShareDestination.MORE, shared.share!!.destination)
    }
}
