/*
 * Turns each picked URI into a library import through the workspace's transfers, in the same
 * order; no stream opens yet, and no URIs give an empty list.
 */
package com.selbelio.OVFEditor.media

import android.net.Uri
import com.selbelio.OVFEditor.library.LibraryImport
import kotlinx.coroutines.CoroutineScope

internal class MediaWorkspaceImportSources(
    private val uris: List<Uri>,
    private val workspace: MediaWorkspace,
) : suspend (CoroutineScope) -> List<LibraryImport> {
    override suspend operator fun invoke(scope: CoroutineScope): List<LibraryImport> {
        val transfers = workspace.transfers
        return uris.map { uri -> transfers.importSource(uri) }
    }
}
