/*
 * Drives EditorController on the runBlocking scope, from picking a file through editing to sharing
 * it. The tests cover a photo that opens or fails to decode, a share refused while Snapchat is
 * missing, and the system chooser whose result is sent back through its IntentSender and marks the
 * review as due. Each test reaches an editing session through editing() and then waits for stages
 * on the controller's state flow.
 */
package com.selbelio.OVFEditor.editor

import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import com.alnonix.opticengine.core.MediaKind
import com.alnonix.opticengine.core.OpticErrorCode
import com.selbelio.OVFEditor.services.MediaHandoffs
import com.selbelio.OVFEditor.services.OVFAnalytics
import com.selbelio.OVFEditor.services.ReviewPolicy
import com.selbelio.OVFEditor.services.ShareDestination
import com.selbelio.OVFEditor.services.ShareFailure
import com.selbelio.OVFEditor.services.SnapchatSharing
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
class EditorControllerTest {
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()

    private fun photo(): File {
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        return folder.newFile("photo.png").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /**
     * Suspends until the state's stage is one of the given stages. The stages are nullable, so a
     * caller could wait for the closed state. After 30 seconds withTimeout throws.
     */
    private suspend fun EditorController.reach(vararg stages: EditorStage?): EditorState =
        withTimeout(30_000) { state.first { it.stage in stages } }

    /**
     * A new controller accepts beginPick, and once picked has run it is PREPARING and refuses a
     * second pick. The helper returns after EDITING or FAILED, so callers that read session!! fail
     * fast if preparation failed.
     */
    private suspend fun CoroutineScope.editing(): EditorController {
        val controller = EditorController(app, this)
        assertTrue(controller.beginPick())
        controller.picked(Uri.fromFile(photo()))
        assertEquals(EditorStage.PREPARING, controller.state.value.stage)
        assertFalse(controller.beginPick())
        controller.reach(EditorStage.EDITING, EditorStage.FAILED)
        return controller
    }

    @Test
    fun pickedPhotoOpensTheEditorAndAnUnreadableFileShowsTheFailure() = runBlocking {
        val controller = editing()
        val session = controller.state.value.session!!
        assertEquals(MediaKind.PHOTO, session.media.asset.kind)
        // Closing the editor clears the stage and also marks the session's own state as closed.
        controller.closeEditor()
        assertNull(controller.state.value.stage)
        assertTrue(session.state.value.closed)

        // Text saved under a .jpg name cannot be decoded, so the controller goes to FAILED with an
        // inputError.
        val broken = folder.newFile("broken.jpg").apply { writeText("not a picture") }
        controller.picked(Uri.fromFile(broken))
        val failed = controller.reach(EditorStage.FAILED)
        assertNotNull(failed.inputError)
        // The error is first reported as shown and then dismissed, which takes the controller back
        // to no stage.
        controller.inputErrorShown()
        controller.dismissInputError()
        assertNull(controller.state.value.stage)
    }

    @Test
    fun editedPhotoGoesToSnapchatOnlyWhenItIsInstalled() = runBlocking {
        val controller = editing()
        controller.requestShare()
        assertEquals(EditorStage.CHOOSING_SHARE, controller.state.value.stage)
        controller.shareTo(ShareDestination.SNAPCHAT)
        // The refusal appears as shareFailure while the session stays open, so the user remains in
        // the editor.
        val refused = withTimeout(30_000) { controller.state.first { it.shareFailure != null } }
        assertEquals(ShareFailure.APP_UNAVAILABLE, refused.shareFailure)
        assertNotNull(refused.session)
        controller.clearSharingError()

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.snapchat.android" })
        controller.requestShare()
        controller.shareTo(ShareDestination.SNAPCHAT)
        val sharing = controller.reach(EditorStage.SHARING)
        val share = sharing.share!!
        assertEquals(ShareDestination.SNAPCHAT, share.destination)
        // sent starts as Unit rather than null, so assertNull proves the callback really ran and
        // passed null.
        var sent: Any? = Unit
        SnapchatSharing.send(app, SnapchatSharing.prepare(app, share.media)!!) { sent = it }
        assertNull(sent)
        // Robolectric records the intent that send started, which shows the stream went to the
        // Snapchat package.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.snapchat.android", intent.`package`)
        assertEquals(share.media.uris.single(), intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        controller.dismissShare()
        assertNull(controller.state.value.stage)
    }

    /**
     * The chooser result goes through MediaHandoffs, which flags a pending handoff and makes the
     * review due. One attempt then clears it.
     */
    @Test
    fun moreOpensTheChooserWhoseResultArmsTheReview() = runBlocking {
        val controller = editing()
        controller.requestShare()
        controller.shareTo(ShareDestination.MORE)
        val share = controller.reach(EditorStage.SHARING).share!!
        assertEquals(ShareDestination.MORE, share.destination)
        val chooser = MediaHandoffs.chooser(app, share.media.intent(), OVFAnalytics.Source.EDITOR)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val review = ReviewPolicy(app)
        // The review is not due until the chooser reports which app was chosen.
        assertFalse(review.due("7.0.6", System.currentTimeMillis()))

        // The system answers through the chooser's IntentSender with the app the user chose.
        chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER, IntentSender::class.java)!!
            .sendIntent(app, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.example", "Send")), null, null)
        // The IntentSender's answer is delivered through the main looper, so it has to run before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(MediaHandoffs.pending)
        assertTrue(review.due("7.0.6", System.currentTimeMillis()))
        // Recording an attempt makes the review no longer due, as the next assert shows.
        assertTrue(review.attempted("7.0.6", System.currentTimeMillis()))
        assertFalse(review.due("7.0.6", System.currentTimeMillis()))
    }
}
