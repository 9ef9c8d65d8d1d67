// Stand-in for androidx.compose.ui.graphics.asImageBitmap() on android.graphics.Bitmap and for
// android.graphics.Rect.toComposeIntRect() (Android-only Compose APIs the desktop jars lack). The
// desktop ImageBitmap is a Skia image, so the Android pixels are copied into one.
package androidx.compose.ui.graphics

import android.graphics.Bitmap
import androidx.compose.ui.unit.IntRect
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun Bitmap.asImageBitmap(): ImageBitmap {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    // ARGB ints written little-endian are B, G, R, A bytes.
    val bytes = ByteBuffer.allocate(pixels.size * 4).order(ByteOrder.LITTLE_ENDIAN)
    bytes.asIntBuffer().put(pixels)
    val info = ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL)
    return Image.makeRaster(info, bytes.array(), width * 4).toComposeImageBitmap()
}

fun android.graphics.Rect.toComposeIntRect(): IntRect = IntRect(left, top, right, bottom)
