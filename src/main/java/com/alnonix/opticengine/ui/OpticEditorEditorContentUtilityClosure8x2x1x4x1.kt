package com.alnonix.opticengine.ui

import com.alnonix.opticengine.android.EditorSession

internal class OpticEditorEditorContentUtilityClosure8x2x1x4x1(
    private val session: EditorSession,
) : () -> Unit {
    override fun invoke() {
        session.redo()
    }
}
