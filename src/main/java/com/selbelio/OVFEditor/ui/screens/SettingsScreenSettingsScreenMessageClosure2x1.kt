package com.selbelio.OVFEditor.ui.screens

import androidx.compose.runtime.z

import com.selbelio.OVFEditor.MainActivity

// Produces the device diagnostics text shown on the settings screen.
internal class SettingsScreenSettingsScreenMessageClosure2x1(
    private val host: MainActivity,
) : suspend (z<String>) -> Unit {
    override suspend fun invoke(scope: z<String>) {
        scope.value = host.advertising.deviceDiagnostics()
    }
}
