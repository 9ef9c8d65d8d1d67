/*
 * Runs one workspace operation and turns how it ends into state. Export and share only clear busy
 * and committing and mark completion; every other kind logs success when an action is given,
 * records itself as the library's last change and resets the operation. A ManualShareTrim resets
 * the operation and opens the trim tool on its file, cancellation clears the flags and rethrows,
 * and any other failure stores the error that safeError derives.
 */
package com.selbelio.OVFEditor.media

import com.alnonix.opticengine.core.EditorTool
import com.selbelio.OVFEditor.save.SaveController
import com.selbelio.OVFEditor.services.OVFAnalytics
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Runs a media operation's [block] and settles the workspace's library and operation state afterwards. */
internal class MediaWorkspaceOperationRun(
    private val block: suspend () -> Unit,
    private val kind: MediaOperation,
    private val workspace: MediaWorkspace,
    private val action: OVFAnalytics.Action?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            block()
            // The rest of the operation state, such as progress or an exported result, stays in
            // place.
            if (kind == MediaOperation.EXPORT || kind == MediaOperation.SHARE) {
                workspace.mutableOperation.update { it.copy(busy = false, committing = false, completed = true) }
            } else {
                action?.let {
                    OVFAnalytics.log(OVFAnalytics.Event.LIBRARY_OPERATION, OVFAnalytics.Outcome.SUCCEEDED, action = it)
                }
                workspace.mutableLibrary.update { it.copy(lastChange = kind) }
                workspace.mutableOperation.value = OperationState()
            }
        } catch (trim: MediaWorkspace.ManualShareTrim) {
            workspace.startStopped(action, cancelled = true)
            workspace.mutableOperation.value = OperationState()
            workspace.edit(trim.file, EditorTool.TRIM)
            return
        } catch (e: CancellationException) {
            // This catch must precede the Exception one, as CancellationException is an Exception
            // and would otherwise be stored as an error and swallowed.
            workspace.startStopped(action, cancelled = true)
            workspace.mutableOperation.update { it.copy(busy = false, committing = false, completed = false) }
            throw e
        } catch (e: Exception) {
            workspace.startStopped(action, cancelled = false)
            workspace.mutableOperation.update {
                it.copy(busy = false, committing = false, error = SaveController.safeError(e))
            }
        }
    }
}
