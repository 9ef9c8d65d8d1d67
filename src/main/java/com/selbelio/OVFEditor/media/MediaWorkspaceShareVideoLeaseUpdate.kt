/*
 * Keeps at most one video export lease on the workspace: true begins one tied to the job, set to
 * the workspace's visible flag, only when none is held, and false closes and clears any held
 * lease.
 */
package com.selbelio.OVFEditor.media

import android.app.Application
import com.selbelio.OVFEditor.editor.EditorVideoExportService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class MediaWorkspaceShareVideoLeaseUpdate(
    private val processing: Boolean,
    private val workspace: MediaWorkspace,
    private val job: Job,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (processing && workspace.shareVideoLease == null) {
            val lease = EditorVideoExportService.begin(workspace.getApplication<Application>(), job)
            lease.setForeground(workspace.visible)
            workspace.shareVideoLease = lease
        } else if (!processing) {
            workspace.shareVideoLease?.close()
            workspace.shareVideoLease = null
        }
    }
}
