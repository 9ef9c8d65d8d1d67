/*
 * Forwards each tap detected in the modified area to onDismissRequest and ignores its position.
 * With no double-tap handler, a double tap counts as two taps.
 */
package com.alnonix.opticengine.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer handler that calls [onDismissRequest] on every tap.
 */
internal class EditorAlertDialogDismissOnTap(
    private val onDismissRequest: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { onDismissRequest() })
    }
}
