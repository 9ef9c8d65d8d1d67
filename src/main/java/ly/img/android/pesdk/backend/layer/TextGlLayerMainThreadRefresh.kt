/*
 * Calls refreshTexture on the given TextGlLayer when run as a ThreadUtils.MainThreadRunnable.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.utils.ThreadUtils

internal class TextGlLayerMainThreadRefresh(private val layer: TextGlLayer) : ThreadUtils.MainThreadRunnable() {
    override fun run() {
        layer.refreshTexture()
    }
}
