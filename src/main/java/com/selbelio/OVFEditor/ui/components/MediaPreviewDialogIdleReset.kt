package com.selbelio.OVFEditor.ui.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * A disposal result that reports false to onIdle when its effect leaves composition.
 */
class MediaPreviewDialogIdleReset(
    private val onIdle: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onIdle(false)
    }
}
