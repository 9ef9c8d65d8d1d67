// Stand-in for androidx.compose.ui.text.font.Font(resId) (an Android-only Compose API the desktop
// jars lack): the font file in res/font is copied once to a temporary file and loaded with the
// desktop file Font. The resources are those of the running application.
package androidx.compose.ui.text.font

import android.app.ActivityThread
import androidx.annotation.FontRes
import java.io.File

private val fontFiles = HashMap<Int, File>()

fun Font(@FontRes resId: Int, weight: FontWeight = FontWeight.Normal, style: FontStyle = FontStyle.Normal): Font =
    androidx.compose.ui.text.platform.Font(fontFile(resId), weight, style)

private fun fontFile(resId: Int): File = synchronized(fontFiles) {
    fontFiles.getOrPut(resId) {
        val resources = ActivityThread.currentApplication().resources
        val file = File.createTempFile(resources.getResourceEntryName(resId), ".ttf")
        file.deleteOnExit()
        resources.openRawResource(resId).use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    }
}
