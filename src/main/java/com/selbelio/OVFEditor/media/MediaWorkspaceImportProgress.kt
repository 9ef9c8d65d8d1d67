/*
 * Writes each reported transfer progress into the workspace's operation state, replacing the
 * previous value and keeping the other fields.
 */
package com.selbelio.OVFEditor.media

import com.selbelio.OVFEditor.library.TransferProgress
import kotlinx.coroutines.flow.update

internal class MediaWorkspaceImportProgress(
    private val workspace: MediaWorkspace,
) : suspend (TransferProgress) -> Unit {
    override suspend operator fun invoke(progress: TransferProgress) {
        workspace.mutableOperation.update { it.copy(progress = progress) }
    }
}
