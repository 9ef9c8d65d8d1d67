package com.selbelio.OVFEditor.ui

import androidx.activity.b
import androidx.activity.d
import androidx.activity.h
import androidx.compose.runtime.m

import com.alnonix.opticengine.android.EditorSession

/** Resets the activity's system bar style on dispose when a session was present. */
class EditorFlowEditorFlowLambdaInlinedOnDisposeClosure0x0x1(
    private val session: EditorSession?,
    private val activity: b?,
) : m {
    override fun dispose() {
        if (session != null && activity != null) {
            d.a(activity, h.e.b(0, 0), h.e.b(0, 0))
        }
    }
}
