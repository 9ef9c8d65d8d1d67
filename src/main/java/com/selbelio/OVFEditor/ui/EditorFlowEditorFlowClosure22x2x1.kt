package com.selbelio.OVFEditor.ui

import androidx.lifecycle.p
import androidx.lifecycle.withResumed

import com.selbelio.OVFEditor.editor.EditorController

import kotlinx.coroutines.m

/** Marks the input error as shown once [lifecycle] is at least resumed. */
internal class EditorFlowEditorFlowClosure22x2x1(
    private val lifecycle: p,
    private val controller: EditorController,
) : suspend (m) -> Unit {
    override suspend fun invoke(scope: m) {
        lifecycle.withResumed { controller.inputErrorShown() }
    }
}
