package com.alnonix.opticengine.ui

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.d
import androidx.compose.ui.input.pointer.g

/**
 * Pointer handler that consumes every pointer change in the initial pass.
 */
internal object OpticEditorEditorContentInspectorClosure8x2x1x1x1x2x2x1 : PointerInputEventHandler {
    override suspend fun g.invoke() {
        M {
            while (true) {
                val event = z0(d.Initial)
                event.a().forEach { it.a() }
            }
        }
    }
}
