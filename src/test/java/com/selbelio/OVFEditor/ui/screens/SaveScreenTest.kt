/*
 * Drives SaveScreen through a MediaWorkspace and checks that links which cannot be saved show a
 * localized error under the input. Each pass types a link, presses find, and waits for the
 * workspace's save state to carry an error. It then looks for that message on screen and clears
 * the input.
 */
package com.selbelio.OVFEditor.ui.screens

import android.os.Looper
import androidx.compose.ui.platform.ProvideAndroidCompositionLocals
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.alnonix.fetchengine.FetchLocalizedError
import com.selbelio.OVFEditor.media.MediaWorkspace
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SaveScreenTest {
    @Test
    fun linksThatCannotBeSavedShowTheirMessageUnderTheInput() = runComposeUiTest {
        val app = RuntimeEnvironment.getApplication()
        val workspace = MediaWorkspace(app)
        setContent { ProvideAndroidCompositionLocals(app) { SaveScreen(workspace) } }
        val messages = mutableListOf<String>()
        for (link in listOf("", "https://example.com/about.html")) {
            onNodeWithTag("saveInput").performTextInput(link)
            onNodeWithTag("saveFind").performClick()
            // The main looper is idled on each poll so the save work posted to it can run. The
            // wait ends when the state holds an error, or fails after 20 s.
            waitUntil(timeoutMillis = 20_000) {
                shadowOf(Looper.getMainLooper()).idle()
                workspace.save.state.value.error != null
            }
            val message = (workspace.save.state.value.error as FetchLocalizedError).localizedMessage(Locale.getDefault())
            onNodeWithText(message).assertExists()
            messages += message
            // The input is cleared through the workspace because performTextInput adds to whatever
            // the field already holds.
            workspace.save.input("")
        }
        // The empty link and the page link must fail with different messages.
        assertEquals(2, messages.toSet().size)
    }
}
