/*
 * Turns editor session callbacks into analytics events tagged with the tool's analytics name.
 * Entering a tool logs OPENED, and leaving it logs APPLIED or CANCELLED.
 */
package com.selbelio.OVFEditor.editor

import com.alnonix.opticengine.android.EditorSessionListener
import com.alnonix.opticengine.core.EditorTool
import com.selbelio.OVFEditor.services.OVFAnalytics

/**
 * Reports entering and leaving editor tools to analytics, using only the
 * tool's analytics name.
 */
class EditorControllerToolAnalytics internal constructor() : EditorSessionListener {
    override fun onToolEntered(tool: EditorTool) {
        OVFAnalytics.log(
            OVFAnalytics.Event.EDITOR_TOOL,
            OVFAnalytics.Outcome.OPENED,
            tool = tool.analyticsTool,
        )
    }

    /**
     * The outcome follows only the confirmed flag: true logs APPLIED, and false logs CANCELLED.
     */
    override fun onToolExited(tool: EditorTool, confirmed: Boolean) {
        OVFAnalytics.log(
            OVFAnalytics.Event.EDITOR_TOOL,
            if (confirmed) OVFAnalytics.Outcome.APPLIED else OVFAnalytics.Outcome.CANCELLED,
            tool = tool.analyticsTool,
        )
    }
}
