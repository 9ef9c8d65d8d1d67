package com.selbelio.OVFEditor.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

// Reports the modal as closed when the effect leaves composition.
class SettingsScreenModalClosedReport(
    private val modalChanged: State<(Boolean) -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        modalChanged.value(false)
    }
}
