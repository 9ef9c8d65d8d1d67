/*
 * Checks that rememberOpticMediaPicker gives back a launcher that starts an image picking request.
 * The result's URI must reach onPicked. When no activity can handle the request, onUnavailable
 * must be called instead. The composition runs inside a ComponentActivity, so Robolectric's
 * activity shadow can capture and answer the started intent.
 */
package com.alnonix.opticengine.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.ImageComposeScene
import com.alnonix.opticengine.core.MediaKind
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpticMediaPickerTest {
    @Test
    fun pickerHandsOnTheChosenUriOrReportsNoPicker() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var launch: (() -> Unit)? = null
        var unavailable = 0
        val picked = ArrayList<Uri?>()
        activity.setContent {
            // The composition stores the launcher in the outer variable so the test can call it
            // later.
            launch = rememberOpticMediaPicker(MediaKind.PHOTO, onUnavailable = { unavailable++ }, onPicked = { picked += it })
        }
        val scene = ImageComposeScene(100, 100) { activity.content!!() }
        // Rendering runs the composition, which assigns launch before the first call.
        scene.render()

        launch!!()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals("image/*", request.intent.type)
        val chosen = Uri.parse("content://media/picked/1")
        // Sends back a RESULT_OK whose data is the chosen URI. Exactly that URI must reach
        // onPicked, once.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(chosen))
        assertEquals(listOf<Uri?>(chosen), picked)

        // With nothing to handle the request, the picker reports that it is unavailable.
        shadowOf(activity.application).checkActivities(true)
        launch!!()
        assertEquals(1, unavailable)
        scene.close()
    }
}
