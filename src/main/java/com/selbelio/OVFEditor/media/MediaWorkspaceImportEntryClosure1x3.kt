package com.selbelio.OVFEditor.media

import kotlinx.coroutines.flow.update

internal class MediaWorkspaceImportEntryClosure1x3(
    private val workspace: MediaWorkspace,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        workspace.mutableOperation.update { it.copy(committing = true) }
    }
}
