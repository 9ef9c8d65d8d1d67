/*
 * Sets committing on the workspace's operation state through an atomic update that keeps the other
 * fields.
 */
package com.selbelio.OVFEditor.media

import kotlinx.coroutines.flow.update

internal class MediaWorkspaceImportCommitting(
    private val workspace: MediaWorkspace,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        workspace.mutableOperation.update { it.copy(committing = true) }
    }
}
