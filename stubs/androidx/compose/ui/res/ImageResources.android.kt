// Stand-in for androidx.compose.ui.res.painterResource(Int) and ImageBitmap.imageResource(Int)
// (Android-only Compose APIs the desktop jars lack): the drawable is decoded by BitmapFactory from
// the Android resources that LocalResources holds. The project's drawables are all bitmaps.
package androidx.compose.ui.res

import android.content.res.Resources
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalResources

@Composable
fun painterResource(@DrawableRes id: Int): Painter {
    val image = ImageBitmap.imageResource(id)
    return remember(image) { BitmapPainter(image) }
}

@Composable
fun ImageBitmap.Companion.imageResource(@DrawableRes id: Int): ImageBitmap {
    val resources = LocalResources.current
    return remember(resources, id) { imageResource(resources, id) }
}

fun ImageBitmap.Companion.imageResource(res: Resources, @DrawableRes id: Int): ImageBitmap {
    val bitmap = BitmapFactory.decodeResource(res, id)
        ?: throw IllegalArgumentException("Resource ${res.getResourceName(id)} is not a bitmap")
    return bitmap.asImageBitmap()
}
