/*
 * Text-input interceptor that, while useKeypad is true, suspends the input-method start request
 * until it is cancelled, so the platform input method is not started. When useKeypad is false, it
 * passes the request to the next session unchanged.
 */
package com.alnonix.opticengine.ui

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.PlatformTextInputInterceptor
import androidx.compose.ui.platform.PlatformTextInputMethodRequest
import androidx.compose.ui.platform.PlatformTextInputSession
import kotlinx.coroutines.awaitCancellation

/** Keeps the soft keyboard from starting while the keypad is in use. */
@OptIn(ExperimentalComposeUiApi::class)
internal class TransformPanelPreciseValueKeypadInterceptor(
    private val useKeypad: Boolean,
) : PlatformTextInputInterceptor {
    override suspend fun interceptStartInputMethod(
        request: PlatformTextInputMethodRequest,
        next: PlatformTextInputSession,
    ): Nothing {
        if (useKeypad) {
            awaitCancellation()
        } else {
            next.startInputMethod(request)
        }
    }
}
