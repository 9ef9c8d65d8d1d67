package com.alnonix.opticengine.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import com.alnonix.opticengine.core.MediaKind
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class OpticMediaPickerTest {
    @Test
    fun pickerHandsOnTheChosenUriOrReportsNoPicker() = runComposeUiTest {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var launch: (() -> Unit)? = null
        var unavailable = 0
        val picked = ArrayList<Uri?>()
        activity.setContent {
            launch = rememberOpticMediaPicker(MediaKind.PHOTO, onUnavailable = { unavailable++ }, onPicked = { picked += it })
        }
        setContent { activity.content!!() }
        waitForIdle()

        launch!!()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals("image/*", request.intent.type)
        val chosen = Uri.parse("content://media/picked/1")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(chosen))
        assertEquals(listOf<Uri?>(chosen), picked)

        // With nothing to handle the request, the picker reports that it is unavailable.
        shadowOf(activity.application).checkActivities(true)
        launch!!()
        assertEquals(1, unavailable)
    }
}
