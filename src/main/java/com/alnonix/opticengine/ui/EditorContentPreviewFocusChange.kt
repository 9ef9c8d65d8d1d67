/*
 * Focus-change callback that passes each new FocusState unchanged to updateFocus on the captured
 * session.
 */
package com.alnonix.opticengine.ui

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.FocusState

internal class EditorContentPreviewFocusChange(
    private val session: EditorSession,
) : (FocusState) -> Unit {
    override fun invoke(focus: FocusState) {
        session.updateFocus(focus)
    }
}
