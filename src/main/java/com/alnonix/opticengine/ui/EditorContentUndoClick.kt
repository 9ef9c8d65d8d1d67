/*
 * Click callback that asks the captured session to undo.
 */
package com.alnonix.opticengine.ui

import com.alnonix.opticengine.android.EditorSession

internal class EditorContentUndoClick(
    private val session: EditorSession,
) : () -> Unit {
    override fun invoke() {
        session.undo()
    }
}
