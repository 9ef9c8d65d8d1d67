/*
 * Passes its TransformState argument to updateTransform on the held receiver; the cast fails at
 * call time unless the receiver is an EditorSession.
 */
package com.alnonix.opticengine.ui

import com.alnonix.opticengine.android.EditorSession
import com.alnonix.opticengine.core.TransformState

/**
 * Bound reference to [EditorSession.updateTransform].
 */
internal class EditorContentTransformUpdate(
    private val receiver: Any?,
) : (TransformState) -> Unit {
    override fun invoke(p0: TransformState) {
        (receiver as EditorSession).updateTransform(p0)
    }
}
