/*
 * Binds the sticker color option to the current sticker layer's solidColor, reading 0 and skipping
 * writes when no current layer settings are returned.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerTintToolPanel(stateHandler: StateHandler) : ColorOptionStickerToolPanel(stateHandler) {
    companion object {
        const val TOOL_ID = "imgly_tool_sticker_tint_color"
    }

    override fun setColor(color: Int) {
        getCurrentStickerLayerSettings()?.solidColor = color
    }

    override fun getColor(): Int {
        return getCurrentStickerLayerSettings()?.solidColor ?: 0
    }
}
