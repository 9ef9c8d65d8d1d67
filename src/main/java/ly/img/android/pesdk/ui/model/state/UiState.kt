/*
 * Keeps the id of the active tool and resolves its title from a shared registry. Titles and panel
 * descriptions sit in two ConfigMaps in the companion object, so every UiState instance shares
 * them. They must be registered through the add or replace functions before lookups can find them.
 * setToolState copies the id of the top panel from a UiStateMenu, and title looks that id up in
 * the titles map.
 */
package ly.img.android.pesdk.ui.model.state

import kotlin.jvm.JvmStatic

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.model.data.TitleData

class UiState : ImglyState() {

    /**
     * Null until set, and title returns null while it is null.
     */
    var toolState: String? = null
    val title: TitleData?
        get() {
            // Copied to a local so the non-null smart cast holds for a mutable property.
            val toolState = this.toolState
            if (toolState != null) {
                return titles.get(toolState)
            }
            return null
        }

    fun setToolState(menuState: UiStateMenu) {
        toolState = menuState.currentPanelData.id
    }

    companion object {
        private var titles: ConfigMap<TitleData> = ConfigMap(TitleData::class.java)
        private var panels: ConfigMap<PanelData> = ConfigMap(PanelData::class.java)

        @JvmStatic
        fun addPanel(panel: PanelData): ConfigMap<PanelData> {
            return panels.add(panel)
        }

        @JvmStatic
        fun addTitle(title: TitleData): ConfigMap<TitleData> {
            return titles.add(title)
        }

        @JvmStatic
        fun replacePanel(panel: PanelData): ConfigMap<PanelData> {
            return panels.addOrReplace(panel)
        }

        @JvmStatic
        fun replaceTitle(title: TitleData): ConfigMap<TitleData> {
            return titles.addOrReplace(title)
        }

        @JvmStatic
        fun getPanelData(id: String): PanelData? {
            return panels.get(id)
        }
    }

    object Event {
        private const val CLASS = "UiState"
        const val TOOL_MODE: String = CLASS + ".TOOL_MODE"
    }
}
