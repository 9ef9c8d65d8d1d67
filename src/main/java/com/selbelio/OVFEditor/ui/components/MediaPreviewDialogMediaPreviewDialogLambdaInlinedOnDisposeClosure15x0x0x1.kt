package com.selbelio.OVFEditor.ui.components

import androidx.compose.runtime.DisposableEffectResult

class MediaPreviewDialogMediaPreviewDialogLambdaInlinedOnDisposeClosure15x0x0x1(
    private val onIdle: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onIdle(false)
    }
}
