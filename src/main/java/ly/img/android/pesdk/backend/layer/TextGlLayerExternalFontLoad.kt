/*
 * Loads the layer's external font on a sequenced thread, then refreshes the layer through
 * TextGlLayerMainThreadRefresh.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.utils.ThreadUtils

class TextGlLayerExternalFontLoad(name: String, private val layer: TextGlLayer) : ThreadUtils.SequencedThreadRunnable(name) {

    override fun run() {
        layer.settings.stickerConfig.loadExternalFont()
        TextGlLayerMainThreadRefresh(layer).invoke()
    }
}
