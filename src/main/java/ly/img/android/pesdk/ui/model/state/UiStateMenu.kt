/*
 * Tracks the stack of open tool panels and turns navigation requests into stack changes plus
 * broadcast events. onBind creates the bottom entry, the ground tool: the single tool if
 * singleToolId is set, else the main menu. openSubTool pushes a panel, openMainTool trims back to
 * the ground and pushes, goBackwards pops one entry, and openMainMenu pops down to the ground.
 * Panel data comes from UiState's registry, and ToolStack.add builds each panel instance. Stack
 * changes emit TOOL_STACK_CHANGED followed by an enter or leave event, and the current* getters
 * assume onBind has put at least one entry on the stack.
 */
package ly.img.android.pesdk.ui.model.state

import android.util.Log

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

class UiStateMenu : ImglyState() {
    /**
     * Assigned in onBind; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var toolStack: ToolStack
        private set

    /**
     * Holds the StateHandler so add(PanelData) can create panel instances; the overridden size,
     * indexOf, remove, contains and lastIndexOf only call through to ArrayList.
     */
    class ToolStack(private val stateHandler: StateHandler) : ArrayList<StackData>() {
        override val size: Int
            get() {
                return super.size
            }

        /**
         * When createPanel yields null this logs and returns false instead of throwing, leaving
         * the stack unchanged.
         */
        fun add(panel: PanelData): Boolean {
            val panelImpl = panel.createPanel(stateHandler)

            if (panelImpl != null) {
                return super.add(StackData(panel, panelImpl))
            } else {
                Log.e("IMGLY", "Panel class not found, you may not have included the package")
            }
            return false
        }

        override fun indexOf(data: StackData?): Int {
            return super.indexOf(data)
        }

        override fun remove(element: StackData?): Boolean {
            return super.remove(element)
        }

        override fun contains(element: StackData?): Boolean {
            return super.contains(element)
        }

        override fun lastIndexOf(data: StackData?): Int {
            return super.lastIndexOf(data)
        }
    }

    class StackData(val panelData: PanelData, val toolPanel: AbstractToolPanel)

    /**
     * Read only through groundToolId, which onBind uses, so it must be set before binding to
     * change the ground tool.
     */
    var singleToolId: String? = null
    private val progressState: ProgressState by stateHandlerResolve()
    /**
     * Reentrancy guard: a listener that calls openMainMenu while its events are being dispatched
     * gets an immediate return.
     */
    private var isInOpenMainMenuLoop = false

    /**
     * Top of the stack; throws IndexOutOfBoundsException if the stack is empty, for example after
     * the ground panel failed to be created.
     */
    val currentTool: AbstractToolPanel
        get() {
            return toolStack[toolStack.size - 1].toolPanel
        }
    val currentPanelData: PanelData
        get() {
            return toolStack[toolStack.size - 1].panelData
        }
    val currentStackData: StackData
        get() {
            return toolStack[toolStack.size - 1]
        }
    val groundToolId: String
        get() {
            return singleToolId ?: MAIN_TOOL_ID
        }
    /**
     * True when only the ground tool is open, and also when the stack is empty.
     */
    val isRootTool: Boolean
        get() = toolStack.size <= 1

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        // resolve the main menu config before the ground tool is created
        getStateModel("ly.img.android.pesdk.ui.model.state.UiConfigMainMenu")

        toolStack = ToolStack(stateHandler)
        // The !! throws if the ground tool id was never registered in UiState.
        toolStack.add(UiState.getPanelData(groundToolId)!!)
        dispatchEvent(Event.TOOL_STACK_CHANGED)
        dispatchEvent(Event.ENTER_TOOL)
    }

    /**
     * Returns the entry just below the first entry holding this panel. For the ground tool, index
     * 0 minus 1 gives -1, and for an unknown panel -1 minus 1 gives -2; getOrNull returns null in
     * both cases.
     */
    fun getParentStackData(toolPanel: AbstractToolPanel): StackData? {
        return toolStack.getOrNull(toolStack.indexOfFirst {
            it.toolPanel == toolPanel
        } - 1)
    }

    fun notifySaveClicked() {
        // Ignored while an export is running, and so is close below.
        if (!progressState.isExportRunning) {
            dispatchEvent(Event.SAVE_CLICKED)
        }
    }

    fun notifyCloseClicked() {
        if (!progressState.isExportRunning) {
            dispatchEvent(Event.CLOSE_CLICKED)
        }
    }

    fun notifyAcceptClicked() {
        dispatchEvent(Event.ACCEPT_CLICKED)
    }

    fun notifyCancelClicked() {
        dispatchEvent(Event.CANCEL_CLICKED)
    }

    fun goBackwards(revert: Boolean) {
        // The ground tool is never popped.
        if (toolStack.size <= 1) {
            return
        }
        val current = currentStackData
        if (current.toolPanel.canDetach()) {
            // Sent before removal, while the leaving panel is still on top; the stack change and
            // leave events follow detach, the optional revert and onDetach.
            dispatchEvent(if (revert) Event.CANCEL_AND_LEAVE else Event.ACCEPT_AND_LEAVE)
            toolStack.remove(current)
            current.toolPanel.detach(revert)
            if (revert) {
                current.toolPanel.revertChanges()
            }
            current.toolPanel.onDetach()
            dispatchEvent(Event.TOOL_STACK_CHANGED)
            dispatchEvent(if (revert) Event.LEAVE_AND_REVERT_TOOL else Event.LEAVE_TOOL)


            // only the ground tool is left
            if (toolStack.size == 1) {
                dispatchEvent(Event.ENTER_GROUND)
            }
        } else {
            // A panel that refuses to detach stays on the stack and is told which action it
            // refused.
            current.toolPanel.onDetachPrevented(revert)
        }
    }

    fun openMainMenu() {
        if (toolStack.size <= 1 || isInOpenMainMenuLoop) {
            return
        }
        isInOpenMainMenuLoop = true
        var readyToAnimate = true
        // Example: with a stack of 3, i runs 2 then 1 and pops two entries without reverting, so
        // readyToAnimate turns false and LEAVE_TOOL is sent. onDetach and revertChanges are not
        // called here.
        for (i in toolStack.size - 1 downTo 1) {
            toolStack.removeLastOrNull()?.toolPanel?.detach(false)
            readyToAnimate = false
        }
        dispatchEvent(Event.TOOL_STACK_CHANGED)
        dispatchEvent(if (readyToAnimate) Event.ENTER_TOOL else Event.LEAVE_TOOL)
        dispatchEvent(Event.ENTER_GROUND)
        isInOpenMainMenuLoop = false
    }

    fun onLayerListSettingsChanged(listSettings: LayerListSettings) {
        // A selected layer without a tool id returns early and leaves the stack as it is.
        val selected = listSettings.getSelected()
        if (selected != null) {
            openMainTool(selected.getLayerToolId() ?: return)
        } else {
            openMainMenu()
        }
    }

    fun openMainTool(toolId: String) {
        // Unknown ids fall back to the main menu; openSubTool below does the same.
        val newTool = UiState.getPanelData(toolId)
        if (newTool != null) {
            openMainTool(newTool)
        } else {
            openMainMenu()
        }
    }

    fun openSubTool(toolId: String) {
        val newTool = UiState.getPanelData(toolId)
        if (newTool != null) {
            openSubTool(newTool)
        } else {
            openMainMenu()
        }
    }

    fun openSubTool(newTool: PanelData) {
        // If the requested tool is already on top, only REFRESH_PANEL is sent and nothing is
        // pushed.
        if (newTool != currentStackData.panelData) {
            toolStack.add(newTool)
            // Dispatched even when add returned false because the panel could not be created.
            dispatchEvent(Event.TOOL_STACK_CHANGED)
            dispatchEvent(Event.ENTER_TOOL)
        } else {
            dispatchEvent(Event.REFRESH_PANEL)
        }
    }

    fun openMainTool(newTool: PanelData) {
        val current = currentStackData
        if (current.panelData != newTool) {
            var readyToAnimate = true
            // Pops everything above the ground, so a stack of 3 loses indices 2 and 1 before
            // newTool is pushed. readyToAnimate stays true only when the ground was on top, which
            // selects ENTER_TOOL.
            for (i in toolStack.size - 1 downTo 1) {
                toolStack.removeAt(i).toolPanel.detach(false)
                readyToAnimate = false
            }
            toolStack.add(newTool)
            dispatchEvent(Event.TOOL_STACK_CHANGED)
            dispatchEvent(if (readyToAnimate) Event.ENTER_TOOL else Event.LEAVE_TOOL)
        } else {
            // Same tool on top: the stack is kept and the panel refreshes itself.
            current.toolPanel.refresh()
        }
    }

    object Event {
        private const val CLASS = "UiStateMenu"
        /**
         * Each id is the class name, a dot and the event name, for example UiStateMenu.ENTER_TOOL.
         */
        const val TOOL_STACK_CHANGED = CLASS + ".TOOL_STACK_CHANGED"
        const val REFRESH_PANEL = CLASS + ".REFRESH_PANEL"
        const val ENTER_TOOL = CLASS + ".ENTER_TOOL"
        const val LEAVE_TOOL = CLASS + ".LEAVE_TOOL"
        const val LEAVE_AND_REVERT_TOOL = CLASS + ".LEAVE_AND_REVERT_TOOL"
        const val ENTER_GROUND = CLASS + ".ENTER_GROUND"
        const val CANCEL_AND_LEAVE = CLASS + ".CANCEL_AND_LEAVE"
        const val ACCEPT_AND_LEAVE = CLASS + ".ACCEPT_AND_LEAVE"
        const val CANCEL_CLICKED = CLASS + ".CANCEL_CLICKED"
        const val ACCEPT_CLICKED = CLASS + ".ACCEPT_CLICKED"
        const val CLOSE_CLICKED = CLASS + ".CLOSE_CLICKED"
        const val SAVE_CLICKED = CLASS + ".SAVE_CLICKED"
    }

    companion object {
        /**
         * Ground tool id used when singleToolId is null; it must be registered through
         * UiState.addPanel or onBind throws.
         */
        const val MAIN_TOOL_ID = "imgly_tool_mainmenu"
    }
}
