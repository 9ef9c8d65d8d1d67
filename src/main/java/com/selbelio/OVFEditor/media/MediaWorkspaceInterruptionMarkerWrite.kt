package com.selbelio.OVFEditor.media

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/** Writes the interruption marker while busy and removes it otherwise. */
internal class MediaWorkspaceInterruptionMarkerWrite(private val workspace: MediaWorkspace) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Off the main thread; failures are ignored.
        withContext(Dispatchers.IO) {
            runCatching {
                if (value) workspace.interruption.writeText("1") else workspace.interruption.delete()
            }
        }
    }
}
