package com.selbelio.OVFEditor.media

import kotlinx.coroutines.flow.FlowCollector

/** Refreshes the workspace on every emitted tick. */
internal class MediaWorkspaceStoreChangeRefresh(private val workspace: MediaWorkspace) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        workspace.refreshNow()
    }
}
