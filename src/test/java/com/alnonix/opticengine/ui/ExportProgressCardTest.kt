/*
 * Checks two parts of the export UI under Robolectric. The progress card must show a fractional
 * progress as a whole percent and send its Cancel button to the callback. Every error code must
 * map to its own message text.
 */
package com.alnonix.opticengine.ui

import androidx.compose.ui.platform.ProvideAndroidCompositionLocals
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.alnonix.opticengine.core.OpticErrorCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ExportProgressCardTest {
    @Test
    fun progressCardShowsThePercentAndCancels() = runComposeUiTest {
        var cancelled = 0
        setContent {
            ProvideAndroidCompositionLocals(RuntimeEnvironment.getApplication()) {
                // The fraction 0.42f is expected to appear as the text "42%". The trailing lambda
                // counts Cancel clicks.
                OpticTheme(OpticEditorStyle()) { ExportProgressCard(true, 0.42f) { cancelled++ } }
            }
        }
        onNodeWithTag("optic.progress.card").assertIsDisplayed()
        onNodeWithText("42%").assertIsDisplayed()
        onNodeWithText("Cancel").performClick()
        assertEquals(1, cancelled)
    }

    @Test
    fun everyErrorCodeHasItsOwnText() = runComposeUiTest {
        val texts = HashMap<OpticErrorCode, String>()
        setContent {
            ProvideAndroidCompositionLocals(RuntimeEnvironment.getApplication()) {
                // Messages are read inside the composition, where ProvideAndroidCompositionLocals
                // supplies the application context.
                OpticErrorCode.entries.forEach { texts[it] = opticErrorMessage(it) }
            }
        }
        // The map fills only after the first composition has run, so the assertions must wait for
        // it.
        waitForIdle()
        assertEquals("The file is too large to edit.", texts[OpticErrorCode.MEDIA_TOO_LARGE])
        // If two codes shared a text, the set would be smaller than the number of entries.
        assertEquals(OpticErrorCode.entries.size, texts.values.toSet().size)
    }
}
