/*
 * Preparation function that takes a snapshot file and prepares it with the controller's engine,
 * passing the configuration and progress callback through.
 */
package com.selbelio.OVFEditor.editor

import android.net.Uri
import com.alnonix.opticengine.android.PreparedMedia
import com.alnonix.opticengine.core.OpticConfiguration
import com.selbelio.OVFEditor.library.AppStorage
import java.io.File

internal class EditorControllerSavedSnapshotPrepare(
    private val snapshot: suspend () -> File,
    private val controller: EditorController,
) : suspend (OpticConfiguration, (Long, Long?) -> Unit) -> PreparedMedia {
    override suspend fun invoke(
        configuration: OpticConfiguration,
        progress: (Long, Long?) -> Unit,
    ): PreparedMedia {
        // The snapshot is taken before the try, so if taking it throws there is no file to
        // release.
        val preview = snapshot()
        // The snapshot file is released whether or not preparation succeeds.
        return try {
            controller.engine.prepare(Uri.fromFile(preview), configuration, progress)
        } finally { AppStorage.releasePreview(preview) }
    }
}
