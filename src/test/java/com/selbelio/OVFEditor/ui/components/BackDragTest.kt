/*
 * Checks that a downward pull on a scrolling page, begun while the page is at its top, calls the
 * back callback once. The body column carries backDragAtTop with the outer column's scroll state,
 * so the modifier can see that nothing is scrolled yet. Sixty rows overflow the 300 dp box, so the
 * page can really scroll.
 */
package com.selbelio.OVFEditor.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class BackDragTest {
    @Test
    fun aPullDownAtTheTopOfAPageThatScrollsGoesBack() = runComposeUiTest {
        var backs = 0
        setContent {
            // As the Settings page: the body under the page's scroll goes back from the top.
            val scroll = rememberScrollState()
            Column(Modifier.size(300.dp).verticalScroll(scroll)) {
                Column(Modifier.backDragAtTop(scroll) { backs++ }.testTag("body")) { repeat(60) { Text("Row $it") } }
            }
        }
        // The swipe starts 10 px below the body's top and ends 280 dp below it. Exactly one back
        // is expected, so a single gesture must not fire it repeatedly.
        onNodeWithTag("body").performTouchInput { swipeDown(top + 10f, top + 280.dp.toPx()) }
        assertEquals(1, backs)
    }
}
