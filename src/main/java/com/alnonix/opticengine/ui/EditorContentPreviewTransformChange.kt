/*
 * Transform-change callback that passes each TransformState straight to updateTransform on the
 * session it was built with.
 */
package com.alnonix.opticengine.ui

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.TransformState

internal class EditorContentPreviewTransformChange(
    private val session: EditorSession,
) : (TransformState) -> Unit {
    override fun invoke(transform: TransformState) {
        session.updateTransform(transform)
    }
}
