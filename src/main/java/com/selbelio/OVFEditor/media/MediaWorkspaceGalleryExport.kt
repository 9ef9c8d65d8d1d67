/*
 * Saves a selection to the device gallery, logs the outcome for analytics and stores the save
 * result on the operation state. The pending id list is written back to the workspace before the
 * save and again after each saved file.
 */
package com.selbelio.OVFEditor.media

import com.selbelio.OVFEditor.library.LibrarySelection
import com.selbelio.OVFEditor.services.OVFAnalytics
import kotlinx.coroutines.flow.update

/**
 * Publishes a selection into the public gallery folder. The not-yet-written items are kept
 * in [MediaWorkspace.galleryPending], so a retry writes only those.
 */
internal class MediaWorkspaceGalleryExport(
    private val retry: Boolean,
    private val workspace: MediaWorkspace,
    private val selection: LibrarySelection,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // A fresh run collects every selected file id, with duplicates folded by the set.
        val pending = if (retry) {
            workspace.galleryPending.toMutableSet()
        } else {
            mutableSetOf<String>().also { ids ->
                workspace.store.forSelected(selection) { _, file, _ -> ids.add(file.id) }
            }
        }
        workspace.galleryPending = pending.toList()

        // memberIds narrows the save to the pending ids, and the video-processing callback is a
        // no-op here.
        val result = workspace.transfers.save(
            selection.copy(memberIds = pending.toList()),
            { progress ->
                workspace.mutableOperation.update { it.copy(progress = progress) }
            },
            { },
            { id ->
                pending.remove(id)
                workspace.galleryPending = pending.toList()
            },
        )
        // One event per finished run.
        val outcome = when {
            // Cancellation wins over counts: saved 2 and failed 1 is PARTIAL, saved 0 and failed 3
            // is FAILED, and no failures, even with saved 0, is SUCCEEDED.
            result.cancelled -> OVFAnalytics.Outcome.CANCELLED
            result.failed == 0L -> OVFAnalytics.Outcome.SUCCEEDED
            result.saved > 0L -> OVFAnalytics.Outcome.PARTIAL
            else -> OVFAnalytics.Outcome.FAILED
        }
        OVFAnalytics.log(
            event = OVFAnalytics.Event.LIBRARY_OPERATION,
            outcome = outcome,
            action = OVFAnalytics.Action.DEVICE_SAVE,
            stage = OVFAnalytics.Stage.STORAGE.takeIf {
                outcome == OVFAnalytics.Outcome.FAILED || outcome == OVFAnalytics.Outcome.PARTIAL
            },
        )
        // A cancelled result is stored too, with cancelled set.
        workspace.mutableOperation.update { it.copy(exported = result) }
    }
}
