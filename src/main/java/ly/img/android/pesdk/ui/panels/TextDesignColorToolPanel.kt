/*
 * Lets the user pick the text colour of the selected text design layer from the configured colour
 * list. preAttach captures the selected layer only when it is a TextDesignLayerSettings, and
 * onDetached clears it. In between, setColor writes the colour to both the UI state and the layer,
 * and getColor reads it back. Changes are recorded under LayerListSettings history.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.graphics.Color
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.panels.item.ColorItem

/**
 * Used to adjust color of text design
 */
open class TextDesignColorToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
	private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class.java]
	private val textDesignConfig: UiConfigTextDesign = stateHandler[UiConfigTextDesign::class.java]
	private val textDesignUiState: UiStateTextDesign = stateHandler[UiStateTextDesign::class.java]

	private var currentTextDesignLayerSettings: TextDesignLayerSettings? = null

	override fun getColorList(): ArrayList<ColorItem> {
		return textDesignConfig.textColorList
	}

	override fun getHistorySettings(): Array<Class<out Settings<*>>> {
		return arrayOf(LayerListSettings::class.java)
	}

	override fun preAttach(context: Context?, view: View) {
		super.preAttach(context, view)
		// Stays null when the selected layer is missing or is not a text design layer.
		currentTextDesignLayerSettings = layerListSettings.selected as? TextDesignLayerSettings
	}

	override fun onDetached() {
		super.onDetached()
		currentTextDesignLayerSettings = null
	}

	override fun setColor(color: Int) {
		textDesignUiState.setTextColor(color)
		// Without a captured layer, only the UI state receives the colour.
		currentTextDesignLayerSettings?.color = color
		saveLocalState()
	}

	/**
	 * Falls back to transparent when no text design layer was captured.
	 */
	override fun getColor(): Int = currentTextDesignLayerSettings?.color ?: Color.TRANSPARENT

	override fun getHistoryLevel(): Int {
		return -2
	}

	companion object {
		const val TOOL_ID = "imgly_tool_text_design_color"
	}
}
