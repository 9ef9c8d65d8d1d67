package com.selbelio.OVFEditor.ui.screens

import androidx.compose.runtime.DisposableEffectResult

// Clears the input focus flag when the effect leaves composition.
class SaveScreenInputFocusClear(
    private val onInputFocus: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onInputFocus(false)
    }
}
