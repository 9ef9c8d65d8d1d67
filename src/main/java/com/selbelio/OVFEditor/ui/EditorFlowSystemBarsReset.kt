package com.selbelio.OVFEditor.ui

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.DisposableEffectResult

import com.alnonix.opticengine.android.EditorSession

/** Resets the activity's system bar style on dispose when a session was present. */
class EditorFlowSystemBarsReset(
    private val session: EditorSession?,
    private val activity: ComponentActivity?,
) : DisposableEffectResult {
    override fun dispose() {
        if (session != null && activity != null) {
            activity.enableEdgeToEdge(SystemBarStyle.auto(0, 0), SystemBarStyle.auto(0, 0))
        }
    }
}
