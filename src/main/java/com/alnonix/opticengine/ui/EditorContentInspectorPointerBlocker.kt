/*
 * Swallows all pointer input for the node it is attached to. It waits for every event in the
 * Initial pass, which runs before children see it, and consumes each change, so children receive
 * them already consumed.
 */
package com.alnonix.opticengine.ui

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer handler that consumes every pointer change in the initial pass.
 */
internal object EditorContentInspectorPointerBlocker : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                event.changes.forEach { it.consume() }
            }
        }
    }
}
