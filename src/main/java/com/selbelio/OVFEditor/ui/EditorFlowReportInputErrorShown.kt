package com.selbelio.OVFEditor.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withResumed

import com.selbelio.OVFEditor.editor.EditorController

import kotlinx.coroutines.CoroutineScope

/** Marks the input error as shown once [lifecycle] is at least resumed. */
internal class EditorFlowReportInputErrorShown(
    private val lifecycle: Lifecycle,
    private val controller: EditorController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        lifecycle.withResumed { controller.inputErrorShown() }
    }
}
