/*
 * Calls applyTool on the held receiver; the call fails unless that receiver is an EditorSession.
 */
package com.alnonix.opticengine.ui

import com.alnonix.opticengine.android.EditorSession

/**
 * Bound reference to [EditorSession.applyTool].
 */
internal class EditorContentPanelApply(
    private val receiver: Any?,
) : () -> Unit {
    override fun invoke() {
        (receiver as EditorSession).applyTool()
    }
}
