package com.alnonix.opticengine.ui

import androidx.compose.foundation.gestures.d
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.g

/**
 * Pointer handler that calls [onDismissRequest] on every tap.
 */
internal class OpticEditorEditorAlertDialogClosure1x1x1x1(
    private val onDismissRequest: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun g.invoke() {
        d(onTap = { onDismissRequest() })
    }
}
