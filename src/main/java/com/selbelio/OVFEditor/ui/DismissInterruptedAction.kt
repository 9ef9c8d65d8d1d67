/*
 * Adapts workspace.dismissInterrupted into a no-argument function usable as a callback.
 */
package com.selbelio.OVFEditor.ui

import com.selbelio.OVFEditor.media.MediaWorkspace

internal class DismissInterruptedAction(private val workspace: MediaWorkspace) : () -> Unit {
    override fun invoke() = workspace.dismissInterrupted()
}
