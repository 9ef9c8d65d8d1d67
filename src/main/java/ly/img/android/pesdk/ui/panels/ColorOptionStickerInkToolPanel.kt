/*
 * Binds the sticker color option to the current sticker layer's colorizeColor, reading 0 and
 * skipping writes when no current layer settings are returned.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerInkToolPanel(stateHandler: StateHandler) : ColorOptionStickerToolPanel(stateHandler) {
    companion object {
        const val TOOL_ID = "imgly_tool_sticker_ink_color"
    }

    override fun setColor(color: Int) {
        getCurrentStickerLayerSettings()?.colorizeColor = color
    }

    override fun getColor(): Int {
        return getCurrentStickerLayerSettings()?.colorizeColor ?: 0
    }
}
