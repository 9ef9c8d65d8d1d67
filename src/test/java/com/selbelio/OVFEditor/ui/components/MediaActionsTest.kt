/*
 * Checks that MediaActions lays its buttons out in one row on a 360 dp wide phone at density 3.
 * The Android composition locals give the content the application's resources. Forcing the density
 * to 3 makes the box 1080 pixels wide.
 */
package com.selbelio.OVFEditor.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ProvideAndroidCompositionLocals
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MediaActionsTest {
    @Test
    fun theActionsSitSideBySideOnAPhoneOfHighDensity() = runComposeUiTest {
        setContent {
            ProvideAndroidCompositionLocals(RuntimeEnvironment.getApplication()) {
                CompositionLocalProvider(LocalDensity provides Density(3f)) {
                    Box(Modifier.width(360.dp)) { MediaActions({}, {}, {}) }
                }
            }
        }
        // Equal tops for the first media action and the libraryEdit action mean both sit on the
        // same row rather than wrapping.
        assertEquals(onNodeWithTag("mediaAction_0").getBoundsInRoot().top, onNodeWithTag("libraryEdit").getBoundsInRoot().top)
    }
}
