/*
 * Installs a tap detector on the scrim so that tapping outside the share action sheet dismisses it
 * through the shared helper.
 */
package com.selbelio.OVFEditor.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import java.io.Serializable
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ShareActionSheetScrimTap(
    private val closing: MutableState<Boolean>,
    private val choice: MutableState<out Serializable?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps listening until this pointer-input coroutine is cancelled, so
        // each tap reaches the helper without passing a value.
        detectTapGestures(onTap = { dismissShareActionSheet(closing, choice) })
    }
}
