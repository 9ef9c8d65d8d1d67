/*
 * Checks under Robolectric that R.string.app_name resolves to "OVFEditor" through the application
 * context.
 */
package com.selbelio.OVFEditor

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun appStringResolvesByTheCommittedId() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("OVFEditor", context.getString(R.string.app_name))
    }
}
