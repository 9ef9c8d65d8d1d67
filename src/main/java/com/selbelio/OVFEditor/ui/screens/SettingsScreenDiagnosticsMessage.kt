package com.selbelio.OVFEditor.ui.screens

import androidx.compose.runtime.ProduceStateScope

import com.selbelio.OVFEditor.MainActivity

// Produces the device diagnostics text shown on the settings screen.
internal class SettingsScreenDiagnosticsMessage(
    private val host: MainActivity,
) : suspend (ProduceStateScope<String>) -> Unit {
    override suspend fun invoke(scope: ProduceStateScope<String>) {
        scope.value = host.advertising.deviceDiagnostics()
    }
}
