package com.alnonix.opticengine.ui

import com.alnonix.opticengine.android.EditorSession

/**
 * Bound reference to [EditorSession.applyTool].
 */
internal class OpticEditorEditorContentPanelClosure8x2x1x6x1(
    private val receiver: Any?,
) : () -> Unit {
    override fun invoke() {
        (receiver as EditorSession).applyTool()
    }
}
