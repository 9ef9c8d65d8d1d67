package com.alnonix.opticengine.ui

import androidx.compose.foundation.gestures.d
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.g

/**
 * Pointer handler that detects taps and does nothing with them.
 */
internal object OpticEditorEditorAlertDialogClosure1x1x2x1x1x1 : PointerInputEventHandler {
    override suspend fun g.invoke() {
        d(onTap = {})
    }
}
