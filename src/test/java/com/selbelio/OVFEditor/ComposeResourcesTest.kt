/*
 * Renders the app's own drawable, string and font in an off-screen Compose scene under
 * Robolectric's native graphics. It then checks the resolved app name and that the drawable left
 * visible pixels. ProvideAndroidCompositionLocals supplies the application context, so that
 * painterResource, stringResource and the resource font can load.
 */
package com.selbelio.OVFEditor

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ProvideAndroidCompositionLocals
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.use
import org.jetbrains.skia.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComposeResourcesTest {
    @Test
    fun sceneDrawsTheAppsStringDrawableAndFont() {
        // Set from inside the composition, so it holds the resolved string after rendering.
        var title = ""
        val image = ImageComposeScene(120, 160) {
            ProvideAndroidCompositionLocals(RuntimeEnvironment.getApplication()) {
                Column {
                    // The image is the first child of the column, so it fills the top-left 100x100
                    // area.
                    Image(painterResource(R.drawable.ic_check), null, Modifier.size(100.dp))
                    title = stringResource(R.string.app_name)
                    Text(title, fontFamily = FontFamily(Font(R.font.open_sans)))
                }
            }
        }.use { it.render(1_000_000_000L) }
        val pixels = Bitmap.makeFromImage(image)
        assertEquals("OVFEditor", title)
        // ushr 24 takes the alpha byte of each ARGB colour. Any non-zero alpha in the top-left
        // 100x100 pixels means the drawable was drawn.
        assertTrue((0 until 100).any { x -> (0 until 100).any { y -> pixels.getColor(x, y) ushr 24 != 0 } })
    }
}
