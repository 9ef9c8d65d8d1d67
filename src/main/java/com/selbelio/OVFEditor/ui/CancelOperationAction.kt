/*
 * Adapts workspace.cancelOperation into a no-argument function usable as a callback.
 */
package com.selbelio.OVFEditor.ui

import com.selbelio.OVFEditor.media.MediaWorkspace

internal class CancelOperationAction(private val workspace: MediaWorkspace) : () -> Unit {
    override fun invoke() = workspace.cancelOperation()
}
