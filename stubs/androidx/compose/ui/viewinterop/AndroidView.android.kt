// Stand-in for androidx.compose.ui.viewinterop.AndroidView (an Android-only Compose API the desktop
// jars lack). The view is made once by factory, updated on each recomposition, laid out at the
// size Compose gives it and drawn through an Android Canvas into an image on each draw pass; an
// invalidated view is drawn again within 50 ms.
package androidx.compose.ui.viewinterop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import android.content.Context

private val NoOpUpdate: View.() -> Unit = {}

@Composable
fun <T : View> AndroidView(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    onReset: ((T) -> Unit)? = null,
    onRelease: (T) -> Unit = NoOpUpdate,
    update: (T) -> Unit = NoOpUpdate,
) {
    val context = LocalContext.current
    val view = remember(context) { factory(context) }
    // Android redraws a view when it is invalidated: here it is looked at every 50 ms.
    var drawn by remember(view) { mutableIntStateOf(0) }
    LaunchedEffect(view) {
        while (true) {
            delay(50)
            if (view.isDirty) drawn++
        }
    }
    SideEffect { update(view) }
    DisposableEffect(view) { onDispose { onRelease(view) } }
    Layout(
        content = {},
        modifier = modifier.drawBehind {
            drawn
            val width = size.width.toInt()
            val height = size.height.toInt()
            if (width > 0 && height > 0) {
                if (view.width != width || view.height != height) {
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                    )
                    view.layout(0, 0, width, height)
                }
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                drawImage(bitmap.asImageBitmap())
            }
        },
    ) { _, constraints ->
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth
        val height = if (constraints.hasBoundedHeight) constraints.maxHeight else constraints.minHeight
        layout(width, height) {}
    }
}
