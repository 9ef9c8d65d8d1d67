package com.alnonix.opticengine.ui

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Moves focus to the captured requester once the effect runs. */
internal class TransformPanelPreciseValueFocusRequest(
    private val focus: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        focus.requestFocus()
    }
}
