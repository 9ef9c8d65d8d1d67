package com.selbelio.OVFEditor.ui.screens

import androidx.compose.runtime.i0
import androidx.compose.runtime.m

// Reports the modal as closed when the effect leaves composition.
class SettingsScreenSettingsScreenLambdaInlinedOnDisposeClosure11x0x1(
    private val modalChanged: i0,
) : m {
    override fun dispose() {
        `SettingsScreen$lambda$8`(modalChanged)(false)
    }
}
