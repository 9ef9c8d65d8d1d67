/*
 * Writes the editor's asset into the given share folder under the base name 1 and returns it as
 * single-file SharedMedia with the asset's type, keeping the folder as staging directory.
 */
package com.selbelio.OVFEditor.library

import android.content.Context
import com.alnonix.opticengine.android.MediaAsset
import java.io.File

internal class LibraryTransfersEditorShareStaging(
    private val context: Context,
    private val asset: MediaAsset
) : suspend (File) -> SharedMedia {
    override suspend fun invoke(directory: File): SharedMedia {
        val file = LibraryTransfers.writeShareFile(asset, directory, "1")
        return SharedMedia(
            context = context,
            files = listOf(file),
            mime = asset.mimeType,
            stagingDirectory = directory
        )
    }
}
